/*
 * Computes an age- and gender-based maximum heart rate from the age box, and keeps the age, gender
 * and heart-rate boxes in shared preferences between visits. resumeState loads the stored values
 * into fields, populateView copies them into the views, and saveState reads the views back into
 * fields and preferences during onStop. mCalculatedHr remembers the last computed maximum. While
 * the max box still holds that value, a gender change recomputes it; any other value is treated as
 * typed by hand and kept.
 */
package com.cyvelor.calc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

public class MaxHr extends Fragment {
	private static final int MALE = 1;
	private static final int FEMALE = 0;
	private static final int INFO_ID = 2;
	private static final int LEARN_ID = 3;
	private static final int MIN_AGE = 12;
	private static final int MAX_AGE = 80;
	/**
	 * Filled from resources in onCreateView and shown as the toast when a button press finds the
	 * age outside 12 to 80.
	 */
	private static String INCORRECT_AGE = "";
    private static String MAIN_PREFERENCES = "main_preferences";
    private static String MIN_HR = "min_hr";
    private static String MAX_HR = "max_hr";
    private static String GENDER = "gender";
    private static String AGE = "age";
    private static String MANUAL_HR = "manual_hr";
    /**
     * auto comes from a gender change and stays silent on a bad age; manual comes from the button
     * and shows a toast.
     */
    enum calc_mode {
    	auto,
    	manual,
    };
    private Spinner mGenders;
    private Button mCalculate;
    private EditText mEditHrMin;
    private EditText mEditHrMax;
    private EditText mAgeValue;
    
    long mHrMax = 0;
    long mHrMin = 0;
    /**
     * Holds the last value written by calculate, or the stored max on load when it was not marked
     * manual. It is compared with mHrMax to tell computed values from typed ones.
     */
    long mCalculatedHr = 0;
    boolean mManual_hr = false;
    
    private float mAge = 0;
    private int mGenderType = FEMALE;
    
    int mNum;
	
	static MaxHr newInstance(int num) {
		MaxHr f = new MaxHr();
		Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);
        return f;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		// Reads the number set by newInstance, falling back to 1 when no arguments were set.
		mNum = getArguments() != null ? getArguments().getInt("num") : 1;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs before populateView below so that the fields it fills are what the views show.
		resumeState();
		View v = inflater.inflate(R.layout.maxhr, container, false);
		
		INCORRECT_AGE = getString(R.string.incorrect_age_info);
        mGenders = (Spinner)v.findViewById(R.id.spinner1);
        mCalculate = (Button)v.findViewById(R.id.calculate_maxhr);
        mAgeValue = (EditText)v.findViewById(R.id.age_value);
        mEditHrMin = (EditText)v.findViewById(R.id.edit_minhr);
        mEditHrMax = (EditText)v.findViewById(R.id.edit_maxhr);
        
