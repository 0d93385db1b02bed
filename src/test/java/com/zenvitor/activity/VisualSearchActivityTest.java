/*
 * Drives VisualSearchActivity frame by frame against the backend. A target shown to the SDK is
 * recognised, and its metadata picks the Sd or Hd part set by network type and stored files; the
 * parts then play in turn on the movie plane, and the market id is recorded once. Other tests
 * cover a failed search, unusable metadata, lost tracking, leaving during a download, the
 * first-launch panel, the back key, full-screen playback and the exit dialog. Private plane fields
 * are read by reflection.
 */
package com.zenvitor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.metaio.sdk.jni.IGeometry;
import com.metaio.sdk.jni.MetaioSDK;
import com.sun.net.httpserver.HttpServer;
import com.zenvitor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

public class VisualSearchActivityTest extends BackendTest {

	/** Starts the scan screen and renders its first frame, which loads the planes. */
	static VisualSearchActivity launch() {
		// setup runs create, start and resume, and resume is what schedules the frame loop.
		VisualSearchActivity activity = Robolectric.buildActivity(VisualSearchActivity.class).setup().get();
		frames(1);
		return activity;
	}

	static IGeometry plane(VisualSearchActivity activity, String name) {
		// Looks the field up by name, so renaming mMoviePlane or mImagePlane in the activity
		// breaks these tests.
		return ReflectionHelpers.getField(activity, name);
	}

	static void waitForMovie(IGeometry movie, String part) throws InterruptedException {
		// A part counts as playing only when it is stored, is the movie texture, and the plane
		// plays. A texture path set before its download finished does not pass.
		waitFor(() -> stored(part) != null && stored(part).equals(movie.getMovieTexture()) && movie.isPlaying());
	}

	@Test
	public void recognisesDownloadsPlaysAndRecords() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		entry("book.xml", "7", "2");
		MetaioSDK.showTarget("book.xml");
		VisualSearchActivity activity = launch();
		IGeometry movie = plane(activity, "mMoviePlane");
		IGeometry image = plane(activity, "mImagePlane");

		waitForMovie(movie, "gp_1.mdx");
		assertTrue(movie.isVisible());
		assertFalse(image.isVisible());
		// picScale 0.5 and movieScale 2 from the entry metadata must end up as the plane scales.
		assertEquals(0.5f, image.getScale(), 0f);
		assertEquals(2f, movie.getScale(), 0f);
		// Waits until gp_2 is stored and fullButton is shown before ending the first movie, so the
		// next part is ready.
		waitFor(() -> activity.findViewById(R.id.fullButton).getVisibility() == View.VISIBLE && stored("gp_2.mdx") != null);
		// endMovie plays the role of the renderer reaching the movie's end. The activity must move
		// from gp_1 to gp_2, then wrap back to gp_1.
		movie.endMovie();
		waitForMovie(movie, "gp_2.mdx");
		movie.endMovie();
		waitForMovie(movie, "gp_1.mdx");
		waitFor(() -> backend.hits("7") == 1);

