/*
 * Runs a native game engine inside an Android NativeActivity and wraps it with Java services.
 * Public methods offer input dialogs, audio recording and playback, payments, QQ sharing,
 * analytics, web views and app updates, and results go to native code through the static native
 * methods. Input dialog results are also kept in dialogState and dialogValue for polling.
 * Lifecycle callbacks drive the analytics SDKs, the login agent, a splash overlay added directly
 * to the WindowManager, and immersive full screen, while UI work from entry points is posted with
 * runOnUiThread. As the DownloadListener it drives the fallback update download and checks the
 * package's signer before starting the installer.
 */
package com.next.netcraft;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.NativeActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.next.netcraft.download.Delivery;
import com.next.netcraft.download.DownloadListener;
import com.next.netcraft.download.DownloadManager;
import com.next.netcraft.util.AudioRecorder;
import com.next.netcraft.util.ChannelManager;
import com.next.netcraft.util.DeviceUtils;
import com.next.netcraft.util.HelpMediaPlayer;
import com.next.netcraft.util.NetworkDelayReporter;
import com.next.netcraft.util.PayManager;
import com.next.netcraft.util.QqShareHelper;
import com.next.netcraft.util.VibrateHelper;
import com.next.netcraft.util.login.LoginAgent;
import com.next.netcraft.util.login.LoginAgentCallback;
import com.next.netcraft.util.login.LoginAgentFactory;
import com.next.netcraft.views.MultilineEditor;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.yy.hiidostatis.api.HiidoSDK;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

public class NCNativeActivity extends NativeActivity implements DownloadListener {
	static {
		System.loadLibrary("Bugly");
		System.loadLibrary("Irrlicht");
		System.loadLibrary("openal");
		System.loadLibrary("freetype2");
		System.loadLibrary("CEGUIBase-0");
		System.loadLibrary("CEGUILuaScriptModule-0");
		System.loadLibrary("CEGUIIrrlichtRenderer-0");
		System.loadLibrary("CEGUICoreWindowRendererSet");
        System.loadLibrary("CEGUITinyXMLParser");
		System.loadLibrary("ogg");
		System.loadLibrary("vorbis");
		System.loadLibrary("assimp");
	};

    /**
     * Created in onCreate through initAudioRecorder and used by audioRecordStart and
     * audioRecordStop.
     */
    private AudioRecorder audioRecorder;
	/**
	 * Path of the clip last passed to playAudio. The completion listener hands it to
	 * playAudioFinish.
	 */
	private String currentAudioPath;
    /**
     * Set by playAudio and cleared when playback completes. stopAudio calls MediaPlayer.stop only
     * while this is true.
     */
    private boolean audioPlaying;
	/**
	 * -1 means no result yet, 0 means a result is ready in dialogValue, and 1 means the dialog was
	 * cancelled. It is set by showDialog, onActivityResult and getDialogValue.
	 */
	private int dialogState;
	private String dialogValue;
	private QqShareHelper shareManager;
	private DownloadDialog updateDialog;
	private PayManager payManager;
	private MediaPlayer mediaPlayer;
	/**
	 * Created in onCreate. reportHttpResponse and GetIp both need onCreate to have run.
	 */
	private NetworkDelayReporter mNetworkHelper;
	
	/**
	 * Request code given to payManager.purchase in StartRecharge. onActivityResult routes results
	 * with this code back to payManager.
	 */
	private final int   payRequestCode =999;

	/**
	 * Splash overlay created in showFlashPage. A non-null window token means it is still attached,
	 * and every removal path checks that first.
	 */
	private View flashView;

	private WindowManager windowManager;
	private WindowManager.LayoutParams flashLayoutParams;
	private View decorView;
	private WebViewDialog m_webViewDialog;

	/**
	 * Static, so static helpers and LoginCallback can read it. It stays null until the first
	 * onCreate, and until then createLoginAgent returns null.
	 */
	private static String androidChannel;
	private final DownloadManager downloadManager = new DownloadManager(this);
	/**
	 * Set in onCreate. reportEvent checks it for null because static callers may run earlier,
	 * while getBaseDir needs it only when external storage is not mounted.
	 */
	private static Context appContext;
	/**
	 * Set from outside through setScreenOffPending and consumed once by resumeScreenOff on the
	 * next onResume.
	 */
	private static boolean screenOffPending = false;
	private String placeholderText = "";
	/**
	 * Stays empty until push registration succeeds asynchronously; getUmengDevtToken returns
	 * whatever is there.
	 */
	private String umengDeviceToken = "";

