/*
 * Checks three failures that yield null instead of an exception: non-JSON text passed to getMap, a
 * download the server answers with 404, and a page request for a market without a page file.
 */
package com.zenvitor.activity;

import static org.junit.Assert.assertNull;

import com.mohuan.manager.ArServerManager;
import com.mohuan.util.AssetUtils;
import com.mohuan.util.JSonConvertUtil;

import org.junit.Test;

/** The error paths that the scan screen and the web page rest on. */
public class ErrorPathsTest extends BackendTest {

	@Test
	public void metadataThatIsNotJsonGivesNoMap() {
		assertNull(JSonConvertUtil.getMap("geometryName=gp_1.mdx"));
	}

	@Test
	public void downloadOfUnservedAddressStoresNothing() {
		// gp_9.mdx is not among the served parts, so the 404 leaves neither the file nor a .part
		// behind.
		AssetUtils.addGeometryFile(URL + "gp_9.mdx", "gp_9.mdx", "mago", app());
		assertNull(stored("gp_9.mdx"));
	}

	@Test
	public void marketWithoutPageGivesNoMap() {
		assertNull(new ArServerManager().getdMarketHtml("9", app()));
	}
}
