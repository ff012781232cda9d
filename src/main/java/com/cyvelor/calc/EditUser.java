/*
 * Lets the user create or edit one stored user profile (names, gender, age, heart-rate bounds,
 * weight, growth, lactate threshold and a photo) and writes it to UserDatabase. onCreate reads
 * saved preferences, then either loads the record whose id came in the "_id" extra or builds a
 * default profile, and populateView copies it into the form. The photo buttons start a gallery or
 * camera activity, and onActivityResult keeps the picture's file path and previews it. Deleting a
 * photo only sets a flag, and saveData applies new or deleted photos to the files once the record
 * has an id. The calculate action fills the HR max field from age and the spinner's gender, and
 * pressing back asks whether to save, discard or keep editing.
 */
package com.cyvelor.calc;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Menu items, photo buttons, the gender spinner and the back key all act on the form fields;
 * nothing is written to the database, preferences or photo folder until saveData runs.
 */
public class EditUser extends SherlockActivity {

	private LinearLayout mPhoto;
	private LinearLayout mOpenGallery;
	private LinearLayout mDeletePhoto;

	private Uri imageUri;

	/**
	 * Gender codes; the spinner position is used directly as the code, so position 0 is FEMALE and
	 * 1 is MALE.
	 */
	private static final int FEMALE = 0;
	private static final int MALE = 1;
	/**
	 * Inclusive age bounds for calculate; an age outside them only shows a toast.
	 */
	private static final int MIN_AGE = 12;
	private static final int MAX_AGE = 80;
	/**
	 * Preference keys; resumeState reads MIN_HR, MAX_HR, GENDER and FIRST_RUN from
	 * main_preferences, and this screen never writes them.
	 */
	private static String MIN_HR = "min_hr";
	private static String MAX_HR = "max_hr";
	private static String GENDER = "gender";
	private static String METHOD = "method";
	private static String AGE = "age";
	private static String FIRST_RUN = "first_run";
	public static String USER_ID = "user_id";

	private EditText mAgeValue;
	private EditText mEditHrMin;
	private EditText mEditHrMax;
	private EditText mEditGrowth;
	private EditText mEditWeight;
	private EditText mEditName;
	private EditText mEditSurname;
	private EditText mEditLactateTr;
	private ImageView mUserPhoto;
	private Spinner mGenders;
	private HrCalculateRequest mCalculateDialog;

	/**
	 * Path of the picked or captured picture, empty when none was chosen; saveData stores it in
	 * the image column and, when mCreatePhoto is set, crops it into the photo files.
	 */
	private String mImagePath = "";
	/**
	 * Set by deletePhoto and cleared by a new picture; saveData acts on these flags only after the
	 * record has its id.
	 */
	private boolean mPhotoWasDeleted = false;
	private boolean mCreatePhoto = false;
	
	boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;
    
    /**
     * Heart-rate bounds from preferences, used as defaults for a new profile on first run;
     * calculate also updates mHrMax.
     */
    long mHrMax = 0;
    long mHrMin = 0;
    private int mGenderType = FEMALE;
	/**
	 * Static, so this and mFirstRun live for the whole process and are shared by every instance of
	 * this screen.
	 */
	private static int mGender = FEMALE;

    
	private static boolean mFirstRun = false;
    private static String MAIN_PREFERENCES = "main_preferences";
    
    /**
     * -1 marks a new profile: saveData then inserts and keeps the returned id, otherwise it
     * updates this row.
     */
    private long mDatabaseId = -1;
    UserDatabase mDatabase;
    UserInfo mUserInfo;
    
