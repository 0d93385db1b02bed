/*
 * Checks that clicking scanButton starts VisualSearchActivity, read from the next started intent
 * Robolectric recorded. No backend is involved, so the class does not extend BackendTest.
 */
package com.zenvitor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.zenvitor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void scanButtonOpensScanScreen() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.scanButton).performClick();
		assertEquals(VisualSearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
