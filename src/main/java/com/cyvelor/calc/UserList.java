/*
 * Shows the users stored in UserDatabase as a list and passes the database id of a tapped row to
 * the host activity. onAttach takes the listener from the host. onActivityCreated builds the
 * adapter over an empty list and calls update, which reloads every row from the database. A tap
 * travels from the adapter's listener to mListener, and the add menu item starts EditUser through
 * the activity.
 */
package com.cyvelor.calc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

/**
 * List of stored users. It must be attached to CyveLorActivity, which supplies the listener that
 * receives the database id of a tapped row.
 */
public final class UserList extends SherlockListFragment {
    private static final int ADD_USER = 0;
	private static final int APP_WALL = ADD_USER + 4;
	
	UserDatabase mDatabase;
	ArrayList<UserInfo> mList;
    UserListActivityListener mListener;
    UserListAdapter mAdapter;
    
    public static UserList newInstance (int no) {
		return new UserList();
    }
    
	public interface UserListActivityListener {
		void setDatabaseId(long id);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
	
	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException for any other host activity.
		CyveLorActivity mainActivity = (CyveLorActivity) activity;
		mListener = mainActivity.getUserListActivityListener();
        super.onAttach(activity);
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        mDatabase = new UserDatabase(getActivity());
        mList = new  ArrayList<UserInfo>();
        mAdapter = new UserListAdapter(getActivity(), R.layout.user_row, mList, mAdapterListener);

        update();
    }
	
    private UserListAdapter.AdapterListener mAdapterListener =
    	new UserListAdapter.AdapterListener() {
			@Override
			public void setDatabaseId(long id) {
				mListener.setDatabaseId(id);
			}
    };
    
    /**
     * Needs mAdapter from onActivityCreated. The database is opened only for this refresh; the
     * adapter copies every row into UserInfo objects before the cursor and database are closed, so
     * the list does not depend on either afterward.
     */
    public void update() {
    	Context context = getActivity();
		if (mDatabase == null)
			mDatabase = new UserDatabase(context);
		mDatabase.open();
		Cursor c = mDatabase.fetchAllNotes();
		mAdapter.refreshDatabase(c);
		c.close();
		mDatabase.close();
		setListAdapter(mAdapter);
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(0, ADD_USER, 0, R.string.add)
			.setIcon(R.drawable.ic_action_add_white)
			.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = false;

	    switch (item.getItemId()) {
	    case ADD_USER:
	    	create_user();
	    	handled = true;
	        break;
	    default:
	        handled = super.onOptionsItemSelected(item);
	    }

	    return handled;
	}
	
	private void create_user() {
		Intent i = new Intent(getActivity(), EditUser.class);
		// Started from the activity, so the result with request code ADD_USER arrives in the
		// activity's onActivityResult rather than this fragment's.
		getActivity().startActivityForResult(i, ADD_USER);
	}
	
	private void show_appwall() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://ad.leadboltads.net/show_app_wall?section_id=YOUR_SECTION_ID"));
		getActivity().startActivity(intent);
	}

}
