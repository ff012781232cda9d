package com.cyvelor.calc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.MenuView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Drives the app as a user does: action bar items, pages, the editor it starts. */
final class Ui {

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The action bar item view whose menu item has this title. */
	static View action(Activity activity, String title) {
		idle();
		View item = find(activity.getWindow().getDecorView(), title);
		assertTrue("no action " + title, item != null);
		return item;
	}

	private static View find(View view, String title) {
		if (view instanceof MenuView.ItemView
				&& title.equals(((MenuView.ItemView) view).getItemData().getTitle().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), title);
				if (found != null)
					return found;
			}
		return null;
	}

	static void click(Activity activity, String title) {
		action(activity, title).performClick();
		idle();
	}

	/** Picks an entry of the submenu whose action shows the title header. */
	static void pick(Activity activity, String header, String entry) {
		MenuItem item = ((MenuView.ItemView) action(activity, header)).getItemData();
		for (int i = 0; i < item.getSubMenu().size(); i++)
			if (entry.equals(item.getSubMenu().getItem(i).getTitle().toString()))
				((MenuBuilder) item.getSubMenu()).performItemAction(item.getSubMenu().getItem(i), 0);
		idle();
	}

	/** Answers the latest alert dialog with one of its buttons. */
	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	static CyveLorActivity start() {
		CyveLorActivity activity = Robolectric.buildActivity(CyveLorActivity.class).setup().get();
		idle();
		return activity;
	}

	static void page(CyveLorActivity activity, int page) {
		activity.mPager.setCurrentItem(page);
		idle();
	}

	static View view(CyveLorActivity activity, int page) {
		return ((FragmentPagerAdapter) activity.mPager.getAdapter()).getItem(page).getView();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.findViewById(android.R.id.content), id);
	}

	static String text(CyveLorActivity activity, int page, int id) {
		return text(view(activity, page), id);
	}

	/** Taps an action that starts EditUser and opens the editor with the intent it was given. */
	static EditUser editor(CyveLorActivity main, String action) {
		click(main, action);
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		EditUser editor = Robolectric.buildActivity(EditUser.class, intent).setup().get();
		idle();
		return editor;
	}

	static void type(Activity activity, int id, String value) {
		((TextView) activity.findViewById(id)).setText(value);
	}

	/** Saves in the editor and hands its result back to the main activity. */
	static void save(CyveLorActivity main, EditUser editor) {
		click(editor, "Save");
		finished(main, editor);
	}

	/** Hands the finished editor's result back to the main activity. */
	static void finished(CyveLorActivity main, EditUser editor) {
		ShadowActivity shadow = shadowOf(editor);
		assertTrue(editor.isFinishing());
		shadowOf(main).receiveResult(editor.getIntent(), shadow.getResultCode(),
				shadow.getResultIntent());
		idle();
	}

	static void addUser(CyveLorActivity main, String name, String minhr, String maxhr) {
		EditUser editor = editor(main, "Add");
		type(editor, R.id.user_name, name);
		type(editor, R.id.edit_minhr, minhr);
		type(editor, R.id.edit_maxhr, maxhr);
		save(main, editor);
	}
}
