package com.cyvelor.calc;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

/**
 * Dialog that shows a fixed HTML help message in a WebView, with a button that cancels the dialog.
 */
public class webview_dialog extends Dialog {

    WebView mWebView;
    String mTitle = "";
    String mText = "";
    Button mCancel;

    public webview_dialog(Context context, String title, String text) {
        super(context);
        this.mTitle=title;
        this.mText=text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android throws if a window feature is
        // requested after content is added, and the left icon set below relies on this request.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.webview_dialog);
        setTitle(R.string.app_name);
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_launcher);
        // Both views come from the webview_dialog layout; if either id is absent, findViewById
        // returns null and the calls below fail.
        mWebView = (WebView) findViewById(R.id.main_text);
        mCancel = (Button) findViewById(R.id.cancel);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        // This runs only after mWebView is bound, since setText uses it.
        setText();
    }

    private void setText() {
        // The background is transparent so the white text draws over the dialog's own background
        // instead of the WebView's default.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        String helpText = "<html><body> <span style=\"color:white\">Fill this data if you want to calculate:<UL></BR><LI>HR<sub>max</sub> - Zoladz and Karvonen Table<LI>HR<sub>min</sub> - Karvonen Table<LI>Lactate Tr - Lactate Threshold Table</UL></span></body></html>";
        mWebView.loadData(helpText, "text/html", "UTF-8");
    }
}
