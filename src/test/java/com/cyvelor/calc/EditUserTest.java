/*
 * Robolectric tests of the user editor. Each test starts the main activity and opens EditUser
 * through its Add or Edit action with Ui.editor. It then drives the editor's fields, dialogs and
 * action items. Where the editor finishes, the test hands the result back to the main activity and
 * checks what the profile and list pages show. The maximum-heart-rate estimate goes through the
 * HrCalculateRequest dialog, and leaving the editor is confirmed through an alert. Photos arrive
 * as activity results that the test answers, with the Photos provider serving the gallery's
 * content URI.
 */
package com.cyvelor.calc;

import static com.cyvelor.calc.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EditUserTest {

	/**
	 * Opens the estimate dialog from the editor's Calculate action and closes it with OK or
	 * Cancel. The idle lets posted work run before the check that the dialog is gone.
	 */
	private static void calculate(EditUser editor, boolean ok) {
		Ui.click(editor, "Calculate");
		HrCalculateRequest request = (HrCalculateRequest) ShadowDialog.getLatestDialog();
		request.findViewById(ok ? R.id.ok : R.id.cancel).performClick();
		Ui.idle();
		assertFalse(request.isShowing());
	}

	@Test
	public void calculateEstimatesHrMaxFromAgeAndGender() {
		EditUser editor = Ui.editor(Ui.start(), "Add");
		Ui.type(editor, R.id.age_value, "30");
		calculate(editor, true);
		// At age 30, with the spinner as the editor starts, OK writes 188 into the
		// maximum-heart-rate field.
		assertEquals("188", text(editor, R.id.edit_maxhr));

		((Spinner) editor.findViewById(R.id.spinner1)).setSelection(0);
		// The spinner reports its selection through the main looper, so the idle lets the editor
		// see the new position before the next estimate.
		Ui.idle();
		// Cancel leaves the field at 188. Only the OK that follows recomputes it, giving 185 for
		// position 0 at the same age.
		calculate(editor, false);
		assertEquals("188", text(editor, R.id.edit_maxhr));
		calculate(editor, true);
		assertEquals("185", text(editor, R.id.edit_maxhr));

		Ui.type(editor, R.id.age_value, "90");
		calculate(editor, true);
		// Age 90 is refused with the incorrect-age toast, and the previous estimate of 185 stays
		// in the field.
		assertEquals(editor.getString(R.string.incorrect_age_info), ShadowToast.getTextOfLatestToast());
		assertEquals("185", text(editor, R.id.edit_maxhr));
	}

	@Test
	public void helpDialogAndBackAsksSaveDiscardOrCancel() {
		CyveLorActivity main = Ui.start();
		EditUser editor = Ui.editor(main, "Add");
		Ui.click(editor, "Help");
		WebDialog help = (WebDialog) ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing() && help.mText.contains("Fill this data"));
		help.findViewById(R.id.cancel).performClick();
		assertFalse(help.isShowing());

		// Back opens an alert. The negative button returns to editing, and the neutral one
		// finishes with RESULT_CANCELED.
		editor.onBackPressed();
		Ui.answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(editor.isFinishing());
		editor.onBackPressed();
		Ui.answer(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());

		// A fresh editor gets a typed name, and the positive answer to Back finishes it with
		// RESULT_OK.
		editor = Ui.editor(main, "Add");
		Ui.type(editor, R.id.user_name, "Anna");
		editor.onBackPressed();
		Ui.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		// Robolectric does not carry a finished activity's result back to its caller, so
		// Ui.finished delivers it. The profile then shows Smith after the first name, although
		// only the first name was typed.
		Ui.finished(main, editor);
		assertEquals("Anna  Smith", text(main, 1, R.id.user_name));
	}

	/** The gallery of the test: MediaStore's DATA column of any URI names the file it made. */
	public static class Photos extends ContentProvider {
		/**
		 * The file path that query reports for every URI. The test sets it before registering the
		 * provider, and being static it is seen by whatever instance Robolectric creates.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static void answer(EditUser editor, int button, String action, Intent result) {
		editor.findViewById(button).performClick();
		// The started request is either the wanted intent itself or a chooser that carries the
		// wanted intent in EXTRA_INTENT, so the action check below holds for both forms.
		Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
		Intent asked = action.equals(request.getAction()) ? request
				: (Intent) request.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(action, asked.getAction());
		// Delivers the given intent as RESULT_OK under the request it answers, as the picker or
		// camera would.
		shadowOf(editor).receiveResult(request, Activity.RESULT_OK, result);
	}

	/** Whether the view's user_photo shows the given default picture. */
	private static boolean shows(View view, int picture) {
		// Drawables loaded from one resource share a ConstantState, so equal states mean the view
		// still shows that default picture.
		return view.findViewById(R.id.user_photo).getBackground().getConstantState()
				== view.getResources().getDrawable(picture).getConstantState();
	}

	@Test
	public void photoFromCameraOrGalleryIsSavedShownAndDeleted() throws Exception {
		CyveLorActivity main = Ui.start();
		// A 400 by 300 PNG in the cache directory becomes the file the gallery answer points to
		// through Photos.path.
		File picture = new File(main.getCacheDir(), "picture.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Photos.path = picture.getPath();
		Robolectric.setupContentProvider(Photos.class, "test.photos");

		EditUser editor = Ui.editor(main, "Add");
		answer(editor, R.id.button_gallery_layout, Intent.ACTION_GET_CONTENT,
				new Intent().setData(Uri.parse("content://test.photos/1")));
		// Asked for no output location, the camera returns a small picture in the "data" extra.
		answer(editor, R.id.button_photo_layout, MediaStore.ACTION_IMAGE_CAPTURE,
				new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)));
		// After a gallery pick and a camera shot, both 4 by 3, the editor no longer shows the
		// default user picture.
		assertFalse(shows(editor.findViewById(android.R.id.content), R.drawable.user));
		Ui.save(main, editor);
		long id = main.getUserInfo().id;
		File photos = new File(main.getFilesDir(), "photos");
		// Saving writes the photo under files/photos, named by the user id, plus a second file
		// with the suffix small. The full file decodes square although both sources were 4 by 3.
		Bitmap saved = BitmapFactory.decodeFile(photos + "/" + id);
		assertEquals(saved.getHeight(), saved.getWidth());
		assertTrue(new File(photos, "" + id).exists() && new File(photos, id + "small").exists());
		ImageView profile = (ImageView) Ui.view(main, 1).findViewById(R.id.user_photo);
		// The profile page's photo background holds a bitmap as wide as the saved file.
		assertEquals(saved.getWidth(), ((BitmapDrawable) profile.getBackground()).getBitmap().getWidth());
		Ui.page(main, 0);
		ListView list = (ListView) Ui.view(main, 0).findViewById(android.R.id.list);
		// The first row of the user list shows the photo rather than the small default picture.
		assertFalse(shows(list.getChildAt(0), R.drawable.user_small));

		Ui.page(main, 1);
		editor = Ui.editor(main, "Edit");
		// Deleting the photo asks for confirmation. After the positive answer the default picture
		// is back, and the save that follows removes both files.
		editor.findViewById(R.id.button_deletephoto_layout).performClick();
		Ui.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(shows(editor.findViewById(android.R.id.content), R.drawable.user));
		Ui.save(main, editor);
		assertFalse(new File(photos, "" + id).exists() || new File(photos, id + "small").exists());
	}
}
