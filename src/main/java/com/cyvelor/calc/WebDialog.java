/*
 * Shows an HTML string in a WebView inside a titled dialog that has the launcher icon and a cancel
 * button. The constructor stores the title and text, and onCreate builds the view and loads the
 * text into it.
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
import android.widget.LinearLayout;

public class WebDialog extends Dialog 
{
	LinearLayout mBackground;
	WebView mWebView;
	Button mCancel;
	String mTitle = "";
	String mText = "";
	Context mContext;
	
	public WebDialog(Context context, String title, String text) 
	{
        super(context);
        this.mContext = context;
        this.mTitle = title;
        this.mText = text;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        // The feature must be requested before setContentView, while its drawable can only be set
        // afterwards.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        this.setContentView(R.layout.webview_dialog);
        this.setTitle(this.mTitle);
        this.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_launcher);
        this.mBackground = ((LinearLayout) this.findViewById(R.id.webdialog_background));
        this.mWebView = ((WebView) this.findViewById(R.id.main_text));
        this.mCancel = ((Button) this.findViewById(R.id.cancel));
        this.mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancel();
			}
        });
        this.setText();
	}

	private void setText()
	{
		// The layout and the WebView share one dark gray so that white text from callers stays
		// readable.
		final int shade = Color.DKGRAY;
		this.mBackground.setBackgroundColor(shade);
		this.mWebView.setBackgroundColor(shade);
        // Passes no base URL and no history URL; the stored text is loaded as UTF-8 HTML data.
        this.mWebView.loadDataWithBaseURL(null, this.mText, "text/html",
				"UTF-8", null);
	}
}
