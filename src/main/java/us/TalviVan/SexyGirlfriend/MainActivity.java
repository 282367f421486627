/*
 * Sets up a full-screen start screen that initializes AdMob, Unity Ads, Flurry and an AppRater
 * prompt, then decides which screen its one button opens. At launch, when a network is up,
 * ShowFullscreenHouseAds fetches a remote house ad. If that fails or names an app already
 * installed, openBuiltInAds picks one of three bundled promotions. It either checks that
 * promotion's store page through CheckPackageOnline or, when the app is installed, shows an
 * interstitial or Unity video through ads(). The background tasks reach the button only through
 * the shared myAds intent, which stays null unless an ad was prepared.
 */
package us.TalviVan.SexyGirlfriend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.kila.apprater_dialog.lars.AppRater;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.ads.IShowAdListener;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class MainActivity extends Activity{

	Button start;
	private SharedPreferences prefs;

	public static final String flurryID="YOUR_FLURRY_API_KEY";
	public static final String unityID="YOUR_UNITY_GAME_ID";
	

	/**
	 * These five arrays are parallel and indexed by offlineAdSelected, whose range comes from
	 * ads_icons.length, so they must all keep the same length and order.
	 */
	public static final int[] ads_icons={ R.drawable.ads1_icon, R.drawable.ads2_icon, R.drawable.ads3_icon };
	public static final int[] ads_promos={ R.drawable.ads1, R.drawable.ads2, R.drawable.ads3};
	public static final String[] ads_packages={ "us.B3S.Thermometer", "us.FunTiming.NumberLocator", "us.remote.control.tv.television.toolmakers"};
	public static final String[] ads_titles={ "Thermometer", "Number locator", "TV remote"};
	public static final String[] ads_description={ "Measure temperature in your room using mobile phone!", "Enter phone number and locate your friends on the map", "Control TV using your phone as remote controller!"};
	/**
	 * Set by openBuiltInAds before CheckPackageOnline starts, and read again in that task's
	 * onPostExecute, so both steps describe the same promotion.
	 */
	public int offlineAdSelected=0;
	
	/**
	 * Compared against System.currentTimeMillis() in ads() and onBackPressed; no interstitial or
	 * video is shown before this instant.
	 */
	public static final long time=1591254000000l;
	
	//time: Thu Jun 04 07:00:00 GMT 2020

	private InterstitialAd mInterstitialAd;

	public static final String admobID="ca-app-pub-0000000000000000~0000000000";
	public static final String admobAdsID="ca-app-pub-0000000000000000/0000000000";
	
	public static final String reward="ca-app-pub-0000000000000000/1111111111";

	/**
	 * Stays null until one of the async tasks builds an Ads intent; while null, the start button
	 * opens Girlll.
	 */
	Intent myAds=null;

	/**
	 * Activity reference used by the inner tasks for package lookups and the offline toast.
	 */
	Context c=this;
	
	/**
	 * Prefers the AdMob interstitial and falls back to the Unity "video" placement only if it is
	 * ready and its content type is SHOW_AD. If neither is available, nothing is shown.
	 */
	private void ads(){
		if(System.currentTimeMillis()>time)
		{
		if(mInterstitialAd.isLoaded())
			mInterstitialAd.show();
		else {
			if(UnityMonetization.isReady("video"))
			{
			PlacementContent placementContent;
			placementContent = UnityMonetization.getPlacementContent("video");
			if (placementContent.getType().equalsIgnoreCase("SHOW_AD")) {
			    ((ShowAdPlacementContent) placementContent).show(this, null);
			}
			}
		}
		}
	}

public void onBackPressed()
{
	if(System.currentTimeMillis()>time)
	{
	if(UnityMonetization.isReady("video"))
	{
	PlacementContent placementContent;
	placementContent = UnityMonetization.getPlacementContent("video");
	if (placementContent.getType().equalsIgnoreCase("SHOW_AD")) {
	    // The activity finishes only after the ad reports it has finished, so the back press takes
	    // effect once the video closes.
	    IShowAdListener listener = new IShowAdListener() {
			
			public void onAdStarted(String p1) {
			}
			
			public void onAdFinished(String p1, UnityAds.FinishState p2) {
				finish();
			}
	    };
	    ((ShowAdPlacementContent) placementContent).show(this, listener);
	}
	else super.onBackPressed();
	}
	else{
		super.onBackPressed();
		}
	}
}

	@Override
	protected void onCreate (Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		AppRater.StarBuilder sr = new AppRater.StarBuilder(this, getPackageName());
		sr.showDefault()
		.minimumNumberOfStars(4).daysToWait(0).timesToLaunch(1)
		.appLaunched();
		
		MobileAds.initialize(this, admobID);
		
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(admobAdsID);
		// The first load starts here; the listener below reloads after each close, so a later
		// ads() call can find a loaded interstitial again.
		mInterstitialAd.loadAd(new AdRequest.Builder().build());

		mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					mInterstitialAd.loadAd(new AdRequest.Builder().build());
		}
		});
		
		UnityMonetization.initialize(this, unityID, null, false);
	
		new FlurryAgent.Builder()
		.withLogEnabled(true)
		.withCaptureUncaughtExceptions(true)
		.build(this, flurryID);

		prefs=getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

		setContentView(R.layout.main);

		start=this.findViewById(R.id.open);
		// Reads myAds at click time, so a click before the async tasks finish opens Girlll even if
		// an ad is prepared later.
		start.setOnClickListener(new View.OnClickListener(){
				@Override public void onClick(View p1){
					if(myAds!=null)
						startActivity(myAds);
					else startActivity(new Intent(getApplicationContext(), Girlll.class));
			}});
	
		// When offline, neither task runs and myAds stays null, so the button always leads to
		// Girlll.
		if(isNetworkAvailable()) new ShowFullscreenHouseAds().execute("");
		else Toast.makeText(c, "Turn on INTERNET to use all features", Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns true below Android M or when context or permissions is null; otherwise it stops at
	 * the first permission not granted and returns false.
	 */
	public static boolean hasPermissions(Context context, String... permissions) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
			for (String permission : permissions) {
				if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager 
			= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which counts as
		// unavailable.
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	/**
	 * Requests the Play Store page of the given package and, only on HTTP 200, builds myAds for
	 * the promotion at offlineAdSelected.
	 */
	private class CheckPackageOnline extends AsyncTask<String, Void, Integer>
	{
		@Override
		protected Integer doInBackground(String[] packages)
		{
			int result = 0;
			try {
				URL url = new URL("https://play.google.com/store/apps/details?id="+packages[0]);

				HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
				urlConnection.setReadTimeout(10000);//10sek
				urlConnection.setConnectTimeout(15000);
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoInput(true);
				urlConnection.connect();
				// Any failure, including a timeout, skips this line and leaves result at 0, which
				// onPostExecute treats the same as a missing page.
				result=urlConnection.getResponseCode();
				urlConnection.disconnect();
			}
			catch (Exception e)
			{
			}
			return result;//0-failed, 200-success
		}

		@Override
		protected void onPostExecute(Integer responseCode)
		{
			if(responseCode==HttpURLConnection.HTTP_OK)
			{
				myAds=new Intent(getApplicationContext(), Ads.class);
				myAds.putExtra("package", ads_packages[offlineAdSelected]);
				myAds.putExtra("title", ads_titles[offlineAdSelected]);
				myAds.putExtra("description", ads_description[offlineAdSelected]);
				myAds.putExtra("icon", ads_icons[offlineAdSelected]);
				myAds.putExtra("promo", ads_promos[offlineAdSelected]);
			}
		}
	}

	public boolean isPackageInstalled(String packagename) {
		try {
			PackageManager pm = getPackageManager();
			ApplicationInfo app = pm.getApplicationInfo(packagename, 0);
			// A package that is installed but disabled counts as not installed here, unlike the
			// inner task's check, which accepts any package found.
			return app.enabled;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	private void openBuiltInAds()
	{
		// nextInt(3) yields 0, 1 or 2. An uninstalled app is checked online before it is promoted,
		// while an installed one triggers a third-party ad instead.
		offlineAdSelected=new Random().nextInt(ads_icons.length);
		if(!isPackageInstalled(ads_packages[offlineAdSelected]))
			new CheckPackageOnline().execute(ads_packages[offlineAdSelected]);
		else ads();
	}
	
	/**
	 * Compresses at JPEG quality 100 in memory, then writes to a private app file named f. It
	 * returns the name, or null on any failure, such as a null bitmap.
	 */
	public String createImageFromBitmap(Bitmap bitmap, String f) {
		String fileName =null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
			fileName = f;
			FileOutputStream fo = openFileOutput(fileName, Context.MODE_PRIVATE);
			try {
				fo.write(bytes.toByteArray());
			} finally {
				fo.close();
			}
		} catch (Exception e) {
			fileName = null;
		}
		return fileName;
	}

	
	/**
	 * Fields written in doInBackground (ad_reply, ad_icon, ad_promo) are read afterwards in
	 * onPostExecute on the UI thread.
	 */
	public class ShowFullscreenHouseAds extends AsyncTask<String, Void, Boolean> {
		String ad_reply=null;
		private Bitmap ad_icon;
		private Bitmap ad_promo;
		
		private boolean isPackageInstalled(String pckgname) {
			try {
				c.getPackageManager().getPackageInfo(pckgname, 0);
			} catch (Exception e) {
				return false;
			}
			return true;
		}

		String ad_package;
		@Override
		protected Boolean doInBackground(String[] p1) {
			// True means no remote house ad will be shown, and onPostExecute then calls
			// openBuiltInAds. False means ad_reply holds an ad for a package not installed here.
			boolean toReturn = true;
			try {
				ad_reply = null;
				boolean isOneNull = false;
				try {
					ad_reply = downloadUrl(new URL("https://ads.example/fullscreenad.html"));
				} catch (Exception e) {
					isOneNull = true;
				}
				// If the download failed, ad_reply is null and this split throws; the outer catch
				// swallows it, so true is returned and onPostExecute falls back to the built-in
				// ads.
				ad_package = ad_reply.split("\\?")[0];
				// An already-installed app is not advertised; toReturn stays true, so the built-in
				// promotions are used instead.
				if (isPackageInstalled(ad_package)) {
					isOneNull = true;
				} else {
					// The image downloads are skipped once the activity is finishing.
					if (!isFinishing()) {
						if (!(ad_reply == null || isFinishing())) {
						ad_promo = getBitmapFromURL("https://ads.example/fullscreenad.jpg");

							ad_icon = getBitmapFromURL("https://ads.example/fullscreenad_icon_rectangle.jpg");
						}
					}
					// At this point the download succeeded, so isOneNull is false and the remote
					// ad is used.
					toReturn = isOneNull;
				}
			} catch (Exception | Error e) {
			}
			return toReturn;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			try {
				// A reply such as "pkg?Title?Text" yields package "pkg", title "Title" and
				// description "Text".
				if (!success && ad_reply != null) {
					if (!isFinishing()) {
						try {
							// The response is read as "package?title?description". A reply with
							// fewer parts sets myAds back to null, so the button opens Girlll.
							myAds = new Intent(getApplicationContext(), Ads.class);
							myAds.putExtra("package", ad_reply.split("\\?")[0]);
							myAds.putExtra("title", ad_reply.split("\\?")[1]);
							myAds.putExtra("description", ad_reply.split("\\?")[2]);

							// Missing images do not cancel the ad, because createImageFromBitmap
							// catches its own errors and only returns null.
							createImageFromBitmap(ad_icon, "icon");
							createImageFromBitmap(ad_promo, "promo");

						} catch (Exception e) {
							myAds = null;
						}
					}
				} else {
					// Covers both a failed download and an installed advertised app.
					if (!isFinishing()) 
						openBuiltInAds();
						//other ads
					}
			} catch (Exception | Error ee) {
			}
		}

		/**
		 * Returns null on any error, and decodeStream itself returns null for data it cannot
		 * decode.
		 */
		public Bitmap getBitmapFromURL(String src) {
			try {
				URL url = new URL(src);
				HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				Bitmap myBitmap = BitmapFactory.decodeStream(input);
				input.close();
				connection.disconnect();
				return myBitmap;
			} catch (Exception e) {
				return null;
			}
		}

		/**
		 * Line breaks are dropped while joining, so a reply split over several lines is parsed as
		 * one string.
		 */
		private String downloadUrl(URL url) throws IOException { 
			BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
			String a = "";
			String s = "";
			try {
				while ((s = reader.readLine()) != null) {
					a += s;
				}
			} finally {
				reader.close();
			}
			return a;
		}

	}
}
