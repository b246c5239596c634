/*
 * Counts launches and keeps the first launch time in the private "apprater" preferences. Once both
 * thresholds are passed, it shows a rating dialog on every launch until the player rates or
 * declines. Either choice sets "dontshowagain", and after that nothing is counted any more.
 */
package com.fp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the player to rate the app, once it has been launched often enough over enough days.
 */
public class AppRater
{
	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;

	public static void app_launched(final Context context)
	{
		final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false))
		{
			return;
		}

		// The count is raised and stored before the check, so the seventh launch can itself
		// prompt: a stored 6 becomes 7, which meets LAUNCHES_UNTIL_PROMPT.
		long launchCount = prefs.getLong("launch_count", 0) + 1;
		long firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means no first launch has been stored yet; from here on the current time is kept.
		if (firstLaunch == 0)
		{
			firstLaunch = System.currentTimeMillis();
		}
		prefs.edit().putLong("launch_count", launchCount).putLong("date_firstlaunch", firstLaunch).commit();

		// Three days is 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, and the 24L makes the whole
		// product a long.
		if (launchCount >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000)
		{
			// Closed any other way than its two buttons, the dialog asks again at a later launch.
			new AlertDialog.Builder(context)
				.setTitle("Rate iDestroy")
				.setMessage("If you enjoy playing iDestroy, please take a moment to rate it. Thanks for your support!")
				.setPositiveButton("Rate iDestroy", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						context.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + context.getPackageName())));
						prefs.edit().putBoolean("dontshowagain", true).commit();
					}
				})
				.setNeutralButton("Remind me later", null)
				.setNegativeButton("No, thanks", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						prefs.edit().putBoolean("dontshowagain", true).commit();
					}
				})
				.show();
		}
	}
}
