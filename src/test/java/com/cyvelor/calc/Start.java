/*
 * Launches the activity that the package manager names as the launcher, then prints the visible
 * text of every pager page. The current page's title is bracketed. Each page's view tree is walked
 * depth first by print.
 */
package com.cyvelor.calc;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: launches the manifest's LAUNCHER activity under Robolectric and prints what the
 * first screen shows, page by page. Not a test; the README's start command runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class is read from the launch intent, so the manifest decides what runs. asSubclass
		// throws if that class is not a CyveLorActivity.
		Class<?> launcher = Class.forName(launch.getComponent().getClassName());
		CyveLorActivity activity = (CyveLorActivity) Robolectric
				.buildActivity(launcher.asSubclass(CyveLorActivity.class), launch).setup().get();
		FragmentPagerAdapter pages = (FragmentPagerAdapter) activity.mPager.getAdapter();
		StringBuilder screen = new StringBuilder();
		for (int page = 0; page < pages.getCount(); page++) {
			screen.append(page == activity.mPager.getCurrentItem() ? "[" : " ")
					.append(pages.getPageTitle(page))
					.append(page == activity.mPager.getCurrentItem() ? "]\n" : "\n");
			// A page whose fragment has no view yet prints only its title, because print returns
			// on null.
			print(pages.getItem(page).getView(), screen);
		}
		System.out.println(screen);
	}

	/**
	 * A view that is not VISIBLE is skipped together with its whole subtree. TextViews with empty
	 * text add no line, but their children would still be walked.
	 */
	private static void print(View view, StringBuilder screen) {
		if (view == null || view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			screen.append("    ").append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), screen);
	}
}
