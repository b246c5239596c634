/*
 * Hosts the game view and connects a native game core to Android services such as ads, billing,
 * offer points, a web overlay, sharing, alarms and photo import. onCreate builds the layout,
 * starts the billing setup and registers the activity with AndroidNativeBridge. Bridge messages
 * arrive in onReceive, are posted to the UI-thread handler, and are dispatched in onReceiveThread
 * by their first string. Key events, point callbacks and native teardown all lock view.renderer
 * before calling the bridge. Imported pictures are decoded at reduced size, rotated by EXIF,
 * scaled to the display, saved as a private JPEG, and announced to the native side.
 */
package com.fp.iDestroy;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.media.ExifInterface;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.chartboost.sdk.Chartboost;
import com.fp.AppRater;
import com.fp.Billing.BillingBridge;
import com.fp.Billing.util.IabHelper;
import com.fp.Billing.util.IabResult;
import com.fp.NativeBridge.AndroidMessage;
import com.fp.NativeBridge.AndroidMessageBuilder;
import com.fp.NativeBridge.AndroidNativeBridge;
import com.fp.NativeBridge.IAndroidMessageReceiver;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyLog;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;

public class DestroyActivity 
extends Activity 
implements TapjoyNotifier, TapjoySpendPointsNotifier, IAndroidMessageReceiver
{
	/**
	 * Request codes matched by the switch in onActivityResult; iabHelper also sees every result
	 * before that switch runs.
	 */
	private static final int SELECT_PHOTO = 1;
	private static final int CAMERA_PIC_REQUEST = 2;
	private DestroyView view;
	private RelativeLayout gameLayout;
	private IabHelper iabHelper;
	
	/**
	 * The camera writes to this external path, and onActivityResult reads the picture back from it
	 * and deletes it once imported.
	 */
	String iDestroyBackgroundFile = Environment.getExternalStorageDirectory() 
			+ File.separator + "iDestroyBackground.jpg";

	/**
	 * The widget and the dialog are built once in onCreate; showInputText refills the widget and
	 * shows the same dialog again on each request.
	 */
	public EditText mTextInputWidget;
	public AlertDialog mTextInputDialog;
	/**
	 * Bound to the thread that constructs the activity, the main thread; posting to it moves
	 * bridge messages and dialog display onto the UI thread.
	 */
	final Handler handler = new Handler();
	
	/**
	 * Created on demand by InitAdsView and set back to null whenever the banner is hidden or
	 * destroyed, so every user checks for null first.
	 */
	AdView adView = null;
	private RelativeLayout adsLayout;	
	/**
	 * Set by the "ShowAd" message; ShowChartboostInterstitialAd shows an interstitial only while
	 * this is true.
	 */
	private boolean adsShouldBeShown = false;
	/**
	 * relativeLayout is a full-screen overlay above the game layout; webView is attached to it
	 * only while webViewVisible is true.
	 */
	RelativeLayout relativeLayout;
	WebView webView;
	/**
	 * Stops a second "ShowWebView" from adding webView again while it already has a parent, which
	 * the framework would reject.
	 */
	boolean webViewVisible = false;

	/**
	 * Written later by the asynchronous setup listener, so callers see false until billing setup
	 * has reported success.
	 */
	private boolean isInAppBillingSupported = false;
	
	public IabHelper GetIABHelper() { return iabHelper; }
	public boolean IsInAppBillingSupported() { return isInAppBillingSupported; }
	
    protected void onSaveInstanceState(Bundle savedInstanceState) {
    	android.util.Log.v("Fluchtpunkt", "onSaveInstanceState");
       super.onSaveInstanceState(savedInstanceState);
    }  
 
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
       android.util.Log.v("Fluchtpunkt", "onRestoreInstanceState");
       super.onRestoreInstanceState(savedInstanceState);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		android.util.Log.v("Fluchtpunkt","onCreate");
		// Window features must be requested before any content is added, so this call comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        super.onCreate(savedInstanceState);

        // Chartboost setup
        Chartboost.startWithAppId(this, Global.getChartboostId(), Global.getChartboostSignature());
        Chartboost.setImpressionsUseActivities(true);
        Chartboost.onCreate(this);
        
    	// In-app billing - create iab helper
    	Log.d("Fluchtpunkt", "Creating IAB helper.");
    	// startSetup returns at once; the listener sets isInAppBillingSupported when the billing
    	// service replies.
    	String base64EncodedPublicKey = AndroidNativeBridge.GetBase64PublicKey();
    	iabHelper = new IabHelper(this, base64EncodedPublicKey);
    	iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
    	{
    		public void onIabSetupFinished(IabResult result) 
    		{
    			if (!result.isSuccess()) 
    			{
    				isInAppBillingSupported = false;
    				Log.d("Fluchtpunkt", "Problem setting up In-app Billing: " + result);
    			}
    			else
    			{
    				isInAppBillingSupported = true;
    				Log.d("Fluchtpunkt", "OnIabSetupFinishedListener: SUCCESS");
    			}
    		}
    	});
        
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		if (Global.tapJoyLogging)
		{
			TapjoyLog.enableLogging(true);
		}
		
		// send init message to the native side
		AndroidMessageBuilder amb = CreateAppMessage();
		// The native side gets version, device and pseudo-ID data before the view exists; adding
		// this activity to receivers lets the bridge call onReceive on it.
		AndroidNativeBridge.OnCreateActivity(this, amb.CreateData());
		AndroidNativeBridge.receivers.add(this);

		view = new DestroyView(this);
        gameLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.FILL_PARENT,
        		RelativeLayout.LayoutParams.FILL_PARENT);
        // Leaves a strip above the game view for the top banner; with density 2.0 this is 60*2+0.5
        // = 120.5, truncated to 120 px, and the +0.5 rounds to the nearest pixel.
        int topMarginInDp = 60;
        int topMarginInPixels = (int)(topMarginInDp * getResources().getDisplayMetrics().density + 0.5f);
        params.setMargins(0, topMarginInPixels, 0, 0);
        gameLayout.addView(view, params);
		setContentView(gameLayout);
        
        // Overlay for the web view, sized to fill the window, then stacked above gameLayout by
        // addContentView; it stays gone and disabled until "ShowWebView" arrives.
        relativeLayout = new RelativeLayout(this);

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.FILL_PARENT,
        		RelativeLayout.LayoutParams.FILL_PARENT);
        
		// the webview is empty at init time
        relativeLayout.setVisibility(View.GONE);
        relativeLayout.setEnabled(false);       
        
        webView = new WebView(this);
		webView.setBackgroundColor(Color.parseColor("#000000"));

		addContentView(relativeLayout, rlp);
		
		if (Global.billingSupported)
		{
			BillingBridge.Init(this);
		}
		
		if (Global.tapJoySupported)
		{
			TapjoyConnect.requestTapjoyConnect(getApplicationContext(), Global.getTapId(), Global.getTapSecret());
			TapjoyConnect.getTapjoyConnectInstance();
		}
		
		// allow the device to interpret the phisical volume buttons
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
        /** Setup bonus code input dialog **/
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        mTextInputWidget = new EditText(this);
        mTextInputWidget.setHint("Bonus Code");
        
        builder.setTitle("Bonus Code");
        builder.setMessage("Please enter your friends code:");
        builder.setPositiveButton("Ok", null);
        builder.setNegativeButton("Cancel", null);
        builder.setView(mTextInputWidget);
        
        // This listener replaces the null one set above; tapping Ok sends "CodeEntered" with the
        // typed text to the native side.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // forward the entered code to the native side
    	        AndroidMessageBuilder amb = new AndroidMessageBuilder();
    	        amb.Add("CodeEntered");
    	        amb.Add(mTextInputWidget.getText().toString());
    	        amb.Send();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        mTextInputDialog = builder.create();
        // Forces the soft keyboard open once the field takes focus, which showInputText triggers
        // right after showing the dialog.
        mTextInputWidget.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
        	public void onFocusChange(View v, boolean hasFocus) 
        	{
        		if(hasFocus)
        			mTextInputDialog.getWindow().setSoftInputMode(
        					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        	}
        });
        /** End of bonus code input dialog setup **/
        
        AppRater.app_launched(this);
	}

	/**
	 * The banner layout wraps its width, fills the height and pins its content to the top, which
	 * places the banner in the strip left free by the game view's top margin.
	 */
	private void InitAdsView()
	{
		adsLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams adsLayoutParams = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.WRAP_CONTENT,
        		RelativeLayout.LayoutParams.FILL_PARENT);					
		adsLayout.setGravity(Gravity.TOP);
		
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);					        	    
        adView.setAdUnitId(Global.getAdMobId());
        
        adsLayout.addView(adView);
        addContentView(adsLayout, adsLayoutParams);
	}
	
	/**
	 * Builds a flat sequence of alternating keys and values; if the package lookup fails, the
	 * version falls back to "0.0" and 0 and the other pairs are still added.
	 */
	public AndroidMessageBuilder CreateAppMessage()
	{
		String versionName = "0.0";
		int versionCode = 0;
		try 
		{
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = pInfo.versionName;
			versionCode = pInfo.versionCode;
		} 
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		AndroidMessageBuilder amb = new AndroidMessageBuilder();
        amb.Add("VersionName");
        amb.Add(versionName);
        amb.Add("VersionCode");
        amb.Add(versionCode);
        amb.Add("Build.Brand");
        amb.Add(Build.BRAND);
        amb.Add("Build.Device");
        amb.Add(Build.DEVICE);
        amb.Add("PseudoID");
        amb.Add(calcUDID());
	
		return amb;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	   // Only logs the change; no layout is rebuilt here.
	   android.util.Log.v("Fluchtpunkt","onConfigurationChanged\n");
	   super.onConfigurationChanged(newConfig);

	   if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 
	   {
	      android.util.Log.v("Fluchtpunkt","Orientation changed to landscape!\n");
	   }
	   else 
		   if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) 
	   {
	      android.util.Log.v("Fluchtpunkt","Orientation changed to portrait!\n");
	   }   
	}
	  
	/**
	 * Pauses the game view, both ad SDKs and the banner; offer display ads stop refreshing in the
	 * background.
	 */
	protected void onPause() 
	{
		android.util.Log.v("Fluchtpunkt","onPause");
		super.onPause();
		view.onPause();
        Chartboost.onPause(this);

		if (adView != null)
        {
           adView.pause();
        }
		
		if (Global.tapJoySupported && TapjoyConnect.getTapjoyConnectInstance() != null)
		{
			TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(false);
			TapjoyConnect.getTapjoyConnectInstance().appPause();
		}
	}

	/**
	 * Besides resuming the view and the ads, this queries the offer point balance so that points
	 * earned while away arrive through getUpdatePoints.
	 */
	protected void onResume() 
	{
		android.util.Log.v("Fluchtpunkt","onResume");
		super.onResume();
		view.onResume();
        Chartboost.onResume(this);
		
		if (adView != null)
        {
           adView.resume();
        }
		
		if (Global.tapJoySupported && TapjoyConnect.getTapjoyConnectInstance() != null)
		{
			TapjoyConnect.getTapjoyConnectInstance().appResume();
			TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
		}
	}
	
	   
    @Override
    protected void onStart()
    {
       android.util.Log.v("Fluchtpunkt", "onStart");
       super.onStart();
       Chartboost.onStart(this);
    }

    @Override
    protected void onStop()
    {
       android.util.Log.v("Fluchtpunkt", "onStop");
       super.onStop();
       Chartboost.onStop(this);
    }
    
    @Override
    public void onBackPressed() 
    {
       // Chartboost: If an interstitial or more apps Page is showing, close it.
       if (!Chartboost.onBackPressed())
          super.onBackPressed();
    }

	/**
	 * Destroys the banner first, then tears down the native side under the renderer lock so it
	 * cannot interleave with key or point handling that holds the same lock.
	 */
	protected void onDestroy() 
	{
		super.onDestroy();

		if (adView != null)
        {
		   adsLayout.removeView(adView);
           adView.destroy();
           adView = null;
        }
		
		synchronized(view.renderer) 
		{
			android.util.Log.v("Fluchtpunkt","Activitiy.OnDestroy()");
			AndroidNativeBridge.receivers.remove(this);
			AndroidNativeBridge.OnDestroyActivity();
		}
		
		if (iabHelper != null) 
			iabHelper.dispose();
		
		// Cleared after dispose so that this activity keeps no reference to a released helper.
		iabHelper = null;
        Chartboost.onDestroy(this);
		
		// Requests that pending finalizers run after the native teardown.
		System.runFinalization();
	}	  
		  
	/**
	 * Passes true for key down; if the native side consumes the key, the default handling (for
	 * example Back finishing the activity) is skipped.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		synchronized(view.renderer)
		{
			android.util.Log.v("Fluchtpunkt","OnKeyDown: " + keyCode + "  " + event.toString());
			boolean nativeBridgeHandled = AndroidNativeBridge.OnKeyEvent(keyCode, true);
			return nativeBridgeHandled || super.onKeyDown(keyCode, event);
		}
	}
	 
	public boolean onKeyUp (int keyCode, KeyEvent event)
	{
		synchronized(view.renderer)
		{
			android.util.Log.v("Fluchtpunkt","OnKeyUp: " + keyCode + "  " + event.toString());
			// Same as onKeyDown, but with false to mark a key release.
			boolean nativeBridgeHandled = AndroidNativeBridge.OnKeyEvent(keyCode, false);
			return nativeBridgeHandled || super.onKeyUp(keyCode, event);
		}
	}

	/********************  TapJoy Callbacks  **********************/	
	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) 
	{
		// Points are credited to the native wallet first and spent on the offer server only if
		// Send returns true, which sets the server balance to zero; otherwise the balance stays
		// and the next getTapPoints reports it again. For example, a total of 50 sends AddWallet
		// 50 and then spends 50. A total of zero does nothing.
		android.util.Log.v("Fluchtpunkt","getUpdatePoints");
		synchronized(view.renderer)
		{
			if (pointTotal > 0)
			{
				AndroidMessageBuilder amb = new AndroidMessageBuilder();
				amb.Add("AddWallet");
				amb.Add(pointTotal);
				boolean ret = amb.Send();
				if(ret)
				{
					// now that the points are saved in the user wallet, spend them
					TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(pointTotal, this);
				}
				else
				{
					// If not saved, then don't zero out the tapjoy points. They will be retried...
					android.util.Log.v("Fluchtpunkt","Couldn't save destruction points from TapJoy to user wallet.");					
				}
			}
		}
	}

	@Override
	public void getUpdatePointsFailed(String error) 
	{
		// Failures are only logged; the next getTapPoints call, from onResume or a message, tries
		// again.
		android.util.Log.v("Fluchtpunkt","getUpdatePointsFailed");
	}
	/*************************************/
	
	
	public void onReceiveThread(AndroidMessage message) 
	{
		// Runs on the UI thread. Parameter 0 picks the action and later parameters are read by
		// position; an unknown name matches no branch and is ignored.
		android.util.Log.v("Fluchtpunkt", message.getString(0));
		if (message.getString(0).equals("ShowOfferWall"))
		{			
			if (Global.tapJoySupported && 
					TapjoyConnect.getTapjoyConnectInstance() != null)
			{
				TapjoyConnect.getTapjoyConnectInstance().showOffers();
				TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
			}			
		}
		else
		if (message.getString(0).equals("ShowWebView")) 
		{
			if (webViewVisible == false)
			{
				// The native side sends pixel floats, and the casts below truncate them; x = 10.7
				// becomes a left margin of 10.
				float x = message.getFloat(1);
				float y = message.getFloat(2);
				float width = message.getFloat(3);
				float height = message.getFloat(4);
				android.util.Log.v("Fluchtpunkt", "ShowWebView " + x + "," + y + "  -  " + width + "," + height);
	              
	            RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams((int)width, (int)height);
	            par.leftMargin = (int)x;
	            par.topMargin = (int)y;
	              
	            relativeLayout.addView(webView, par);
	            relativeLayout.setEnabled(true);
	            relativeLayout.setVisibility(View.VISIBLE);
	            webViewVisible = true;
			}
			// Refreshes the overlay whether or not the web view was just added.
			relativeLayout.refreshDrawableState();
		}
		else
			if (message.getString(0).equals("HideWebView")) 
			{	
				if (webViewVisible == true)
				{
					relativeLayout.setEnabled(false);
					relativeLayout.setVisibility(View.GONE);
					// Detaching webView lets the next "ShowWebView" add it again; the web view
					// object and its loaded page are kept.
					relativeLayout.removeAllViews();
					relativeLayout.requestLayout();
					android.util.Log.v("Fluchtpunkt", "HideWebView");
					webViewVisible = false;
				}
				
				relativeLayout.refreshDrawableState();
			}
			else
				if (message.getString(0).equals("ShowAd")) 
				{	
					adsShouldBeShown = true;
					// A second parameter equal to 0 hides the banner; any other value, or no
					// second parameter, shows the banner and then tries an interstitial.
					if (message.getParamCount() > 1 && message.getInt(1) == 0)
					{
						ShowAd(false);
					}
					else
					{
						ShowAd(true);
			        
						//Show interstitial ads.
						ShowChartboostInterstitialAd();
					}
				}
		else
			if (message.getString(0).equals("LoadURL")) 
			{
				// Loads into the shared webView whether or not it is currently shown, so a page
				// can be loaded before "ShowWebView".
				String url = message.getString(1);
				webView.loadUrl(url);
			}
			else
				if (message.getString(0).equals("SelectUserBackground")) 
				{
					SelectUserBackground();
				}
				else
					if (message.getString(0).equals("SelectCameraBackground")) 
					{
						SelectCameraBackground();
					}
					else
						if (message.getString(0).equals("EnableAccelerator")) 
						{
							view.EnableSensor(true);
						}
						else
							if (message.getString(0).equals("DisableAccelerator")) 
							{
								view.EnableSensor(false);
							}
							else
								if (message.getString(0).equals("InitTapJoy")) 
								{
									if (Global.tapJoySupported)
									{
										// Asks for the current balance; the answer comes back
										// through getUpdatePoints.
										TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
									}
								}
								else
									if (message.getString(0).equals("TapJoyActionComplete")) 
									{
										if (Global.tapJoySupported && Global.tapJoyActionSupported)
										{
											String id = message.getString(1);
											android.util.Log.v("Fluchtpunkt","TapJoy Action Complete!");
											if (TapjoyConnect.getTapjoyConnectInstance() != null)
											{
												TapjoyConnect.getTapjoyConnectInstance().actionComplete(id);
											}
										}
									}
									else
										if (message.getString(0).equals("UpdateTapJoy")) 
										{
											if (Global.tapJoySupported && TapjoyConnect.getTapjoyConnectInstance() != null)
											{
												TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
											}
										}
										else
											if (message.getString(0).equals("ShowCodeInput")) 
											{
												// The code field is prefilled with parameter 1 if
												// one is present; otherwise it is cleared to an
												// empty string.
												String text = "";
												if(message.getParamCount() > 1)
												{
													text  = message.getString(1);
												}
												showInputText(text);
											}
											else
												if (message.getString(0).equals("Share"))
												{
													// The text is parsed as HTML before sharing, and the
													// user chooses the target app from a system chooser.
													String shareText = message.getString(1);
													Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
													sharingIntent.setType("text/html");
													sharingIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareText));
													sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Get free iDestroy Destruction Points");
													startActivity(Intent.createChooser(sharingIntent, "Share using"));
												}
												else if (message.getString(0).equals("SetAlarm"))
												{
													setAlarm();
												}
	}

	/**
	 * May be called off the UI thread, so the message is wrapped and posted to the handler; it
	 * always returns false, and the message is handled later on the UI thread.
	 */
	public boolean onReceive(AndroidMessage message)
	{
		// handle the message on the UI thread
		class AndroidMessageRunnable implements Runnable 
		{
			 AndroidMessage message;
	
			 AndroidMessageRunnable(AndroidMessage _message)
			 {
				 message = _message;
			 }
			 
			 public void run() 
			 {
				 onReceiveThread(this.message);
			 }
		 }
	
		 handler.post(new AndroidMessageRunnable(message));
		 return false;
	}

	/**
	 * Posts again even when called from onReceiveThread, so the dialog opens one message-loop turn
	 * later; requestFocus after show triggers the keyboard listener set in onCreate.
	 */
	public void showInputText(String text) 
	{
	    final String iText = text;
	    handler.post(new Runnable() 
	    {
	        public void run() 
	        {
	            mTextInputWidget.setText(iText);
	            mTextInputDialog.show();
	            mTextInputWidget.requestFocus();
	        }
	    });
	}
	
	
	/********************  TapJoy Callbacks  **********************/
	@Override
	public void getSpendPointsResponse(String currencyName, int pointTotal) 
	{
		android.util.Log.v("Fluchtpunkt","getSpendPointsResponse");
	}

	@Override
	public void getSpendPointsResponseFailed(String error) 
	{
		android.util.Log.v("Fluchtpunkt","getSpendPointsResponseFailed: " + error);
	}
	/*************************************/
	
	public void ShowAd(boolean flag)
	{  
		// Does nothing unless Global.supportAds is set. Showing creates the banner if needed and
		// loads a new request each time; hiding removes the whole banner layout and destroys the
		// banner, so the next show builds a fresh one.
		android.util.Log.i("Ads","DestroyActivity.ShowAd() flag =  " + flag + ", supportAds = " + Global.supportAds);
		
		if (Global.supportAds)
		{		
			if (flag && adView == null)
			{
				InitAdsView();
			}
			
			if (adView != null)
			{
				adView.setVisibility(flag ? View.VISIBLE : View.GONE);
				adView.setEnabled(flag);
				adView.setSelected(false);
				adView.setPressed(false);
				// The banner and its children are made non-focusable, and focus is handed back to
				// the game view, so key input keeps going to the game instead of the ad.
				for(int i = 0; i < adView.getChildCount(); i++)
				{
					adView.getChildAt(i).setFocusable(false);
				}
				adView.setFocusable(false);
				
				// Resize 
				relativeLayout.requestLayout();
				view.requestFocus();
				
				if (flag)
				{
					// Create an ad request. Check logcat output for the hashed device ID to
              		// get test ads on a physical device. e.g.
              		// "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads 
              		// on this device."
					AdRequest.Builder adRequest = new AdRequest.Builder();
              		// With Global.useTestAccount set, the request registers a fixed device ID so
              		// that this device gets test ads.
              		if(Global.useTestAccount)
                		 adRequest.addTestDevice("51D101F625EB043DC1EBE9DE68A6C66F");
                	   
			        // Start loading the ad.
					adView.loadAd(adRequest.build());
			        adView.resume();
					
				}
				else
				{
					((ViewGroup) adsLayout.getParent()).removeView(adsLayout);
					adView.destroy();
					adView = null;
		    	   	Log.i("admob", "moving game view back up... ");
				}
			}
		}
	}	
	
	private void ShowChartboostInterstitialAd()
	{
		// Uses the "Default" location, and only after a "ShowAd" message has set adsShouldBeShown.
		android.util.Log.i("Ads","DestroyActivity.ShowChartboostInterstitialAd() should show: " + adsShouldBeShown);
		if (adsShouldBeShown)
	    {
		    Chartboost.showInterstitial("Default");
	    }
	}
	
	/**
	 * Opens a gallery picker for any image type; the chosen image comes back in onActivityResult
	 * under SELECT_PHOTO.
	 */
	public void SelectUserBackground()
	{
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, SELECT_PHOTO);
	}
	
	/**
	 * The output file is created in advance, and an IOException is ignored; the camera still gets
	 * the file URI and writes the full-size picture there.
	 */
	public void SelectCameraBackground()
	{
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		File file = new File( iDestroyBackgroundFile );
	    try 
	    {
	    	if (file.exists() == false)
	    	{
		        file.getParentFile().mkdirs();
		        file.createNewFile();
	    	}
	    }catch (IOException e){}
			
	    Uri outputFileUri = Uri.fromFile( file );
	    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
	    startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST); 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) 
	{
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

	    // Pass on the activity result to the helper for handling
	    iabHelper.handleActivityResult(requestCode, resultCode, imageReturnedIntent);
		
		switch(requestCode) 
		{ 
		case SELECT_PHOTO:
			if(resultCode == RESULT_OK)
			{  
				// The picker returns a content URI; MakeBackground processes it, and the native
				// side is told only when the file was saved.
				Uri selectedImage = imageReturnedIntent.getData();
				if(MakeBackground(selectedImage))
				{
					SendUserBackgroundMessage();
				}
			}
			break; 
		case CAMERA_PIC_REQUEST:
			if(resultCode == RESULT_OK)
			{  
				File file = new File(iDestroyBackgroundFile);
				try 
				{
					// Copies the camera file into the media store and returns its content URI as a
					// string, or null, in which case the import stops here.
					String insertedImage = android.provider.MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), null, null);
					if (insertedImage == null)
					{
						break;
					}
					Uri filePath = Uri.parse(insertedImage);
		            android.util.Log.i("camera","Selected image: " + filePath.toString());
		            
		            // The temporary camera file is deleted after this call whether or not the
		            // background was made.
		            if(MakeBackground(filePath))
		    		{
		    			SendUserBackgroundMessage();
		    		}
		            // Cleanup temp file camera stored.
		            file.delete(); 
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}   
			} 
		} 
	}

	
	/**
	 * Decodes the image at reduced size, then reads EXIF orientation from a second stream and
	 * rotates. If the rotation step throws an IOException, the unrotated bitmap is kept. The
	 * bitmap overload then scales and saves it, and returns the result.
	 */
	private boolean MakeBackground(Uri selectedImage)
	{
		Bitmap src = null;
	 	try 
	 	{
	 		src = decodeUri(selectedImage);
	 		
	 		if (src == null || src.isRecycled() == true)
	 		{
	 			return false;
	 		}
	 		
	 		try
	 		{	 			
		 		InputStream exifStream = getContentResolver().openInputStream(selectedImage);
		 		ExifInterface exif = new ExifInterface(exifStream);
		 		exifStream.close();
		 		int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		 		int rotate = exifOrientationToDegrees(exifOrientation);
		 		Matrix matrix = new Matrix();
				matrix.postRotate(rotate);
		 		if (src == null || src.isRecycled() == true)
		 		{
		 			return false;
		 		}
				// A 90 or 270 degree turn swaps the sides, so 1200x1600 becomes 1600x1200; with 0
				// degrees the call may return the same bitmap, which is why src is recycled only
				// when a new one was made.
				Bitmap src2 = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
				if(src2 != src)
				{
					src.recycle();
				}
				src = src2;
		 	} catch (IOException e) {
		 			e.printStackTrace();
		 	}
	 	} 
	 	catch (FileNotFoundException e) {
	 		e.printStackTrace();
	 	} catch (Exception e) {
	 		android.util.Log.e("Fluchtpunkt","Exception: " + e.toString());
	 	}
	 	
	 	// use whatever bitmap is left, even if the rotation failed
	 	try
	 	{
		 	if (src == null || src.isRecycled() == true)
		 	{
		 		return false;
		 	}
		 	boolean retValue = MakeBackground(src);
		 
		 	if (src != null)
		 	{
		 		src.recycle();
		 	}
		 
		 	return retValue;
	 	}
	 	catch (Exception e) {
	 	}
	 
	 	return false;
	}
		
	/**
	 * Only the three pure rotation codes map to degrees; normal, mirrored, transposed or missing
	 * orientation all give 0, so no rotation is done.
	 */
	private static int exifOrientationToDegrees(int exifOrientation) 
	{
	    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) 
	    {
	        return 90;
	    } 
	    else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) 
	    {
	        return 180;
	    } 
	    else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) 
	    {
	        return 270;
	    }
	    return 0;
	}

	private void SendUserBackgroundMessage()
	{
		// notify the native side that a new background is used
		AndroidMessageBuilder amb = new AndroidMessageBuilder();
        amb.Add("SetUserBackground");
        amb.Send();
	}
	
	/**
	 * Takes ownership of src and recycles it. The bitmap is stretched to the full display size
	 * without keeping its aspect ratio, so 1600x1200 on a 720x1280 display becomes 720x1280. It is
	 * stored as JPEG quality 70 in the app's private "background.jpg", replacing any earlier file.
	 */
	private boolean MakeBackground(Bitmap src)
	{
		try
		{
			Display display = getWindowManager().getDefaultDisplay();
		    int iDestroyViewHeight = display.getHeight();
		    int iDestroyViewWidth = display.getWidth();
		    
		    if (src == null || src.isRecycled() == true)
		 	{
		 		return false;
		 	}
			Bitmap dst = Bitmap.createScaledBitmap(src, iDestroyViewWidth, iDestroyViewHeight, true);
			if(dst != src)
			{
				src.recycle();
			}
			
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (dst == null || dst.isRecycled() == true)
		 	{
		 		return false;
		 	}
			// The compressed bytes are held in memory, so the scaled bitmap can be recycled before
			// the file is opened.
			dst.compress(Bitmap.CompressFormat.JPEG, 70, bytes);
			dst.recycle();
			
			File file =  getFileStreamPath("background.jpg");
			try 
			{
	           file.createNewFile();
			} catch (IOException e1) 
			{
	           e1.printStackTrace();
			}      
			// The stream is closed in the finally block on both paths; a write error returns
			// false.
			FileOutputStream fo = new FileOutputStream(file);
			try 
			{
	        	fo.write(bytes.toByteArray());
	        } catch (IOException e) 
	       {
	           e.printStackTrace();
	           return false;
	       } finally
	       {
	           fo.close();
	       }
			return true;
		}
        catch (FileNotFoundException e) 
		{
            android.util.Log.e("Fluchtpunkt","Couldn't decode uri!");
        }
        catch (Exception e) 
		{
            android.util.Log.e("Fluchtpunkt","Exception: " + e.toString());
        }
		return false;
	}
	
	/**
	 * Works in two passes: a bounds-only decode reads the size, then the halving loop keeps each
	 * side at or above the display size. For a 4000x3000 image on a 720x1280 display, one halving
	 * gives 2000x1500; a second would make the height 750, which is below 1280, so scale is 2. An
	 * image already smaller than the display keeps scale 1.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws IOException 
	{
	    Display display = getWindowManager().getDefaultDisplay(); 
	    int iDestroyViewHeight = display.getHeight();
	    int iDestroyViewWidth = display.getWidth();

	    // Decode image size
	    BitmapFactory.Options o = new BitmapFactory.Options();
	    o.inJustDecodeBounds = true;
	    InputStream input = getContentResolver().openInputStream(selectedImage);
	    BitmapFactory.decodeStream(input, null, o);
	    input.close();

	    // Find the correct scale value. It should be the power of 2.
	    final int REQUIRED_SIZEX = iDestroyViewWidth;
	    final int REQUIRED_SIZEY = iDestroyViewHeight;
	    int width_tmp = o.outWidth, height_tmp = o.outHeight;
	    int scale = 1;
	    while (true) {
	        if (width_tmp / 2 < REQUIRED_SIZEX || height_tmp / 2 < REQUIRED_SIZEY) 
	        {
	            break;
	        }
	        width_tmp /= 2;
	        height_tmp /= 2;
	        scale *= 2;
	    }

	    // Decode with inSampleSize
	    BitmapFactory.Options o2 = new BitmapFactory.Options();
	    o2.inSampleSize = scale;
	    // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha, which is enough for an
	    // opaque background photo.
	    o2.inPreferredConfig = Bitmap.Config.RGB_565;
	    input = getContentResolver().openInputStream(selectedImage);
	    // Returns null if the stream cannot be decoded as an image; MakeBackground treats that as
	    // failure.
	    Bitmap bitmap = BitmapFactory.decodeStream(input, null, o2);
	    input.close();
	    return bitmap;

	}
	
	/**
	 * Joins BRAND, PRODUCT and DEVICE with "/" and checks the result against a fixed list of
	 * device strings.
	 */
	public boolean hasImageCaptureBug()
	{
		ArrayList<String> devices = new ArrayList<String>();
		devices.add("android-devphone1/dream_devphone/dream");
		devices.add("generic/sdk/generic");
		devices.add("vodafone/vfpioneer/sapphire");
		devices.add("tmobile/kila/dream");
		devices.add("verizon/voles/sholes");
		devices.add("google_ion/google_ion/sapphire");
		return devices.contains(android.os.Build.BRAND + "/" + android.os.Build.PRODUCT + "/"
		        + android.os.Build.DEVICE );
	}
	
    /**
     * Joins the telephony device ID with ANDROID_ID, hashes the result with MD5 and writes each
     * byte as two lowercase hex digits, giving 32 characters. For example, 0x0A becomes "0a"
     * through the zero pad and 0xFF becomes "ff". A null device ID joins as the text "null". If
     * MD5 is unavailable, an empty string is returned.
     */
    public String calcUDID()
    {
        String androidID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        // getDeviceID() is declared to require READ_PHONE_STATE
        TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String imeString = TelephonyMgr.getDeviceId();
        String pseudoId = imeString + androidID;

        String pseudoIdHash = "";
        // MD5 hash of the pseudo id as lower case hex
        try 
        {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(pseudoId.getBytes(), 0, pseudoId.length());

            byte data[] = m.digest();

            for (int i = 0; i < data.length; i++) 
            {
                int intValue = data[i] & 0xFF;

                if (intValue <= 0x0F)
                    pseudoIdHash += "0";

                pseudoIdHash += Integer.toHexString(intValue);
            }

            pseudoIdHash = pseudoIdHash.toLowerCase();
        } 
        catch (NoSuchAlgorithmException e) 
        {
            e.printStackTrace();
        }

        android.util.Log.v("Fluchtpunkt", "PseudoId hashed: " + pseudoIdHash);
        return pseudoIdHash;
    }


	/**
	 * Schedules a one-shot wake-up broadcast to AlarmReceiver 24 hours from now. The fixed request
	 * code and FLAG_UPDATE_CURRENT make every call match the same PendingIntent, so setting it
	 * again moves the single pending alarm instead of adding another. Any failure is only logged.
	 */
	void setAlarm()
	{
		try
		{
			// Current time
			Calendar cal = Calendar.getInstance();
			// Adding 24 to HOUR moves the time forward by a full day and rolls over the date as
			// needed.
			cal.add(Calendar.HOUR, 24);	
	
			Intent intent = new Intent(this, AlarmReceiver.class);
			
			// Extra info for our reciever
			intent.putExtra("alarm_message", "IDestroy Daily Gift!");
			PendingIntent sender = PendingIntent.getBroadcast(this, 192837, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			// Get the AlarmManager service
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
			android.util.Log.v("Fluchtpunkt", "Set Alarm: "+cal.getTime().toLocaleString());
		}
		catch(Exception e)
		{
			android.util.Log.v("Fluchtpunkt", "Failed to set alarm!");
		}
	}
}
