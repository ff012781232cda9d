/*
 * Shows a table of heart-rate training zones worked out by one of three methods chosen from an
 * action-bar submenu. onCreateView loads the stored method through resumeState and binds the table
 * views. populateView then copies the maximum and resting heart rate from the shared UserInfo, and
 * calculate dispatches on mType to a method that sets which rows are visible, the formula labels,
 * the help texts and the zone ranges, or shows an error with dashed placeholders. Choosing a menu
 * item changes mType, stores it with saveState and recalculates. update re-reads UserInfo from the
 * host and recalculates, and it needs the views to be bound, because every calculation path writes
 * to them.
 */
package com.cyvelor.calc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

public final class ZoneTable extends SherlockFragment {

	/**
	 * The method ids are also the submenu item ids and the value stored under METHOD, so they must
	 * stay distinct from each other and from MENU_METHOD.
	 */
	private static final int KARVONEN = 0;
	private static final int ZOLADZ = 1;
	private static final int LACTATE_TR = 2;
	private static final int FEMALE = 0;
	private static final int MALE = 1;
	/**
	 * Inclusive bounds in beats per minute. The maximum-rate bounds are checked by both the Zoladz
	 * and Karvonen paths, and the resting-rate bounds only by Karvonen.
	 */
	private static final int MIN_HRMAX = 120;
	private static final int MAX_HRMAX = 250;
	private static final int MIN_HRMIN = 28;
	private static final int MAX_HRMIN = 85;

	private static final int INFO_ID = 2;
	private static final int LEARN_ID = 3;
	private static final int APP_WALL = 4;
	private static final int MENU_METHOD = 10;

	/**
	 * These are refilled from string resources in each onCreateView. Being static, they are shared
	 * by all instances and hold the empty string until a view has been created once.
	 */
	private static String CALCULATE_NOT_POSSIBLE 	= "";
	private static String KARVONEN_NOT_POSSIBLE 	= "";
	private static String HRMAX_OUT_OF_RANGE 	= "";
	private static String HRMIN_OUT_OF_RANGE 	= "";
	
	private static String BPM 		= "";

	/**
	 * Preference file and key names. Only METHOD is read or written in this class.
	 */
	private static String MAIN_PREFERENCES  	= "main_preferences";
	private static String MIN_HR  				= "min_hr";
	private static String MAX_HR  				= "max_hr";
	private static String GENDER  				= "gender";
	private static String METHOD  				= "method";
	private static String AGE     				= "age";

	private UserInfo mUserInfo;
	/**
	 * Defaults to ZOLADZ, the same fallback used by resumeState, calculate and the menu
	 * handler.
	 */
	private int mType = ZOLADZ;
	boolean calc_not_possible = true;
	boolean karvonen_np = true;                    //karvonen not possible
	/**
	 * Copied from UserInfo in populateView, with any fraction dropped by the int cast.
	 */
	int mHrMax = 0;
	int mHrMin = 0;

	WebView mFormulaInfo;
	MenuItem mMethod;
	WebView mTableError;

	// Zone Titles
	// //////////////////////////////////////////////////
	private TextView zone_0_dsc_title;
	private TextView zone_1_dsc_title;
	private TextView zone_2_dsc_title;
	private TextView zone_3_dsc_title;
	private TextView zone_4_dsc_title;
	private TextView zone_4a_dsc_title;
	private TextView zone_4b_dsc_title;
	private TextView zone_4c_dsc_title;

	// Zone Help
	// //////////////////////////////////////////////////
	private TextView zone_0_dsc_help;
	private TextView zone_1_dsc_help;
	private TextView zone_2_dsc_help;
	private TextView zone_3_dsc_help;
	private TextView zone_4_dsc_help;
	private TextView zone_4a_dsc_help;
	private TextView zone_4b_dsc_help;
	private TextView zone_4c_dsc_help;

	// Zone Frequencies
	// //////////////////////////////////////////////////
	private TextView zone0;
	private TextView zone1;
	private TextView zone2;
	private TextView zone3;
	private TextView zone4;
	private TextView zone4a;
	private TextView zone4b;
	private TextView zone4c;

