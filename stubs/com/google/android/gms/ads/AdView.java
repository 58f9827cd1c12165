// Stand-in for Google's ad SDK banner, which can't be had here: no ad network is reached, so it
// loads nothing and takes no room in its layout.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	/**
	 * This also skips the SDK's check that the ad size and unit ID are set before loading.
	 */
	public void loadAd(AdRequest request) {
	}
}
