/*
 * Hosts a three-page swipeable screen for the user list, personal details and training zones, and
 * keeps all three pages in step with the currently selected user in a UserDatabase. On creation it
 * reads the saved user id from shared preferences and checks it against the database. It then
 * loads that row into a UserInfo, or builds a placeholder when no row is found, and sets up the
 * pager, title indicator and ad banner. The fragments call back through two listener objects they
 * get from this activity, and those callbacks reload the user and tell every page to update. The
 * selected id is written back to preferences only when the activity is destroyed.
 */
package com.cyvelor.calc;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.viewpagerindicator.TitlePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class CyveLorActivity extends SherlockFragmentActivity
{	
	ViewPager mPager;
	HzAdapter mAdapter;
	ArrayList<String> mTitles;
	private UserList.UserListActivityListener mListListener;
	private UserView.updateActivityListener mUserViewListener;
    UserInfo mUserInfo;
    /**
     * Row id of the selected user; -1 means no stored user, and getCurrentUser then builds an
     * unsaved placeholder.
     */
    long mUserID = 0;
    UserDatabase mDatabase;
    private static String MAIN_PREFERENCES = "main_preferences";
    private static String MIN_HR = "min_hr";
    private static String MAX_HR = "max_hr";
    private static String GENDER = "gender";
    private static String METHOD = "method";
    private static String AGE = "age";
    private static String FIRST_RUN = "first_run";
    public static String USER_ID = "user_id";
    /**
     * Heart-rate bounds and gender read from preferences; they serve only as defaults for the
     * placeholder user while mFirstRun is true.
     */
    private static long mHrMin = 0;
    private static long mHrMax = 0;
    private static int mGender = 0;
    /**
     * Gender codes, compared against the integer gender column and the stored preference.
     */
    private static int FEMALE = 0; 
    private static int MALE = 1;
    private static boolean mFirstRun = false;
    AdView mAdView;
    private boolean mCanShowPushAds = false;
    public static String PUSH_UPS_ADS_ENABLE = "push_ups_adds_enable";
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	// The database must exist before resumeState and getCurrentUser, which both open it; they
    	// run before the layout so mUserInfo is ready when the fragments ask for it.
    	mDatabase = new UserDatabase(this);
    	resumeState();
    	getCurrentUser();
		// Passing null instead of savedInstanceState means the fragment manager restores no
		// earlier fragments, so the pager starts from the three instances the adapter creates.
		super.onCreate(null);
		setContentView(R.layout.activity_0);	
		/***
		 * AdMob banner view
		 */
		mAdView = (AdView)this.findViewById(R.id.adview);
	    
		 // Before Ice Cream Sandwich the striped bitmaps are tiled explicitly with REPEAT on both
		 // axes and set as the action bar and split bar backgrounds.
		 if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		 {
			    BitmapDrawable bg = (BitmapDrawable)getResources().getDrawable(R.drawable.bg_striped);
			    bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			    getSupportActionBar().setBackgroundDrawable(bg);
			    
			    BitmapDrawable bgSplit = (BitmapDrawable)getResources().getDrawable(R.drawable.bg_striped_split_img);
			    bgSplit.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			    getSupportActionBar().setSplitBackgroundDrawable(bgSplit);			    
		 }
		 
		 getSupportActionBar().setTitle("");
		 
	    // Must follow setContentView, because loadAds uses mAdView found in the layout.
	    loadAds();
		
		
		// get viewpager from layout
		mPager = (ViewPager)findViewById(R.id.pager);
		
		// set page titles
		mTitles = new ArrayList<String>();

		mTitles.add(getString(R.string.tab_user_list));
		mTitles.add(getString(R.string.tab_personal_information));
		mTitles.add(getString(R.string.tab_training_zones));
		
		// set-up adapter
		mAdapter = new HzAdapter(getSupportFragmentManager());

		// set adapter on viewpager
		mPager.setAdapter(mAdapter);

		// get the indicator defined in the layout
		TitlePageIndicator titleIndicator =(TitlePageIndicator)findViewById(R.id.titles);


		// attach the indicator to the pager
		titleIndicator.setViewPager(mPager);
		// Opens on the personal-information page at index 1 rather than on the list.
		mPager.setCurrentItem(1);
		
		
		createListeners();		
    }
    
    /**
     * Builds one AdMob request that registers the emulator and two fixed test devices, applies the
     * same gender, birthday and keyword targeting for every user, and loads it into the banner.
     */
    private void loadAds()
    {
    	AdRequest adRequest = new AdRequest();
    	adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
    	adRequest.addTestDevice("C7CED5D12F7DA1207DAF33DDD5649CA7");
    	adRequest.addTestDevice("A3170192DF521937A1ACDDD19E7BCD7B");
    	adRequest.setGender(AdRequest.Gender.MALE);
    	adRequest.setBirthday(new Date(1993 - 1900, 0, 1));
    	
    	Set<String> keywords = new HashSet<String>();
    	
    	keywords.add("push");
    	keywords.add("sport");
    	keywords.add("workout");
    	keywords.add("training");
    	keywords.add("fit");
    	keywords.add("fitness");
    	keywords.add("muscle");
    	keywords.add("shoulder");
    	keywords.add("gym");
    	keywords.add("coach");
    	keywords.add("stopwatch");
    	keywords.add("interval");
    	keywords.add("hiit");
    	keywords.add("tabata");
    	keywords.add("car");
    	keywords.add("competition");
    	keywords.add("timing");
    	keywords.add("timer");
    	keywords.add("chest");
    	keywords.add("arm");
    	keywords.add("arms");
    	keywords.add("neck");
    	
    	adRequest.setKeywords(keywords);
    	
    	mAdView.loadAd(adRequest);
    }
    
    private void createListeners()
    {
    	// When a row is picked in the list, this adopts its id, reloads the user, refreshes all
    	// pages and jumps to page 1; the new id reaches preferences only through saveState in
    	// onDestroy.
    	mListListener = new UserList.UserListActivityListener()
		{			
			@Override
			public void setDatabaseId(long id)
			{
				mUserID = id;
				getCurrentUser();
				UserList list = (UserList)mAdapter.getItem(0);
				UserView userview = (UserView)mAdapter.getItem(1);
				ZoneTable zonetable = (ZoneTable)mAdapter.getItem(2);
				list.update();
				userview.update();
				zonetable.update();
				mPager.setCurrentItem(1);
			}
		};
		
		mUserViewListener = new UserView.updateActivityListener()
		{			
			@Override
			public void update()
			{
				populateFragments();
			}

			@Override
			public void delete() 
			{													
				// Skips deletion when no real user is selected; otherwise it removes the row and
				// the user's photo files, then re-resolves the selection through
				// populateFragments.
				if (mUserID != -1) 
				{
					mDatabase.open();					
					mDatabase.deleteNote(mUserID);
					deleteImages(Long.toString(mUserID));					
					mDatabase.close();
					populateFragments();
				}
			}
		};
    }
    
    /**
     * Runs resumeState again, so the id comes back from preferences and is re-validated. An id set
     * through setDatabaseId but not yet saved is replaced by the stored one.
     */
    private void populateFragments()
    {
    	resumeState();
    	getCurrentUser();
		UserList list = (UserList)mAdapter.getItem(0);
		UserView userview = (UserView)mAdapter.getItem(1);
		ZoneTable zonetable = (ZoneTable)mAdapter.getItem(2);
		list.update();
		userview.update();
		zonetable.update();
    }
    
    public UserInfo getUserInfo()
    {    	
    	return mUserInfo;
    }
    
    public UserList.UserListActivityListener getUserListActivityListener()
    {
    	return mListListener;
    }
    
    public UserView.updateActivityListener getUserViewListener()
    {
    	return mUserViewListener;
    }
    
    /**
     * Holds exactly one instance of each page, made in the constructor, so getItem returns the
     * same objects that the activity casts and calls update on.
     */
    private class HzAdapter extends FragmentPagerAdapter
    {
    	UserList mUserList = null;
    	UserView mUserView = null;
    	ZoneTable mZoneTable = null;
    	
    	@Override
		public void startUpdate(ViewGroup container)
    	{
			super.startUpdate(container);
		}

		public HzAdapter(FragmentManager fm)
    	{
			super(fm);
			if (null == mUserList)
				mUserList = UserList.newInstance(0);
			if (null == mUserView)
				mUserView = UserView.newInstance(0);
			if (null == mZoneTable)
				mZoneTable = ZoneTable.newInstance(0);
		}
		
		@Override
		public Fragment getItem(int item)
		{			
			switch (item)
			{
			case 0: return mUserList;
			case 1: return mUserView;
			case 2: return mZoneTable;
			// getCount returns 3, so the pager asks only for positions 0 to 2.
			default: return UserList.newInstance(0);
			}
		}

		@Override
		public int getCount()
		{
			return 3;
		}
		
		@Override
		public String getPageTitle(int item)
		{
			// Titles are indexed in the same position order that getItem uses.
			return mTitles.get(item);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			return super.instantiateItem(container, position);
		}
    }
        
    /**
     * Returns the path of the photos folder under the app's files directory, ending in a
     * separator, and creates the folder when it is missing; returns null if mkdirs fails.
     */
    private String checkStorageDirectory()
    {
        File filesDir = getFilesDir();
        String path =  filesDir.getAbsolutePath()+File.separator + File.separator +"photos";
        File directory = new File (path+File.separator);
        boolean available = true;
        if (!directory.exists())
            available =directory.mkdirs();
        if(available)
        	path = path+File.separator;
        else
        	path = null;
        return path;
    }
    
    /**
     * Each user has two photo files, named by the id and by the id plus "small"; user 7 has the
     * files "7" and "7small".
     */
    private void deleteImages(String id)
    {
        String directory = checkStorageDirectory();
        if (null != directory)
        {
        	File file = new File(directory, id);
        	if (file.exists())
        		file.delete();
        	File file2 = new File(directory, id + "small");
        	if (file2.exists())
        		file2.delete();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);

    	// A RESULT_OK from any request code refreshes every page; other result codes are ignored.
    	switch (resultCode)
        {
            case (RESULT_OK):
            {
            	populateFragments();
            	break;
            }
        }
    }
    
    /**
     * Seeds the database with a default user when fetchAllNotes returns no rows.
     */
    private void openDatabase()
    {
    	mDatabase.open();
    	Cursor c = mDatabase.fetchAllNotes(); 
    	int n = c.getCount();
    	if (n <= 0)
    		createNewUser();
    	c.close();
    	mDatabase.close();
    }
    
    private void createNewUser()
    {
    	// Only the name, surname, heart-rate bounds, gender, weight and growth columns are
    	// written; mUserID takes the id returned by createNote.
    	mUserInfo = new UserInfo(-1, 
                    			 getResources().getString(R.string.stock_firstname_male), 
                    			 getResources().getString(R.string.stock_surname), MALE,
                    			 55, 196, 74.0, 174.0, "", new Date() , "", 175.0, 28);
        
        ContentValues values = new ContentValues();
        values.put("name", mUserInfo.name);
        values.put("surname", mUserInfo.surname);
        values.put("min_hr", mUserInfo.minhr);
        values.put("max_hr", mUserInfo.maxhr);
        values.put("gender", mUserInfo.gender);
        values.put("weight", mUserInfo.weight);
        values.put("growth", mUserInfo.growth);
        mUserID = mDatabase.createNote(values);    	
    }
    
    /**
     * Rebuilds the selection from preferences and the database, leaving mUserID as a valid row id
     * or -1.
     */
    private void resumeState()
    {   	
    	try
    	{
    		SharedPreferences settings = this.getSharedPreferences(MAIN_PREFERENCES, MODE_PRIVATE);
    		try
    		{
    			// A preference stored under another type makes these getters throw; the catch
    			// falls back to 0, 0 and FEMALE.
    			mHrMin = settings.getLong(MIN_HR, 0);
        		mHrMax = settings.getLong(MAX_HR, 0);
        		mGender = settings.getInt(GENDER, FEMALE);        		
    		} catch (Exception e)
    		{
    			mHrMin = 0;
    			mHrMax = 0;
    			mGender = FEMALE;
    		}    		
    		mUserID = settings.getLong(USER_ID, -1);
    		mFirstRun = settings.getBoolean(FIRST_RUN, true);
    		mCanShowPushAds = settings.getBoolean(PUSH_UPS_ADS_ENABLE, true);
    		
    		// The first-run flag is cleared when no heart-rate bounds were stored, so mFirstRun
    		// stays true only when stored bounds exist for the placeholder to use.
    		if ((mFirstRun == true)&&(mHrMin == 0)&&(mHrMax == 0))
    		{
    			SharedPreferences.Editor editor = settings.edit();
    			editor.putBoolean(FIRST_RUN, false);
    			editor.commit();
    			mFirstRun = false;
    		}
    		/**
    		 * Validate the stored user id against the database, falling back to the first stored user
    		 */
    		mDatabase.open();
    		try
    		{
    			// Any failure reading the stored id's row, such as an unusable cursor, marks the
    			// selection as -1.
    			Cursor c = mDatabase.fetchNote(mUserID);
    			mUserID = c.getLong(c.getColumnIndex("_id"));
    			c.close();
    		}
    		catch (Exception e)
    		{    		
    			mUserID = -1;
    		}
    		
    		if (mUserID == -1)
    		{
    			try
    			{
    				Cursor c = mDatabase.fetchAllNotes();
    				int n = c.getCount(); 
    				if (n == 0)
    					mUserID = -1;
    				else
    				{
    					// Falls back to the _id of the first row returned, so a non-empty database
    					// always yields some user here.
    					if ((mUserID == -1)||(mUserID > n))
    					{
    						c.moveToFirst();
    						mUserID = c.getLong(c.getColumnIndex("_id"));
    					}
    				}
    				c.close();
    			}
    			catch (Exception e) 	    		
    			{
    				mUserID = -1;   	    			
    			}
    		}
    		mDatabase.close();    	
    	}
    	catch (Exception e)
    	{
    		// A failure anywhere above, including opening preferences or the database, leaves no
    		// user selected.
    		mUserID = -1;
    	}
    }
    
    /**
     * Persists only the selected user id and leaves the other preferences untouched.
     */
    private void saveState()
    {
    	SharedPreferences settings = this.getSharedPreferences(MAIN_PREFERENCES, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
    	editor.putLong(USER_ID, mUserID);
		editor.commit();
    }
        
    @Override
	protected void onDestroy()
    {
    	saveState();
    	super.onDestroy();
	}
    
    /**
     * With a real id, each column is read by name from that row. With -1, a placeholder that is
     * never saved is built instead.
     */
    private void getCurrentUser()
    {
    	if (mUserID > -1)
    	{
    		mDatabase.open();
    		Cursor c = mDatabase.fetchNote(mUserID);
    		double hrmin = c.getDouble(c.getColumnIndex("min_hr"));
    		double hrmax = c.getDouble(c.getColumnIndex("max_hr"));
    		int gender = c.getInt(c.getColumnIndex("gender"));
    		double weight = c.getDouble(c.getColumnIndex("weight"));
    		double growth = c.getDouble(c.getColumnIndex("growth"));
    		double lactatetr = c.getDouble(c.getColumnIndex("lactate_tr"));
    		double age = c.getDouble(c.getColumnIndex("age"));
    		String name = c.getString(c.getColumnIndex("name"));
    		String surname = c.getString(c.getColumnIndex("surname"));
    		String image = c.getString(c.getColumnIndex("image"));
    		mUserInfo = new UserInfo(mUserID,
    				 				 name,
    								 surname,
									 gender,
									 hrmin,
									 hrmax,
									 weight,
									 growth,
									 "",
									 new Date(),
									 image, 
									 lactatetr,
									 age);
    		
    		c.close();
    		mDatabase.close();
    	}
    	else
    	{
    		// The defaults are 55 and 196 for a male. On first run, positive stored bounds and a
    		// valid stored gender code replace them: a stored min of 60 with a stored max of 0
    		// gives 60 and 196.
    		long hrmin = 55;
    		long hrmax = 196; 
    		int gender = MALE;    		
    		if (mFirstRun == true)
    		{
    			if (mHrMin > 0)
    				hrmin = mHrMin;
    			if (mHrMax > 0)
    				hrmax = mHrMax;
    			if ((mGender == FEMALE)||(mGender == MALE))
    				gender = mGender;
    			
    			Log.i("get current user", Long.toString(mHrMin) + "    " 
    									+ Long.toString(mHrMax) + "   " 
    									+ Integer.toString(mGender));    			
    		}    		
    		String name;    		
    		// The stock first name follows the chosen gender.
    		if (gender == FEMALE)
    			name = getResources().getString(R.string.stock_firstname_female) ;
    		else
    			name = getResources().getString(R.string.stock_firstname_male) ;
    		String surname = getResources().getString(R.string.stock_surname);

    		// The placeholder has weight 74, growth 190, lactate threshold 0, age 28.
    		mUserInfo = new UserInfo(-1, name, surname, gender, hrmin, hrmax, 74.0, 190.0, "", new Date(), "", 
    				                 0.0, 28);
    	}
    }
    
    /**
     * Determines is internet accessible for application
     * @return result of determination
     */
    public boolean isOnline() 
    {
        // Returns true only when there is an active network that reports itself connected; a null
        // active network gives false.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }
}
