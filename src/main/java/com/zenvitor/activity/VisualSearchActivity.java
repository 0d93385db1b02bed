/*
 * An AR screen that runs a visual search against the "mago" database and plays the matched item's
 * videos on a tracked plane. A search is sent on the next frame whenever m_request is true. A
 * match applies the returned tracking configuration and parses the metadata JSON in
 * doLoadGeometry. Files are then fetched one by one on a background thread, while doPlayNextVideo
 * threads play them in turn as a movie texture. isPlayFlag stops both loops, and isMoveidENDFlag
 * lets only one thread start each movie. Losing tracking or leaving the screen clears isPlayFlag,
 * and tracking loss also re-arms the search.
 */
package com.zenvitor.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenvitor.R;
import com.metaio.sdk.ARViewActivity;
import com.metaio.sdk.MetaioDebug;
import com.metaio.sdk.jni.ETRACKING_STATE;
import com.metaio.sdk.jni.EVISUAL_SEARCH_STATE;
import com.metaio.sdk.jni.IGeometry;
import com.metaio.sdk.jni.IMetaioSDKCallback;
import com.metaio.sdk.jni.IVisualSearchCallback;
import com.metaio.sdk.jni.TrackingValues;
import com.metaio.sdk.jni.TrackingValuesVector;
import com.metaio.sdk.jni.Vector3d;
import com.metaio.sdk.jni.VisualSearchResponseVector;
import com.mohuan.manager.ArServerManager;
import com.mohuan.util.AssetUtils;
import com.mohuan.util.GeometryUtils;
import com.mohuan.util.JSonConvertUtil;
import com.mohuan.util.SharedPreferencesDB;
import com.mohuan.util.http.utils.APNManager;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class VisualSearchActivity extends ARViewActivity implements View.OnClickListener
{

	/**
	 * Local file paths indexed like currentGeometryName; an entry stays null until its download
	 * resolves, and doPlayNextVideo waits on such gaps.
	 */
	private String[] currentPlayVideo = null;//当前识别物体 播放的视频文件
	private String[] currentGeometryName = null;//当前识别物体 播放的视频文件
	private String[] currentGeometrySdPath = null;//当前 视频下载地址
	/**
	 * Index of the next entry to play; doPlayNextVideo wraps it to 0 once it passes the end, so
	 * the list loops.
	 */
	private int currentIndexVideo = 0;//当前视频播放索引
	/**
	 * Set true when playback may begin (first file ready or a movie ended); a playback thread must
	 * compareAndSet it back to false before starting a movie, so concurrent threads start at most
	 * one.
	 */
	private final AtomicBoolean isMoveidENDFlag = new AtomicBoolean(false);//当前视频播放lock
	
	private boolean isDownGeomety;//是否正在下载数据  false为空闲
	/**
	 * Keeps the download and playback background loops running; set true by a successful search
	 * result, cleared by tracking loss, leaving via systemButton, or onDestroy.
	 */
	private boolean isPlayFlag = false;//正在播放状态标识  false 空闲
	/**
	 * Holds the last id sent to the server, so consecutive matches of the same item are recorded
	 * once.
	 */
	String lastUpMarketId;//记录上一次识别的发现id
	
	private static final String databaseID = "mago";

	private VisualSearchActivity mThis;
	
	private IGeometry mImagePlane;
	private IGeometry mMoviePlane;
	private VisualSearchCallbackHandler mVSCallback;
	private MetaioSDKCallbackHandler mCallbackHandler;

	
	private RelativeLayout richLinarLayout;
	private ProgressBar progressBar;

	private Button systemButton;
	private Button fullButton;
	private Button moreButton;
	private Button richImageClose;

	private String marketId;
	Paint mPaint;
	
	
	
	private ArServerManager arServerManager;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{		 
		super.onCreate(savedInstanceState);

		mCallbackHandler = new MetaioSDKCallbackHandler();
		mVSCallback = new VisualSearchCallbackHandler();
		metaioSDK.registerVisualSearchCallback(mVSCallback);
		mPaint = new Paint();
		
		// Arms the first visual search request, which onDrawFrame sends on the next frame.
		m_request = true;
		
		arServerManager = new ArServerManager();
		
		mThis = VisualSearchActivity.this;
		
		initView();
	}

	public void initView(){
		richLinarLayout = mGUIView.findViewById(R.id.richLinarLayout);

		systemButton = mGUIView.findViewById(R.id.systemButton);
		systemButton.setOnClickListener(this);
		
		fullButton = mGUIView.findViewById(R.id.fullButton);
		fullButton.setOnClickListener(this);
		
		moreButton  = mGUIView.findViewById(R.id.moreButton);
		moreButton.setOnClickListener(this);
		
		richImageClose = mGUIView.findViewById(R.id.richImageClose);
		richImageClose.setOnClickListener(this);

		progressBar = mGUIView.findViewById(R.id.progressBar1);
		
		isShowImageView();
	}
	
	/**
	 * Shows the rich layout only on first launch: the stored init flag becomes 1 afterwards, so
	 * later launches skip it.
	 */
	private void isShowImageView(){
		int flag =  SharedPreferencesDB.getInitFlag(mThis);
		if(flag != 1){
			btnCloseRelativeLayout(true);
			SharedPreferencesDB.setInitFlag(1, mThis);	
		}
	}

	@Override
	protected void onDestroy()
	{
		 // Cleared before teardown so the download and playback threads leave their loops on their
		 // next check.
		 isPlayFlag = false;//离开页面时停止下载与播放线程
		 super.onDestroy();	
		 this.mCallbackHandler.delete();
		 mCallbackHandler = null;
		 
		 mVSCallback.delete();
		 mVSCallback = null;
	}

	@Override
	protected int getGUILayout()
	{
		return R.layout.activity_visual_search;
	}
	
	@Override
	protected IMetaioSDKCallback getMetaioSDKCallbackHandler()
	{
		return mCallbackHandler;
	}

	public void onButtonClick(View v)
	{
		finish();
	}
	
	final class MetaioSDKCallbackHandler extends IMetaioSDKCallback
	{
		@Override
		public void onSDKReady()
		{
			runOnUiThread(new Runnable(){
				@Override
				public void run()
				{	
					mGUIView.setVisibility(View.VISIBLE);
					// Re-arms the search now that the SDK can take requests.
					m_request = true;
				}
			});
		}
		
		@Override
		public void onMovieEnd(IGeometry geometry, File movieFile)
		{
			super.onMovieEnd(geometry, movieFile);
			// Lets the next playback thread claim the start and play the following file in
			// currentPlayVideo.
			isMoveidENDFlag.set(true);
			doPlayNextVideo();
		}
		
		
		@Override
		public void onTrackingEvent(TrackingValuesVector trackingValues)
		{ 
			if(trackingValues.size() > 0){
				System.out.println("状态："+trackingValues.get(0).getState());
				// Only the first tracking value's state is checked; ETS_LOST hides the content and
				// re-arms the search.
				if(trackingValues.get(0).getState() == ETRACKING_STATE.ETS_LOST){
					tarckStop();//清除摄像头捕捉的页面
				}
			}
		}
		
	}
	
	TrackingValues m_trackingValues;
	boolean m_request;
	
	@Override
	protected void loadContents(){
		
		try
		{
			// Loading plane geometry from assets
			mImagePlane = GeometryUtils.getImageGeometry(getApplicationContext(), "image/load.png",metaioSDK);
			// Coordinate system 1 is the one the visual search result configures, so content shows
			// on the matched target.
			mImagePlane.setCoordinateSystemID(1);
			
			mMoviePlane = GeometryUtils.getImageGeometry(getApplicationContext(), "image/load_teurx.jpg",metaioSDK);
			mMoviePlane.setCoordinateSystemID(1);
			mMoviePlane.setTranslation(new Vector3d(0f,0f,2f));//设置摄像头偏移
			mMoviePlane.setCoordinateSystemID(1);
			
			
		}
		catch (Exception e)
		{
			
		}
		
	}
	
	@Override
	public void onDrawFrame()
	{
		// m_request acts as a one-shot trigger: each time it becomes true, exactly one request is
		// sent here and the flag is cleared. The result callback, tracking loss or an exception
		// sets it again.
		m_trackingValues = metaioSDK.getTrackingValues(1);
	        if(m_request){ 
		        metaioSDK.requestVisualSearch(databaseID, true);
	            this.m_request = false; // do only one request
	        }
	    super.onDrawFrame();
		
	}
	
	final class VisualSearchCallbackHandler extends IVisualSearchCallback
	{
		
		
		@Override
		public void onVisualSearchResult(VisualSearchResponseVector response, int errorCode)
		{
			
			try {
				// remaining steps are only necessary, if the visual search was
				// successful...
			MetaioDebug.log("onVisualSearchResult: " + errorCode + ", " + response.size());
			if (errorCode == 0 && response.size() > 0)
			{
				// ... by simply setting the tracking configuration found (i.e.
				// COS 1 now has the visual search result)
				metaioSDK.setTrackingConfiguration(response.get(0).getTrackingConfiguration(), false);
				
				// Strips the last extension from the configuration name, for example "cover.zip"
				// becomes "cover".
				String name = response.get(0).getTrackingConfigurationName().replaceFirst("[.][^.]+$", "");
				String metaData = response.get(0).getMetadata();
				// Must be set before doLoadGeometry, because its download and playback loops run
				// only while this flag is true.
				isPlayFlag = true;
				doLoadGeometry(name,metaData);
			}
			else
			{
				
				
				if (errorCode > 0)
				{
					MetaioDebug.log(Log.ERROR, "Visual search error: " + errorCode);
				}
				
				
				if(errorCode > 0) {
					doShowToask("连接服务器超时");
				}
				
				// The request has been processed, so request again
				metaioSDK.requestVisualSearch(databaseID, true);
			}
			  
			}catch (Exception e) {
				System.out.println("CVS错误"+e.getMessage());
				// An exception here, for example from bad metadata, re-arms the search through the
				// next onDrawFrame.
				m_request =true;
			}
		}
		
	
		@Override
		public void onVisualSearchStatusChanged(EVISUAL_SEARCH_STATE state)
		{
			MetaioDebug.log("The current visual search state is: " + state);
		}
	}

	@Override
	protected void onGeometryTouched(IGeometry geometry){}	
	
	/**
	 * tarck stop
	 */
	private void tarckStop(){
		// Stops the movie and hides both planes, then clears the flags so background loops end,
		// and lets onDrawFrame send a fresh search.
		try {
			if(mMoviePlane != null){
				mMoviePlane.pauseMovieTexture();
				mMoviePlane.setVisible(false);
			}
			mImagePlane.setVisible(false);
			isPlayFlag = false;//设置标识
			isDownGeomety = false;//识别后下载
			setVisibilityPro(false);//加载页面消失
			m_request = true;

		} catch (Exception e) {	}
	}
	
	/**
	 * 功能描述: 加载物体<br>
	 *
	 * @param cosName  名称
	 * @param json 物体数据
	 */
	public void doLoadGeometry(String cosName,String json) throws Exception{
		System.out.println(json);

			// Reads keys id, fileSdSize/fileHdSize, geometryName, geometrySdPath/geometryHdPath,
			// picScale and movieScale; a null map skips loading entirely.
			final Map<String, Object> map = JSonConvertUtil.getMap(json);//转换为map对象
			if(map != null){
				String marketHdSize,marketHdFileName,marketHdUrl;
				boolean isWifi;
				isWifi =  APNManager.isWifi(getApplicationContext());
				String id = String.valueOf(map.get("id"));
				 this.marketId = id;//发现id
				
				
				
				// Off wifi, the SD set is kept only if every one of its files is already stored
				// locally. Otherwise the Hd-size and Hd-path fields are used, with names prefixed
				// "low".
				if(!isWifi){//判读是否为wifi
					marketHdSize = String.valueOf(map.get("fileSdSize"));
					marketHdFileName =String.valueOf(map.get("geometryName"));
					marketHdUrl = String.valueOf(map.get("geometrySdPath"));
					int count = Integer.valueOf(marketHdSize).intValue();//file 数量
					boolean isFullVideo = true;
					//再次验证列表视频文件 是否完整
					for(int i=0;i<count;i++){
						if(i == 0){
							String voidpath = AssetUtils.getFilePathByGroup(marketHdFileName, databaseID, getApplicationContext());
							if(voidpath == null || voidpath.length() <= 0){
								isFullVideo = false;//当前低轨迹视频不完整
								break;
							}
						}else{
							String voidpath = AssetUtils.getFilePathByGroup(replace(marketHdFileName, (i+1)), databaseID, getApplicationContext());
							if(voidpath == null || voidpath.length() <= 0){
								isFullVideo = false;//当前低轨迹视频不完整
								break;
							}
						}
					}
					if(!isFullVideo){
						marketHdSize = String.valueOf(map.get("fileHdSize"));
						marketHdFileName = "low"+map.get("geometryName");
						marketHdUrl = String.valueOf(map.get("geometryHdPath"));
					}
				
				}else{//wifi 环境加载高清素材
						marketHdSize = String.valueOf(map.get("fileSdSize"));
						marketHdFileName =String.valueOf(map.get("geometryName"));
						marketHdUrl = String.valueOf(map.get("geometrySdPath"));
				}
				
				String picScale = map.get("picScale").toString();//图片缩放尺寸
				String  movieScale= map.get("movieScale").toString();//视频缩放尺寸
				//设置图片缩放尺寸
				mImagePlane.setScale(Float.valueOf(picScale).floatValue());//设置尺寸
				mImagePlane.setVisible(true);
				
				//设置视频缩放尺寸
				mMoviePlane.setScale(Float.valueOf(movieScale).floatValue());//设置尺寸
	
				
				
				// All three arrays share one length taken from the chosen size field, so indices
				// line up across name, URL and local path.
				currentGeometryName = new String[Integer.valueOf(marketHdSize).intValue()];//重置 list 列表
				currentGeometrySdPath = new String[Integer.valueOf(marketHdSize).intValue()];//重置 list 列表
				currentPlayVideo = new String[Integer.valueOf(marketHdSize).intValue()];//重置 list 列表
				currentIndexVideo = 0;//重置 index
				
				
				// Entry 0 keeps the base name and URL; entry i uses replace with i+1, so base
				// "gp_1.mp4" with size 3 gives gp_1, gp_2, gp_3.
				for(int i=0;i<currentGeometryName.length;i++){
					if(i == 0){
						currentGeometryName[i] = marketHdFileName;
						currentGeometrySdPath[i] = marketHdUrl;
					}else{
						currentGeometryName[i] = replace(marketHdFileName,(i+1));
						currentGeometrySdPath[i] = replace(marketHdUrl,(i+1));
					}
				}
				
				//无网络时不加载任何东西
				boolean flag = APNManager.isNetworkConnected(getApplicationContext());
				if(!flag){
					doShowToask("网络异常!");
				}else{
					doLoadGeometryFile();//加载文件
				}
				recordMarket(id);//记录用户下载记录
			}
	}
	
	/**
	 * 功能描述 加载文件<br>
	 */
	private void doLoadGeometryFile(){
		setVisibilityPro(true);
		// Files are handled in order on a single thread; a missing local file is downloaded and
		// looked up again, and an entry that still has no path stays null.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String geometryName,geometrySdPath,geomertyPath;
					int i=0;
					
					while( i<currentGeometryName.length && isPlayFlag){
						 geometryName =  currentGeometryName[i];
						 geometrySdPath =  currentGeometrySdPath[i];
	
						geomertyPath	  = AssetUtils.getFilePathByGroup(geometryName, databaseID, getApplicationContext());
						if(geomertyPath == null){
							AssetUtils.addGeometryFile(geometrySdPath, geometryName, databaseID, getApplicationContext());//开始下载
							geomertyPath = AssetUtils.getFilePathByGroup(geometryName, databaseID, getApplicationContext());//获取下载后的的文件
						}
						if(geomertyPath != null){//当前文件已下载
							
							if(currentPlayVideo.length > i ){
								currentPlayVideo[i] = geomertyPath;
								// Playback starts only when entry 0 resolves. Later entries just
								// fill currentPlayVideo, where doPlayNextVideo picks them up as
								// each movie ends.
								if(i == 0){
									isMoveidENDFlag.set(true);
									currentIndexVideo = i;
									doPlayNextVideo();
									doShowFullVoideButton(true);
								}
							}
						}
						i++;
					}
					
						// The spinner is hidden once the loop finishes, whether all files resolved
						// or isPlayFlag stopped it.
						setVisibilityPro(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	
	/**
	 * Each call starts a polling thread that waits for the current entry's path and for
	 * isMoveidENDFlag. It checks once a second, up to 60 times, then gives up. A thread that
	 * starts a movie advances currentIndexVideo and exits.
	 */
	private void doPlayNextVideo(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String geomertyPath;
					int duPlayVideoIndex;//当前视频播放下标
					int maxThread=60;
					while (maxThread > 0 && isPlayFlag) {
						duPlayVideoIndex = currentIndexVideo;
						// Past the end it wraps to entry 0, so with 3 files index 3 plays entry 0
						// again.
						if(duPlayVideoIndex >= currentPlayVideo.length){
							if(currentPlayVideo.length > 0){
								duPlayVideoIndex = 0;
							}
						}
						
						if( duPlayVideoIndex <  currentPlayVideo.length){
							geomertyPath = currentPlayVideo[duPlayVideoIndex];
							if(geomertyPath != null && geomertyPath.length()>0 && isPlayFlag && isMoveidENDFlag.compareAndSet(true, false)){
								mImagePlane.setVisible(false);
								mMoviePlane.setVisible(true);
								
								// The previous texture is paused before the new file is set, then
								// started with false as the loop argument, so onMovieEnd fires and
								// chains the next file.
								mMoviePlane.pauseMovieTexture();
								mMoviePlane.setMovieTexture(geomertyPath);
								mMoviePlane.setCoordinateSystemID(1);
								mMoviePlane.startMovieTexture(false);
								
								//设置下一个视频
								currentIndexVideo =  duPlayVideoIndex+1;
								return;
							}
							Thread.sleep(1000);
							maxThread --;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}
	
	
	private void doShowFullVoideButton(final boolean isFlag){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(isFlag){
					fullButton.setVisibility(View.VISIBLE);
				}else{
					fullButton.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * 功能描述：设置加载显示与关闭
	 * @param flag true显示 false隐藏
	 */
	public void setVisibilityPro(final boolean flag){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The downloading flag is written on the UI thread together with the spinner, so
				// it follows what the user sees.
				isDownGeomety = flag;
				if(flag){
					progressBar.setVisibility(View.VISIBLE);//加载中
				}else{
					progressBar.setVisibility(View.GONE);//结束
				}
			}
		});
	}
	
	/**
	 * 功能描述 记录用户下载记录<br>
	 * @param marketId 发现id
	 */
	private void recordMarket(final String marketId){
		// Skips the server call when the same id was recorded last; the request itself runs off
		// the UI thread.
		if(!marketId.equals(lastUpMarketId)){
			this.lastUpMarketId = marketId;
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					arServerManager.recordMarket(marketId,getApplicationContext());
				}
			}).start();
		}
		
	}
	
	/**
	 * 功能描述：Toask显示提示信息<br>
	 * @param message String提示信息
	 */
	public void doShowToask(final String message){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER,0,0);
				toast.show();
			}
		});
	}


	@Override
	public void onClick(View v)
	{
		if(systemButton == v){
			btnCloseRelativeLayout(false);
			btnSystemActivity();
		}else if(richImageClose == v){
			btnCloseRelativeLayout(false);
		}else if(fullButton == v){
			fullButtonFun();
		}else if(moreButton  == v){
			moreButtonFun();
		}
		
	}
	
	private void btnCloseRelativeLayout(boolean flag){
		if(flag){
			richLinarLayout.setVisibility(View.VISIBLE);
		}else{
			richLinarLayout.setVisibility(View.GONE);
		}
	}

	private void fullButtonFun(){
		doPlayVideo();
	}
	
	
	public void doPlayVideo(){
		// Hands the whole path array to VideoActivity under "url"; entries still downloading are
		// null.
		if(currentPlayVideo != null && currentPlayVideo.length>0){
			mMoviePlane.setVisible(false);
			mImagePlane.setVisible(false);
			Intent intent = new Intent(getApplicationContext(),VideoActivity.class);
			intent.putExtra("url", currentPlayVideo);
			startActivity(intent);
		}else{
			doShowToask("暂无视频！");
		}
	}
	
	private void moreButtonFun(){
		String mid="0";
		// Sends "0" when no item has been matched yet.
		if(marketId!= null && marketId.length()>0){
			mid=marketId;
		}
		mMoviePlane.setVisible(false);
		mImagePlane.setVisible(false);

		Intent intent = new Intent(getApplicationContext(),WebViewActivity.class);
		intent.putExtra("marketId", mid);
		startActivity(intent);
	}
	
	private void btnSystemActivity(){
		this.isDownGeomety = false;//退回时，将识别文件下载标识为空
		this.isPlayFlag = false;//退出标识为空
		Intent intent = new Intent(getApplicationContext(),MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish is called first, then the key is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			 finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Created with the activity on the main thread, so the process kill runs there after the
	 * dialog posts a message.
	 */
	private Handler exitSystemHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			invalidateAllPackets(mThis);
			android.os.Process.killProcess(android.os.Process.myPid());  //获取PID
			System.exit(0);   //常规java、c#的标准退出法，返回值为0代表正常退出
		}
	};

	public void exitSystemDialog(Context context){
				AlertDialog.Builder builder  = new AlertDialog.Builder(context);
				builder.setTitle("提示" );
				builder.setMessage("确定要退出程序？");
				builder.setPositiveButton("确定",  new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exitSystemHandler.sendEmptyMessage(0);
					}
				});
				builder.setNegativeButton("取消",  new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		 		builder.show();
	}
	@SuppressLint("NewApi")
	private void invalidateAllPackets(Context context){
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Both calls take the package name, so they act on this app's own package.
		am.restartPackage(context.getPackageName());
		am.killBackgroundProcesses(context.getPackageName());
	}
	
	/**
	 * 功能描述 拼接名称<br>
	 *
	 * @param name gp_01.mdx
	 * @param index 数字2
	 * @return gp_02.mdx
	 */
	private String replace(String name,int index){
		// Replaces the single character after the first underscore with index: "gp_1.mdx" with 2
		// gives "gp_" + 2 + ".mdx" = "gp_2.mdx". Only one character is replaced, so "gp_01.mdx"
		// with 2 gives "gp_21.mdx".
		int nameSite = name.indexOf("_");
		return name.substring(0, (nameSite+1))+index+name.substring(nameSite+2);
	}
}
