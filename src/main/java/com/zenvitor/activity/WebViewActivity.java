/*
 * Shows the web page for the item whose id arrives in the "marketId" extra. The page URL is
 * fetched from ArServerManager on a background thread, then loaded in the WebView on the UI
 * thread. When the server returns no map, it falls back to nofind.html under the configured
 * http.url base. Links that are tapped open inside the same WebView.
 */
package com.zenvitor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.zenvitor.R;
import com.mohuan.manager.ArServerManager;
import com.mohuan.util.ActivityContainer;
import com.mohuan.util.MyProperties;

import java.util.Map;

public class WebViewActivity extends Activity{

	
	private WebView web_content;
	private Button backButton;
	private Button mainButton;
	
	private ArServerManager arServerManager;
	
	private String marketId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		
		ActivityContainer.addActivity(this);
		initView();
	}
	
	public void initView(){
		arServerManager = new ArServerManager();
		web_content = findViewById(R.id.webView1);
		WebSettings set = web_content.getSettings();
		set.setSupportZoom(true);//缩放
		set.setJavaScriptEnabled(true);//加载js
		// Serves a cached copy when one exists, even if stale, and goes to the network otherwise.
		set.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		
		backButton = findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes a synthetic back key through onKeyDown, then finishes this screen.
				WebViewActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN));
				WebViewActivity.this.finish();
			}
		});
		
		mainButton = findViewById(R.id.mainButton);
		mainButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		

		
		Intent intent = getIntent();
		marketId = intent.getStringExtra("marketId");
		
		web_content.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				web_content.requestFocus();
				// Asks for focus so page inputs can take typing; returning false still lets the
				// WebView handle the touch.
				return false;
			}
		});
		web_content.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps navigation inside this WebView.
				view.loadUrl(url); //根据传入的参数再去加载新的网页
				return true; //表示当前WebView可以处理打开新网页的请求，不用借助系统浏览器
				}
		});
		
		getdMarketHtml(marketId);
		
	}
	
	private void getdMarketHtml(final String marketId){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String, Object> map = arServerManager.getdMarketHtml(marketId,getApplicationContext());
				if(map != null){
					// The map must contain "htmlurl"; its value's string form becomes the page
					// address.
					openUrl(map.get("htmlurl").toString());
				}else{
					String url = MyProperties.getValue("http.url")+"nofind.html";
					openUrl(url);
				}
			}
		}).start();
	}
	/**
	 * Callable from any thread, because the load is posted to the UI thread where the WebView must
	 * be used.
	 */
	public void openUrl(final String url){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				web_content.loadUrl(url);
			}
		});
	}
	
}
