/*
 * Each test builds a fresh activity with launch and plays the engine's side with engineSends. It
 * then checks what NativeEngine recorded, the shadows of system services, and the intents that
 * were started. Providers and store services are installed before launch so that the activity
 * finds them during setup.
 */
package com.fp.iDestroy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.providers.media.MediaStoreStandIn;
import com.android.vending.billing.StoreService;
import com.chartboost.sdk.Chartboost;
import com.fp.AppRater;
import com.fp.NativeBridge.AndroidMessage;
import com.fp.NativeBridge.AndroidNativeBridge;
import com.fp.NativeBridge.NativeEngine;
import com.tapjoy.TapjoyConnect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/** The jobs of the app, each through DestroyActivity as Robolectric starts it, with the engine's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DestroyActivityTest
{
	private ActivityController<DestroyActivity> controller;
	private DestroyActivity activity;

	/**
	 * NativeEngine's record and the bridge's receiver list are statics that outlive each test.
	 * Left alone, an earlier test's activity would stay first in the receiver list and take
	 * messages meant for this one.
	 */
	@Before
	public void clearEngine()
	{
		NativeEngine.received.clear();
		NativeEngine.keyEvents.clear();
		NativeEngine.running = false;
		NativeEngine.acceleration = null;
		NativeEngine.surfaceSize = null;
		NativeEngine.frames = 0;
		AndroidNativeBridge.receivers.clear();
		Chartboost.interstitial = null;
	}

	/**
	 * setup() runs create, start and resume, so the app-info message is always received.get(0).
	 */
	private void launch()
	{
		controller = Robolectric.buildActivity(DestroyActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * ReceiveMessage runs the receivers on the test thread. Idling the main looper then runs
	 * anything they posted, so the assertions that follow see the finished effect.
	 */
	private void engineSends(Object... data)
	{
		AndroidNativeBridge.ReceiveMessage(data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Only String and Integer expectations work: an Integer is read with getInt and anything else
	 * with getString, so a Float parameter cannot be checked here.
	 */
	private static void assertMessage(AndroidMessage message, Object... expected)
	{
		assertEquals(expected.length, message.getParamCount());
		for (int i = 0; i < expected.length; i++)
		{
			assertEquals(expected[i], expected[i] instanceof Integer ? (Object) message.getInt(i) : message.getString(i));
		}
	}

	private static void assertLastSent(Object... expected)
	{
		assertMessage(NativeEngine.received.get(NativeEngine.received.size() - 1), expected);
	}

	private DestroyView gameView()
	{
		ViewGroup content = activity.findViewById(android.R.id.content);
		return (DestroyView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	/**
	 * Sends both the down and the up event, which the engine records as "4 down" and "4 up".
	 */
	private void pressBack()
	{
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** A photo taken sideways: red on top, blue below, and Exif saying it is to be turned 90 degrees. */
	private static File writeImage(File file) throws IOException
	{
		file.getParentFile().mkdirs();
		// A 1000 by 1600 portrait bitmap, all blue, whose top 800 rows are painted red through a
		// clip.
		Bitmap photo = Bitmap.createBitmap(1000, 1600, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		Canvas top = new Canvas(photo);
		top.clipRect(0, 0, 1000, 800);
		top.drawColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file))
		{
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The orientation tag is written after compress, which writes no Exif, so the stored
		// pixels stay unturned and only code that applies the tag turns them.
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		return file;
	}

	/**
	 * background.jpg must have the display's exact size and be turned once. JPEG is lossy, so
	 * channels are compared rather than exact colors.
	 */
	private void assertBackgroundFillsTheDisplay()
	{
		assertLastSent("SetUserBackground");
		Bitmap background = BitmapFactory.decodeFile(activity.getFileStreamPath("background.jpg").getPath());
		Display display = activity.getWindowManager().getDefaultDisplay();
		assertEquals(display.getWidth(), background.getWidth());
		assertEquals(display.getHeight(), background.getHeight());
		// turned once: the red top is now on the right
		int left = background.getPixel(background.getWidth() / 4, background.getHeight() / 2);
		int right = background.getPixel(background.getWidth() * 3 / 4, background.getHeight() / 2);
		assertTrue(Color.blue(left) > Color.red(left) && Color.red(right) > Color.blue(right));
	}

	/** A media store with no room: it takes no new image. */
	public static class FullMediaStore extends MediaStoreStandIn
	{
		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}
	}

	/**
	 * Uses the same file name as AppRater, so a test can seed the counters before launch.
	 */
	private static SharedPreferences raterPrefs()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);
	}

	@Test
	public void launchSendsAppInfoAndShowsTheGameView()
	{
		launch();
		// The first message is the app info sent during creation; VersionCode is an Integer and
		// every other value is a String.
		assertMessage(NativeEngine.received.get(0), "VersionName", "1.0", "VersionCode", 1, "Build.Brand", Build.BRAND,
				"Build.Device", Build.DEVICE, "PseudoID", activity.calcUDID());
		assertTrue(activity.calcUDID().matches("[0-9a-f]{32}"));
		assertTrue(AndroidNativeBridge.receivers.contains(activity));
		int topMargin = ((ViewGroup.MarginLayoutParams) gameView().getLayoutParams()).topMargin;
		// The game view sits 60 dp below the top, rounded to pixels: at density 2, 60 × 2 + 0.5 =
		// 120.5, cast to 120.
		assertEquals((int) (60 * activity.getResources().getDisplayMetrics().density + 0.5f), topMargin);
		assertEquals(View.GONE, activity.relativeLayout.getVisibility());
	}

	@Test
	public void keysGoToTheEngineFirstAndBackFinishes()
	{
		launch();
		pressBack();
		// The engine sees both events, and back still finishes the activity.
		assertEquals(Arrays.asList("4 down", "4 up"), NativeEngine.keyEvents);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backClosesAnInterstitialAndTheActivityStays()
	{
		launch();
		engineSends("ShowAd");
		// With an interstitial up, back closes it instead of finishing.
		pressBack();
		assertNull(Chartboost.interstitial);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void webOverlayLoadsShowsAndHides()
	{
		launch();
		engineSends("LoadURL", "http://localhost/news.html");
		assertEquals("http://localhost/news.html", shadowOf(activity.webView).getLastLoadedUrl());
		// Float coordinates are truncated: 10.7 to 10, 20.2 to 20, 200.9 to 200. The second
		// ShowWebView, sent while the overlay is up, must leave the first placement unchanged.
		engineSends("ShowWebView", 10.7f, 20.2f, 300f, 200.9f);
		engineSends("ShowWebView", 0f, 0f, 1f, 1f);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.webView.getLayoutParams();
		assertEquals(Arrays.asList(10, 20, 300, 200), Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));
		assertEquals(View.VISIBLE, activity.relativeLayout.getVisibility());
		engineSends("HideWebView");
		assertEquals(View.GONE, activity.relativeLayout.getVisibility());
		assertNull(activity.webView.getParent());
	}

	@Test
	public void showAdShowsTheBannerAndAnInterstitial()
	{
		launch();
		// With no parameter, ShowAd shows the banner with Global's unit id and an interstitial at
		// the "Default" location.
		engineSends("ShowAd");
		assertEquals(View.VISIBLE, activity.adView.getVisibility());
		assertEquals(Global.getAdMobId(), activity.adView.getAdUnitId());
		assertEquals("Default", Chartboost.interstitial);
	}

	@Test
	public void showAdZeroTakesTheBannerDownAndAnyOtherValueShows()
	{
		launch();
		// An Integer 0 removes the banner, leaving adView null, and shows no interstitial. Any
		// other value builds the banner again.
		engineSends("ShowAd", 0);
		assertNull(activity.adView);
		assertNull(Chartboost.interstitial);
		engineSends("ShowAd", 1);
		assertNotNull(activity.adView);
		engineSends("ShowAd", 0);
		assertNull(activity.adView);
	}

	@Test
	public void offerWallPointsReachTheWalletAndAreSpent()
	{
		launch();
		TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();
		// The whole balance goes to the engine as AddWallet and is then spent on TapjoyConnect,
		// leaving 0. InitTapJoy and UpdateTapJoy collect the balance the same way.
		tapjoy.points = 30;
		engineSends("ShowOfferWall");
		assertEquals(1, tapjoy.offerWallShown);
		assertLastSent("AddWallet", 30);
		assertEquals(0, tapjoy.points);
		tapjoy.points = 5;
		engineSends("InitTapJoy");
		assertLastSent("AddWallet", 5);
		tapjoy.points = 7;
		engineSends("UpdateTapJoy");
		assertLastSent("AddWallet", 7);
		assertEquals(0, tapjoy.points);
		engineSends("TapJoyActionComplete", "level5");
		assertEquals(Arrays.asList("level5"), tapjoy.completedActions);
	}

	@Test
	public void pointsStayOnTapjoyUnlessTheWalletTakesThem()
	{
		launch();
		TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();
		// A zero balance sends nothing, so only the app-info message is on record.
		engineSends("UpdateTapJoy");
		assertEquals(1, NativeEngine.received.size());
		tapjoy.points = 12;
		// With running cleared, the engine refuses AddWallet, so the 12 points must stay on
		// TapjoyConnect.
		NativeEngine.running = false;
		engineSends("UpdateTapJoy");
		assertEquals(12, tapjoy.points);
	}

	@Test
	public void codeInputSendsTheCodeOnOkOnly()
	{
		launch();
		engineSends("ShowCodeInput", "FRIEND42");
		assertTrue(activity.mTextInputDialog.isShowing());
		assertEquals("FRIEND42", activity.mTextInputWidget.getText().toString());
		// Clicks may post their work, so the looper is idled before checking.
		activity.mTextInputDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertLastSent("CodeEntered", "FRIEND42");
		engineSends("ShowCodeInput", "OTHER");
		activity.mTextInputDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the app-info and CodeEntered messages exist, because the negative button sends
		// nothing.
		assertEquals(2, NativeEngine.received.size());
	}

	@Test
	public void codeInputWithoutTextOpensAnEmptyField()
	{
		launch();
		engineSends("ShowCodeInput", "FRIEND42");
		activity.mTextInputDialog.dismiss();
		// A ShowCodeInput without text must not keep the earlier FRIEND42.
		engineSends("ShowCodeInput");
		assertTrue(activity.mTextInputDialog.isShowing());
		assertEquals("", activity.mTextInputWidget.getText().toString());
	}

	@Test
	public void shareOpensAChooserForTheParsedText()
	{
		launch();
		// The text is parsed as HTML: the tags are dropped from EXTRA_TEXT, while the type stays
		// text/html.
		engineSends("Share", "Get <b>free</b> points");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/html", send.getType());
		assertEquals("Get free points", send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		assertEquals("Get free iDestroy Destruction Points", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void dailyGiftAlarmPostsANotificationThatOpensTheGame()
	{
		launch();
		long day = 24L * 60 * 60 * 1000;
		long before = System.currentTimeMillis();
		// Two SetAlarm messages leave a single alarm, the second replacing the first. It is an RTC
		// wakeup one day (86,400,000 ms) after the call, which is why the bounds are taken before
		// and after.
		engineSends("SetAlarm");
		engineSends("SetAlarm");
		ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertTrue(alarm.getTriggerAtMs() >= before + day && alarm.getTriggerAtMs() <= System.currentTimeMillis() + day);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
		// The receiver is run by hand with the alarm's own intent, so the notification text is
		// whatever the activity put in that intent.
		new AlarmReceiver().onReceive(activity, fired);
		Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("IDestroy Daily Gift!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(DestroyActivity.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void galleryImageBecomesTheBackground() throws IOException
	{
		launch();
		engineSends("SelectUserBackground");
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		File image = writeImage(new File(activity.getCacheDir(), "picked.jpg"));
		// A file Uri result is decoded, scaled to the display, turned by its Exif tag and saved.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		assertBackgroundFillsTheDisplay();
	}

	@Test
	public void cancelledOrUndecodablePickChangesNothing() throws IOException
	{
		launch();
		engineSends("SelectUserBackground");
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		File garbage = new File(activity.getCacheDir(), "garbage.jpg");
		try (FileOutputStream out = new FileOutputStream(garbage))
		{
			out.write("not an image".getBytes());
		}
		engineSends("SelectUserBackground");
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(garbage)));
		// Neither the cancel nor the undecodable file writes background.jpg or sends anything
		// beyond the app-info message.
		assertFalse(activity.getFileStreamPath("background.jpg").exists());
		assertEquals(1, NativeEngine.received.size());
	}

	@Test
	public void cameraPhotoBecomesTheBackground() throws IOException
	{
		// A media store that takes no inserts is installed before launch, so the activity uses it
		// from the start.
		Robolectric.setupContentProvider(FullMediaStore.class, MediaStore.AUTHORITY);
		launch();
		engineSends("SelectCameraBackground");
		Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		File photo = new File(activity.iDestroyBackgroundFile);
		// The activity creates the photo file before the camera runs, and the test writes its own
		// image into it.
		assertTrue(photo.exists());
		writeImage(photo);
		// While the store refuses the insert, the result sends nothing.
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals(1, NativeEngine.received.size());
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		// The same result with a working store yields the background and deletes the temporary
		// photo.
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		assertBackgroundFillsTheDisplay();
		assertFalse(photo.exists());
	}

	@Test
	public void acceleratorReadingsReachTheEngineWhileEnabled()
	{
		launch();
		SensorManager sensors = activity.getSystemService(SensorManager.class);
		// The shadow sensor manager starts empty, so an accelerometer is added for
		// getDefaultSensor to find.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		engineSends("EnableAccelerator");
		assertEquals(1, shadowOf(sensors).getListeners().size());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 1f, 2f, 3f }).build());
		assertArrayEquals(new float[] { 1f, 2f, 3f }, NativeEngine.acceleration, 0f);
		engineSends("DisableAccelerator");
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void purchaseThroughTheStoreFailsUnlessItVerifies()
	{
		Application app = RuntimeEnvironment.getApplication();
		ComponentName store = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
		// The store component is registered with the bind action so that startSetup's service
		// query finds it and bindService connects to StoreService. That connection reports billing
		// as supported during launch.
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(store);
		shadowOf(app.getPackageManager()).addIntentFilterForService(store, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
		shadowOf(app).setComponentNameAndServiceForBindService(store, new StoreService(app));
		launch();
		assertTrue(activity.IsInAppBillingSupported());

		engineSends("Purchase", "coins");
		Intent buyScreen = shadowOf(app).getNextStartedActivity();
		assertEquals(StoreService.BUY_SCREEN, buyScreen.getAction());
		// A cancelled buy screen comes back as PurchaseFailed for the same sku.
		shadowOf(activity).receiveResult(buyScreen, Activity.RESULT_CANCELED, null);
		assertLastSent("PurchaseFailed", "coins");

		engineSends("Purchase", "coins");
		// A paid result whose signature does not verify against the app's key still fails. That
		// makes three messages in all: the app info and two PurchaseFailed.
		Intent paid = new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"coins\"}")
				.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
		shadowOf(activity).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, paid);
		assertEquals(3, NativeEngine.received.size());
		assertLastSent("PurchaseFailed", "coins");

		controller.pause().stop().destroy();
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void purchaseWithoutAStoreFails()
	{
		launch();
		assertFalse(activity.IsInAppBillingSupported());
		engineSends("Purchase", "coins");
		assertLastSent("PurchaseFailed", "coins");
	}

	@Test
	public void raterPastItsThresholdsOpensTheStorePage()
	{
		// Seeds a count of 6 and a first launch at 1 ms. Launch raises the count to 7, which meets
		// the threshold, and now is far past 1 + 259,200,000 ms, so the dialog appears.
		raterPrefs().edit().putLong("launch_count", 6).putLong("date_firstlaunch", 1).commit();
		launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Rating opens the store page for this package and sets dontshowagain, so a later launch
		// builds no new dialog.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Uri.parse("market://details?id=com.fp.iDestroy"), shadowOf(activity).getNextStartedActivity().getData());
		AppRater.app_launched(activity);
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void raterQuietBelowThresholdsAndAsksAgainUnlessDeclined()
	{
		// The first launch stores count 1 and the current time, so no dialog. A count of 50 alone
		// is not enough while the first launch is under three days old; moving it back to 1 ms
		// brings the dialog.
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		raterPrefs().edit().putLong("launch_count", 50).commit();
		AppRater.app_launched(activity);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		raterPrefs().edit().putLong("date_firstlaunch", 1).commit();
		AppRater.app_launched(activity);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling stores nothing, so the next launch builds a new dialog. Declining sets
		// dontshowagain, and no dialog follows.
		first.cancel();
		AppRater.app_launched(activity);
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(first, second);
		second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AppRater.app_launched(activity);
		assertSame(second, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void lifecycleReachesTapjoyAndDestroyTearsTheEngineDown()
	{
		launch();
		TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();
		// Pause and resume reach TapjoyConnect, and resume collects the 9 points as AddWallet.
		controller.pause();
		assertTrue(tapjoy.paused);
		tapjoy.points = 9;
		controller.resume();
		assertFalse(tapjoy.paused);
		assertLastSent("AddWallet", 9);
		// Destroy stops the engine and takes the activity out of the receiver list.
		controller.pause().stop().destroy();
		assertFalse(NativeEngine.running);
		assertFalse(AndroidNativeBridge.receivers.contains(activity));
	}

	@Test
	public void rendererDrivesTheEngineUnderItsLock() throws InterruptedException
	{
		launch();
		final GLSurfaceView.Renderer renderer = gameView().renderer;
		// The renderer never reads gl or config, so null will do. The engine reports a 0 by 0
		// surface until the change to 320 by 480.
		renderer.onSurfaceCreated(null, null);
		assertArrayEquals(new int[2], NativeEngine.surfaceSize);
		renderer.onSurfaceChanged(null, 320, 480);
		assertArrayEquals(new int[] { 320, 480 }, NativeEngine.surfaceSize);
		Thread frame = new Thread(() -> renderer.onDrawFrame(null));
		// Holding the renderer's monitor blocks the frame thread's synchronized onDrawFrame, so no
		// frame is drawn within 200 ms. Once the monitor is released, the frame completes.
		synchronized (renderer)
		{
			frame.start();
			frame.join(200);
			assertEquals(0, NativeEngine.frames);
		}
		frame.join();
		assertEquals(1, NativeEngine.frames);
	}
}