	// Zone formulas
	// //////////////////////////////////////////////////
	private TextView zone0_formula;
	private TextView zone1_formula;
	private TextView zone2_formula;
	private TextView zone3_formula;
	private TextView zone4_formula;
	private TextView zone4a_formula;
	private TextView zone4b_formula;
	private TextView zone4c_formula;

	// TableRow
	// //////////////////////////////////////////////////
	private TableRow zone4_row;
	private TableRow zone4a_row;
	private TableRow zone4b_row;
	private TableRow zone4c_row;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	public static ZoneTable newInstance(int no) {
		return new ZoneTable();
	}

	@Override
	public void onAttach( Activity activity ) {
		// The host must be a CyveLorActivity; any other activity makes this cast throw
		// ClassCastException.
		CyveLorActivity mainActivity = (CyveLorActivity) activity;
		// UserInfo is captured here, before onCreateView reaches populateView, which dereferences
		// it.
		mUserInfo = mainActivity.getUserInfo();
		super.onAttach( activity );
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.zonehr, container, false);
		// The error and unit texts are fetched again on every view creation, so they track the
		// current resources.
		CALCULATE_NOT_POSSIBLE 	= getString(R.string.error_calculation_not_possible);
		KARVONEN_NOT_POSSIBLE 	= getString(R.string.error_karvonen_not_possible);
		HRMAX_OUT_OF_RANGE 		= getString(R.string.error_hrmax_out_of_range);
		HRMIN_OUT_OF_RANGE 		= getString(R.string.error_hrmin_out_of_range);

		BPM = getString(R.string.beats_per_min_ab);

		// resumeState runs before populateView so that the first calculation already uses the
		// stored method. It calls getActivity, which is available once the fragment is attached.
		resumeState();
		zone0 = (TextView) view.findViewById(R.id.zone_0);
		zone1 = (TextView) view.findViewById(R.id.zone_1);
		zone2 = (TextView) view.findViewById(R.id.zone_2);
		zone3 = (TextView) view.findViewById(R.id.zone_3);
		zone4 = (TextView) view.findViewById(R.id.zone_4);

		zone4a = (TextView) view.findViewById(R.id.zone_4a_text);
		zone4b = (TextView) view.findViewById(R.id.zone_4b_text);
		zone4c = (TextView) view.findViewById(R.id.zone_4c_text);

		zone0_formula = (TextView) view.findViewById(R.id.zone_0_formula);
		zone1_formula = (TextView) view.findViewById(R.id.zone_1_formula);
		zone2_formula = (TextView) view.findViewById(R.id.zone_2_formula);
		zone3_formula = (TextView) view.findViewById(R.id.zone_3_formula);
		zone4_formula = (TextView) view.findViewById(R.id.zone_4_formula);

		zone4a_formula = (TextView) view.findViewById(R.id.zone_4a_formula);
		zone4b_formula = (TextView) view.findViewById(R.id.zone_4b_formula);
		zone4c_formula = (TextView) view.findViewById(R.id.zone_4c_formula);

		zone4_row = (TableRow) view.findViewById(R.id.zone_4_base);
		zone4a_row = (TableRow) view.findViewById(R.id.zone_4a_row);
		zone4b_row = (TableRow) view.findViewById(R.id.zone_4b_row);
		zone4c_row = (TableRow) view.findViewById(R.id.zone_4c_row);


		// Initialize title descriptions in the table help
		// /////////////////////////////////////////////////
		zone_0_dsc_title = (TextView) view.findViewById(R.id.zone_0_dsc_title);
		zone_1_dsc_title = (TextView) view.findViewById(R.id.zone_1_dsc_title);
		zone_2_dsc_title = (TextView) view.findViewById(R.id.zone_2_dsc_title);
		zone_3_dsc_title = (TextView) view.findViewById(R.id.zone_3_dsc_title);
		zone_4_dsc_title = (TextView) view.findViewById(R.id.zone_4_dsc_title);
		