		// Losing the target for two frames and showing it again must replay gp_1 without a second
		// record. The half-second sleep lets a late record request arrive before the count is
		// checked.
		MetaioSDK.showTarget(null);
		frames(2);
		MetaioSDK.showTarget("book.xml");
		waitForMovie(movie, "gp_1.mdx");
		Thread.sleep(500);
		assertEquals(1, backend.hits("7"));
	}

	@Test
	public void offWifiTakesHdSetUnlessSdSetIsStored() throws Exception {
		entry("book.xml", "7", "2");
		MetaioSDK.showTarget("book.xml");
		VisualSearchActivity activity = launch();
		IGeometry movie = plane(activity, "mMoviePlane");
		waitForMovie(movie, "lowgp_1.mdx");
		assertNull(stored("gp_1.mdx"));

		MetaioSDK.showTarget(null);
		frames(2);
		// Writing both Sd parts by hand makes them count as stored, so on the next recognition the
		// Sd set is used even off wifi.
		File dir = new File(app().getFilesDir(), "mago");
		Files.writeString(new File(dir, "gp_1.mdx").toPath(), "stored");
		Files.writeString(new File(dir, "gp_2.mdx").toPath(), "stored");
		MetaioSDK.showTarget("book.xml");
		waitForMovie(movie, "gp_1.mdx");
	}

	@Test
	public void failedSearchShowsTimeoutAndSearchesAgain() throws Exception {
		VisualSearchActivity activity = launch();
		frames(3);
		assertEquals("连接服务器超时", ShadowToast.getTextOfLatestToast());

		entry("book.xml", "7", "2");
		frames(5);
		MetaioSDK.showTarget("book.xml");
		waitFor(() -> backend.hits("7") == 1);
	}

	@Test
	public void noNetworkDownloadsNothingButRecords() throws Exception {
		network(-1);
		entry("book.xml", "7", "2");
		MetaioSDK.showTarget("book.xml");
		launch();
		// The hit still arrives with no active network, because the network state here is only
		// what APNManager reports and the loopback server stays reachable. The "网络异常!" toast shows
		// and no part is stored.
		waitFor(() -> backend.hits("7") == 1);
		assertEquals("网络异常!", ShadowToast.getTextOfLatestToast());
		assertNull(stored("gp_1.mdx"));
		assertNull(stored("lowgp_1.mdx"));
	}

	@Test
	public void unusableMetadataKeepsSearching() throws Exception {
		// fileSdSize as the string "two" makes the metadata unusable. The activity must stay open
		// and, once book.xml is re-added with id 8, recognise it again and record 8.
		entry("book.xml", "7", "\"two\"");
		MetaioSDK.showTarget("book.xml");
		VisualSearchActivity activity = launch();
		frames(5);
		assertFalse(activity.isFinishing());

		entry("book.xml", "8", "2");
		waitFor(() -> backend.hits("8") == 1);
	}

	@Test
	public void trackingLostStopsPlaybackAndSearchesAgain() throws Exception {
		entry("book.xml", "7", "2");
		entry("poster.xml", "8", "2");
		MetaioSDK.showTarget("book.xml");
		VisualSearchActivity activity = launch();
		IGeometry movie = plane(activity, "mMoviePlane");
		waitForMovie(movie, "lowgp_1.mdx");

		// Hiding the target for two frames must pause and hide the movie, hide the image and hide
		// the progress bar. Showing poster.xml afterwards must start a new search that records 8.
		MetaioSDK.showTarget(null);
		frames(2);
		assertFalse(movie.isPlaying());
		assertFalse(movie.isVisible());
		assertFalse(plane(activity, "mImagePlane").isVisible());
		assertEquals(View.GONE, activity.findViewById(R.id.progressBar1).getVisibility());

		MetaioSDK.showTarget("poster.xml");
		waitFor(() -> backend.hits("8") == 1);
	}

	@Test
	public void leavingStopsDownloadsAndWaitingPlayer() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		CountDownLatch release = new CountDownLatch(1);
		// A separate server answers gp_1.mdx at once and holds every other part until the latch is
		// released.
		HttpServer parts = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		parts.createContext("/", exchange -> {
			try {
				// The interrupt is swallowed so a stopped server still answers; every answer is
				// the single byte 'x'.
				if (!exchange.getRequestURI().getPath().equals("/gp_1.mdx")) release.await();
			} catch (InterruptedException e) {
			}
			exchange.sendResponseHeaders(200, 1);
			exchange.getResponseBody().write('x');
			exchange.close();
		});
		parts.start();
		MetaioSDK.addEntry("mago", "book.xml", "<book.xml/>", "{\"id\":7,\"geometryName\":\"gp_1.mdx\",\"geometrySdPath\":\"http://127.0.0.1:"
				+ parts.getAddress().getPort() + "/gp_1.mdx\",\"fileSdSize\":3,\"picScale\":1,\"movieScale\":1}");
		MetaioSDK.showTarget("book.xml");
		ActivityController<VisualSearchActivity> controller = Robolectric.buildActivity(VisualSearchActivity.class).setup();
		frames(1);
		IGeometry movie = plane(controller.get(), "mMoviePlane");
		waitForMovie(movie, "gp_1.mdx");
		movie.endMovie();
		controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		controller.pause().stop().destroy();
		// Releasing the latch lets the gp_2 request already waiting finish. The 1.2 s sleep gives
		// any continuing download time to request gp_3 before the checks.
		release.countDown();
		waitFor(() -> stored("gp_2.mdx") != null);
		Thread.sleep(1200);
		parts.stop(0);
		assertNull(stored("gp_3.mdx"));
		assertFalse(movie.isPlaying());
	}

	@Test
	public void firstLaunchPanelShowsOnceAndLeadsHome() {
		VisualSearchActivity first = launch();
		View panel = first.findViewById(R.id.richLinarLayout);
		assertEquals(View.VISIBLE, panel.getVisibility());
		first.findViewById(R.id.richImageClose).performClick();
		assertEquals(View.GONE, panel.getVisibility());

		VisualSearchActivity second = launch();
		assertEquals(View.GONE, second.findViewById(R.id.richLinarLayout).getVisibility());
		second.findViewById(R.id.systemButton).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
		assertTrue(second.isFinishing());
	}

	@Test
	public void backKeyFinishes() {
		VisualSearchActivity activity = launch();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fullButtonPlaysStoredPartsFullScreen() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		entry("book.xml", "7", "2");
		VisualSearchActivity activity = launch();
		activity.findViewById(R.id.fullButton).performClick();
		frames(1);
		assertEquals("暂无视频！", ShadowToast.getTextOfLatestToast());

		MetaioSDK.showTarget("book.xml");
		waitFor(() -> stored("gp_2.mdx") != null && activity.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		activity.findViewById(R.id.fullButton).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertArrayEquals(new String[] {stored("gp_1.mdx"), stored("gp_2.mdx")}, intent.getStringArrayExtra("url"));

		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
		// The VideoView is the only child of the content frame because VideoActivity sets it as
		// the content view.
		ShadowVideoView player = shadowOf((VideoView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals(stored("gp_1.mdx"), player.getVideoPath());
		player.getOnCompletionListener().onCompletion(null);
		assertEquals(stored("gp_2.mdx"), player.getVideoPath());
	}

	@Test
	public void exitDialogCancelKeepsRunning() {
		VisualSearchActivity activity = launch();
		activity.exitSystemDialog(activity);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("提示", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		frames(1);
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
	}
}
