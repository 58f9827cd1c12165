// Stand-in for the rate-prompt library, which can't be had here, written from its one caller: it
// counts the starts and keeps the first start's date, and once both thresholds are met it asks
// for a rating in a dialog built in code, until "Do not show again" is chosen.
package com.dortero.android.ratemyapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RateMyApp {
	private static final String PREF_NAME = "ratemyapp";
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
	private Context context;
	private String appName;
	private int daysUntilPrompt, startsUntilPrompt;
	private String message = "";
	private float textSize = 14;

	public RateMyApp(Context context, String appName, int daysUntilPrompt, int startsUntilPrompt) {
		this.context = context;
		this.appName = appName;
		this.daysUntilPrompt = daysUntilPrompt;
		this.startsUntilPrompt = startsUntilPrompt;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public void start() {
		final SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, 0);
		if (prefs.getBoolean("dont_show", false))
			return;
		long now = System.currentTimeMillis();
		int starts = prefs.getInt("starts", 0) + 1;
		long firstStart = prefs.getLong("first_start", now);
		prefs.edit().putInt("starts", starts).putLong("first_start", firstStart).commit();
		if (starts >= startsUntilPrompt && now >= firstStart + daysUntilPrompt * DAY_MILLIS)
			showDialog(prefs);
	}

	private void showDialog(final SharedPreferences prefs) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(context);
		text.setText(message);
		text.setTextSize(textSize);
		final CheckBox doNotShow = new CheckBox(context);
		doNotShow.setText("Do not show again");
		layout.addView(text);
		layout.addView(doNotShow);
		new AlertDialog.Builder(context).setTitle("Rate " + appName).setView(layout)
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("dont_show", doNotShow.isChecked()).commit();
						context.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + context.getPackageName())));
					}
				})
				.setNegativeButton("Later", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("dont_show", doNotShow.isChecked()).commit();
					}
				}).show();
	}
}