		zone_4a_dsc_title = (TextView) view.findViewById(R.id.zone_4a_dsc_title);
		zone_4b_dsc_title = (TextView) view.findViewById(R.id.zone_4b_dsc_title);
		zone_4c_dsc_title = (TextView) view.findViewById(R.id.zone_4c_dsc_title);



		zone_0_dsc_help = (TextView) view.findViewById(R.id.zone_0_dsc_help);
		zone_1_dsc_help = (TextView) view.findViewById(R.id.zone_1_dsc_help);
		zone_2_dsc_help = (TextView) view.findViewById(R.id.zone_2_dsc_help);
		zone_3_dsc_help = (TextView) view.findViewById(R.id.zone_3_dsc_help);
		zone_4_dsc_help = (TextView) view.findViewById(R.id.zone_4_dsc_help);
		
		zone_4a_dsc_help = (TextView) view.findViewById(R.id.zone_4a_dsc_help);
		zone_4b_dsc_help = (TextView) view.findViewById(R.id.zone_4b_dsc_help);
		zone_4c_dsc_help = (TextView) view.findViewById(R.id.zone_4c_dsc_help);

		mFormulaInfo = (WebView) view.findViewById(R.id.formula_info);
		mTableError = (WebView) view.findViewById(R.id.table_error);

		// A black background under the white formula note and the green error text that the
		// generated HTML uses.
		mFormulaInfo.setBackgroundColor(Color.BLACK);
		mTableError.setBackgroundColor(Color.BLACK);

		// This must come last, because it writes into every view bound above.
		populateView();

