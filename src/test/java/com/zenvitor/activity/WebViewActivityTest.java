/*
 * Checks the market page opened from moreButton on the scan screen. After market 7 is recognised
 * and its page file exists, the web view must load the htmlurl the backend returns. Without a
 * recognition the intent carries market id "0", which has no page, so nofind.html under http.url
 * loads instead. mainButton must start MainActivity and backButton must finish the page.
 */
package com.zenvitor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.metaio.sdk.jni.MetaioSDK;
import com.zenvitor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Files;

public class WebViewActivityTest extends BackendTest {

	/** Presses moreButton on the scan screen and opens the page it asks for. */
	static WebViewActivity openMore(VisualSearchActivity scan) {
		scan.findViewById(R.id.moreButton).performClick();
		Intent intent = shadowOf(scan).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric only records the started intent, so it is replayed into a fresh
		// WebViewActivity here.
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	static void waitForUrl(WebViewActivity page, String url) throws InterruptedException {
		ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webView1));
		// Waits in frames because the load is not expected to happen at once.
		waitFor(() -> url.equals(web.getLastLoadedUrl()));
	}

	@Test
	public void moreButtonShowsRecognisedMarketPage() throws Exception {
		site.newFolder("market");
		// BackendServer answers marketHtml for 7 only because market/7.html exists in the served
		// folder.
		Files.writeString(site.getRoot().toPath().resolve("market/7.html"), "<p>7</p>");
		entry("book.xml", "7", "2");
		MetaioSDK.showTarget("book.xml");
		VisualSearchActivity scan = VisualSearchActivityTest.launch();
		waitFor(() -> backend.hits("7") == 1);

		waitForUrl(openMore(scan), URL + "market/7.html");
	}

	@Test
	public void marketWithoutPageShowsNofindAndButtonsLeave() throws Exception {
		VisualSearchActivity scan = VisualSearchActivityTest.launch();
		WebViewActivity page = openMore(scan);
		assertEquals("0", page.getIntent().getStringExtra("marketId"));
		waitForUrl(page, URL + "nofind.html");

		page.findViewById(R.id.mainButton).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		WebViewActivity other = openMore(scan);
		other.findViewById(R.id.backButton).performClick();
		assertTrue(other.isFinishing());
	}
}
