/*
 * Stand-in for the old ad SDK's banner view, which no package registry serves and which this
 * project does not rebuild. It inflates from a layout and takes the request; it shows no ad.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}
