/*
 * Binds UserInfo rows to the user_row layout and turns a row tap into that user's database id for
 * the listener. refreshDatabase empties the list and refills it from a cursor. Because mList is
 * the same list handed to ArrayAdapter, those changes are what the adapter displays. getView fills
 * in the name, heart-rate limits and a photo from a photos folder in the app's files directory,
 * falling back to a bundled image.
 */
package com.cyvelor.calc;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class UserListAdapter extends ArrayAdapter<UserInfo> {
	
	ArrayList<UserInfo> mList;
	AdapterListener mListener;
	Context mContext;
	boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;

	UserListAdapter(Context context, int textViewResourceId, ArrayList<UserInfo> objects, AdapterListener listener) {
		super(context, textViewResourceId, objects);
		mContext = context;
		mList = objects;
		mListener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// Each row's views are looked up again on every call, whether the row is new or
			// reused.
			v = vi.inflate(R.layout.user_row, null);
		}
		
		TextView name = (TextView)v.findViewById(R.id.user_name);
		TextView hrmin = (TextView)v.findViewById(R.id.min_hr_value);
		TextView hrmax = (TextView)v.findViewById(R.id.max_hr_value);
		ImageView user_photo = (ImageView)v.findViewById(R.id.user_photo);
		UserInfo info = mList.get(position);
		String directory = checkStorageDirectory();
		if (directory != null) {
			// For row id 7 the file read is <files dir>//photos/7small; decodeFile returns null
			// when the file is absent or not an image, which selects the bundled image below.
			Bitmap bitmap = BitmapFactory.decodeFile(directory+info.id+"small");
			if (bitmap != null) {
				user_photo.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
			} else
				user_photo.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.user_small));
		} else {
			user_photo.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.user_small));
		}
		name.setText(""+info.name+" "+info.surname);
		// Values are doubles, so 185 shows as "185.0"; zero or less shows "-".
		if (info.minhr > 0)
			hrmin.setText("" + info.minhr);
		else
			hrmin.setText("-");
		if (info.maxhr > 0)
			hrmax.setText(""+info.maxhr);
		else
			hrmax.setText("-");

		v.setOnClickListener(new View.OnClickListener() {
			@Override
    		public void onClick(View v) {
				// position is captured on each call, so a reused row reports the item it was last
				// bound to.
				setPosition(position);
			}
		});
		return v;
	}
	
	public interface AdapterListener {
		public void setDatabaseId(long id);
	}

	public void setPosition(int i) {
		UserInfo info = mList.get(i);
		mListener.setDatabaseId(info.id);
	}

	@Override
	public long getItemId(int position) {
		// ArrayAdapter returns the position here, so the database id is reached only through
		// setPosition.
		return super.getItemId(position);
	}

	public void refreshDatabase(Cursor c) {
		clear();
		c.moveToFirst();
		// moveToFirst on an empty cursor leaves it after the last row, so the loop adds nothing.
		while (!c.isAfterLast()) {
			long id = c.getLong(c.getColumnIndex(UserDatabase.KEY_ROWID));
			int hrmin = c.getInt(c.getColumnIndex(UserDatabase.KEY_HRMIN));
			int hrmax = c.getInt(c.getColumnIndex(UserDatabase.KEY_HRMAX));
			int lactatetr = c.getInt(c.getColumnIndex(UserDatabase.KEY_LACTATE_TR));
			int gender = c.getInt(c.getColumnIndex(UserDatabase.KEY_GENDER));
			int weight = c.getInt(c.getColumnIndex(UserDatabase.KEY_WEIGHT));
			int growth = c.getInt(c.getColumnIndex(UserDatabase.KEY_GROWTH));
			String name = c.getString(c.getColumnIndex(UserDatabase.KEY_NAME));
			String surname = c.getString(c.getColumnIndex(UserDatabase.KEY_SURNAME));
			String image = c.getString(c.getColumnIndex(UserDatabase.KEY_IMAGE));
			// Birth date is the current time, info is empty and age is fixed at 28, since none of
			// these are read from the cursor. The weight, growth and heart-rate columns arrive as
			// whole numbers.
			mList.add(new UserInfo(id, name,
					surname, gender,
					hrmin, hrmax,
					weight, growth,
					"", new Date(),
					image, lactatetr, 28));
			c.moveToNext();
		}
	}
	
	/**
	 * Records the external storage state in the two flags only; the photo lookup does not read
	 * them.
	 */
	private void checkSDCardState()
    {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) 
        {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } 
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) 
        {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } 
        else 
            mExternalStorageAvailable = mExternalStorageWriteable = false;
    }
	
	/**
	 * Runs for every row shown. It creates the photos folder when missing and returns null only
	 * when that creation fails; otherwise it returns the path with a trailing separator.
	 */
	private String checkStorageDirectory() {
		File filesDir = mContext.getFilesDir();
        
        final String path = filesDir.getAbsolutePath() + File.separator + File.separator + "photos";
        
        File directory = new File(path + File.separator);

        boolean available = true;
        if ( !directory.exists() ) {
	        available = directory.mkdirs();
        }
        if(available)
        	return path + File.separator;
        return null;
	}
}
