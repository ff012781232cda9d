/*
 * Displays one user's profile in a fragment. onAttach takes the UserInfo and an update/delete
 * listener from the host activity, and onCreateView inflates the layout, caches each field view
 * and calls populateView. populateView writes the values, loads a photo named after the user id
 * from a photos folder under the app's files directory, and computes the BMI. update re-reads
 * UserInfo from the activity and repaints. The action bar menu starts EditUser to edit or add a
 * user, asks for confirmation before a delete that the listener carries out, and opens a WebDialog
 * with program info.
 */
package com.cyvelor.calc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.text.NumberFormat;

/**
 * Shows the current user's profile; the data and the update listener come from the hosting
 * CyveLorActivity in onAttach.
 */
public final class UserView extends SherlockFragment {
	/**
	 * Callback supplied by the host activity; this fragment calls only delete, and only after the
	 * user confirms in deleteRequest.
	 */
	public static interface updateActivityListener {
		public void update();
		public void delete();
	}
	
	NumberFormat mNumberFormat;
	TextView mName;
	TextView mAge;
	TextView mMinHr;
	TextView mMaxHr;
	TextView mGrowth;
	TextView mWeight;
	TextView mBmi;
	TextView mLactateTr;
	UserInfo mUserInfo;
	ImageView mUserPhoto;
	ActionBarSherlock mSherlock;
	boolean mExternalStorageAvailable = false;
	boolean mExternalStorageWriteable = false;
	updateActivityListener mUpdateListener = null;
	
	public UserView()
	{
		super();
		mNumberFormat = NumberFormat.getInstance();
	}
	
