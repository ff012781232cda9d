/*
 * A dialog that shows the maximum-heart-rate formulas for men and women as small HTML pages and
 * asks the user to confirm. Either button closes the dialog and then reports the choice to the
 * listener given to the constructor.
 */
package com.cyvelor.calc;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

public class HrCalculateRequest extends Dialog
{
	Button mOk;
	Button mCancel;
	WebView mFormulaFemale;
	WebView mFormulaMale;
	OnCalculateRequestListener mListener;
	
	public interface OnCalculateRequestListener
    {
        void onOk();
        
        void onCancel();
        
    }
	
	public HrCalculateRequest(Context context, OnCalculateRequestListener listener)
	{
		super(context);
		mListener = listener;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView; the icon drawable can only
		// be set after it.
		this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.hr_request_dialog);
		setTitle(R.string.caclulate_request_title);
		this.setFeatureDrawableResource(
                Window.FEATURE_LEFT_ICON,
                R.drawable.ic_launcher);
		
		mOk = (Button)findViewById(R.id.ok);
		mCancel = (Button)findViewById(R.id.cancel);
		mFormulaMale = (WebView)findViewById(R.id.formula_m);
		mFormulaFemale = (WebView)findViewById(R.id.formula_f);
		
		
		// Transparent backgrounds let the dialog's own background show behind the formula text.
		mFormulaMale.setBackgroundColor(Color.TRANSPARENT);        
		mFormulaFemale.setBackgroundColor(Color.TRANSPARENT);        
		
		String formula_m = "<html><body> <span style=\"color:green\">HR<sub>max</sub>=203.7 / (1 + exp (0.033 x (age - 104.3)))</span></body></html>"; 
		String formula_f = "<html><body><span style=\"color:green\">HR<sub>max</sub>=190.2 / (1 + exp (0.0453 x (age - 107.5)))</span></body></html>";
		mFormulaMale.loadData(formula_m, "text/html", "UTF-8");
		mFormulaFemale.loadData(formula_f, "text/html", "UTF-8");
		
		mOk.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				// The dialog is cancelled before the listener runs, so it is already closing
				// whatever the listener opens next.
				cancel();
				mListener.onOk();
			}
		});
		
		mCancel.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				cancel();
				mListener.onCancel();
			}
		});
	}
}
