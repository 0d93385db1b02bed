/*
 * Base class for tests that need the backend. Before each test it resets MetaioSDK, writes three
 * small video parts into a temporary folder and serves that folder on http.url's port; after each
 * test it stops the server. Its helpers add recognition targets, look up downloaded parts, set the
 * active network and advance the main looper in frame steps.
 */
package com.zenvitor.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.metaio.sdk.ARViewActivity;
import com.metaio.sdk.jni.MetaioSDK;
import com.mohuan.util.AssetUtils;
import com.mohuan.util.MyProperties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.BackendServer;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the backend stand-in on http.url, serving three video parts, with an empty camera. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
	/**
	 * The same base address the app uses, so the part addresses built in entry point at this
	 * server.
	 */
	static final String URL = MyProperties.getValue("http.url");

	@Rule
	public TemporaryFolder site = new TemporaryFolder();
	BackendServer backend;

	@Before
	public void startBackend() throws IOException {
		// addEntry and showTarget are static, so targets from an earlier test would survive
		// without this reset.
		MetaioSDK.reset();
		for (String part : new String[] {"gp_1.mdx", "gp_2.mdx", "lowgp_1.mdx"}) {
			// Each part's content is just its own name, a few bytes; tests check only which files
			// exist.
			Files.writeString(site.newFile(part).toPath(), part);
		}
		backend = new BackendServer(site.getRoot(), URI.create(URL).getPort());
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Puts target name in database "mago", with a two-part Sd set and a one-part Hd set on the backend. */
	static void entry(String name, String id, String sdSize) {
		// sdSize goes into fileSdSize unquoted. "2" therefore yields a number, while "\"two\""
		// yields a string that tests use as unusable metadata.
		MetaioSDK.addEntry("mago", name, "<" + name + "/>", "{\"id\":" + id + ",\"geometryName\":\"gp_1.mdx\",\"geometrySdPath\":\"" + URL
				+ "gp_1.mdx\",\"fileSdSize\":" + sdSize + ",\"geometryHdPath\":\"" + URL + "lowgp_1.mdx\",\"fileHdSize\":1,\"picScale\":0.5,\"movieScale\":2}");
	}

	static String stored(String name) {
		return AssetUtils.getFilePathByGroup(name, "mago", app());
	}

	/** The active network: a ConnectivityManager type, or -1 for none. */
	static void network(int type) {
		ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type leaves no active network, which APNManager reads as offline; any other
		// type becomes a connected network of that type.
		shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	static void frames(int count) {
		// Advances the looper clock by count frame periods, so the frame loop runs about count
		// times.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ARViewActivity.FRAME_MILLIS * count));
	}

	/** Runs frames until the condition holds, for five seconds at most. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The looper clock alone does not move background threads, so each round also sleeps 20 ms
		// to let downloads progress. The final assert fails the test if the condition never held.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			frames(1);
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}
}