	private static String INCORRECT_AGE = "";
	/**
	 * Request codes that onActivityResult uses to tell the gallery result from the camera result.
	 */
	private static final int SELECT_PICTURE = 1;
    private static final int MAKE_PHOTO = 2;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_user);
		// Before Ice Cream Sandwich the striped backgrounds are set to REPEAT in code so they tile
		// across the action bar and the split bar.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			BitmapDrawable bg = (BitmapDrawable)getResources().getDrawable(R.drawable.bg_striped);
			bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			getSupportActionBar().setBackgroundDrawable(bg);
			BitmapDrawable bgSplit = (BitmapDrawable)getResources().getDrawable(R.drawable.bg_striped_split_img);
			bgSplit.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			getSupportActionBar().setSplitBackgroundDrawable(bgSplit);
			
		}
		// Must run before the new-profile branch below, which reads mFirstRun, mHrMin, mHrMax and
		// mGender.
		resumeState();
		
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("_id"))
				mDatabaseId = extras.getLong("_id");

		}
		mDatabase = new UserDatabase(this);
		mGenders = (Spinner)findViewById(R.id.spinner1);
		mAgeValue = (EditText)findViewById(R.id.age_value);
		mEditHrMin = (EditText)findViewById(R.id.edit_minhr);
		mEditHrMax = (EditText)findViewById(R.id.edit_maxhr);
		mEditGrowth = (EditText)findViewById(R.id.user_growth);
		mEditWeight = (EditText)findViewById(R.id.user_weight);
		mEditName = (EditText)findViewById(R.id.user_name);
		mEditSurname = (EditText)findViewById(R.id.user_surname);
		mEditLactateTr = (EditText)findViewById(R.id.edit_lactatetr);
		mPhoto = (LinearLayout) findViewById(R.id.button_photo_layout);
		mOpenGallery = (LinearLayout) findViewById(R.id.button_gallery_layout);
		mDeletePhoto = (LinearLayout) findViewById(R.id.button_deletephoto_layout);
		mPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				makePhoto();								
			}   
		});

		mOpenGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getImage();								
			}   
		});
		
		mDeletePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deletePhotoRequest();								
			}   
		});
		mUserPhoto = (ImageView)findViewById(R.id.user_photo);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.gender_types, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mGenders.setAdapter(adapter);
		// mGenderType follows the spinner here, including the selection populateView makes, so
		// calculate and saveData read the spinner's choice.
		mGenders.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener () {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				mGenderType = pos;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// With no "_id" extra a default profile is built: 55 and 196 bpm, male, and the stock
		// first name for that gender.
		if(mDatabaseId!=-1) {
			setDatabaseUser();
		} else
		{
			long hrmin = 55;
			long hrmax = 196;
			int gender = MALE;
			// mFirstRun defaults to true when its key is missing; stored bounds replace the
			// defaults only when above zero, and a stored gender outside 0 and 1 falls back to
			// MALE.
			if(mFirstRun) {
				if(mHrMin>0) hrmin = mHrMin;
				if(mHrMax>0) hrmax = mHrMax;
				if(!(mGender==FEMALE||mGender==MALE)) gender = MALE; else gender=mGender;
				Log.i("get current user", mHrMin + "    " + mHrMax + "   " + mGender);
			}
			String name = "";
			if(gender==MALE) {
				name+=getResources().getString(R.string.stock_firstname_male);
			} else
			{
				name+=getResources().getString(R.string.stock_firstname_female);
			}
			String surname = getResources().getString(R.string.stock_surname);
			// In the argument order setDatabaseUser uses, the defaults are weight 74.0, growth
			// 190.0, lactate threshold 0 and age 28, with id -1 and no image.
			mUserInfo = new UserInfo(-1,name, surname,gender,hrmin,hrmax,74.0,190.0,"",new Date(),"",0,28);
		}
		populateView();


	}
	

	/**
	 * Each number field that is empty or does not parse is stored as 0; for example, an age field
	 * holding "abc" saves age 0.
	 */
	private void saveData() {
		String name = mEditName.getText().toString();
		String surname = mEditSurname.getText().toString();
		double age = 0;
		try{
			age = Double.parseDouble(mAgeValue.getText().toString());
		} catch(Exception e) {
			
		}
		double minhr = 0;
		try{
			minhr = Double.parseDouble(mEditHrMin.getText().toString());
		} catch(Exception e) {
			
		}
		double maxhr = 0;
		try{
			maxhr = Double.parseDouble(mEditHrMax.getText().toString());
		} catch(Exception e) {
			
		}
		double growth = 0;
		try{
			growth = Double.parseDouble(mEditGrowth.getText().toString());
		} catch(Exception e) {
			
		}
		double weight = 0;
		try{
			weight = Double.parseDouble(mEditWeight.getText().toString());
		} catch(Exception e) {
			
		}
		double lactatetr = 0;
		try{
			lactatetr = Double.parseDouble(mEditLactateTr.getText().toString());
		} catch(Exception e) {
			
		}
		// These column names must match the ones setDatabaseUser reads back.
		mDatabase.open();
		ContentValues values = new ContentValues();
		values.put("name",name);
		values.put("surname", surname);
		values.put("min_hr", minhr);
		values.put("max_hr", maxhr);
		values.put("gender", mGenderType);
		values.put("weight", weight);
		values.put("growth", growth);
		values.put("image", mImagePath);
		values.put("lactate_tr", lactatetr);
		values.put("age", age);
		
		// The database write comes first because a new profile has no id until createNote returns
		// it, and the photo files below are named by that id.
		if(mDatabaseId == -1)
			mDatabaseId = mDatabase.createNote(values);
		else
			mDatabase.updateNote(mDatabaseId, values);
		mDatabase.close();
		// If a picture was picked and then deleted, both flags are set: the files are written
		// first and then removed.
		if(mCreatePhoto && mImagePath.length()>0) {
			createScaledImages(mImagePath,mDatabaseId+"");
		}
		if(mPhotoWasDeleted) {
			deleteImages(mDatabaseId+"");
		}
		// Stores the saved id as the current user before the screen closes with RESULT_OK.
		saveState();
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * Estimates HR max from age and the spinner position, FEMALE or MALE. Ages 12 to 80 inclusive
	 * are accepted. For a male aged 30, 203.7 / (1 + e^(0.033 × -74.3)) ≈ 187.6, which rounds to
	 * 188. For a female aged 30, 190.2 / (1 + e^(0.0453 × -77.5)) ≈ 184.7, which rounds to 185.
	 */
	void calculate() {
		
		String age_text = mAgeValue.getText().toString();
		try
		{
			// Non-numeric text throws here and the empty catch below ignores it, so the field
			// stays unchanged and no toast is shown.
			double age_value = Double.parseDouble(age_text);
			double HRmax = 0;
			if (age_value >= MIN_AGE && age_value <= MAX_AGE)
			{
				// A gender value other than FEMALE or MALE leaves HRmax at 0, so the field is set
				// to "0".
				switch (mGenderType)
				{
					case FEMALE:
						HRmax = 190.2/(1.0 + Math.exp(0.0453*(age_value - 107.5)));
						break;
					case MALE:
						HRmax = 203.7 / (1.0 + Math.exp(0.033*(age_value - 104.3)));
						break;
				}
		
				long hrcut = Math.round(HRmax);
				
				mEditHrMax.setText(""+hrcut);
				// mHrMax changes in memory only; saveData reads the edited field, not this value.
				mHrMax = hrcut;
			}
			else
			{
				Toast.makeText(this, getResources().getString(R.string.incorrect_age_info), Toast.LENGTH_LONG).show();
			}
		}catch(Exception e)
		{
		}		
	}
	
	/**
	 * Reads the same column names that saveData writes, and closes the cursor and the database
	 * before returning.
	 */
	public void setDatabaseUser() {
		mDatabase.open();
		Cursor c =  mDatabase.fetchNote(mDatabaseId);
		double hrmin = c.getDouble(c.getColumnIndex("min_hr"));
		double hrmax = c.getDouble(c.getColumnIndex("max_hr"));
		int gender = c.getInt(c.getColumnIndex("gender"));
		double weight = c.getDouble(c.getColumnIndex("weight"));
		double growth = c.getDouble(c.getColumnIndex("growth"));
		double lactatetr = c.getDouble(c.getColumnIndex("lactate_tr"));
		double age = c.getDouble(c.getColumnIndex("age"));
		String image = c.getString(c.getColumnIndex("image"));
		String name = c.getString(c.getColumnIndex("name"));
		String surname = c.getString(c.getColumnIndex("surname"));
		mUserInfo = new UserInfo(mDatabaseId,name,surname,gender,hrmin,hrmax,weight,growth,"",new Date(),image,lactatetr,age);
		c.close();
		mDatabase.close();
	}
	
	/**
	 * Fills every field from mUserInfo, so onCreate must set it first.
	 */
	public void populateView() {
		mGenders.setSelection(mUserInfo.gender);
		mAgeValue.setText(""+mUserInfo.age);
		mEditHrMin.setText(""+mUserInfo.minhr);
		mEditHrMax.setText(""+mUserInfo.maxhr);
		mEditGrowth.setText(""+mUserInfo.growth);
		mEditWeight.setText(""+mUserInfo.weight);
		mEditName.setText(""+mUserInfo.name);
		mEditSurname.setText(""+mUserInfo.surname);
		mEditLactateTr.setText(""+mUserInfo.lactatetr);
		// The preview is the full-size file named by the profile id in the photos folder; with no
		// such file or folder, the stock user picture is shown.
		String directory = checkStorageDirectory();
		if(directory != null) {
			Bitmap bitmap = BitmapFactory.decodeFile(directory+mUserInfo.id);
			if(bitmap!=null) {
				mUserPhoto.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));		
			}
			else
				mUserPhoto.setBackgroundResource(R.drawable.user);
		} else
			mUserPhoto.setBackgroundResource(R.drawable.user);
	}
	/**
	 * Item ids 0, 1 and 2 are the cases onOptionsItemSelected switches on: save, calculate and
	 * help.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, R.string.calculate).setIcon(R.drawable.ic_action_example).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(0, 2, 0, R.string.help).setIcon(R.drawable.ic_action_help).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(0, 0, 0, R.string.save).setIcon(R.drawable.ic_action_accept).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0:
				// saveData finishes the activity itself.
				saveData();
				break;
			case 1:
				calculateRequest();
				break;
			case 2:
				helpDialog();		
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	} 
	private void helpDialog() {
		String help_text = "<html><body> <span style=\"color:white\">Fill this data if you want to calculate:<UL></BR><LI>HR<sub>max</sub> - Zoladz and Karvonen Table<LI>HR<sub>min</sub> - Karvonen Table<LI>Lactate Tr - Lactate Threshold Table</UL></span></body></html>";
		WebDialog helpDialog = new WebDialog(this,"Help",help_text);
		helpDialog.show();
	}
	/**
	 * The key comes from CyveLorActivity.USER_ID, not from this class's own USER_ID field.
	 */
	private void saveState() {
        SharedPreferences settings = getSharedPreferences(MAIN_PREFERENCES, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(CyveLorActivity.USER_ID, mDatabaseId);
        editor.commit();
    }
	
	private void checkSDCardState() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    mExternalStorageWriteable = true;
		    mExternalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		    // We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
		    // Any other state: we can neither read nor write
			mExternalStorageWriteable = false;
			mExternalStorageAvailable = false;
		}
	}
	
	/**
	 * Uses the app's internal files directory. It returns the photos path ending
	 * in a separator, or null when the directory cannot be created.
	 */
	private String checkStorageDirectory() {
		File filesDir = this.getFilesDir();
		String path = filesDir.getAbsolutePath()+File.separator+File.separator+"photos";
		File directory = new File (path + File.separator);
		boolean available;
		if (!directory.exists()) 
		  available = directory.mkdirs();
		else
			available = true;
		
		return available ? path+File.separator : null;
	}
	
	/**
	 * Removes the full-size file and the 100x100 file that createScaledImages wrote for this id;
	 * missing files or an unavailable folder are skipped.
	 */
	private void deleteImages(String id) {
		String directory = checkStorageDirectory();
		if(directory == null)
			return;
		else {
			File file = new File(directory,  id);
			if (file.exists()) file.delete();
			file = new File(directory,  id+"small");
			if (file.exists()) file.delete();
		}
	}
	
	@SuppressWarnings("unused")
	private boolean createScaledImages(String path, String id) {
		// Returns false only when the photos folder is unavailable; a decode or write failure
		// shows a toast and still returns true. The picture is read from mImagePath, which
		// saveData also passes as path.
		String directory = checkStorageDirectory();
		if(directory == null)
			return false;
		else {
			try{
				final float desire_width = 200;
				final float desire_height = 200;
				
			    InputStream in = new FileInputStream(mImagePath);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the dimensions, and the stream is reopened because
				// that pass has consumed it.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(in, null, options);
				in.close();
				in = new FileInputStream(mImagePath);
				// Integer division and max give a sample size that brings the longer edge near 200
				// px: a 1600x1200 picture gives 8 and 6, so 8, and decodes at 200x150.
				int div_w = (int) (options.outWidth/desire_width);
				int div_h = (int) (options.outHeight/desire_height);
				int div_any = Math.max(div_w, div_h);
				if(div_any>0) {
					options.inSampleSize = div_any;
				}
				options.inJustDecodeBounds = false;
				Bitmap original_photo = BitmapFactory.decodeStream(in, null, options);
				in.close();
				int original_width = original_photo.getWidth();
				int original_height = original_photo.getHeight();
				int pixelsX=0;
				int pixelsY=0;
				float ratio;
				// The crop is a square whose side is the shorter edge, shifted along the longer
				// edge; for 200x150, pixelsX is 25 and ratio 0.75, so the crop is 150x150 starting
				// at x 18.
				if(original_width>=original_height) {
					pixelsX = (original_width-original_height)/2;
					ratio = original_height/desire_height;
				} else
				{
					pixelsY = (original_height-original_width)/2;
					ratio = original_width/desire_height;
				}
				Bitmap photo = Bitmap.createBitmap(original_photo, (int)(pixelsX*ratio), (int)(pixelsY*ratio),(int) (desire_width*ratio), (int) (desire_height*ratio));
				// Two PNG files are written, the crop named by id and a 100x100 copy named
				// id+"small", the same two names that deleteImages removes.
				Bitmap pictogram = Bitmap.createScaledBitmap(photo, 100, 100, false);
			    File file = new File(directory,  id);
			    OutputStream fOut = new FileOutputStream(file);
			    photo.compress(Bitmap.CompressFormat.PNG, 100, fOut); 
			    fOut.flush();
			    fOut.close();
			     
			    file = new File(directory,  id+"small");
			    fOut = new FileOutputStream(file);
			    pictogram.compress(Bitmap.CompressFormat.PNG, 100, fOut); 
			    fOut.flush();
			    fOut.close();
			    
			    photo.recycle();
			    pictogram.recycle();
			}catch(Exception e)
			{
				Toast.makeText(this, getString(R.string.bitmap_load_problem), Toast.LENGTH_LONG).show();
				mUserPhoto.setBackgroundResource(R.drawable.user);
			}
			
			return true;
		}
		
	}
	
	/**
	 * Builds only the on-screen preview; nothing is written until saveData runs.
	 */
	private void loadPhoto() {
		try{
			final float desire_width = 200;
			final float desire_height = 200;
			
		    InputStream in = new FileInputStream(mImagePath);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			in = new FileInputStream(mImagePath);
			// Taking the smaller ratio keeps the shorter edge at 200 px or more: 1600x1200 gives
			// 8.0 and 6.0, so 6, which BitmapFactory rounds down to 4, decoding at 400x300. A
			// picture under 200 px gives a value below 1 and is decoded at full size.
			float div_w = options.outWidth/desire_width;
			float div_h = options.outHeight/desire_height;
			float div_any = Math.min(div_w, div_h);
			if(div_any>0) {
				options.inSampleSize = (int)div_any;
			}
			options.inJustDecodeBounds = false;
			Bitmap original_photo = BitmapFactory.decodeStream(in, null, options);
			in.close();
			int original_width = original_photo.getWidth();
			int original_height = original_photo.getHeight();
			int pixelsX=0;
			int pixelsY=0;
			float ratio;
			// For 400x300, pixelsX 50 and ratio 1.5 give a 300x300 crop starting at x 75.
			if(original_width>=original_height) {
				pixelsX = (original_width-original_height)/2;
				ratio = original_height/desire_height;
			} else
			{
				pixelsY = (original_height-original_width)/2;
				ratio = original_width/desire_height;
			}
			Bitmap photo = Bitmap.createBitmap(original_photo, (int)(pixelsX*ratio), (int)(pixelsY*ratio),(int) (desire_width*ratio), (int) (desire_height*ratio));
			if(null!=photo) {
				mUserPhoto.setBackgroundDrawable(new BitmapDrawable(getResources(), photo));
				}
			else {
				Toast.makeText(this, getString(R.string.bitmap_load_problem), Toast.LENGTH_LONG).show();
				mUserPhoto.setBackgroundResource(R.drawable.user);
			}
			
		    
		    
		}catch(Exception e)
		{
			Toast.makeText(this, getString(R.string.bitmap_load_problem), Toast.LENGTH_LONG).show();
			mUserPhoto.setBackgroundResource(R.drawable.user);
		}
	}
	
	/**
	 * The chooser's result comes back to onActivityResult with SELECT_PICTURE.
	 */
	private void getImage() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
	}
	
	/**
	 * No output location is passed, so the result carries only the small bitmap handled under
	 * MAKE_PHOTO.
	 */
	private void makePhoto() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(cameraIntent, MAKE_PHOTO);
	}
	/**
	 * A picked picture's URI is resolved to a file path, a camera picture is written to a file, and
	 * either is previewed. Any result other than RESULT_OK leaves the flags and path unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (resultCode == RESULT_OK) {
		    mCreatePhoto = true;
		    mPhotoWasDeleted = false;
		    try{
			    if (requestCode == SELECT_PICTURE) {
			        // A null result intent or a URI with no file path throws here, and the catch
			        // turns that into a toast and the stock picture.
			        Uri selectedImageUri = data.getData();
			        mImagePath = getPath(selectedImageUri);
			         loadPhoto();
			        
			    }
			    if (requestCode == MAKE_PHOTO) {
			        // Asked for no output location, the camera returns only a small picture in the
			        // "data" extra, so it is written to a file that loadPhoto and saveData read.
			        File file = new File(getCacheDir(), "photo");
			        OutputStream out = new FileOutputStream(file);
			        ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.PNG, 100, out);
			        out.close();
			        mImagePath = file.getPath();
			             loadPhoto();
			        
			    } 
	        }catch(Exception e)
	        {
	        	Toast.makeText(this, getString(R.string.bitmap_load_problem), Toast.LENGTH_LONG).show();
				mUserPhoto.setBackgroundResource(R.drawable.user);
	        }
	    }
	}
	
	 /**
	  * Looks up the MediaStore DATA column for the URI; managedQuery ties the cursor to this
	  * activity's lifecycle, and a missing column makes getColumnIndexOrThrow throw
	  * IllegalArgumentException.
	  */
	 public String getPath(Uri uri) {
	       String[] projection = { MediaStore.Images.Media.DATA };
	       Cursor cursor = managedQuery(uri, projection, null, null, null);
	       int column_index = cursor
	       .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	       cursor.moveToFirst();
	       return cursor.getString(column_index);}

	/**
	 * Shown by the back key; setCancelable(false) means one of the three buttons must be chosen:
	 * Save runs saveData, Discard finishes with RESULT_CANCELED, and Cancel keeps editing.
	 */
	private void saveRequest(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setIcon(android.R.drawable.ic_dialog_alert)
		       .setMessage(getString(R.string.save_request_text))
		       .setTitle(R.string.save_request_title)
		       .setCancelable(false);
		
		builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   saveData();
		           }
		       });
		builder.setNeutralButton(R.string.discard, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   setResult(RESULT_CANCELED);
	        	   finish();
	           }
	       });
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	                // User cancelled the dialog
	           }
	       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * calculate runs only from the dialog's onOk; onCancel leaves the form as it was.
	 */
	private void calculateRequest() {
		mCalculateDialog = new HrCalculateRequest(this, new HrCalculateRequest.OnCalculateRequestListener() {
			
			@Override
			public void onOk() {
					calculate();
			}
			
			@Override
			public void onCancel() {
				
			}
		});
		mCalculateDialog.show();
	}
	
	private void deletePhotoRequest(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setIcon(android.R.drawable.ic_dialog_alert)
		       .setMessage(getString(R.string.delete_photo_request_text))
		       .setTitle(R.string.delete_photo_request_title)
		       .setCancelable(false)
		       .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   deletePhoto();
		           }
		       })
		       .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                // User cancelled the dialog
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Only marks the photo for removal and shows the stock picture; the files are removed when
	 * saveData runs, and discarding keeps them.
	 */
	private void deletePhoto(){
		mPhotoWasDeleted = true;
		
		mUserPhoto.setBackgroundResource(R.drawable.user);
	}
	
	/**
	 * super is not called, so the back key always leads through saveRequest instead of closing the
	 * screen.
	 */
	@Override
	public void onBackPressed() {
		saveRequest();
	}
	
	/**
	 * A stored value of the wrong type makes a getter throw ClassCastException; the bounds and
	 * gender then reset to 0, 0 and FEMALE, while mFirstRun keeps whatever value it had.
	 */
	private void resumeState() {
		try{
	        // Restore preferences
	        SharedPreferences settings = getSharedPreferences(MAIN_PREFERENCES, MODE_PRIVATE);
	        try{
		        mHrMin = settings.getLong(MIN_HR, 0);
		        mHrMax = settings.getLong(MAX_HR, 0);
		        mGender = settings.getInt(GENDER, FEMALE);
		        mFirstRun = settings.getBoolean(FIRST_RUN, true);
	        } catch(Exception e) {
	        	mHrMin = 0;
	        	mHrMax = 0;
	        	mGender = FEMALE;
	        }
		} catch(Exception e) {
			
		}
	}
}
