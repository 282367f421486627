// Small working replacement for the AppRater star dialog library (not served here), with only what
// MainActivity calls: it counts launches, and asks for stars once enough launches and days are reached.
package com.kila.apprater_dialog.lars;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RatingBar;

public class AppRater {
	public static class StarBuilder {
		private final Context context;
		private final String packageName;
		private int minimumNumberOfStars, daysToWait, timesToLaunch;

		public StarBuilder(Context context, String packageName) {
			this.context = context;
			this.packageName = packageName;
		}

		/** Keeps the default texts. */
		public StarBuilder showDefault() {
			return this;
		}

		public StarBuilder minimumNumberOfStars(int stars) {
			minimumNumberOfStars = stars;
			return this;
		}

		public StarBuilder daysToWait(int days) {
			daysToWait = days;
			return this;
		}

		public StarBuilder timesToLaunch(int times) {
			timesToLaunch = times;
			return this;
		}

		public void appLaunched() {
			final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
			if (prefs.getBoolean("answered", false)) return;
			int launches = prefs.getInt("launches", 0) + 1;
			long first = prefs.getLong("first", System.currentTimeMillis());
			prefs.edit().putInt("launches", launches).putLong("first", first).apply();
			if (launches < timesToLaunch || System.currentTimeMillis() - first < daysToWait * 86400000L) return;

			final RatingBar stars = new RatingBar(context);
			stars.setNumStars(5);
			stars.setStepSize(1);
			new AlertDialog.Builder(context)
				.setTitle("Rate this app")
				.setView(stars)
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("answered", true).apply();
						if (stars.getRating() >= minimumNumberOfStars)
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
					}})
				.setNegativeButton("Later", null)
				.show();
		}
	}
}
