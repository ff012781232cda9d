/*
 * Tests the user list and profile pages. Users are added and edited through the editor, rows are
 * selected and deleted, BMI is checked at its limits, and the Info dialog is opened. The list
 * helper lays the ListView out so its rows can be counted and read directly.
 */
package com.cyvelor.calc;

import static com.cyvelor.calc.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UsersTest {

	/**
	 * ListView builds its row views during layout, so this measure and 480 by 800 layout make
	 * getChildCount and getChildAt reflect the adapter's current users.
	 */
	private static ListView list(CyveLorActivity main) {
		ListView list = (ListView) Ui.view(main, 0).findViewById(android.R.id.list);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return list;
	}

	@Test
	public void addTwoUsersSelectOneAndEditIt() {
		CyveLorActivity main = Ui.start();
		Ui.page(main, 0);
		// Each added user becomes the current one, so after two adds the profile shows Bob.
		Ui.addUser(main, "Anna", "60", "185");
		Ui.addUser(main, "Bob", "50", "190");
		assertEquals("Bob  Smith", text(main, 1, R.id.user_name));

		ListView list = list(main);
		assertEquals(2, list.getChildCount());
		// List rows join the names with one space, where the profile page uses two.
		assertEquals("Anna Smith", text(list.getChildAt(0), R.id.user_name));
		assertEquals("60.0", text(list.getChildAt(0), R.id.min_hr_value));
		assertEquals("185.0", text(list.getChildAt(0), R.id.max_hr_value));
		assertEquals("Bob Smith", text(list.getChildAt(1), R.id.user_name));

		Ui.page(main, 0);
		// Tapping a row makes that user current and switches to the profile page. Zone 0 then
		// follows the maximum of 185 at 130-140.
		list.getChildAt(0).performClick();
		Ui.idle();
		assertEquals(1, main.mPager.getCurrentItem());
		assertEquals("Anna  Smith", text(main, 1, R.id.user_name));
		assertEquals("130-140 bpm", text(main, 2, R.id.zone_0));
		UserView profile = (UserView) ((FragmentPagerAdapter) main.mPager.getAdapter()).getItem(1);
		assertEquals(185, profile.getMaxHr());
		assertEquals(60, profile.getMinHr());

		EditUser editor = Ui.editor(main, "Edit");
		assertEquals("Anna", text(editor, R.id.user_name));
		Ui.type(editor, R.id.edit_maxhr, "180");
		// Saving an edit updates the same user, so the profile and the row show 180 and the list
		// still has two rows.
		Ui.save(main, editor);
		assertEquals("180.0", text(main, 1, R.id.user_maxhr));
		assertEquals("180.0", text(list(main).getChildAt(0), R.id.max_hr_value));
		assertEquals(2, list(main).getChildCount());
	}

	@Test
	public void profileShowsValuesAndBmiOnlyForPlausibleHeightAndWeight() {
		CyveLorActivity main = Ui.start();
		EditUser editor = Ui.editor(main, "Add");
		Ui.type(editor, R.id.age_value, "30");
		Ui.type(editor, R.id.user_growth, "175");
		Ui.type(editor, R.id.user_weight, "70");
		Ui.type(editor, R.id.edit_lactatetr, "165");
		Ui.save(main, editor);
		assertEquals("30.0", text(main, 1, R.id.user_age));
		assertEquals("175.0", text(main, 1, R.id.user_growth));
		assertEquals("70.0", text(main, 1, R.id.user_weight));
		assertEquals("165.0", text(main, 1, R.id.user_lactatetr));
		// 70 kg at 175 cm gives 70 / 1.75² = 22.86, shown with one decimal as 22.9.
		assertEquals("22.9", text(main, 1, R.id.user_bmi));

		// Each pair moves one value beyond the valid 175 and 70 on either side, and any single
		// such value turns BMI into a dash.
		String[][] implausible = { { "139", "70" }, { "261", "70" }, { "175", "34" }, { "175", "251" } };
		for (String[] values : implausible) {
			editor = Ui.editor(main, "Edit");
			Ui.type(editor, R.id.user_growth, values[0]);
			Ui.type(editor, R.id.user_weight, values[1]);
			Ui.save(main, editor);
			assertEquals("-", text(main, 1, R.id.user_bmi));
		}
	}

	@Test
	public void deleteAfterYesRemovesRowAndPhotosAndShowsAnotherUser() throws Exception {
		CyveLorActivity main = Ui.start();
		Ui.addUser(main, "Anna", "60", "185");
		Ui.addUser(main, "Bob", "50", "190");
		// Bob, added last, is current. The two empty files take the names a saved photo and its
		// small copy get.
		long bob = main.getUserInfo().id;
		File photos = new File(main.getFilesDir(), "photos");
		assertTrue(new File(photos, bob + "").createNewFile() && new File(photos, bob + "small").createNewFile());

		Ui.click(main, "Delete");
		// The negative answer keeps both users.
		Ui.answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, list(main).getChildCount());
		Ui.click(main, "Delete");
		Ui.answer(DialogInterface.BUTTON_POSITIVE);

		// After yes, the row and both files are gone, and the profile falls back to Anna.
		assertEquals(1, list(main).getChildCount());
		assertEquals("Anna  Smith", text(main, 1, R.id.user_name));
		assertFalse(new File(photos, bob + "").exists() || new File(photos, bob + "small").exists());
	}

	@Test
	public void infoShowsProgramInfo() {
		CyveLorActivity main = Ui.start();
		Ui.click(main, "Info");
		WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(dialog.mText.contains(main.getString(R.string.program_info)));
	}
}