        mCalculate.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// A press marks the max as computed; if the age is then rejected, saveState's
	        	// mismatch check sets the flag again.
	        	mManual_hr = false;
	        	calculate(calc_mode.manual);
	        }
	    });
        
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.gender_types, android.R.layout.simple_spinner_item);
        
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mGenders.setAdapter(adapter);
        mGenders.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

        	@Override
        	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        		// The spinner position is used directly as the gender code, so position 0 means
        		// FEMALE and 1 means MALE.
        		mGenderType = pos;
        		setMaxHrFromEdit();
        		// recalculate only when the max HR was not entered by hand
        		if ( (mCalculatedHr == mHrMax) && (mHrMax != 0) ) {
        			calculate(calc_mode.auto);
        			mManual_hr = false;
        		} else {
        			mManual_hr = true;
        		}
        	}

        	@Override
        	public void onNothingSelected(AdapterView<?> parent) {
        	}
        });
        
        populateView();
		return v;
	}
	
	void calculate(calc_mode mode) {
    	String age_text = mAgeValue.getText().toString();
		try {
		    // Empty or non-numeric text throws here, and the catch below leaves every field and
		    // view unchanged.
		    double age_value = Double.parseDouble(age_text);
		    double HRmax = 0.0;
		    // Both bounds are inclusive: ages 12 and 80 are computed, 11.9 is not.
		    if (age_value >= MIN_AGE && age_value <= MAX_AGE) {
		    	switch (mGenderType) {
		    	case FEMALE:
		    		HRmax = 190.2 / (1.0 + Math.exp(0.0453 * (age_value - 107.5)));
		    		break;
		    	case MALE:
		    		HRmax = 203.7 / (1.0 + Math.exp(0.033 * (age_value - 104.3)));
		    		break;
		    	// Any other gender code leaves HRmax at 0, so the box shows 0.
		    	default:
		    		break;
		    	}
		    	// Example for a female aged 30: 0.0453 × (30 − 107.5) = −3.511, exp gives about
		    	// 0.0299, and 190.2 / 1.0299 ≈ 184.7, which rounds to 185 and is written to the
		    	// box and both fields.
		    	long hrcut = Math.round(HRmax);
		    	mEditHrMax.setText("" + hrcut);
		    	mCalculatedHr = hrcut;
		    	mHrMax = hrcut;
			} else {
				if (mode == calc_mode.manual)
					Toast.makeText(getActivity(), INCORRECT_AGE, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
		}
    }
    
	private void populateView() {
		if (mAge > 0)
			mAgeValue.setText(""+mAge);
		if (mHrMin > 0)
			mEditHrMin.setText(""+mHrMin);
		if (mHrMax > 0)
			mEditHrMax.setText(""+mHrMax);
		mGenders.setSelection(mGenderType);
	}
	
	/**
	 * Rounds a typed value such as 184.6 to 185; on unparsable text mHrMax keeps its previous
	 * value.
	 */
	private void setMaxHrFromEdit() {
		try {
			float maxhr = Float.parseFloat(mEditHrMax.getText().toString());
			mHrMax = Math.round(maxhr);
		} catch (Exception e) {
		}
	}
	
	private void saveState() {
        SharedPreferences settings = getActivity().getSharedPreferences(MAIN_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        
        setMaxHrFromEdit();
        // A max box that no longer matches the last computed value is saved as manual, so the next
        // resumeState will not adopt it as computed.
        if ( mCalculatedHr != mHrMax )
        	mManual_hr = true;
        
        editor.putLong(MAX_HR, mHrMax);
        editor.putInt(GENDER, mGenderType);
        editor.putBoolean(MANUAL_HR, mManual_hr);
        
    	try {
			float age_value = Float.parseFloat(mAgeValue.getText().toString());
			mAge = age_value;
			editor.putFloat(AGE, age_value);
    	} catch (Exception e) {
    		editor.putFloat(AGE, 0);
    	}
    	// This put replaces the MAX_HR put above, so unparsable max text is stored as 0 even when
    	// mHrMax held a value.
    	try {
			float maxhr = Float.parseFloat(mEditHrMax.getText().toString());
			mHrMax = Math.round(maxhr);
			editor.putLong(MAX_HR, mHrMax);
    	} catch (Exception e) {
    		editor.putLong(MAX_HR, 0);
    	}
    	try {
			float minhr = Float.parseFloat(mEditHrMin.getText().toString());
			mHrMin = Math.round(minhr);
			editor.putLong(MIN_HR, mHrMin);
    	} catch (Exception e) {
    		editor.putLong(MIN_HR, 0);
    	}
        // commit writes synchronously before onStop returns.
        editor.commit();
	}
	
	private void resumeState() {
		try {
	        SharedPreferences settings = getActivity().getSharedPreferences(MAIN_PREFERENCES, Context.MODE_PRIVATE);
	        mHrMin = settings.getLong(MIN_HR, 0);
	        mHrMax = settings.getLong(MAX_HR, 0);
	        mGenderType = settings.getInt(GENDER, FEMALE);
	        mManual_hr = settings.getBoolean(MANUAL_HR, false);
	        mAge = settings.getFloat(AGE, 0);
		} catch (Exception e) {
		}
        // For a manual value mCalculatedHr is left as it was, so a later gender change sees a
        // mismatch and keeps the typed value.
        if (!mManual_hr)
        	mCalculatedHr = mHrMax;
	}
	
	/**
	 * startActivity throws ActivityNotFoundException when no app handles ACTION_VIEW for the
	 * address.
	 */
	void openWiki() {
		String url = "http://en.wikipedia.org/wiki/Heart_rate";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	@Override
	public void onStart() {
		// Reloads the stored fields on each start; the views are not repopulated here.
		resumeState();
        super.onStart();
	}
	
	@Override
	public void onStop() {
		saveState();
		super.onStop();
	}
	
	/**
	 * Both getters return the fields as last loaded or saved, not the current text of the boxes.
	 */
	public long getMaxHr() {
		return mHrMax;
	}
	
	public long getMinHr() {
		return mHrMin;
	}
}
