package com.cyvelor.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	static String text(CyveLorActivity activity, int page, int id) {
		FragmentPagerAdapter pages = (FragmentPagerAdapter) activity.mPager.getAdapter();
		return ((TextView) pages.getItem(page).getView().findViewById(id)).getText().toString();
	}

	@Test
	public void firstRunOpensOnProfileOfStockMaleWithZoladzZones() {
		CyveLorActivity activity = Robolectric.buildActivity(CyveLorActivity.class).setup().get();
		FragmentPagerAdapter pages = (FragmentPagerAdapter) activity.mPager.getAdapter();

		assertEquals(3, pages.getCount());
		assertEquals("User list", pages.getPageTitle(0));
		assertEquals("Personal information", pages.getPageTitle(1));
		assertEquals("Training zones", pages.getPageTitle(2));
		assertEquals(1, activity.mPager.getCurrentItem());
		assertTrue(activity.findViewById(R.id.adview) instanceof com.google.ads.AdView);
		assertEquals("John  Smith", text(activity, 1, R.id.user_name));
		assertEquals("55.0", text(activity, 1, R.id.user_minhr));
		assertEquals("196.0", text(activity, 1, R.id.user_maxhr));
		assertEquals("141-151 bpm", text(activity, 2, R.id.zone_0));
		assertEquals("181-191 bpm", text(activity, 2, R.id.zone_4));
	}

	@Test
	public void firstRunPlaceholderTakesValuesStoredByMaxHr() {
		RuntimeEnvironment.getApplication().getSharedPreferences("main_preferences", Context.MODE_PRIVATE)
				.edit().putLong("min_hr", 60).putLong("max_hr", 180).putInt("gender", 0).commit();
		CyveLorActivity activity = Robolectric.buildActivity(CyveLorActivity.class).setup().get();

		assertEquals("Jane  Smith", text(activity, 1, R.id.user_name));
		assertEquals("60.0", text(activity, 1, R.id.user_minhr));
		assertEquals("180.0", text(activity, 1, R.id.user_maxhr));
		assertEquals("125-135 bpm", text(activity, 2, R.id.zone_0));
	}
}
