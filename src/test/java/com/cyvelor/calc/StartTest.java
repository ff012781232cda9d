/*
 * Checks what the main activity shows on a first run, both with empty storage and with values that
 * MaxHr left in main_preferences, and checks its network test.
 */
package com.cyvelor.calc;

import static com.cyvelor.calc.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.support.v4.app.FragmentPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunOpensOnProfileOfStockMaleWithZoladzZones() {
		CyveLorActivity activity = Ui.start();
		FragmentPagerAdapter pages = (FragmentPagerAdapter) activity.mPager.getAdapter();

		// Three pages, and the app opens on the profile page at index 1.
		assertEquals(3, pages.getCount());
		assertEquals("User list", pages.getPageTitle(0));
		assertEquals("Personal information", pages.getPageTitle(1));
		assertEquals("Training zones", pages.getPageTitle(2));
		assertEquals(1, activity.mPager.getCurrentItem());
		assertTrue(activity.findViewById(R.id.adview) instanceof com.google.ads.AdView);
		assertEquals("John  Smith", text(activity, 1, R.id.user_name));
		assertEquals("55.0", text(activity, 1, R.id.user_minhr));
		assertEquals("196.0", text(activity, 1, R.id.user_maxhr));
		// For the stock maximum of 196, zone 0 is 141-151 and zone 4 is 181-191, that is 55 to 45
		// and 15 to 5 below the maximum.
		assertEquals("141-151 bpm", text(activity, 2, R.id.zone_0));
		assertEquals("181-191 bpm", text(activity, 2, R.id.zone_4));
	}

	@Test
	public void firstRunPlaceholderTakesValuesStoredByMaxHr() {
		// Values stored under the MaxHr keys before the first start shape the placeholder user.
		// Gender 0 gives Jane, and a maximum of 180 moves zone 0 to 125-135, again 55 to 45 below.
		RuntimeEnvironment.getApplication().getSharedPreferences("main_preferences", Context.MODE_PRIVATE)
				.edit().putLong("min_hr", 60).putLong("max_hr", 180).putInt("gender", 0).commit();
		CyveLorActivity activity = Ui.start();

		assertEquals("Jane  Smith", text(activity, 1, R.id.user_name));
		assertEquals("60.0", text(activity, 1, R.id.user_minhr));
		assertEquals("180.0", text(activity, 1, R.id.user_maxhr));
		assertEquals("125-135 bpm", text(activity, 2, R.id.zone_0));
	}

	@Test
	public void isOnlineOnlyWithAConnectedActiveNetwork() {
		CyveLorActivity activity = Ui.start();
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
		// isOnline is true for an active network in the connected state. It is false for a
		// disconnected one and for no active network at all.
		network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(activity.isOnline());
		network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(activity.isOnline());
		network.setActiveNetworkInfo(null);
		assertFalse(activity.isOnline());
	}
}