		return view;
	}

	/**
	 * The five-zone layout shared by the Zoladz and Karvonen methods. The 4a–4c texts are blanked
	 * because those rows are hidden for these methods.
	 */
	private void fillZoneTitleZoladz() {
		zone_0_dsc_title.setText(R.string.zone_0_name);
		zone_1_dsc_title.setText(R.string.zone_1_name);
		zone_2_dsc_title.setText(R.string.zone_2_name);
		zone_3_dsc_title.setText(R.string.zone_3_name);
		zone_4_dsc_title.setText(R.string.zone_4_name);

		zone_4a_dsc_title.setText("");
		zone_4b_dsc_title.setText("");
		zone_4c_dsc_title.setText("");		
	}


	private void fillZoneHelpZoladz() {
		zone_0_dsc_help.setText(R.string.zone_0_info);
		zone_1_dsc_help.setText(R.string.zone_1_info);
		zone_2_dsc_help.setText(R.string.zone_2_info);
		zone_3_dsc_help.setText(R.string.zone_3_info);
		zone_4_dsc_help.setText(R.string.zone_4_info);

		zone_4a_dsc_help.setText("");
		zone_4b_dsc_help.setText("");
		zone_4c_dsc_help.setText("");
	}
	
	private void fillZoneTitleKarvonen() {
		zone_0_dsc_title.setText(R.string.zone_0_name);
		zone_1_dsc_title.setText(R.string.zone_1_name);
		zone_2_dsc_title.setText(R.string.zone_2_name);
		zone_3_dsc_title.setText(R.string.zone_3_name);
		zone_4_dsc_title.setText(R.string.zone_4_name);

		zone_4a_dsc_title.setText("");
		zone_4b_dsc_title.setText("");
		zone_4c_dsc_title.setText("");		
	}


	private void fillZoneHelpKarvonen() {
		zone_0_dsc_help.setText(R.string.zone_0_info);
		zone_1_dsc_help.setText(R.string.zone_1_info);
		zone_2_dsc_help.setText(R.string.zone_2_info);
		zone_3_dsc_help.setText(R.string.zone_3_info);
		zone_4_dsc_help.setText(R.string.zone_4_info);

		zone_4a_dsc_help.setText("");
		zone_4b_dsc_help.setText("");
		zone_4c_dsc_help.setText("");

	}

	/**
	 * The lactate layout uses the short zone strings, blanks zone 4 (whose row is hidden on this
	 * path) and fills the three split zones 4a–4c instead.
	 */
	private void fillZoneTitleLactateThreshold() {
		zone_0_dsc_title.setText(R.string.zone_0);
		zone_1_dsc_title.setText(R.string.zone_1);
		zone_2_dsc_title.setText(R.string.zone_2);
		zone_3_dsc_title.setText(R.string.zone_3);
		zone_4_dsc_title.setText("");

		zone_4a_dsc_title.setText(R.string.zone_4a);
		zone_4b_dsc_title.setText(R.string.zone_4b);
		zone_4c_dsc_title.setText(R.string.zone_4c);
	}


	private void fillZoneHelpLactateThreshold() {
		zone_0_dsc_help.setText(R.string.zone_0_info_l);
		zone_1_dsc_help.setText(R.string.zone_1_info_l);
		zone_2_dsc_help.setText(R.string.zone_2_info_l);
		zone_3_dsc_help.setText(R.string.zone_3_info_l);
		zone_4_dsc_help.setText("");

		zone_4a_dsc_help.setText(R.string.zone_4a_info_l);
		zone_4b_dsc_help.setText(R.string.zone_4b_info_l);
		zone_4c_dsc_help.setText(R.string.zone_4c_info_l);
	}


	enum calc_mode{
		auto,
		manual
	}

	/**
	 * mType selects the method, and mode is passed on only to the Karvonen path. Any value other
	 * than the three method ids falls back to Zoladz.
	 */
	private void calculate(calc_mode mode) {

		switch (mType) {
		case KARVONEN :
			calculate_karvonen(mode);
			break;
		case ZOLADZ :
			calculate_zoladz();
			break;
		case LACTATE_TR:
			calculate_lactatetr();
			break;	
		default:
			calculate_zoladz();
			break;
		}
	}

	/**
	 * Every zone gets a placeholder, hidden rows included, so switching method after an error
	 * never leaves old numbers in a row that later becomes visible.
	 */
	private void cleanZones() {
		zone0.setText("  -   "+BPM);
		zone1.setText("  -   "+BPM);
		zone2.setText("  -   "+BPM);
		zone3.setText("  -   "+BPM);
		zone4.setText("  -   "+BPM);

		zone4a.setText("  -   "+BPM);
		zone4b.setText("  -   "+BPM);
		zone4c.setText("  -   "+BPM);
	}

	/**
	 * Each Zoladz zone is HRmax minus a fixed adjuster (50, 40, 30, 20, 10), widened by 5 bpm on
	 * each side. The error view is hidden first, so an earlier error disappears once a valid
	 * result is drawn.
	 */
	private void calculate_zoladz() {

		mTableError.setVisibility(View.GONE);
		zone4_row.setVisibility(View.VISIBLE);
		zone4a_row.setVisibility(View.GONE);
		zone4b_row.setVisibility(View.GONE);
		zone4c_row.setVisibility(View.GONE);

		zone0_formula.setText("adjuster = 50(*)");
		zone1_formula.setText("adjuster = 40");
		zone2_formula.setText("adjuster = 30");
		zone3_formula.setText("adjuster = 20");
		zone4_formula.setText("adjuster = 10");

		String customHtml = "<html><body align=\"right\"> <span style=\"color:white\">" +
				"<sup>(*)</sup>  HR<sub>max</sub>-adjuster &plusmn;5bpm</br></br>"+getString(R.string.name_of_training_zones)+"</span></body></html>";
		mFormulaInfo.loadDataWithBaseURL(null, customHtml, "text/html", "UTF-8", null);

		fillZoneTitleZoladz();
		fillZoneHelpZoladz();
		
		// Only the maximum rate is needed here. Anything outside 120–250 shows the error and
		// dashes in place of the ranges.
		if ((mHrMax>=MIN_HRMAX)&&(mHrMax<=MAX_HRMAX)) {
		
			int hrmax = mHrMax;
			int adjuster = 50;
			// Example: HRmax 190 with adjuster 50 gives 135-145, and the last zone with adjuster
			// 10 gives 175-185.
			int min = hrmax - adjuster - 5;
			int max = hrmax - adjuster + 5;
			zone0.setText(min + "-" + max + " " + BPM);
			adjuster = 40;
			min = hrmax - adjuster - 5;
			max = hrmax - adjuster + 5;
			zone1.setText(min + "-" + max + " " + BPM);
			adjuster = 30;
			min = hrmax - adjuster - 5;
			max = hrmax - adjuster + 5;
			zone2.setText(min + "-" + max + " " + BPM);
			adjuster = 20;
			min = hrmax - adjuster - 5;
			max = hrmax - adjuster + 5;
			zone3.setText(min + "-" + max + " " + BPM);
			adjuster = 10;
			min = hrmax - adjuster - 5;
			max = hrmax - adjuster + 5;
			zone4.setText(min + "-" + max + " " + BPM);
		}else {
			printError(getString(R.string.error_hrmax_out_of_range));
			cleanZones();
		}
	}


	/**
	 * Makes the error view visible and loads the message, wrapped in green HTML. Each calculation
	 * path hides this view again at its start.
	 */
	private void printError(String str){
			mTableError.setVisibility(View.VISIBLE);
			String customHtml = "<html><body> <span style=\"color:green\">" +
				str + "</span></body></html>";
			mTableError.loadDataWithBaseURL(null, customHtml, "text/html", "UTF-8", null);		
	}
	
	
	/**
	 * Karvonen uses the heart-rate reserve: (HRmax − HRrest) × intensity + HRrest, with each bound
	 * rounded by Math.round. It returns true only when both rates are in range, and calculate does
	 * not use the result.
	 */
	private boolean calculate_karvonen(calc_mode mode) {

		boolean success = false;
		mTableError.setVisibility(View.GONE);

		zone4_row.setVisibility(View.VISIBLE);
		zone4a_row.setVisibility(View.GONE);
		zone4b_row.setVisibility(View.GONE);
		zone4c_row.setVisibility(View.GONE);

		zone0_formula.setText("50-60% (*)");
		zone1_formula.setText("60-70%");
		zone2_formula.setText("70-80%");
		zone3_formula.setText("80-90%");
		zone4_formula.setText("90-100%");

		String customHtml = "<html><body align=\"right\"> <span style=\"color:white\">" +
				"<sup>(*)</sup>  (HR<sub>max</sub>-HR<sub>rest</sub>)&times;&#37; intensity+HR<sub>rest</sub></br></br>" +
				getString(R.string.name_of_training_zones)+"</span></body></html>";
		mFormulaInfo.loadDataWithBaseURL(null, customHtml, "text/html", "UTF-8", null);

		fillZoneTitleKarvonen();
		fillZoneHelpKarvonen();
		
		// The maximum is tested first, so when both values are bad, only the maximum-rate error is
		// shown.
		if ((mHrMax>=MIN_HRMAX)&&(mHrMax<=MAX_HRMAX)) {

			if ((mHrMin>=MIN_HRMIN)&&(mHrMin<=MAX_HRMIN)) {
				int hrmin = mHrMin;
				int hrmax = mHrMax;
				float i_min = 0.5f;
				float i_max = 0.6f;
				// Example: HRmax 190 and HRrest 60 give a reserve of 130. 130×0.5=65 and
				// 130×0.6=78, so zone 0 reads 125-138. At 0.9–1.0 the top zone reads 177-190.
				int min = Math.round((hrmax - hrmin) * i_min) + hrmin;
				int max = Math.round((hrmax - hrmin) * i_max) + hrmin;
				zone0.setText(min + "-" + max + " " + BPM);

				i_min = 0.6f;
				i_max = 0.7f;
				min = Math.round((hrmax - hrmin) * i_min) + hrmin;
				max = Math.round((hrmax - hrmin) * i_max) + hrmin;
				zone1.setText(min + "-" + max + " " + BPM);

				i_min = 0.7f;
				i_max = 0.8f;
				min = Math.round((hrmax - hrmin) * i_min) + hrmin;
				max = Math.round((hrmax - hrmin) * i_max) + hrmin;
				zone2.setText(min + "-" + max + " " + BPM);

				i_min = 0.8f;
				i_max = 0.9f;
				min = Math.round((hrmax - hrmin) * i_min) + hrmin;
				max = Math.round((hrmax - hrmin) * i_max) + hrmin;
				zone3.setText(min + "-" + max + " " + BPM);

				i_min = 0.9f;
				i_max = 1.0f;
				min = Math.round((hrmax - hrmin) * i_min) + hrmin;
				max = Math.round((hrmax - hrmin) * i_max) + hrmin;
				zone4.setText(min + "-" + max + " " + BPM);

				success = true;
			} else {
				printError(getString(R.string.error_hrmin_out_of_range));

				cleanZones();
				success = false;
			}
		} else {
			mTableError.setVisibility(View.VISIBLE);
			printError(getString(R.string.error_hrmax_out_of_range));
			cleanZones();
			success = false;
		}
		return success;
	}
	
	/**
	 * Zones are percentages of the lactate threshold from UserInfo. Zone 3 ends and zone 4a starts
	 * at exactly the threshold, and zone 4c has only a lower bound.
	 */
	private boolean calculate_lactatetr() {

		boolean success = false;
		mTableError.setVisibility(View.GONE);

		zone4_row.setVisibility(View.GONE);
		zone4a_row.setVisibility(View.VISIBLE);
		zone4b_row.setVisibility(View.VISIBLE);
		zone4c_row.setVisibility(View.VISIBLE);
		
		fillZoneTitleLactateThreshold();
		fillZoneHelpLactateThreshold();

		String customHtml = "<html><body align=\"right\"> <span style=\"color:white\">" +
				"<sup>(*)</sup>  &#37; of Lactate Threshold <br/><br/>"+getString(R.string.name_of_training_zones)+"</span></body></html>";
		mFormulaInfo.loadDataWithBaseURL(null, customHtml, "text/html", "UTF-8", null);

		zone0_formula.setText("65-84 % (*)");
		zone1_formula.setText("85-91 %");
		zone2_formula.setText("92-95 %");
		zone3_formula.setText("96-100 %");
		zone4a_formula.setText("100-102 %");
		zone4b_formula.setText("103-105 %");
		zone4c_formula.setText("106- %");

		// The cast drops any fraction before the integer arithmetic below.
		int lactate_tr = (int)mUserInfo.lactatetr;

		// The accepted range is 101–200, because 100 itself is rejected.
		if ((lactate_tr>100)&&(lactate_tr<=200)) {

			int imin = 0;
			int imax = 0;
			
			// Multiplying before dividing keeps precision, and the integer division truncates.
			// Example: threshold 170 gives 11050/100=110 and 14280/100=142, so zone 0 reads
			// 110-142. Zone 4c then reads "180- bpm". At 200×106 the product stays far inside int
			// range.
			imin = (lactate_tr*65/100);
			imax = (lactate_tr*84/100);
			zone0.setText(imin + "-" + imax + " " + BPM);
			
			imin = (lactate_tr*85/100);
			imax = (lactate_tr*91/100);
			zone1.setText(imin + "-" + imax + " " + BPM);

			imin = (lactate_tr*92/100);
			imax = (lactate_tr*95/100);
			zone2.setText(imin + "-" + imax + " " + BPM);

			imin = ((lactate_tr)*96/100);
			imax = ((lactate_tr)*100/100);
			zone3.setText(imin + "-" + imax + " " + BPM);

			imin = (lactate_tr*100/100);
			imax = (lactate_tr*102/100);
			zone4a.setText(imin + "-" + imax + " " + BPM);

			imin = (lactate_tr*103/100);
			imax = (lactate_tr*105/100);
			zone4b.setText(imin + "-" + imax + " " + BPM);

			imin = (lactate_tr*106/100);
			zone4c.setText(imin + "- " + BPM);

			success = true;
		} else {
			printError(getString(R.string.error_incorrect_lactate_threshold));
			cleanZones();
			success = false;
		}
		return success;
	}

	/**
	 * Refreshes the cached rates from the current UserInfo before recalculating, so a changed user
	 * profile shows up on the next call.
	 */
	private void populateView() {
		mHrMax = (int)mUserInfo.maxhr;
		mHrMin = (int)mUserInfo.minhr;	
		calculate(calc_mode.auto);
		
	}

	/**
	 * Restores the stored method. An unknown stored value becomes ZOLADZ, and any exception is
	 * swallowed, leaving mType as it was.
	 */
	private void resumeState() {
		// Restore preferences
		try {
			SharedPreferences settings = getActivity()
					.getSharedPreferences(MAIN_PREFERENCES, Context.MODE_PRIVATE);
			// Returns ZOLADZ when nothing has been stored yet.
			mType = settings.getInt(METHOD, ZOLADZ);
			if ((mType != ZOLADZ)&&(mType != KARVONEN)&&(mType != LACTATE_TR)) {
				mType = ZOLADZ;
			}
		}
		catch ( Exception e ) {
		}
	}

	/**
	 * commit writes the preference synchronously on the calling thread, so the chosen method
	 * survives the fragment being recreated.
	 */
	private void saveState() {
		// We need an Editor object
		SharedPreferences settings = getActivity().getSharedPreferences(
				MAIN_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(METHOD, mType);
		editor.commit();
	}

	/**
	 * Fetches whatever UserInfo the host holds now rather than the one captured in onAttach, then
	 * redraws. The views must already exist.
	 */
	public void update() {
		mUserInfo = ((CyveLorActivity) getActivity()).getUserInfo();
		populateView();
	}

	// Called when the action bar is created.
	// /////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// The submenu and its items share group 1. The item ids are the method constants, so
		// onOptionsItemSelected can use the id directly as the new mType. The submenu's own item
		// is kept in mMethod, and its title shows the current method.
		SubMenu sub = menu.addSubMenu(1, MENU_METHOD, 0, "Method");
		sub.add(1, ZOLADZ, 0, R.string.zaladz_method);  
		sub.add(1, KARVONEN, 0, R.string.karvonen_method);
		sub.add(1, LACTATE_TR, 0, R.string.lactate_threshold_text);
		mMethod = sub.getItem();
		sub.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		switch ( mType ) {
		case ZOLADZ:
			mMethod.setTitle(R.string.zaladz_method);
			break;
		case KARVONEN:
			mMethod.setTitle(R.string.karvonen_method);
			break;
		case LACTATE_TR:
			mMethod.setTitle(R.string.lactate_threshold_text);
			break;	
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int type = -1;
		
		// Only group 1 items change the method. Any selection still triggers a recalculation, and
		// the method returns true for every item.
		if (item.getGroupId() == 1) {
			type = item.getItemId();
			switch ( type ) {
			case ZOLADZ:
				mType = type;
				mMethod.setTitle(R.string.zaladz_method);
				saveState();
				break;
			case KARVONEN:
				mType = type;
				mMethod.setTitle(R.string.karvonen_method);
				saveState();
				break;
			case LACTATE_TR:
				mType = type;
				mMethod.setTitle(R.string.lactate_threshold_text);
				saveState();
				break;	
			// Tapping the submenu header keeps the current method.
			case MENU_METHOD:   //just info 
				break;
			// Any other id in group 1 resets to Zoladz and stores that choice.
			default:
				mType = ZOLADZ;
				mMethod.setTitle(R.string.zaladz_method);
				saveState();
				break;
			}
		}

		calculate(calc_mode.manual);

		return true;

	}	

	/**
	 * Opens a fixed web address with an ACTION_VIEW intent started from the host activity.
	 */
	private void show_appwall() {
		Intent intent = new Intent(Intent.ACTION_VIEW, 
				Uri.parse("http://ad.leadboltads.net/show_app_wall?section_id=YOUR_SECTION_ID"));
		getActivity().startActivity(intent);
	}

	/**
	 * Opens the EditUser screen for the current user's id. Because startActivityForResult is
	 * called on the activity, the result with request code 0 is delivered to the activity's
	 * onActivityResult, not to this fragment.
	 */
	private void edit() {
		Intent intent = new Intent(getActivity(), EditUser.class);
		// Set current user
		intent.putExtra(BaseColumns._ID, mUserInfo.id);
		getActivity().startActivityForResult(intent, 0);
	}

}