	private String helpMediaTitle = "";
	private String helpMediaContent = "";
	private int helpMediaType = -1;

	HelpMediaPlayer mediaHelper;

	public static void setScreenOffPending(boolean pending) {
		screenOffPending = pending;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// appContext must be assigned before ChannelManager, initSdks and the login agent use it.
		// androidChannel must be read before initSdks, because createLoginAgent returns null
		// without it.
		super.onCreate(savedInstanceState);
		dialogState = -1;
		dialogValue = "";
		mediaPlayer = new MediaPlayer();
		appContext = this.getApplicationContext();
		ChannelManager channelMgr = ChannelManager.getInstance(appContext);
		androidChannel = channelMgr.getChannelName();
		initSdks();
		showFlashPage();
		// decorView has to be set before the first hideSystemUi call, which dereferences it.
		decorView = this.getWindow().getDecorView();
		hideSystemUi();
		setVolumeControlStream(AudioManager.STREAM_SYSTEM);
		HilldoReportCustomContent(0,"channel",androidChannel);
		initAudioRecorder();
		initNetworkHelper();
		startYWorldService();
		// Each finished clip is reported to native code with the path playAudio stored, and the
		// playing flag is cleared so stopAudio will not call stop.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				playAudioFinish(currentAudioPath);
				audioPlaying = false;
			}
		});
		mediaHelper = new HelpMediaPlayer(this);
	}
	@Override
	public void onResume() {
		Log.d("NetCraft", "onResume");
		super.onResume();
		MobclickAgent.onResume(this);
		UMGameAgent.onResume(this);
		hideSystemUi();

        // Matched by the HiidoSDK call in onPause.
        HiidoSDK.a().a(0L, this);


		LoginAgent loginAgent = createLoginAgent();
		if (loginAgent != null)
			loginAgent.onResume();
		// Delivers a screen-off notice that was queued while the activity was not in the
		// foreground.
		resumeScreenOff();
        mediaHelper.resumePlayback();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the new one before the login
		// agent runs again.
		this.setIntent(intent);

		LoginAgent loginAgent = createLoginAgent();
		if (loginAgent != null) {
			loginAgent.setCallback(new LoginCallback());
			loginAgent.login();
		}
	}
	/**
	 * Maps the channel to an age type: -2 by default, 0 for "mcboxol" and 80 for
	 * "nextstudio_oversea". The result is null when no channel is known. Callers null-check it
	 * either way, since the factory's result is passed through unchanged.
	 */
	private LoginAgent createLoginAgent() {
		if (androidChannel == null) {
			return null;
		}
		int ageType = -2;
		if (androidChannel.equals("mcboxol")) {
			ageType = 0;
		}
		if (androidChannel.equals("nextstudio_oversea")) {
			ageType = 80;
		}
		return LoginAgentFactory.create(this,appContext, ageType);
	}

	@Override
	public void onPause() {
		Log.d("NetCraft", "onPause");
		// Removes the splash overlay only if it is still attached. Removing a view that is not in
		// the window would fail, and the fade-out may already have removed it.
		if (flashView != null && windowManager != null && flashView.getWindowToken() != null) {
			windowManager.removeViewImmediate(flashView);
		}
		MultlineEditSetVisable(false);
		MobclickAgent.onPause(this);
		UMGameAgent.onPause(this);
		HiidoSDK.a().a(this, HiidoSDK.PageActionReportOption.REPORT_ON_FUTURE_RESUME);
        mediaHelper.pausePlayback();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.d("NetCraft", "onDestroy");
		if (flashView != null && windowManager != null && flashView.getWindowToken() != null) {
			windowManager.removeViewImmediate(flashView);
		}

		// Stops the service that startYWorldService started from onCreate.
		Intent intent = new Intent();
		intent.setClass(this, YWorldService.class);
		this.stopService(intent);

		this.MultlineEditSetVisable(false);
		MultilineEditor.destroy();
		mediaPlayer.release();
		super.onDestroy();

		LoginAgent loginAgent = createLoginAgent();
		if (loginAgent != null)
			loginAgent.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Always returns false, whatever the superclass returned. Volume key presses re-apply the
        // immersive flags.
        super.onKeyUp(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            hideSystemUi();
        }

		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			hideSystemUi();
		}
	}

	/**
	 * Returns the external storage root when it is mounted and the app's internal files directory
	 * otherwise. It returns "" only if the chosen path is null.
	 */
	public static String getBaseDir() {
		String basePath = null;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			basePath = appContext.getFilesDir().getAbsolutePath();
		}
		return basePath != null ? basePath : "";
	}

	/**
	 * Implemented in the native libraries loaded above. Java passes dialog input, payment, login,
	 * audio, device and keyboard data to the engine through them.
	 */
	public static native void putInputResult(String aInput);
	public static native void setInputAction(String aAction);
	public static native void onRechargeFinish(boolean rechargeSucc, String errorMsg, String orderId, String purchaseData, String signature);
	public static native void closeNetCraft();
	public static native void setIsAgreeUserAgreement(boolean result);
	public static native void putMultlineEditetResult(String aInput);
	public static native void saveDeviceInfo(String uuid, String machineModel, String macVersion);
	public static native void onScreenOff(int aScreenOff);
	public static native void setOtherLoginParams(String aLoginCode, String aAccount, String sessionToken);
	public static native void playAudioFinish(String filePath);
	public static native void onCheckGoogleService(boolean result);
	public static native void updateRecordInfo(int aQuantize, int aSecondCounted);
	public static native void saveSoftKeyboardHeight(int aKeyboardHeight);
    public static native void endPlayHelpMedia(boolean isSdkPayType) ;
	/**
	 * Does nothing until onCreate has set appContext.
	 */
	public static void reportEvent(String eventId) {
		if (appContext != null) {
			MobclickAgent.onEvent(appContext, eventId);
		}
	}

	/**
	 * Records the exit event before asking the native side to close.
	 */
	public static void exitGame() {
		reportEvent("exitBoxGameInstall");
		closeNetCraft();
	}

	private void saveDeviceInfoOnStart()
	{
		reportDeviceInfo();
	}

	/**
	 * Push registration stores the device token asynchronously. Login starts at the end with a
	 * fresh LoginCallback, after the pay and share helpers exist.
	 */
	private void initSdks() {
		//初始化Umeng SDK
		UMGameAgent.setDebugMode(false);
		UMGameAgent.init(appContext);

		//初始化Bugly SDK
		CrashReport.initCrashReport(appContext, "YOUR_BUGLY_APP_ID", false);

		PushAgent mPushAgent = PushAgent.getInstance(appContext);
		mPushAgent.setDebugMode(false);
		mPushAgent.register(new IUmengRegisterCallback() {
			@Override
			public void onFailure(String s, String s1) {
				Log.e("NetCraft", "Umeng Push register onFailure s: " + s + " s1:" + s1);
			}

			@Override
			public void onSuccess(String s) {
				umengDeviceToken = s;
			}
		});
		PushAgent.getInstance(appContext).onAppStart();

		//初始化分享SDK
		shareManager = new QqShareHelper();
		shareManager.init(getApplicationContext(),this);

		payManager = new PayManager();
		payManager.setup(this);
		LoginAgent loginAgent = createLoginAgent();
		if (loginAgent != null) {
			loginAgent.setCallback(new LoginCallback());
			loginAgent.login();
		}
	}

	private void initNetworkHelper() {
		mNetworkHelper = new NetworkDelayReporter();
		mNetworkHelper.init(appContext);
	}

	/**
	 * Sends the channel-style tag, name and value straight to HiidoSDK; onCreate uses tag 0 to
	 * report the channel.
	 */
	public void HilldoReportCustomContent(int aTag, String aEventName, String aEventValue) {
		HiidoSDK.a().a(aTag, aEventName, aEventValue);
	}

	public void HilldoReportFailure(int aTag, String aEid, String aType,
			String aResultCode, String aResultMsg, String aExts) {
		Log.d("NetCraft ReportFailure " , "eid:"+aEid + "type:"+aType);

		HiidoSDK.a().a(aTag, aEid, aType,aResultCode,aResultMsg,aExts);
	}

	public void HilldoReportSuccess(int aTag, String aEid, String aType,
			int duration, String aExts) {
		Log.d("NetCraft ReportSuccess ", "eid:"+aEid + "type:"+aType);
		HiidoSDK.a().a(aTag, aEid, aType,duration,aExts);
	}

	public void ReportLogin(int aAccoutType) {
		HiidoSDK.a().a(aAccoutType);

	}

	public void ReportReg(String aAccout,String aUdbSrv,String aRegType) {
		HiidoSDK.a().a(aAccout, aUdbSrv, aRegType, null);
	}

	public void reportHttpResponse(String url, int statusCode) {
		mNetworkHelper.report(url, statusCode);
	}

	/**
	 * Picks one of five splash images at random and adds the inflated layout to the WindowManager
	 * as a full-screen, non-focusable overlay above the native surface. DisPalyFlashView or
	 * onPause later removes it.
	 */
	private void showFlashPage() {

		flashView = LayoutInflater.from(appContext).inflate(R.layout.flash_page_layout, null);
		ImageView loadingImageView = (ImageView)flashView.findViewById(R.id.loading_image);
		Random random = new Random();
		int[] resourceIds = {R.drawable.nextstudio_npc01,R.drawable.nextstudio_npc02,
		R.drawable.nextstudio_npc03,R.drawable.nextstudio_npc04,R.drawable.nextstudio_npc05};
		int resIdx = Math.abs(random.nextInt()) % resourceIds.length;
		loadingImageView.setImageResource(resourceIds[resIdx]);
		flashLayoutParams = new WindowManager.LayoutParams();
		flashLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		flashLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		flashLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN;
		flashLayoutParams.format = PixelFormat.RGBA_8888;
		windowManager = getWindowManager();
		// Adds the view only if it has no window token, so the same view is never added twice.
		if (flashView.getWindowToken() == null) {
			windowManager.addView(flashView, flashLayoutParams);
		}
	}

	public void onFlashFinished() {
		saveDeviceInfoOnStart();
	}

	/**
	 * Runs on the UI thread because it creates animators and touches views. Over 800 ms the
	 * overlay fades from alpha 1 to 0, and only the end of the animation does real work.
	 */
	public void DisPalyFlashView()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AnimatorSet animatorSet = new AnimatorSet();
				ObjectAnimator a = ObjectAnimator.ofFloat(flashView, "alpha", 1f, 0f);
				a.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(android.animation.Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(android.animation.Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(android.animation.Animator animation) {
                        // Device info is reported when the fade ends, so saveDeviceInfo reaches
                        // native code after the splash is gone. The overlay is removed only if
                        // onPause has not already removed it.
                        onFlashFinished();
                        if (flashView.getWindowToken() != null) {
                            windowManager.removeViewImmediate(flashView);
                            hideSystemUi();
                        }
                    }

                    @Override
                    public void onAnimationCancel(android.animation.Animator animation) {
                    }
                });
                animatorSet.setDuration(800);
                animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                animatorSet.play(a);
                animatorSet.start();
            }
        });
	}

	/**
	 * Releases before KitKat get the flag value 8. Later releases get sticky immersive mode with
	 * the status and navigation bars hidden and a stable full-screen layout.
	 */
	private void hideSystemUi() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			decorView.setSystemUiVisibility(8);
		} else {
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
					View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}

	/**
	 * Sends onScreenOff(1) at most once per pending flag, then clears the flag so the next resume
	 * does not repeat it.
	 */
	private void resumeScreenOff() {
        if (screenOffPending) {
            onScreenOff(1);
            screenOffPending = false;
        }
	}

    /**
     * Sends the UUID from DeviceUtils, Build.DEVICE and the Android release string to native code.
     */
    private void reportDeviceInfo() {
		final String uuid = getUUID();
		final String machineModel = Build.DEVICE;
		final String macVersion = Build.VERSION.RELEASE;
		saveDeviceInfo(uuid, machineModel, macVersion);
	}

	public void initAudioRecorder() {
        audioRecorder = new AudioRecorder();
        audioRecorder.setRecordListener(new AudioRecorder.RecordListener() {
			@Override
			public void onAmplitude(final double aAmplitude, final long aTimeCounted) {
				// Truncates the amplitude to an int and converts the elapsed milliseconds to whole
				// seconds, so 2500 ms arrives as 2.
				updateRecordInfo((int) aAmplitude, (int) (aTimeCounted / 1000));
			}

			@Override
			public void onRecordFinished(String aFilePath) {

			}
		});
	}

    @Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		// 101 comes from showDialog for "ime" and "land_rename", and 102 for "emoji";
		// payRequestCode from StartRecharge. dialogState 0 means a result is ready and 1 means
		// cancelled; showDialog resets it to -1.
		if (aRequestCode == 101) {
			if (aResultCode == RESULT_OK) {
				String inputResult = aData.getStringExtra("text");
				dialogState = 0;
				dialogValue = inputResult;
				putInputResult(inputResult);
				int softKeyHeight = aData.getIntExtra("softKeyboardHeight",0);
				saveSoftKeyboardHeight(softKeyHeight);

			} else {
				dialogState = 1;
			}
		} else if (aRequestCode == 102) {
			if (aResultCode == RESULT_OK) {
				String inputResult = aData.getStringExtra("text");
				putInputResult(inputResult);
				dialogState = 0;
				dialogValue = inputResult;
				int softKeyHeight = aData.getIntExtra("softKeyboardHeight",0);
				saveSoftKeyboardHeight(softKeyHeight);
				setInputAction(aData.getStringExtra("action"));
			} else {
				dialogState = 1;
			}
		} else if (aRequestCode == payRequestCode) {
			payManager.handleActivityResult(aRequestCode, aResultCode, aData);
		}


		// Every result also goes to the share helper and the login agent, whatever its request
		// code, so each can pick out its own.
		if (shareManager != null) {
			shareManager.onActivityResult(aRequestCode, aResultCode, aData);
		}

		LoginAgent loginAgent = createLoginAgent();
		if (loginAgent != null)
			loginAgent.onActivityResult(aRequestCode, aResultCode, aData);
	}

	/**
	 * Returns true only if a store activity was started. An empty appId, or no activity able to
	 * handle the market URI, gives false and lets the caller fall back.
	 */
	private boolean openMarket(String appId, String marketPage) {
		boolean res = false;
		if (!TextUtils.isEmpty(appId)) {
			Uri uri = Uri.parse("market://details?id=" + appId);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				if (!TextUtils.isEmpty(marketPage)) {
					// When a store package is given, the intent is limited to that store and is
					// not offered to any market app.
					intent.setPackage(marketPage);
				}
				// NEW_TASK is needed because the activity is started from the application context
				// and not from an activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(intent);
				res = true;
			} catch (ActivityNotFoundException anfe) {
				Log.d("NetCraft", "go to market error!");
			}
		}
		return res;
	}



	public void umengEventTimes(String eventId) {
		MobclickAgent.onEvent(appContext, eventId);
	}

	public void umeng_pay(double cash, double coin, int source) {
		UMGameAgent.pay(cash, coin, source);
	}

	public void umeng_pay(double cash, String goods, int a, double price, int b) {
		UMGameAgent.pay(cash, goods, a, price, b);
	}

	public void umeng_buy(String goods, int a, double price) {
		UMGameAgent.buy(goods, a, price);
	}

	public void umeng_use(String goods, int a, double price) {
		UMGameAgent.use(goods, a, price);
	}

	public void umeng_bonus(double a, int type) {
		UMGameAgent.bonus(a, type);
	}
	
	public void reportError(String msg) {
		UMGameAgent.reportError(appContext, msg);
	}

	public void onEvent(String eventId) {
		Log.e("umeng", eventId);
		MobclickAgent.onEvent(appContext, eventId);
	}

	public float getDensity() {
		DisplayMetrics metric = getResources().getDisplayMetrics();
		return metric.density;
	}
	
	public int getDisplayWidth() {
		DisplayMetrics metric = getResources().getDisplayMetrics();
		return metric.widthPixels;
	}
	
	public int getDisplayHeight() {
		DisplayMetrics metric = getResources().getDisplayMetrics();
		return metric.heightPixels;
	}
	
	/**
	 * Launches ImeActivity with code 101 for "ime" and "land_rename", and EmojiActivity with code
	 * 102 for "emoji". Other types launch nothing. In every case it clears dialogValue and sets
	 * dialogState to -1, so pollers wait for onActivityResult.
	 */
	public void showDialog(String inputType, String hint, String current, int editType) {
		if (inputType.equals("ime") || inputType.equals("land_rename")) {
			MobclickAgent.onEvent(appContext, "ImeActivity");
			Intent intent = new Intent(this, ImeActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("inputType", inputType);
			bundle.putString("hint", hint);
			bundle.putString("current", current);
			bundle.putInt("editType", editType);
			intent.putExtras(bundle);
			startActivityForResult(intent, 101);
		} else if (inputType.equals("emoji")) {
			MobclickAgent.onEvent(appContext, "EmojiActivity");
			Intent intent = new Intent(this, EmojiActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("hint", hint);
			bundle.putString("current", current);
			bundle.putInt("editType", editType);
			intent.putExtras(bundle);
			startActivityForResult(intent, 102);
		}
		dialogValue = "";
		dialogState = -1;
	}
	
	/**
	 * Pollers check for 0 or 1 here before calling getDialogValue.
	 */
	public int getDialogState() {
		return dialogState;
	}
	
	/**
	 * Reading the value consumes it: the state returns to -1, so a second poll sees no result
	 * until the next dialog finishes.
	 */
	public String getDialogValue() {
		dialogState = -1;
		return dialogValue;
	}

	public String getUUID() {
		return DeviceUtils.getUuid(this);
	}
	
	public String getAndroidChannel() {
		return androidChannel;
	}

	/**
	 * Joins language and country with an underscore, so a locale with language "zh" and country
	 * "CN" gives "zh_CN". An empty or null language gives "".
	 */
	public String getLanguage() {
		Locale locale = this.getResources().getConfiguration().locale;  
		String language = locale.getLanguage();
		String country = locale.getCountry();
		
		if (language == null || language.isEmpty()) {
			language = "";
		} else if (country != null) {
			language += "_" + country;
		}
		
		return language;
	}

	/**
	 * True only when the Wi-Fi network info exists and is connected. Any exception from the lookup
	 * gives false.
	 */
	public boolean isWifi() {
		boolean result = false;
		try {
			ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivity
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (info != null && info.isConnected()) {
				result = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean isNewUser() {
		return DeviceUtils.isNewUser(this);
	}

	/**
	 * Scans every network the ConnectivityManager reports and returns true at the first connected
	 * one. An exception gives false.
	 */
	public boolean isNetworkAvailable() {
		boolean result = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] netWorkInfos = cm.getAllNetworkInfo();
			for (int i = 0; i < netWorkInfos.length; i++) {
				if (netWorkInfos[i] != null && netWorkInfos[i].isConnected()) {
					result = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}
	public void showAndroidToast(final String aMessage) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(NCNativeActivity.this, aMessage, Toast.LENGTH_SHORT).show();
			}
		});
	}
	public String GetIp() {
		return mNetworkHelper.getPublicIp();
	}

	/**
	 * For channels other than "mcbox" and "mcboxol" this always returns true. For those two it
	 * checks whether any running service belongs to the process "com.melvator.boxgame".
	 */
	public boolean loginSdkIsRunning() {
		boolean mcbox = "mcbox".equals(androidChannel) || "mcboxol".equals(androidChannel);
		if (mcbox) {
			ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
			Set<String> processNames = new HashSet<>();
			for (ActivityManager.RunningServiceInfo info : list) {
				processNames.add(info.process);
			}

			return processNames.contains("com.melvator.boxgame");
		}

		return true;
	}

	/**
	 * Purchase starts on the UI thread with payRequestCode. The outcome comes back through
	 * onActivityResult to payManager, which presumably calls onRechargeSucceeded or
	 * onRechargeFailed.
	 */
	public void StartRecharge(final String aGoodsID, final String aOrderNO) {
		Log.d("pay","start buy goodsId:" + aGoodsID + " orderId:"+aOrderNO);
		runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				payManager.purchase(aGoodsID,aOrderNO,payRequestCode);
			}
		});
			
	}

	public void CheckGoogleInventory() {
		Log.d("pay","try CheckGoogleInventory");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				payManager.checkInventory();
			}
		});
	}

	public String getUmengDevtToken() {
		return umengDeviceToken;
	}

	public void startYWorldService(){
		Intent intent = new Intent();
		intent.setClass(this, YWorldService.class);
		this.startService(intent);
	}

	/**
	 * Any exception from the recorder is printed and turned into false.
	 */
	public boolean audioRecordStart()
	{
        boolean result = false;
		try {
            result = audioRecorder.startRecord();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public boolean audioRecordStop()
	{
        boolean result = false;
		try {
            result = audioRecorder.stopRecord();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public void creatAudioDir(String aDir)
	{
		Log.d("NetCraft","createAudioDir:" + aDir);
		AudioRecorder.setSaveDir(aDir);
	}

	/**
	 * reset puts the shared player back into its idle state so a new data source can be set for
	 * each clip. prepare is synchronous, and any failure in these steps returns false.
	 */
	public boolean playAudio(String aFilePath) {
        boolean result = true;
		currentAudioPath = aFilePath;
        audioPlaying = true;
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(aFilePath);
			mediaPlayer.setVolume(1, 1);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
            result = false;
			e.printStackTrace();
		}
        return result;
	}

	/**
	 * Returns true unless stop throws. When nothing is marked as playing, it does nothing and
	 * still returns true.
	 */
	public boolean stopAudio() {
        boolean result = false;

		try {
            if (audioPlaying) {
                mediaPlayer.stop();
            }
            result = true;
		} catch (Exception e) {
			e.printStackTrace();

		}
        return result;
	}
	
    /**
     * Runs on the UI thread. If the share helper is missing, the user sees a failure toast
     * instead.
     */
    public void ShareRecruitCode(final  String title, final String text,
								 final  String targetUrl, final String imageUrl, final String aExtra, final int aIsSharedtoQzone)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("NetCraft","Want ShareToQQZone ！");
				if (shareManager != null) {
					shareManager.shareToQq(title, text,targetUrl,imageUrl,aExtra,aIsSharedtoQzone);
				} else {
					Toast.makeText(NCNativeActivity.this,"分享失败！", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

    /**
     * One dialog is built on first use and reused later. Later calls only swap its URL before
     * showing it again.
     */
    public void ShowWebView(final String url)
    {
       runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(m_webViewDialog == null)
                {
                    m_webViewDialog = new WebViewDialog(NCNativeActivity.this,R.style.dialog_fullscreen,url);
                }
                else
                {
                    m_webViewDialog.SetUrl(url);
                }
                m_webViewDialog.show();
            }
        });
     }

	/**
	 * Success reaches native code with an empty error message. Failure reaches it with empty
	 * order, purchase and signature strings.
	 */
	public void onRechargeSucceeded(String orderId, String purchaseData, String signature){
		Log.d("pay",orderId + " purchase:" + purchaseData + " sign:" + signature);

		onRechargeFinish(true , "", orderId, purchaseData, signature);
	}

	public void onRechargeFailed(String errorInfo) {
		onRechargeFinish(false, errorInfo, "", "", "");
	}


	public void ShowUserAgreement(boolean isChecked,String aAgreementUrl)
	{
		MobclickAgent.onEvent(appContext, "UserAgreementActivity");
		Intent intent = new Intent(this, UserAgreementActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("open_agree",isChecked);
		bundle.putString("agreem_text",aAgreementUrl);
		intent.putExtras(bundle);
		startActivity(intent);



	}
	/**
	 * Tries the channel's app store first. If the channel has no store package, or no store
	 * activity could be started, it downloads the package itself behind a DownloadDialog.
	 * forceUpdate makes that dialog non-cancelable.
	 */
	public void startUpdateByURL(final String url, final boolean forceUpdate)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean needOpenWebBrowser = true;
                String marketPage = ChannelManager.getInstance(appContext).getChannelPackage(androidChannel);
                if (TextUtils.isEmpty(marketPage)) {
                    needOpenWebBrowser = true;
                } else {

                    String package_name = appContext.getPackageName();
                    Log.d("NetCraft", "marketPage :" + marketPage + " pack_name: " + package_name);
                    // The browser fallback is needed when openMarket could not start a store
                    // activity.
                    needOpenWebBrowser = !openMarket(package_name, marketPage);
                }

                if (needOpenWebBrowser) {
                    // The dialog is created on the first fallback. Later calls reuse it and show it
                    // again, since a finish or a cancel dismissed it.
                    if (updateDialog == null) {
                        updateDialog = new DownloadDialog(NCNativeActivity.this, downloadManager);
                    }
                    updateDialog.show();
                    updateDialog.setCancelable(!forceUpdate);
                    // Each new update request starts with a fresh retry count, because onError
                    // calls retry on every failure.
                    downloadManager.resetRetryCount();
                    downloadManager.download(url);
                }
            }
        });
    }

	public void reLoginAgentLogin() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoginAgent loginAgent = createLoginAgent();
				if (loginAgent != null)
					loginAgent.reLogin();
			}
		});
	}
	
	public void vibrate(long aTime) {
		VibrateHelper.vibrate(appContext, aTime);
	}

    public void setDebugMode(boolean aOn){
	    UMGameAgent.setDebugMode(aOn);
    }

    /**
     * The request is kept in fields, and the UI-thread runnable reads the title and content from
     * them when it runs.
     */
    public void playHelpMedia(int type, String aTitle, String aContent){
        helpMediaType = type;
        helpMediaTitle = aTitle;
        helpMediaContent = aContent;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mediaHelper.playHelpMedia(helpMediaTitle, helpMediaContent);
            }
        });
    }
	/**
	 * Connects login results to native code. A cancel sends three empty strings in place of a
	 * login code, account and session token.
	 */
	class LoginCallback implements LoginAgentCallback {

		@Override
		public void onLoginCancel() {
			setOtherLoginParams("", "", "");
			Log.e("NetCraft", "Login onCancel channel : " + androidChannel);
		}

		@Override
		public void showLoginToast(String aMessage) {
			Toast.makeText(appContext, aMessage, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void setLoginParams(String aLoginCode, String aAccount, String sessionToken) {
			setOtherLoginParams(aLoginCode, aAccount, sessionToken);
		}
	}

	/**
	 * Every MultlineEdit method posts its work to the UI thread and goes through
	 * MultilineEditor.getInstance. onPause and onDestroy hide the editor with
	 * MultlineEditSetVisable(false), and onDestroy then calls destroy.
	 */
	public void MultlineEditSetEditText(final int aMaxCount, final float aHintFontSize,
									 final String aFontColor,final float aWordSpace,final int aFontSize) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
					MultilineEditor ed = MultilineEditor.getInstance(NCNativeActivity.this);
					ed.setEditText(aMaxCount, aHintFontSize,aFontColor,aWordSpace,aFontSize);
			}
		});
	}

	public void MultlineEditSetArea(final int aWidth, final int aHeight, final int x, final int y) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				 MultilineEditor ed = MultilineEditor.getInstance(NCNativeActivity.this);
				 ed.setArea(aWidth, aHeight, x, y);
			}
		});
	}

	public void MultlineEditetSetCurrentEditText(final String txt) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MultilineEditor ed = MultilineEditor.getInstance(NCNativeActivity.this);
				ed.setCurrentEditText(txt);
			}
		});
	}

	public void MultlineEditSetVisable(final boolean v) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MultilineEditor ed = MultilineEditor.getInstance(NCNativeActivity.this);
				ed.setVisible(v);
			}
		});
	}

    // for download
    @Override
	public void onError(int code, String msg) {
		Log.d("NetCraft:", "DownloadError:" + msg);
		String downloadFailed = getString(R.string.download_failed);
		// Only a missing file and a network error add a specific reason to the message. Every
		// error, whatever its code, triggers a retry.
		switch (code) {
			case Delivery.CODE_FILE_NOT_FOUND_EXCEPTION:
				downloadFailed += getString(R.string.source_file_not_found);
				break;
			case Delivery.CODE_NETWORK_EXCEPTION:
				downloadFailed += getString(R.string.network_connect_error);
				break;
		}
		// Retries after every failure. The toast names the reason only for the two codes matched
		// above.
		downloadManager.retry();
		Toast.makeText(this, downloadFailed, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onProgress(long progress, long max) {
		// Progress is a fraction of the total, so 512 of 2048 bytes gives 0.25. The dialog was
		// created by startUpdateByURL before the download began.
		float rate = progress * 1.0f / max;
		updateDialog.setUpdateProgress(rate);
	}

	@Override
	public void onFinished(File file) {
		Log.d("NetCraft:", " Download finised." + file.getAbsolutePath());
		// The dialog closes before the signature check, so a rejected package ends with only a
		// toast.
		updateDialog.dismiss();
		String downloadFilePath = file.getAbsolutePath();
		if (!hasSameSigner(downloadFilePath)) {
			Log.e("NetCraft", "Downloaded package signature does not match: " + downloadFilePath);
			// A package whose signers differ from the installed app's is deleted and not offered
			// to the installer.
			file.delete();
			Toast.makeText(this, getString(R.string.download_failed), Toast.LENGTH_LONG).show();
			return;
		}
		// The installer is launched with a file URI and the package archive MIME type, in a new
		// task.
		Uri uri = Uri.fromFile(new File(downloadFilePath));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Compares the archive's signer set with the installed package's signer set. Order and
	 * duplicates do not matter. Missing archive info, missing or empty signatures, or any
	 * exception give false.
	 */
	private boolean hasSameSigner(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || installed.signatures == null
					|| archive.signatures.length == 0) {
				return false;
			}
			return new HashSet<>(Arrays.asList(archive.signatures))
					.equals(new HashSet<>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
