/*
 * Boots the Cocos2d-x game: the static block loads the native "game" library, onCreate collects
 * device and locale details into static fields, shows a four-second splash image while
 * InvokeHelper.DoInit runs on a worker thread, and sets up web view, Facebook, billing and crash
 * handling. The game reaches this activity through InvokeHelper for purchases, push registration,
 * Google and Facebook sign-in, invites and Tapjoy setup, and results go back through InvokeHelper
 * calls such as GMailToken, FacebookToken, AccountOpError and onVerifyPurchaseBack. A background
 * checker started at the end of onCreate wakes every 30 to 60 seconds, inspects the app's lib
 * directory and the process memory map, and kills the process when its size or path rules fail.
 * When the static GameInstance is non-null, onCreate finishes that instance, clears the field and
 * skips all of this setup.
 */
package com.syvitia.android.clashofdesert;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.CrashHandler;
import com.InvokeHelper;
import com.VoiceRecordHelper;
import com.WebViewHelper;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphUser;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.syvitia.billing.v3.BillingManager;
import com.syvitia.billing.v3.Purchase;
import com.syvitia.billing.v3.util.NetTool;
import com.syvitia.sdk.invite.InviteManager;
import com.tapjoy.TapjoyCommon;
import com.tapjoy.TapjoyConnect;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.naver.line.freecoin.sdk.LineTracker;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClashofDesert extends Cocos2dxActivity implements BillingManager.PurchaseCallBack, BillingManager.VerifyPurchaseFinishCallBack{

    /**
     * Public and non-final, so any class can read or replace this payment callback address at run
     * time.
     */
    public static String IGG_PAY_URL = "https://pay.example/android/cc_us_callback.php";
	/**
	 * The device and locale details below are filled once in onCreate and sent with the push
	 * server registration in RegisterGCM; advertisingId is not assigned in this class.
	 */
	public static String tz;
	public static String country;
	public static String imei;
	public static String serialId;
	public static String wifiAddress; //MAC
	public static String mobileModel; //模型
	public static String mobileFactory;//制造商
	public static String osVersion;
	public static String operatorCode;//运营商代码
	public static String operatorName;//运营商名称
	public static String mobileNum;//电话
	public static String advertisingId;//广告ID
	public static String androidId;//安卓ID
	public static String language; // 语言
	
	private Handler handler;
	public static final String APPSFLYER_KEY="";
	/**
	 * Sent as the device type argument of ServerUtilities.register.
	 */
	public static final int DEVICE_TYPE=3;
	private Animation splashAnimation;

	/**
	 * Facebook identity shared with the sign-in callbacks: g_fbToken is stored before
	 * FacebookUserLogin runs, so the Graph callback can pass id, name and token together.
	 */
	public static String g_fbId;
	public static String g_fbName;
	public static String g_fbToken;
	
	/**
	 * Passed as the last argument of InvokeHelper.AccountFuc in CheckFunc; it stays 0 within this
	 * class.
	 */
	private static int mRandNum = 0;
	/**
	 * Each entry's Prt is compared with InvokeHelper.AccountFuc's result in CheckFunc.
	 */
	private static Vector<FuncPrt> mFuncPrts = new Vector<FuncPrt>();
	/**
	 * Library path set in CheckThread before the checker thread starts, and read by computeSoCrc,
	 * RestSoList and CheckFunc.
	 */
	private static String mStrSoFile = "";
	/**
	 * Loop flag of the checker thread, read before and between every half-second sleep.
	 */
	public static boolean IsEixt = false;
	private static Vector<String> mSolist = new Vector<String>();
	/**
	 * Byte size of the library at mStrSoFile; while it stays 0 the memory-map scan in RestSoList
	 * can never match a file, because it also requires a length above 0.
	 */
	private static long mSoSize = 0;
	/**
	 * Tapjoy pause and resume calls in onPause and onResume run only while this is true.
	 */
	public static boolean isOfferInit = false;
	private static boolean Inited = false;
	/**
	 * Static, so CheckThread starts at most one checker per process no matter how many activity
	 * instances run onCreate.
	 */
	private static Thread mCheckThread = null;
	
	//************************************************
	// GOOGLE ACCOUNT
	//************************************************
	private static final String G_PLUS_SCOPE =
		    "oauth2:https://www.googleapis.com/auth/plus.me";
	private static final String USERINFO_SCOPE = 
		    "https://www.googleapis.com/auth/userinfo.profile";  
	
	// GOOGLE
    private static final String SCOPES = G_PLUS_SCOPE + ' '
            + USERINFO_SCOPE;
    private static String mToken;

    // FACEBOOK
    public Session.StatusCallback statusCallback = new SessionStatusCallback();

    // GAME
    private String email;    
    
    public static ClashofDesert GameInstance = null;       

    static {
        // Runs when the class is initialised, before onCreate, so the native code is in place
        // before the Cocos2d-x base activity starts.
        System.loadLibrary("game");
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);                               
		
		// The earlier instance is finished and none of the setup below runs, so device fields,
		// handler and checker keep their earlier state.
		if (GameInstance != null) {
			GameInstance.finish();
			GameInstance = null;
		} else {
			Intent i = this.getIntent();
			
			// When launched with the push message extras, reports the opened status on its own
			// thread, since Android forbids network calls on the main thread; failures are only
			// printed.
			if(i != null && i.getExtras() != null && i.getExtras().containsKey("")){
				final String qid = i.getExtras().getString("");
				final String status = i.getExtras().getString("status");
				
				final String setMsgOpenedUrl = "http://push.example/api/set_msg_opened.php?qid=" + qid + "&q_status=" + status;
			    Thread thread = new Thread(new Runnable() {
			        @Override
			        public void run() { 
			        	try {
			        		NetTool.executeHttpGet(setMsgOpenedUrl);
			        	} catch (Exception e) {
			        		e.printStackTrace();
			        	}
			        }
			    });
			    thread.start();
			}
			
	        // Keeps the display on while the game is in the foreground.
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        
	        // Helpers receive this activity before any of the calls below reach them.
	        InvokeHelper.GameInstance = this;
	        VoiceRecordHelper.ctxInstance = this;
	        handler = new Handler();
	        
			// Raw UTC offset in milliseconds divided by 3600000 gives hours; 19800000 ms becomes
			// "5.5", and -18000000 becomes "-5.0".
			tz = String.valueOf(((float)TimeZone.getDefault().getRawOffset()/3600000));
			country = Locale.getDefault().getCountry();//获取国家代码
			imei = InvokeHelper.getMobileImei(); //获取机器IMEI号 参数：
			serialId = InvokeHelper.getMobileSerialId(); //获取机器序列号 参数：
			wifiAddress = InvokeHelper.getMacAddress();//网卡地址 参数：
			mobileModel = InvokeHelper.MobileInfo();//手机的型号 参数：
			mobileFactory = InvokeHelper.getMobileFactury();//手机的制造商 参数：
			osVersion = android.os.Build.VERSION.RELEASE;
			operatorCode = InvokeHelper.getOperatorCode();//运营商代码 参数：
			operatorName = InvokeHelper.getOperatorName();//运营商名称 参数：
			mobileNum = InvokeHelper.getMobileNUM();//手机号 参数：
			androidId = InvokeHelper.GetAndroidId();
			language = InvokeHelper.getLanguage();
			
			// The return value is not kept here.
			InvokeHelper.getAdvertisingID();//广告ID
									
			ViewGroup.LayoutParams vl = new ViewGroup.LayoutParams(  
					ViewGroup.LayoutParams.FILL_PARENT,  
					ViewGroup.LayoutParams.FILL_PARENT);  
			ViewGroup.LayoutParams  imgLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);  
			final ImageView imgIgg = new ImageView(this);
			imgIgg.setLayoutParams(imgLp);
			imgIgg.setImageResource(R.drawable.igglogo);
			
			
			imgIgg.setBackgroundColor(Color.BLACK);
			imgIgg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			RelativeLayout layout = new RelativeLayout(this);			
			
			layout.addView(imgIgg);
			addContentView(layout, vl);


			// Opacity goes from 1.0 to 1.0, so the animation only acts as a 4000 ms timer: its
			// start launches InvokeHelper.DoInit off the UI thread and its end hides the logo,
			// uncovering the game view.
			splashAnimation = new AlphaAnimation(1.0f,1.0f);
			splashAnimation.setDuration(4000);
			splashAnimation.setAnimationListener(new Animation.AnimationListener()
			{  
		        public void onAnimationStart(Animation animation) {  
		        	
		        	new Thread()
					{
						@Override
						public void run() 
						{
							InvokeHelper.DoInit();
						}
					}.start();
		        }


		        public void onAnimationRepeat(Animation animation) { 
		        } 

		        public void onAnimationEnd(Animation animation) { 
		        	
		        	imgIgg.setVisibility(android.view.View.GONE);
		        	
		        }
				
	                }
					);
			imgIgg.setAnimation(splashAnimation);			
			splashAnimation.start();
		    
			WebViewHelper.Init(this);

		    // FACEBOOK 
		    Settings.sdkInitialize(getApplicationContext());
		    
		    // Billing is initialised before the client version and IMEI are set on the same
		    // singleton.
		    BillingManager.getInstance().init(this);
		    BillingManager.getInstance().setClientVersion(InvokeHelper.GetGameVersion());
		    BillingManager.getInstance().setImei(InvokeHelper.getMobileImei());
		    
		    CrashHandler.getInstance().init(getApplicationContext());
		    // Started last, after the rest of the activity is set up.
		    CheckThread();
		}
	}
	
	private String parseJsonObject(String str_json)
	{
		String status1 = null;
		String status2 = null;
		
		try {
			JSONObject jsonObject = new JSONObject(str_json);
			status1 = "" + jsonObject.getInt("status");
			
			JSONArray  details = jsonObject.optJSONArray("data");
			JSONObject inner = details.getJSONObject(0);
			status2 = inner.optString("status");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return status1 + "&" + status2;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Starts the LINE tracker and sends the install event on every onStart.
		LineTracker.startTracker(this);
		LineTracker.getInstance().sendInstallEvent();
		
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        }
        else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
    }
    
	/**
	 * Posts to the handler created on the UI thread in onCreate, so a call from the game thread
	 * reaches BillingManager on the UI thread; this activity receives both the purchase result and
	 * the verification result.
	 */
	public void buyItem(final String productId, final String iggId)
	{
		handler.post(new Runnable()
		{
			@Override  
	           public void run()
	           {
				BillingManager.getInstance().purchase(ClashofDesert.this, iggId, productId, ClashofDesert.this, ClashofDesert.this);
	           }
	     });
	}	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releases billing before the push receiver is removed.
		BillingManager.getInstance().onDestory();
		try {
			unregisterReceiver(mHandleMessageReceiver);
		} catch (IllegalArgumentException e) {
			// RegisterGCM never registered it.
		}
	}
	
	public boolean IsRegisterGCM()
	{
		return GCMRegistrar.isRegisteredOnServer(this);
	}

	/**
	 * With no GCM registration id yet, stores the numeric id in ServerUtilities and starts GCM
	 * registration; with an id but no server record, an AsyncTask sends all device fields, and a
	 * failed server call unregisters from GCM so a later call starts again. A non-numeric iggID
	 * throws NumberFormatException, which the outer catch only prints.
	 */
	public void RegisterGCM(String iggID)
	{
		// The receiver is registered on each call; onDestroy removes it.
		registerReceiver(mHandleMessageReceiver,
                new IntentFilter("com.google.android.gcm.demo.app.DISPLAY_MESSAGE"));
	    try{
	        final String regId = GCMRegistrar.getRegistrationId(this);
	        System.out.println("regId = "+regId);
	        if (regId.equals("")) {
	        	ServerUtilities.Register_IGG_ID = Integer.valueOf(iggID);
	            GCMRegistrar.register(this, "");
	        } else {
	            // Device is already registered on GCM, check server.
	            if (!GCMRegistrar.isRegisteredOnServer(this)) {
	            	mRegisterTask = new AsyncTask<String, Void, Void>() {
	                    @Override
	                    protected Void doInBackground(String... params) {
	                    	int _iggID = Integer.parseInt(params[0]);
	                    	System.out.println("-----------iggid="+params[0]);
	                        boolean registered =
	                                ServerUtilities.register(ClashofDesert.this, _iggID, DEVICE_TYPE, regId,tz,country,imei,serialId,wifiAddress,mobileModel,mobileFactory,osVersion,operatorCode,operatorName,mobileNum,advertisingId,androidId,language);
	                        // Registering with the app server failed, so
	                        // unregister the device from GCM.
	                        if (!registered) {
	                            GCMRegistrar.unregister(ClashofDesert.this);
	                        }
	                        return null;
	                    }
	                    @Override
	                    protected void onPostExecute(Void result) {
	                    	mRegisterTask = null;
	                    }
	               };
	               mRegisterTask.execute(iggID,null,null);
	            } else {
	                // Device is already registered on GCM and server.
	            }
	        }
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Runs on the caller's thread and contacts the server only when a GCM registration id exists.
	 */
	public void UnRegisterGCM()
	{
		String regId = GCMRegistrar.getRegistrationId(this);
	    if (!regId.equals(""))
	    {
	        ServerUtilities.unregister(this, ServerUtilities.Reigter_Game_ID, regId);
	    }
	}
	
    /**
     * Non-null while a server registration runs; cleared in onPostExecute on the UI thread.
     */
    AsyncTask<String, Void, Void> mRegisterTask;

    private final BroadcastReceiver mHandleMessageReceiver =
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only prints the "message" extra of each display broadcast.
                String newMessage = intent.getExtras().getString("message");
                System.out.println(newMessage);
            }
    };
    
	protected void onResume()
	{
		super.onResume();
		// Paired with the deactivate, Tapjoy pause and AppsFlyer pause calls in onPause.
		AppEventsLogger.activateApp(this);
		
		if(isOfferInit)
		{
			TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(true); 
			TapjoyConnect.getTapjoyConnectInstance().appResume();
		}
		
		AppsFlyerLib.onActivityResume(this);
		// Reports the launch intent's data URI as the AdWords referrer on every resume.
		AdWordsConversionReporter.registerReferrer(this.getApplicationContext(), this.getIntent().getData());
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bRet = false;
		// Back first walks the web view history and consumes the key; only when there is no
		// history does the base activity handle it.
		if(keyCode == KeyEvent.KEYCODE_BACK && WebViewHelper.CanGoBack())
		{
			WebViewHelper.goBack();
			bRet=true;
		}else
		{
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}
	protected void onPause()
	{
		super.onPause();
		AppEventsLogger.deactivateApp(this);
		
		if(isOfferInit)
		{
			TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(false); 
			TapjoyConnect.getTapjoyConnectInstance().appPause();
		}
		AppsFlyerLib.onActivityPause(this);
	}	
 
	 public void onBackPressed()
	 {
		 super.onBackPressed();
	 }

	public void setTheme(int resid) {
		// When InvokeHelper.getMobileVersionInt returns 2300600 or less, the requested theme is
		// ignored and the platform no-title theme is used.
		if(InvokeHelper.getMobileVersionInt() <= 2300600)
			super.setTheme(android.R.style.Theme_NoTitleBar);
		else
			super.setTheme(resid);
	}
	
	public void inviteFriends(String title, String message) 
	{
		// Invitations are always sent with the English locale.
		InviteManager.invite(this, Locale.ENGLISH, title, message);		
	}
	  
	///////////////////// GOOGLE
	public void fetchToken(String eml) 
	{
		// Stored first because the background task reads email when it calls
		// GoogleAuthUtil.getToken.
		email=eml;
		getAndUseAuthTokenInAsyncTask();
	}

	public void fetchFacebookToken(boolean isClear)
	{
		// Clearing the cached token forces a fresh login instead of reusing the last session.
		if(isClear && Session.getActiveSession() != null)
			Session.getActiveSession().closeAndClearTokenInformation();
		getAndUseFacebookAuthTokenInAsyncTask();
	}
  
    public static final int MY_ACTIVITYS_AUTH_REQUEST_CODE = 1000;

    /**
     * The Google auth request code retries the token fetch only on RESULT_OK; other codes go to a
     * Facebook session that is not yet open. Every result is then offered to BillingManager, and
     * the base class sees it only when billing does not handle it.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	Log.d("hh", "onActivityResult, requestCode=" + requestCode + " resultCode = " + resultCode);
    	
    	if (requestCode == MY_ACTIVITYS_AUTH_REQUEST_CODE) 
    	{
    	   	if (resultCode == RESULT_OK) 
    	    	getAndUseAuthTokenInAsyncTask();
    	}
    	else 
    	{
    		Session curSession = Session.getActiveSession();
    		if (curSession != null && !curSession.isOpened()) 
    				curSession.onActivityResult(this, requestCode, resultCode, data);
    	}
    	if (!BillingManager.getInstance().handleActivityResult(requestCode, resultCode, data))
    		super.onActivityResult(requestCode, resultCode, data);
    }

    
    /**
     * Blocks on network, so it must run off the UI thread. A UserRecoverableAuthException opens
     * the consent screen, whose result returns to onActivityResult with
     * MY_ACTIVITYS_AUTH_REQUEST_CODE and reruns this through the async task.
     */
    void getAndUseAuthTokenBlocking() 
    {
        try 
        {        
           mToken = GoogleAuthUtil.getToken(getApplicationContext(), email, SCOPES);
           // A received token goes to the game; every listed failure except the recoverable one is
           // reported through AccountOpError.
           if(mToken!=null)
           {
        	   InvokeHelper.GMailToken(mToken);
           }
        } 
        catch (GooglePlayServicesAvailabilityException playEx) 
        {
        	InvokeHelper.AccountOpError(playEx.getMessage());
        } 
        catch (UserRecoverableAuthException userAuthEx)
        {
            startActivityForResult(userAuthEx.getIntent(), MY_ACTIVITYS_AUTH_REQUEST_CODE);
        } 
        catch (IOException transientEx) 
        {
        	InvokeHelper.AccountOpError(transientEx.getLocalizedMessage());
         } 
        catch (GoogleAuthException authEx) 
        {
        	InvokeHelper.AccountOpError(authEx.getLocalizedMessage());
    	}
    }

    /**
     * Runs getAndUseAuthTokenBlocking on an AsyncTask worker thread so the UI thread never waits
     * for the token.
     */
    void getAndUseAuthTokenInAsyncTask() 
    {
        AsyncTask<Object, Void, Void> task = new AsyncTask<Object, Void, Void>() 
        {
          @Override
          protected Void doInBackground(Object... params) 
          {
            getAndUseAuthTokenBlocking();
            return null;
          }
        };
        task.execute((Void) null);
    }
    
    /**
     * Sends an async Graph "me" request; the reply is used only if the session that sent it is
     * still the active one, so a reply for an older session is dropped.
     */
    void FacebookUserLogin() {
        final Session session = Session.getActiveSession();
    	Request meRequest = Request.newMeRequest(session,
                new Request.GraphUserCallback() {
        			// callback after Graph API response with user object
        			@Override
        			public void onCompleted(GraphUser user, Response response) 
        			{
        				FacebookRequestError error = response.getError();
     				    if (error != null)
     				    	Log.e("hh", error.toString());
     				    else if (session == Session.getActiveSession()) 
     				    {
         					g_fbId = user.getId();
         					g_fbName = user.getName();
        	    			InvokeHelper.FacebookToken(g_fbName,user.getId(),g_fbToken);
     				    }
 	  		        	}
    				});
    	meRequest.executeAsync();
    }
    
    void getAndUseFacebookAuthToken() {
    	// Clearing the active session makes openActiveSession build a new one; the true argument
    	// allows the login UI to show.
    	Session.setActiveSession(null);
    	Session.openActiveSession(this, true, new Session.StatusCallback() {
 	          // callback when session changes state
		          @Override
		          public void call(Session session, SessionState state, Exception exception) {
		        	  Log.d("hh", "SessionStatusCallback()");
		        	  if (session.isOpened()) {
		        		  g_fbToken = session.getAccessToken();
		        		  Log.d("hh", "SessionStatusCallback, token received");
		        		  FacebookUserLogin();
		        	  }
		        	  else
		        	  {
		        		  // Only CLOSED_LOGIN_FAILED is reported as an error, using the
		        		  // exception's message; other states that are not open just store
		        		  // whatever token the session holds.
		        		  if(state != SessionState.CLOSED_LOGIN_FAILED)
		        		  {
		        			  g_fbToken = session.getAccessToken();
		        			  Log.d("hh", "SessionStatusCallback(), !session.isOpened()");
		        		  }else{
		        			  InvokeHelper.AccountOpError(exception.getLocalizedMessage());
		        		  }
		        	  }
		          } 
		    });   
    }
    
    /**
     * Starts the Facebook session from an AsyncTask worker thread; fetchFacebookToken calls this
     * after optionally clearing the old token.
     */
    void getAndUseFacebookAuthTokenInAsyncTask() {
    	AsyncTask<Object, Void, Void> task = new AsyncTask<Object, Void, Void>() 
    	{
    		@Override
    		protected Void doInBackground(Object... params) 
    		{
    			getAndUseFacebookAuthToken();
    			return null;
    		}
    	};
    	task.execute((Void) null);  	  
    }

    // FACEBOOK
    private class SessionStatusCallback implements Session.StatusCallback {
          // callback when session changes state
          @Override
          public void call(Session session, SessionState state, Exception exception) {
        	  Log.d("hh", "SessionStatusCallback()");
        	  if (session.isOpened()) {
        		  g_fbToken = session.getAccessToken();
        		  Log.d("hh", "SessionStatusCallback, token received");
        		  
        		  FacebookUserLogin();
        	  }
        	  else
        	  {
        		  if(state != SessionState.CLOSED_LOGIN_FAILED)
        		  {
        			  g_fbToken = session.getAccessToken();
        			  Log.d("hh", "SessionStatusCallback(), !session.isOpened()");
        		  }else{
	    			  InvokeHelper.AccountOpError(exception.getLocalizedMessage());
	    		  }
        	  }
          } 
    }

    /**
     * Returns the names of all Google accounts on the device, or an empty array when there are
     * none.
     */
    public String[] getAccountNames() {
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        String[] names = new String[accounts.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = accounts[i].name;
        }
        return names;
    }
     
    // Starts a background thread that periodically checks the loaded libraries.
    private void CheckThread()
	{
		if(mCheckThread == null)
		{	
			// The path is built before the thread starts, so RestSoList and computeSoCrc read it
			// already set.
			mStrSoFile = getContext().getFilesDir().getParentFile().getAbsolutePath() + xorString("") ;
			
			mCheckThread = new Thread()
			{
				@Override
				public void run()
				{
				    // Get the size of the file.
				    try {
				    	FileInputStream in = new FileInputStream(new File(mStrSoFile));
						FileChannel channel = in.getChannel();
						
					    // The size is read once before the loop; if the file cannot be opened,
					    // mSoSize keeps its earlier value.
					    mSoSize = channel.size();
					    channel.close();
						in.close();
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					while(!IsEixt)
					{
						RestSoList();
						int nTime = 30;
						// Gives 30 to 60 seconds; with random 0.5, round(30 + 15) = 45, doubled to
						// 90 sleeps of 500 ms, which is 45 seconds.
						nTime = (int)Math.round(nTime + Math.random()*30);
						nTime *=2;
						// Sleeping in half-second steps lets IsEixt stop the thread within about
						// 500 ms instead of after the whole wait.
						while(!IsEixt && nTime>0)
						{
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							nTime--;
						}
					}
				}
			};
			mCheckThread.start();
		}
	}
    
	// Compares the CRC of the installed library with the one stored in the APK.
	private boolean isCodeModified()
	{
		boolean beMod = true;
		try
		{
			long mapFileCRC = computeSoCrc();
			String apk = getApplicationContext().getPackageCodePath();
			ZipFile zf = new ZipFile(apk);
			ZipEntry ze = zf.getEntry(xorString(""));
			long zeGetCRC = ze.getCrc();

			if(zeGetCRC == mapFileCRC)
			{
				beMod = false;
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
			beMod = true;
		}
		return beMod;
	}
	
	/**
	 * Maps the whole library read-only and feeds each byte into CRC32; update(int) uses only the
	 * low eight bits, so negative byte values give the same checksum. It also refreshes mSoSize as
	 * a side effect.
	 */
	private static long computeSoCrc() throws FileNotFoundException, IOException
	{
		FileInputStream in = new FileInputStream(new File(mStrSoFile));
		FileChannel channel = in.getChannel();
		
		CRC32 crc = new CRC32();
	    mSoSize = channel.size();

	    // Create a read-only memory-mapped file
	    MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, mSoSize);
	    for (int p = 0; p < mSoSize; p++) {
	        int c = buffer.get(p);
	        crc.update(c);
	    }
	    channel.close();
		in.close();
		return crc.getValue();
	}
	
	// XORs each character with its index + 5.
	private static String xorString(String s) {
		int i;
		char[] array = s.toCharArray();
		
		for (i = 0; i < array.length; i++) {
		    // XOR with the same key undoes itself, so applying the function twice returns the
		    // input; index 0 uses 5, index 1 uses 6, and so on.
		    array[i] ^= i + 5;
		}

		return new String( array );
	}
	
	/**
	 * Kills the process from a new thread, so the caller returns before the kill happens.
	 */
	public static void KillGame()
	{
		new Thread()
		{
			@Override
			public void run() 
			{
		    	try
		    	{
					android.os.Process.killProcess(android.os.Process.myPid());   //获取PID 
				} catch (Exception e) {
					e.printStackTrace();
				} 		      
		    	
			}
		}.start();
	}
	
	// Kills the game when oversized libraries or a copy of the game library are found.
	public static void RestSoList()
	{
		// First pass: each file in the lib directory larger than 3771776 bytes adds 1, and one
		// larger than 37717760 adds 3 in total. Two files of 5,000,000 bytes give 2, and one file
		// of 40,000,000 bytes gives 3; both kill the game, while a single 5,000,000-byte file
		// gives 1 and passes.
		int nSoCount = 0;
		try{
			final String libPath = getContext().getFilesDir().getParentFile().getAbsolutePath() + "/lib/";
			// Directory path here
			   //目录路径
			   String path = libPath;
			   File folder = new File(path);
			   if (folder.isDirectory())
			   {
				   String [] children = folder.list();
				   for(int i=0;i<children.length;i++)
				   {
					   File fi = new File(folder,children[i]);
					   if(fi.length() > 3771776)
					   {
			    			nSoCount++;
						   if(fi.length() > 37717760)
							   nSoCount+=2;
					   }
				   }
			   }
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		if(nSoCount > 1)
		{
			KillGame();
		}
		else
		{
		    // Second pass reads this process's memory map and returns early if the map file does
		    // not exist.
		    nSoCount = 0;
		    try{
				// Open the file
				File file = new File("/proc/" + android.os.Process.myPid()+"/maps");
				if(!file.exists())
					return;
				File srcSoFile = new File(mStrSoFile);
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

				String lineString;
				while ((lineString = bufferedReader.readLine()) != null)
				{
					String tempString = lineString.trim();
					if(tempString.contains("/data/data") && tempString.contains("") &&
							!tempString.contains("deleted"))
					{
						// The path is taken from "/data/data" to the end of the line; a mapped
						// file with the library's exact size but a different path, compared
						// ignoring case, adds 2 and ends the scan.
						int index = tempString.indexOf("/data/data");
						String str = tempString.substring(index);
						File fi = new File(str);
						if(fi.length() > 0 && fi.length() == mSoSize)
						{
							if(!srcSoFile.getPath().equalsIgnoreCase(fi.getPath()))
							{
								nSoCount+=2;
								break;	
							}
	
						}
					}
				}
				//Close the input stream
				bufferedReader.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	
			if(nSoCount > 1)
			{
				KillGame();
			}
		}
	}
	
	public static void CheckFunc()
	{
		// Every recorded entry is checked; a mismatch starts KillGame but the loop continues with
		// the remaining entries.
		Enumeration<FuncPrt> enu = mFuncPrts.elements();
		int cc = 0;
		while(enu.hasMoreElements())
		{
			FuncPrt funcPrt = enu.nextElement();
			
			cc = InvokeHelper.AccountFuc(mStrSoFile, funcPrt.FuncName, mRandNum);
			if(funcPrt.Prt != cc)
			{
				KillGame();
			}
		}
	}
	
	 public void submitAdxInfo(String iggId,String gameId)
	    {
	    	// Re-initialises billing and stores the account and game ids along with the version
	    	// and IMEI on the BillingManager singleton.
	    	BillingManager.getInstance().init(this);
		    BillingManager.getInstance().setIggid(iggId);
		    BillingManager.getInstance().setGameId(gameId);
		    BillingManager.getInstance().setClientVersion(InvokeHelper.GetGameVersion());
		    BillingManager.getInstance().setImei(InvokeHelper.getMobileImei());
	    }

	@Override
	public void onPurchaseBack(BillingManager.PurchaseCallBack.PurchaseResult result) {
		// Results not listed in the switch are ignored.
		switch (result) {
		case RESULT_UNKNOW_ERROR:
			onUnknowError();
			break;
		case RESULT_UNSUPPORT_BLILING:
			onNotSupport();
			break;
		case RESULT_OK:
			onPurchaseSuccess();
			break;
		case RESULT_TRYAGAIN_LATER:
			onTryAgainLater();
			break;
		}
	}
	
	private void onUnknowError()
	{
		// Shows the dialog directly, so this path relies on BillingManager calling back on the UI
		// thread; onPurchaseSuccess posts its toast through runOnUiThread instead.
		getDialog(R.string.billing_unknow_error).show();
	}
	
	private void onNotSupport()
	{
		getDialog(R.string.billing_support).show();
	}
	
	private void onTryAgainLater()
	{
		Toast.makeText(this, (getString(R.string.billing_try_later)), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Builds an alert with a fixed title and one button whose null listener just dismisses the
	 * dialog.
	 */
	private Dialog getDialog(int strRes)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.alert_title);
		builder.setNegativeButton(R.string.alert_btn, null);
		builder.setMessage(getString(strRes));
		return builder.create();
	}
	
	private void onPurchaseSuccess()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(ClashofDesert.this, (getString(R.string.billing_success)), Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onVerifyPurchaseFinishBack(boolean isOK, String data, Purchase p) {
		// Passes the verification outcome and its data to the game; the Purchase object is not
		// forwarded.
		InvokeHelper.onVerifyPurchaseBack(isOK, data);
	}
	
	public void initTapjoySDK(String iggID){
		System.out.println("");
		System.out.println("iggid is "+iggID);
		// Builds the Tapjoy connect flags with the given account id under the "IGGID" key and
		// hands them to TapjoyCommon.initTapjoy.
		HashMap<String, String> connectFlags = new HashMap<String, String>();
		  connectFlags.put("", "");
		  connectFlags.put("Tapjoy_VIDEO_SECRET_KEY", "");
		  connectFlags.put("IGGID", iggID);
		  connectFlags.put("", iggID);
		  TapjoyCommon.initTapjoy(connectFlags);
	}
}