	/**
	 * The limits are set on every call because mNumberFormat is a shared field. The output follows
	 * the default locale, so 23.456f gives "23.5" in English or "23,5" where a comma is the
	 * decimal separator.
	 */
	String formatNumber(float number)
	{
		mNumberFormat.setMaximumFractionDigits(1);
		mNumberFormat.setMaximumIntegerDigits(10);
		return mNumberFormat.format(number);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

	public static UserView newInstance(int sectionNumber) 
	{
		return new UserView();
	}
	
	public void onAttach(Activity activity) 
	{
		// The host must be a CyveLorActivity, or this cast throws ClassCastException. mUserInfo
		// is set here, before onCreateView reads it.
		final CyveLorActivity mainActivity = (CyveLorActivity) activity;
        
        this.mUserInfo = mainActivity.getUserInfo();
        this.mUpdateListener = mainActivity.getUserViewListener();
		
        super.onAttach(activity);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		resumeState();
		View v = inflater.inflate(R.layout.userlayout, container, false);
		
    	this.mName = (TextView)v.findViewById(R.id.user_name);
    	this.mAge = (TextView)v.findViewById(R.id.user_age);
    	this.mMinHr = (TextView)v.findViewById(R.id.user_minhr);
    	this.mMaxHr = (TextView)v.findViewById(R.id.user_maxhr);
    	this.mGrowth = (TextView)v.findViewById(R.id.user_growth);
    	this.mWeight = (TextView)v.findViewById(R.id.user_weight);
    	this.mBmi = (TextView)v.findViewById(R.id.user_bmi);
    	this.mLactateTr = (TextView)v.findViewById(R.id.user_lactatetr);
    	this.mUserPhoto = (ImageView)v.findViewById(R.id.user_photo);

    	populateView();

		return v;
	}
	
	// BMI is only shown for plausible height (cm) and weight (kg) values
	private boolean evaluateBmi()
	{
		boolean bmi_ok = false;
		
		// The dash is written first so that a rejected value leaves a dash instead of the previous
		// BMI.
		this.mBmi.setText("-");
		
		if ((float) this.mUserInfo.growth < 140) {
			return bmi_ok;
		}
		if ((float) this.mUserInfo.growth > 260) {
			return bmi_ok;
		}
		if ((float) this.mUserInfo.weight < 35) {
			return bmi_ok;
		}
		if ((float) this.mUserInfo.weight > 250) {
			return bmi_ok;
		}
		// Height is in centimetres, so kg / cm² is scaled by 10000: weight 70 and growth 175 give
		// 70 / 30625 * 10000 ≈ 22.86, which formatNumber shows as 22.9.
		float bmi = (float) this.mUserInfo.weight /
				(float) (this.mUserInfo.growth * this.mUserInfo.growth) * 10000f;
		
		this.mBmi.setText(formatNumber(bmi));
		
		bmi_ok = true;
		
		return bmi_ok;
	}
	
	private void edit()
	{
		Intent i = new Intent(getActivity(), EditUser.class);
        // EditUser receives the row id under "_id" so it edits the existing user, while
        // create_user sends no id. Both start through the activity, so the result reaches the
        // activity's onActivityResult rather than this fragment's.
        i.putExtra("_id", this.mUserInfo.id);  
    	getActivity().startActivityForResult(i, 0);
 	}
	
	private void create_user()
	{
		Intent i = new Intent(getActivity(), EditUser.class);
    	getActivity().startActivityForResult(i, 0);
 	}
	
	private void delete_user()
	{
		// If the host supplied no listener, the confirmed delete does nothing.
		if (this.mUpdateListener != null)
			this.mUpdateListener.delete();
	}
	
	public void populateView()
	{
		// mName is set only in onCreateView, so calls from update or updateDatabase before the
		// view exists return without touching anything.
		if (this.mName == null)
			return;
		
		this.mName.setText(this.mUserInfo.name + "  " + this.mUserInfo.surname);
		this.mAge.setText("" + this.mUserInfo.age);
		this.mMinHr.setText("" + this.mUserInfo.minhr);
		this.mMaxHr.setText("" + this.mUserInfo.maxhr);
		this.mGrowth.setText("" + this.mUserInfo.growth);
		this.mWeight.setText("" + this.mUserInfo.weight);
		this.mLactateTr.setText("" + this.mUserInfo.lactatetr);
		
		// checkStorageDirectory returns the photos path with a trailing separator, so the file
		// name is just the user id. A missing or undecodable file, or a folder that can't be
		// created, falls back to the default user drawable.
		String directory = this.checkStorageDirectory();
		if (directory != null) {
			Bitmap bitmap = BitmapFactory.decodeFile(directory + mUserInfo.id);
			if (bitmap != null)
				this.mUserPhoto.setBackgroundDrawable(new BitmapDrawable(bitmap));
			else 
				this.mUserPhoto.setBackgroundResource(R.drawable.user);
		}
		else 
			this.mUserPhoto.setBackgroundResource(R.drawable.user);

		this.evaluateBmi();
	}

	private void resumeState()
	{
	}
	
	public int getMaxHr()
	{
		return (int)mUserInfo.maxhr;
	}
	
	public int getMinHr()
	{
		return (int)mUserInfo.minhr;
	}
	
	public void updateDatabase(long rowId)
	{
		populateView();
	}

	public void update()
	{
		// Reads the activity's current UserInfo instead of keeping the one from onAttach, so the
		// fragment must be attached when this is called.
		this.mUserInfo = ((CyveLorActivity) getActivity()).getUserInfo();
		populateView();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// The item ids 0 to 3 given here must match the cases in onOptionsItemSelected.
		menu.add(0, 0, 0, R.string.edit).setIcon(R.drawable.ic_compose).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(0, 1, 0, R.string.add).setIcon(R.drawable.ic_action_add_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(0, 2, 0, R.string.delete).setIcon(R.drawable.ic_action_delete_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(0, 3, 0, R.string.info).setIcon(R.drawable.ic_action_info).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Ids 0 to 3 are handled and reported as consumed; any other id goes to the superclass.
		boolean result = true;

		switch (item.getItemId()) {
		case 0: 
			edit();
			break;
		case 1: 
			create_user();
			break;
		case 2: 
			deleteRequest();
			break;
		case 3: 
			infoRequest();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	private void infoRequest()
	{
		// The program_info string is wrapped in HTML with white text, which WebDialog shows on its
		// dark gray background.
		String help_text = "<html><body> <span style=\"color:white\">" + 
		this.getActivity().getString(R.string.program_info) +
				"</span></body></html>";
		final WebDialog helpDialog = 
				new WebDialog(this.getActivity(), "Help", help_text);
		
		helpDialog.show();
	}
	private void checkSDCardState()
	{
	    String state = Environment.getExternalStorageState();

	    if (Environment.MEDIA_MOUNTED.equals(state)) 
	    {
	    	this.mExternalStorageWriteable = true;
	    	this.mExternalStorageAvailable = true;
	    } 
	    else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) 
	    {
	        this.mExternalStorageAvailable = true;
	        this.mExternalStorageWriteable = false;
	    } 
	    else 
	    {
	    	this.mExternalStorageWriteable = false;
	    	this.mExternalStorageAvailable = false;
	    }
	}
	
	private String checkStorageDirectory()
	{
		// Uses the app's internal files directory, not external storage, and creates the photos
		// folder on first use. It returns null only when mkdirs fails.
		final File filesDir = this.getActivity().getFilesDir();
		
		String path = filesDir.getAbsolutePath() + 
				File.separator + File.separator +
				"photos";
		
		final File directory = new File(path + File.separator);
		boolean available = true;
		
		if (!directory.exists()) {
		    available = directory.mkdirs();
		}
		if (available)
			return (path  + File.separator);
		
		return null;
	}

	private void deleteRequest()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		// Because the dialog is not cancelable, it closes only through Yes, which deletes through
		// the listener, or No, which does nothing.
		builder.setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage(this.getString(R.string.delete_request_text))
		.setTitle(R.string.delete_request_title)
		.setCancelable(false)
		.setPositiveButton(R.string.yes,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					delete_user();
				}
			})
		.setNegativeButton(R.string.no,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			
		AlertDialog alert = builder.create();

		alert.show();			
	}
	
}
