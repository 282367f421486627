/*
 * Runs MainActivity end to end in Robolectric, with every https fetch answered only from the WEB
 * map and AsyncTask work held on a paused executor until start pumps it. A test fills WEB and
 * installs packages, then calls start to run the launch and its background work. It reads the
 * results from started intents, the latest dialog, toasts and tagged log lines. WEB is static and
 * shared with the URL handler, so setUp empties it before every test. Ads and Girlll are built
 * from the intents that clicks produce, so their screens get exactly the extras MainActivity
 * passed.
 */
package us.TalviVan.SexyGirlfriend;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;

/** Each job as users start it: MainActivity launched in Robolectric, the web answered from WEB alone. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * URL of the remote house ad text. Its body is read as package?title?description, as the tests
	 * that serve "com.example.game?Game?Play it" check through the Ads extras.
	 */
	static final String HOUSE_AD = "https://ads.example/fullscreenad.html";
	/**
	 * Bodies served by exact URL string. A URL missing here makes openConnection throw
	 * IOException, which is how the tests make a download fail or a store page be absent.
	 */
	static final Map<String, byte[]> WEB = new HashMap<>();

	static {
		// URL accepts only one stream handler factory per JVM, so it is set once in a static
		// block. Returning null for other protocols leaves them on the default handlers.
		URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
			@Override protected URLConnection openConnection(URL url) throws IOException {
				final byte[] body = WEB.get(url.toString());
				if (body == null) throw new IOException("not served: " + url);
				// Each served URL answers 200 with its stored bytes; connect and disconnect do
				// nothing, so no socket is opened.
				return new HttpURLConnection(url) {
					@Override public void connect() {}
					@Override public void disconnect() {}
					@Override public boolean usingProxy() { return false; }
					@Override public int getResponseCode() { return 200; }
					@Override public InputStream getInputStream() { return new ByteArrayInputStream(body); }
				};
			}
		});
	}

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Background work queued during a launch waits here until runAll, so each test decides when
	 * downloads happen.
	 */
	private final PausedExecutorService background = new PausedExecutorService();

	@Before
	public void setUp() {
		// WEB outlives each test, so without this, pages served by one test would still answer in
		// the next.
		WEB.clear();
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	/**
	 * Runs three rounds of background work, each followed by main-looper idling, so callbacks
	 * posted to the main thread can queue more background work. Anything still queued after the
	 * third round stays unrun.
	 */
	private MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int i = 0; i < 3; i++) {
			background.runAll();
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	/**
	 * Returns the next intent the activity started, or null when the click started none.
	 */
	private static Intent click(android.app.Activity activity, int button) {
		activity.findViewById(button).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Registers bare PackageInfo entries so the package manager reports these packages as
	 * installed.
	 */
	private void install(String... packages) {
		for (String name : packages) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
	}

	/**
	 * Collects only the message texts for the tag, in logging order, so tests can compare whole
	 * sequences such as loaded, shown, loaded.
	 */
	private static List<String> log(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
		return messages;
	}

	/** Checks that ad holds one of the built-in ads, and gives its index. */
	private static int builtInAd(Intent ad) {
		// The index comes from the package extra, and icon and promo are then checked against the
		// same row of the built-in arrays. An unknown package gives -1, and the array lookup
		// throws.
		assertEquals(Ads.class.getName(), ad.getComponent().getClassName());
		int i = Arrays.asList(MainActivity.ads_packages).indexOf(ad.getStringExtra("package"));
		assertEquals(MainActivity.ads_icons[i], ad.getIntExtra("icon", 0));
		assertEquals(MainActivity.ads_promos[i], ad.getIntExtra("promo", 0));
		return i;
	}

	/**
	 * Serves an empty 200 page at each built-in package's store URL; builtInAdNeedsItsStorePage
	 * shows that open goes to Girlll instead of a built-in ad while these are missing.
	 */
	private static void serveStorePages() {
		for (String name : MainActivity.ads_packages)
			WEB.put("https://play.google.com/store/apps/details?id=" + name, new byte[0]);
	}

	/**
	 * Sets the stars on the latest dialog's rating bar and presses its positive button, then idles
	 * the main looper so any started activity is recorded.
	 */
	private static void rate(int stars) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((RatingBar) shadowOf(dialog).getView()).setRating(stars);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsMainFullScreenAndOpenGoesToGirlll() {
		// Uses setup without pumping background work, so only the launch itself shows: one
		// interstitial load, the rating dialog, and open going straight to Girlll.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		int flags = activity.getWindow().getAttributes().flags;
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertEquals(Arrays.asList("loaded"), log("InterstitialAd"));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		Intent content = click(activity, R.id.open);
		assertEquals(Girlll.class.getName(), content.getComponent().getClassName());
		Girlll girl = Robolectric.buildActivity(Girlll.class, content).setup().get();
		// Girlll's content view must be an ImageView that has a drawable.
		assertNotNull(((ImageView) shadowOf(girl).getContentView()).getDrawable());
	}

	@Test
	public void fourStarsOpenTheStorePageAndTheAnswerIsNotAskedAgain() {
		MainActivity activity = start();
		// Four stars reach the minimum and open the store page of the app's own package.
		rate(4);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=us.TalviVan.SexyGirlfriend", store.getDataString());

		AlertDialog answered = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog answered on the first start is still the latest after a second start, so no
		// new one was built.
		start();
		assertSame(answered, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void fewerStarsOpenNothing() {
		MainActivity activity = start();
		// Three stars fall below the minimum, so answering starts no activity.
		rate(3);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void backPlaysTheUnityVideoAndFinishesWhenItEnds() {
		MainActivity activity = start();
		// Back shows the Unity placement "video", and its completed finish must leave the activity
		// finishing.
		activity.onBackPressed();
		assertEquals(Arrays.asList("shown video"), log("UnityMonetization"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void installedBuiltInAdShowsTheInterstitialAndItsCloseReloadsOne() {
		// With every built-in ad package installed, an interstitial is shown and its close
		// triggers a second load, giving three log lines.
		install(MainActivity.ads_packages);
		start();
		assertEquals(Arrays.asList("loaded", "shown", "loaded"), log("InterstitialAd"));
	}

	@Test
	public void remoteHouseAdOpensAdsWithItsSavedImages() throws Exception {
		WEB.put(HOUSE_AD, "com.example.game?Game?Play it".getBytes());
		// The image bytes are read by paths relative to the directory the tests run in.
		WEB.put("https://ads.example/fullscreenad.jpg", Files.readAllBytes(Paths.get("src/main/res/drawable/ads1.png")));
		WEB.put("https://ads.example/fullscreenad_icon_rectangle.jpg", Files.readAllBytes(Paths.get("src/main/res/drawable/ads1_icon.png")));
		Intent ad = click(start(), R.id.open);
		assertEquals(Ads.class.getName(), ad.getComponent().getClassName());
		assertEquals("com.example.game", ad.getStringExtra("package"));
		assertEquals("Game", ad.getStringExtra("title"));
		assertEquals("Play it", ad.getStringExtra("description"));

		// The intent carries no int icon or promo extras, so Ads decodes both images from the
		// files saved under those names.
		Ads ads = Robolectric.buildActivity(Ads.class, ad).setup().get();
		// Widths 16 and 64 must match the two served images, which shows each view got its own
		// saved file.
		assertEquals(16, ((BitmapDrawable) ((ImageView) ads.findViewById(R.id.icon)).getDrawable()).getBitmap().getWidth());
		assertEquals(64, ((BitmapDrawable) ((ImageView) ads.findViewById(R.id.promo)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void installedRemotePackageOrFailedDownloadFallsBackToTheBuiltInAd() {
		serveStorePages();
		WEB.put(HOUSE_AD, "com.example.game?Game?Play it".getBytes());
		// An installed remote package must not be advertised, so open falls back to a built-in ad.
		install("com.example.game");
		builtInAd(click(start(), R.id.open));

		// Removing the page makes the fetch throw, which is the failed-download case.
		WEB.remove(HOUSE_AD);
		builtInAd(click(start(), R.id.open));
	}

	@Test
	public void builtInAdNeedsItsStorePageAndAdsButtonsGoToStoreAndGirlll() {
		// With no store page served, open goes to Girlll rather than an ad.
		assertEquals(Girlll.class.getName(), click(start(), R.id.open).getComponent().getClassName());

		serveStorePages();
		Intent ad = click(start(), R.id.open);
		int i = builtInAd(ad);
		Ads ads = Robolectric.buildActivity(Ads.class, ad).setup().get();
		assertEquals(MainActivity.ads_titles[i], ((TextView) ads.findViewById(R.id.title)).getText().toString());
		// getCreatedFromResId ties the shown icon to the drawable id passed as the icon extra.
		assertEquals(MainActivity.ads_icons[i], shadowOf(((ImageView) ads.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());

		Intent store = click(ads, R.id.install);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + MainActivity.ads_packages[i], store.getDataString());
		// Close starts Girlll and finishes Ads.
		assertEquals(Girlll.class.getName(), click(ads, R.id.close).getComponent().getClassName());
		assertTrue(ads.isFinishing());
	}

	@Test
	public void offlineStartShowsTheToastAndFetchesNothing() {
		// A null active network counts as offline: the toast shows and nothing is queued, so
		// runAll runs zero tasks.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("Turn on INTERNET to use all features", ShadowToast.getTextOfLatestToast());
		assertEquals(0, background.runAll());
	}

	@Test
	public void hasPermissionsIsTrueOnlyWhenEveryPermissionIsGranted() {
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
		assertTrue(MainActivity.hasPermissions(app, Manifest.permission.INTERNET));
		assertFalse(MainActivity.hasPermissions(app, Manifest.permission.INTERNET, Manifest.permission.CAMERA));
		// A null context passes for any permission.
		assertTrue(MainActivity.hasPermissions(null, Manifest.permission.CAMERA));
	}
}
