/*
 * Tests the MaxHr fragment on its own, inside a plain host activity. It covers estimates from age
 * and gender, keeping a hand-typed value, and restoring the fields from main_preferences after the
 * host stops. Each call to host builds a new activity and fragment, so anything seen after a
 * restart comes from what the previous one stored.
 */
package com.cyvelor.calc;

import static com.cyvelor.calc.Ui.text;
import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MaxHrTest {

	/** No page of the app hosts MaxHr: a plain support FragmentActivity does. */
	private static ActivityController<FragmentActivity> host() {
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		// The fragment is added to the content view and its transaction is run at once, so its
		// views exist when host returns.
		host.get().getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, MaxHr.newInstance(0)).commit();
		host.get().getSupportFragmentManager().executePendingTransactions();
		Ui.idle();
		return host;
	}

	private static void gender(FragmentActivity activity, int position) {
		((Spinner) activity.findViewById(R.id.spinner1)).setSelection(position);
		// The spinner's selection callback runs through the main looper, so the idle lets the
		// fragment react before the caller checks the fields.
		Ui.idle();
	}

	@Test
	public void estimatesKeepsHandTypedValueAndKeepsFieldsOverStopAndStart() {
		ActivityController<FragmentActivity> host = host();
		FragmentActivity activity = host.get();
		Ui.type(activity, R.id.age_value, "30");
		activity.findViewById(R.id.calculate_maxhr).performClick();
		// Here the first estimate for age 30 is 185. Picking position 1 re-estimates at once to
		// 188, with no OK step.
		assertEquals("185", text(activity, R.id.edit_maxhr));
		gender(activity, 1);
		assertEquals("188", text(activity, R.id.edit_maxhr));

		Ui.type(activity, R.id.age_value, "90");
		activity.findViewById(R.id.calculate_maxhr).performClick();
		assertEquals(activity.getString(R.string.incorrect_age_info), ShadowToast.getTextOfLatestToast());
		assertEquals("188", text(activity, R.id.edit_maxhr));

		Ui.type(activity, R.id.age_value, "30");
		Ui.type(activity, R.id.edit_maxhr, "200");
		gender(activity, 0);
		// A value typed into the maximum field is not replaced when the gender changes.
		assertEquals("200", text(activity, R.id.edit_maxhr));
		Ui.type(activity, R.id.edit_minhr, "50");
		// Stopping stores the fields: heart rates as longs and the spinner position as an int,
		// read back below under the same keys.
		host.pause().stop();

		SharedPreferences stored = activity.getSharedPreferences("main_preferences", 0);
		assertEquals(200, stored.getLong("max_hr", 0));
		assertEquals(50, stored.getLong("min_hr", 0));
		assertEquals(0, stored.getInt("gender", -1));
		activity = host().get();
		// The age comes back as 30.0, so it is restored as a number rather than as the typed text.
		assertEquals("30.0", text(activity, R.id.age_value));
		assertEquals("200", text(activity, R.id.edit_maxhr));
		assertEquals("50", text(activity, R.id.edit_minhr));
		assertEquals(0, ((Spinner) activity.findViewById(R.id.spinner1)).getSelectedItemPosition());

		// A value typed over an estimate, with the gender untouched, is still kept after a restart.
		host = host();
		activity = host.get();
		// With age 30 and position 0 restored, Calculate gives 185 again.
		activity.findViewById(R.id.calculate_maxhr).performClick();
		assertEquals("185", text(activity, R.id.edit_maxhr));
		Ui.type(activity, R.id.edit_maxhr, "195");
		host.pause().stop();
		activity = host().get();
		gender(activity, 1);
		// After a stop and restart, a gender change still leaves the typed 195 in place.
		assertEquals("195", text(activity, R.id.edit_maxhr));
	}
}
