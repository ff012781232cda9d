/*
 * Tests the training-zone page for its three methods. currentUser writes a user straight into
 * UserDatabase and stores its id, so the next start shows that user. The method is changed through
 * the submenu whose action is titled with the current method, and the choice is stored under
 * "method". Out-of-range values show an error page and dashes instead of numbers.
 */
package com.cyvelor.calc;

import static com.cyvelor.calc.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZoneTableTest {

	/** Stores a user as EditUser does and makes it the current one. */
	private static void currentUser(double minhr, double maxhr, double lactatetr) {
		Context context = RuntimeEnvironment.getApplication();
		UserDatabase database = new UserDatabase(context).open();
		ContentValues values = new ContentValues();
		values.put("name", "Anna");
		values.put("min_hr", minhr);
		values.put("max_hr", maxhr);
		values.put("lactate_tr", lactatetr);
		long id = database.createNote(values);
		database.close();
		context.getSharedPreferences("main_preferences", Context.MODE_PRIVATE).edit()
				.putLong("user_id", id).commit();
	}

	private static CyveLorActivity zones() {
		CyveLorActivity main = Ui.start();
		Ui.page(main, 2);
		return main;
	}

	private static String zone(CyveLorActivity main, int id) {
		return text(main, 2, id);
	}

	private static String error(CyveLorActivity main) {
		WebView error = (WebView) Ui.view(main, 2).findViewById(R.id.table_error);
		assertEquals(View.VISIBLE, error.getVisibility());
		// The error view must be visible, and its text is the HTML it was last given through
		// loadDataWithBaseURL.
		return shadowOf(error).getLastLoadDataWithBaseURL().data;
	}

	private static int method() {
		// Returns -1 while no method has been stored.
		return RuntimeEnvironment.getApplication().getSharedPreferences("main_preferences", 0).getInt("method", -1);
	}

	@Test
	public void eachMethodFillsItsRowsAndIsStored() {
		currentUser(60, 190, 170);
		CyveLorActivity main = zones();
		// With no stored method the table uses Zoladz: 135-145 and 175-185 for a maximum of 190.
		assertEquals("135-145 bpm", zone(main, R.id.zone_0));
		assertEquals("175-185 bpm", zone(main, R.id.zone_4));

		Ui.pick(main, "Zoladz", "Karvonen");
		assertEquals(0, method());
		// Karvonen is stored as 0. With a minimum of 60 and 130 between minimum and maximum, 125,
		// 138 and 177 equal 60 plus 50%, 60% and 90% of 130, and 190 is the maximum itself.
		assertEquals("125-138 bpm", zone(main, R.id.zone_0));
		assertEquals("177-190 bpm", zone(main, R.id.zone_4));

		Ui.pick(main, "Karvonen", "Lactate threshold");
		assertEquals(2, method());
		// Lactate threshold is stored as 2. It hides the zone 4 row and fills the split rows 4a to
		// 4c around the threshold of 170, with 4c open at the top.
		assertEquals(View.GONE, Ui.view(main, 2).findViewById(R.id.zone_4_base).getVisibility());
		assertEquals("110-142 bpm", zone(main, R.id.zone_0));
		assertEquals("163-170 bpm", zone(main, R.id.zone_3));
		assertEquals("170-173 bpm", zone(main, R.id.zone_4a_text));
		assertEquals("175-178 bpm", zone(main, R.id.zone_4b_text));
		assertEquals("180- bpm", zone(main, R.id.zone_4c_text));

		// A fresh start keeps the lactate-threshold table, read back from the stored method.
		main = zones();
		assertEquals("170-173 bpm", zone(main, R.id.zone_4a_text));
		Ui.pick(main, "Lactate threshold", "Zoladz");
		assertEquals(1, method());
		// Zoladz is stored as 1 and shows the zone 4 row again.
		assertEquals(View.VISIBLE, Ui.view(main, 2).findViewById(R.id.zone_4_base).getVisibility());
		assertEquals("135-145 bpm", zone(main, R.id.zone_0));
	}

	@Test
	public void outOfRangeValuesShowTheirErrors() {
		// A maximum of 251 is refused by Zoladz and Karvonen, which show dashes, while the
		// lactate-threshold method still fills 65-84 for a threshold of 101.
		currentUser(27, 251, 101);
		CyveLorActivity main = zones();
		assertTrue(error(main).contains(main.getString(R.string.error_hrmax_out_of_range)));
		assertEquals("  -   bpm", zone(main, R.id.zone_0));
		Ui.pick(main, "Zoladz", "Lactate threshold");
		assertEquals("65-84 bpm", zone(main, R.id.zone_0));
		Ui.pick(main, "Lactate threshold", "Karvonen");
		assertTrue(error(main).contains(main.getString(R.string.error_hrmax_out_of_range)));
		assertEquals("  -   bpm", zone(main, R.id.zone_0));

		// A maximum of 250 is accepted, so Zoladz gives 195-205. Karvonen instead refuses the
		// minimum of 27, and a threshold of 100 is refused.
		currentUser(27, 250, 100);
		main = zones();
		assertTrue(error(main).contains(main.getString(R.string.error_hrmin_out_of_range)));
		assertEquals("  -   bpm", zone(main, R.id.zone_4));
		Ui.pick(main, "Karvonen", "Zoladz");
		assertEquals("195-205 bpm", zone(main, R.id.zone_0));
		Ui.pick(main, "Zoladz", "Lactate threshold");
		assertTrue(error(main).contains(main.getString(R.string.error_incorrect_lactate_threshold)));
		assertEquals("  -   bpm", zone(main, R.id.zone_0));
	}
}
