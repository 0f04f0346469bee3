/*
 * Serves as the native Android side of a Unity game: Unity scripts call its public methods, and
 * results return through UnityPlayer.UnitySendMessage to named Unity objects such as "Native" or
 * the Messenger and LINE receivers. onCreate must run first, because it sets the static
 * currentActivity, builds the preferences wrapper and registers the network receiver; onDestroy
 * unregisters that receiver. Share flows start activities for result with fixed request codes, and
 * onActivityResult maps each code back to a Unity callback. Wake-up link data is parsed by
 * ShareWakeUpHandler in onResume, and Unity later reads or clears it through getter and clear
 * pairs.
 */
package com.obdaren.baseapp;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.multidex.MultiDex;

import com.fensatec.util.PermissionsUtil;
import com.obdaren.facebookmessengerhelper.FacebookMessengerHelper;
import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/*
 * 包含 Unity 接口声明，子类如果不想使用，可以重写空方法
 *
 */
public abstract class PiggyTravelBaseActivity extends UnityPlayerActivity {

	/**
	 * Filled from getLogTag() in onCreate, so log lines written before onCreate carry an empty
	 * tag.
	 */
	String TAG = "";


	protected void attachBaseContext(Context context) {
		super.attachBaseContext(context);
		// MultiDex.install runs after super.attachBaseContext because it needs a context whose
		// base is already attached.
		MultiDex.install(this);
	}


	//region life cycle

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static handle to the most recently created instance, set before anything else in setup.
		currentActivity = this;
		TAG = getLogTag();
		// 初始化
		if (mPiggyTravelSharedPreferences == null)
			mPiggyTravelSharedPreferences =
					new PiggyTravelSharedPreferences(this);
		// Only logs the locale; nothing is stored.
		getLangaugeAndCountry();

		// The receiver stays registered until onDestroy, and CheckNetConnection and
		// NetworkConnected do nothing until this field is set.
		netReceiver = new NetworkConnectChangedReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); //网络变化
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);  //wifi 打开与否
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);  //wifi 连接状态
		registerReceiver(netReceiver, filter);

		// The subclass's page id is pushed into the helper's static state here, so it is in place
		// before any Messenger share.
		FacebookMessengerHelper.setFacebookMessengerPageId(getMessengerPageId());
		Log.i(TAG, "FacebookMessenger.PageId=" + FacebookMessengerHelper.getFacebookMessengerPageId());
	}

	private boolean isDebug = false;
	/**
	 * Unity calls this to pass its debug flag, which is kept in isDebug.
	 */
	public void init(boolean isDebug) {
		Log.i(TAG, "[Android init]");
		this.isDebug = isDebug;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(netReceiver);
	}

	// 重写onResume方法，处理网页会调起应用情况
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume...");
		Log.d(TAG, "onResume...");
		// getIntent() returns the launch intent, so each resume parses the same intent again and
		// can restore link values that Unity has already cleared.
		ShareWakeUpHandler.handleWakeUpFromShare(getIntent());
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// The plain share forwards resultCode as text, for example RESULT_OK gives "-1" and
		// RESULT_CANCELED gives "0"; the Messenger and LINE branches always report "true",
		// whatever resultCode holds.
		if (requestCode == REQUEST_CODE_NATIVE_SHARE) {
			UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "OnLaunchNativeShareComplete", String.valueOf(resultCode));
		}
		else if (requestCode == REQUEST_CODE_MESSENGER_NATIVE_SHARE) {
			UnityPlayer.UnitySendMessage(UNITY_MESSENGER_RECEIVER_OBJECT, UNITY_MESSENGER_RECEIVER_METHOD, MESSENGER_SHARE_RESULT_TRUE);
		}
		else if (requestCode == REQUEST_CODE_LINE_NATIVE_SHARE) {
			UnityPlayer.UnitySendMessage(UNITY_LINE_RECEIVER_OBJECT, UNITY_LINE_RECEIVER_METHOD, MESSENGER_SHARE_RESULT_TRUE);
		}
		// A Messenger dialog share reports its outcome through the helper's callbacks.
		FacebookMessengerHelper.callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	// The SDK's permission requests (FNSdk.onPermission) are answered from here.
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarded after super so the PermissionsUtil singleton sees every permission answer.
		PermissionsUtil.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	//endregion

	//region Unity 接口(子类可以不用实现的空函数)

	// 复制一段文本到剪切板
	public void copyTextToClipboard(String text) {
		ClipboardTools.copyTextToClipboard(this, text);
	}

	// 从剪切板获取一段文本
	public String getTextFromClipboard() {
		return ClipboardTools.getTextFromClipboard();
	}

	// 判断通知权限状态
	public boolean isNotificationEnabled() {
		return NotificationsUtils.isNotification(this);
	}

	// 跳转到系统设置页面申请推送权限
	protected void requestPermission() {
		Intent intent = new Intent();
		// Opens this app's details page in system settings, where the user can change notification
		// access by hand.
		intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", this.getPackageName(), null);
		intent.setData(uri);
		// Goes through the logging wrapper below, which skips a null intent.
		safedk_PiggyTravelBaseActivity_startActivity_4fa772fccb2cb17eec160c80372f135b(this, intent);
	}

	/**
	 * Returns an empty string.
	 */
	public String getDiveceInfo() {
		return "";
	}

	/**
	 * Returns an empty string.
	 */
	public String GetMacAddr() {
		return "";
	}


	// 唤起振动器，duration 默认30毫秒，amplitude 默认1
	public void vibratorFeedback(int duration, int amplitude) {
		// Non-positive inputs fall back to defaults, so (0, -5) becomes a 30 ms pulse at amplitude
		// 1; createOneShot throws IllegalArgumentException for an amplitude above 255.
		if (duration <= 0)
			duration = 30;
		if (amplitude <= 0)
			amplitude = 1;

		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		if (vibrator == null || !vibrator.hasVibrator()) {
			return;
		}

		// API 26 and later use VibrationEffect; older releases call vibrate(long), which ignores
		// the amplitude.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			VibrationEffect vibrationEffect = VibrationEffect.createOneShot(duration, amplitude);
			if (vibrationEffect != null) {
				vibrator.vibrate(vibrationEffect);
			}
		} else {
			vibrator.vibrate(duration);
		}
	}

	// 跳转到到指定商城去评分（目前只接入了GooglePlay）
	public void toPlayStore(String bundleId, String storeName) {
		try {
			Uri marketUri = Uri.parse("market://details?id=" + bundleId);
			Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
			if (!TextUtils.isEmpty(storeName)) {
				marketIntent.setPackage(storeName);
			}
			safedk_PiggyTravelBaseActivity_startActivity_4fa772fccb2cb17eec160c80372f135b(this, marketIntent);
		} catch (ActivityNotFoundException anfe) {
			Log.e(TAG, "navigateToMarket: no market app installed", anfe);
			// Falls back to the web store page; this start call is outside the try, so an
			// ActivityNotFoundException here reaches the caller.
			Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + bundleId);
			Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
			safedk_PiggyTravelBaseActivity_startActivity_4fa772fccb2cb17eec160c80372f135b(this, intent);
		}
	}

	public String getWakeUpUrlQuery() {
		return ShareWakeUpHandler.getShareUrlQuery();
	}

	public void clearWakeUpUrlQuery() {
		ShareWakeUpHandler.clearShareUrlQuery();
	}

	public String getFanPageCode() {
		return ShareWakeUpHandler.getFanPageCode();
	}

	public void clearFanPageCode() {
		ShareWakeUpHandler.clearFanPageCode();
	}

	public String getDeeplinkURL() {
		return ShareWakeUpHandler.getDeeplinkURL();
	}

	public void clearDeeplinkURL() {
		ShareWakeUpHandler.clearDeeplinkURL();
	}

	//存储
	public void saveKeySharedPreference(String key, String value) {
		// Does nothing until onCreate has created the wrapper.
		if (mPiggyTravelSharedPreferences == null)
			return;
		Log.e(TAG, "saveKeySharedPreference: key:" + key + " value:" + value);
		mPiggyTravelSharedPreferences.saveKeySharedPreference(key, value);
	}

	//取存储的值
	public String getKeySharedPreference(String key) {
		if (mPiggyTravelSharedPreferences != null) {
			// The value is read twice, once for the log and once for the return.
			Log.e(TAG, "getKeySharedPreference: key:" + key + " value:" + mPiggyTravelSharedPreferences.getKeySharedPreference(key));
			return mPiggyTravelSharedPreferences.getKeySharedPreference(key);
		}
		// Matches the wrapper's default for a missing key, so callers cannot tell an unready
		// wrapper from an absent key.
		return "";
	}

	//删掉存储的key
	public void removeKeySharedPreference(String key) {
		if (mPiggyTravelSharedPreferences != null) {
			Log.e(TAG, "removeKeySharedPreference: key:" + key);
			mPiggyTravelSharedPreferences.removeKeySharedPreference(key);
		}
	}

	//打印用户语言和国家
	public void getLangaugeAndCountry() {
		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		// The resources configuration locale and Locale.getDefault() can differ, so both are
		// logged for comparison.
		Locale locale = config.locale;
		String lang = locale.getLanguage();
		String country = locale.getCountry();
		Log.e(TAG, "Language = " +
				Locale.getDefault().getLanguage() + " and Country:" +
				Locale.getDefault().getCountry());
		Log.e(TAG, " 111 Language = " + lang + " and Country:" + country);
	}

	public void ExitGame() {
		// Kills this process directly, with no lifecycle callbacks or Unity shutdown.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	// 获取国家，韩国版本：KR
	public String getCountryResourcesConfig() {
		// Returns the country of the resources locale, for example "KR"; it is empty when the
		// locale has no country.
		return getResources().getConfiguration().locale.getCountry();
	}

	//region Language
	// 获取语言列表，韩国版本：ko
	public String getLanguageByResourcesConfig() {
		// Returns the language code, for example "ko".
		return getResources().getConfiguration().locale.getLanguage();
	}

	// 获取安卓版本
	public int GetAndroidVersion() {
		return Build.VERSION.SDK_INT;
	}

	// 显示一个系统的弹出框
	public void OnShowOriginAlertView(String title, String msg, String mainBtn, String subBtn) {
		// A null title or message shows nothing and sends no callback to Unity.
		if (title == null || msg == null) return;

		// The dialog cannot be cancelled, so it closes only through a button, and each button
		// reports to the "Native" object.
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(mainBtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "OnAlertViewClickedConfirmButton", "");
					}
				});
		// 有2个按钮的情况
		if (subBtn != null) {
			// The second button is added only when subBtn is non-null; otherwise the dialog has
			// only the confirm button.
			builder.setNeutralButton(subBtn, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "OnAlertViewClickedCancelButton", "");
				}
			});
		}

		builder.create().show();
	}
	//endregion 语言

	//region 分享
	public void shareText(String title, String text) {
		// Started without a request code, so no completion callback reaches Unity, unlike
		// LaunchNativeShare.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		safedk_PiggyTravelBaseActivity_startActivity_4fa772fccb2cb17eec160c80372f135b(this, Intent.createChooser(shareIntent, "Share via"));
	}

	public void LaunchNativeShare(String shareMsg) throws PackageManager.NameNotFoundException {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
		String shareTitle = "Share to:";
		// The chooser's outcome comes back in onActivityResult under REQUEST_CODE_NATIVE_SHARE.
		safedk_PiggyTravelBaseActivity_startActivityForResult_fd929de7275b214280bbe1c696d0eace(this, Intent.createChooser(shareIntent, shareTitle),  REQUEST_CODE_NATIVE_SHARE);
	}

	// 传入图片数据
	public void ShareImg(byte[] bytes) {
		try {
			// Every call writes to the same tempShare/pic.png, so each share replaces the previous
			// image.
			File dir = new File(getApplicationContext().getFilesDir(), "tempShare");
			if (!dir.exists())
				dir.mkdir();

			File file = new File(dir, "pic.png");
			if (!file.exists())
				file.createNewFile();

			// FileOutputStream truncates the existing file, so leftover bytes from a larger
			// earlier image do not remain.
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(bytes);
			fos.flush();
			fos.close();

			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("image/*");

			// The authority must match the FileProvider entry declared as packageName +
			// ".fileprovider", or getUriForFile throws and the catch below reports a cancelled share.
			Uri contentUri = FileProvider.getUriForFile(getApplicationContext(),
					getApplicationContext().getPackageName() + ".fileprovider",
					file);

			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// The read-grant flag lets the receiving app open the content URI without storage
			// permission.
			shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

			String shareTitle = "Share to:";
			// Uses the same request code as the text share, so Unity gets the same
			// OnLaunchNativeShareComplete message.
			safedk_PiggyTravelBaseActivity_startActivityForResult_fd929de7275b214280bbe1c696d0eace(this, Intent.createChooser(shareIntent, shareTitle), REQUEST_CODE_NATIVE_SHARE);

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, whether writing the file or building the URI, is reported as
			// RESULT_CANCELED, sent as "0".
			UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "OnLaunchNativeShareComplete", String.valueOf(RESULT_CANCELED));
		}
	}

	public boolean isAppInstalled(String packageName) {

		Log.e(TAG, "isAppInstalled。。。。。" + packageName);
		PackageInfo packageInfo = null;

		try {
			// A NameNotFoundException leaves packageInfo null, which makes the method return
			// false; on API 30 and later a package that the manifest does not make visible also
			// looks uninstalled.
			packageInfo = getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if(packageInfo == null){
			Log.e(TAG, "isAppInstalled。。。。。packageInfo == null   " + packageInfo);

			return false;
		}else {
			Log.e(TAG, "isAppInstalled。。。。。packageInfo == true   " + packageInfo);

		}

		return true;
	}

	//unity调用MessengerNative分享
	public void ShareToMessengerNative(String linkString, String appId, String msg, String leastVersion) {
		// If leastVersion does not parse, the value stays 0 and the version check below is
		// skipped.
		int leastVersionInt = 0;
		try {
			leastVersionInt = Integer.parseInt(leastVersion);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//Creating the intent and setting the action, type and package
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain"); //Just plain text
		shareIntent.putExtra(Intent.EXTRA_TEXT, linkString + "\n" + msg);

		try {
			PackageInfo info = getPackageManager().getPackageInfo("com.facebook.orca", PackageManager.GET_META_DATA);
			String versionName = info.versionName.split("\\.")[0];
			if (leastVersionInt != 0 && Integer.parseInt(versionName) < leastVersionInt) {
				// A too-low version sends the installed versionName to Unity instead of a result
				// token.
				UnityPlayer.UnitySendMessage(UNITY_MESSENGER_RECEIVER_OBJECT, UNITY_MESSENGER_RECEIVER_METHOD, info.versionName);
				Log.d("ShareToMessengerNative", "Messenger version is too low! Please Update! Current Version is : " + info.versionName);
				return;
			}
			shareIntent.setPackage("com.facebook.orca");
			// When this share returns, onActivityResult sends "true" under
			// REQUEST_CODE_MESSENGER_NATIVE_SHARE.
			safedk_PiggyTravelBaseActivity_startActivityForResult_fd929de7275b214280bbe1c696d0eace(this, shareIntent, REQUEST_CODE_MESSENGER_NATIVE_SHARE);
		} catch (PackageManager.NameNotFoundException e) {
			//MesseengerOrca app is not installed on device.
			UnityPlayer.UnitySendMessage(UNITY_MESSENGER_RECEIVER_OBJECT, UNITY_MESSENGER_RECEIVER_METHOD, MESSENGER_SHARE_RESULT_UNINSTALLED);
			Log.d("ShareToMessengerNative", "Share failed! Messenger is not installed!");
			e.printStackTrace();
		} catch (ActivityNotFoundException ex) {
			//MesseengerOrca app is not installed on device or share failed.
			UnityPlayer.UnitySendMessage(UNITY_MESSENGER_RECEIVER_OBJECT, UNITY_MESSENGER_RECEIVER_METHOD, MESSENGER_SHARE_RESULT_FALSE);
			Log.d("ShareToMessengerNative", "Share failed!");
			ex.printStackTrace();
		}
	}

	//unity调用LineScheme分享
	public void ShareTextToLineWithScheme(String shareText) {
		String lineUrl = "line://msg/text/" + Uri.encode(shareText);
		Uri uri = Uri.parse(lineUrl);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		safedk_PiggyTravelBaseActivity_startActivityForResult_fd929de7275b214280bbe1c696d0eace(this, i, REQUEST_CODE_LINE_NATIVE_SHARE);
	}

	//unity调用LineNative分享
	public void ShareTextToLineWithNative(String shareText) {
		try {
			PackageInfo info = getPackageManager().getPackageInfo("jp.naver.line.android", 0);
			if (info != null) {
				String[] versions = info.versionName.split("\\.");
				if (versions.length > 0) {
					Integer.parseInt(versions[0]);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Runs even when the version lookup above failed, because that exception is only printed.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setPackage("jp.naver.line.android");

		// The chooser is limited to LINE through setPackage, and its result arrives under
		// REQUEST_CODE_LINE_NATIVE_SHARE.
		safedk_PiggyTravelBaseActivity_startActivityForResult_fd929de7275b214280bbe1c696d0eace(this, Intent.createChooser(intent, ""), REQUEST_CODE_LINE_NATIVE_SHARE);
	}
	//endregion 分享

	// 获取屏幕分辨率
	public String getScreenResolution() {
		DisplayMetrics dm = new DisplayMetrics();
		// The new DisplayMetrics is replaced at once by the resources metrics, and width and
		// height follow the current orientation, for example "1080x2340".
		dm = getResources().getDisplayMetrics();
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	public void CheckNetConnection() {
		// Does nothing before onCreate has created the receiver.
		if (netReceiver != null)
			NetworkConnectChangedReceiver.CheckNetConnection(this);
	}

	public boolean NetworkConnected() {
		if (netReceiver != null)
			return NetworkConnectChangedReceiver.NetworkConnected(this);
		// Reports false before onCreate, whatever the real connection state.
		return false;
	}

	public boolean CheckNotifyPermission() {
		// Both checks must pass; below API 31 this reduces to the notification check.
		return isNotificationEnabled() && HasAlarmsPermission();
	}

	//english:Whether to have the authority to set the clock
	//目前按这个来 android31开始支持检测
	//申请权限 要按着上面seeting的步骤申请
	public boolean HasAlarmsPermission() {
		// The AlarmManager comes from UnityPlayer.currentActivity, not from this instance;
		// canScheduleExactAlarms only exists from API 31.
		AlarmManager am = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
		if (android.os.Build.VERSION.SDK_INT >= 31) {
			return am.canScheduleExactAlarms();
		} else {
			return true;
		}
	}

	public void AskNotifyAndScheduleExactPermission() {
		// Opens at most one settings screen per call; the alarm screen is reached only once
		// notifications are enabled, so a caller may need to call twice.
		if (!isNotificationEnabled()) {
			// 弹出推送
			Intent intent = new Intent();
			// API 26 and later open the app details page; older releases use the
			// notification-settings action with app_package and app_uid extras.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				//android 8.0引导
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				intent.setData(Uri.fromParts("package", getPackageName(), null));
			} else
			{
				//其他
				intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
				intent.putExtra("app_package", getPackageName());
				intent.putExtra("app_uid", this.getApplicationInfo().uid);
			}
			safedk_PiggyTravelBaseActivity_startActivity_4fa772fccb2cb17eec160c80372f135b(this, intent);
		}
		// 弹出精确闹钟
		else if (!HasAlarmsPermission()) {
			Uri uri = Uri.fromParts("package", getPackageName(), null);//专门用来保存 包名uri地址的类
			// The exact-alarm request action with this package's URI opens the exact-alarm toggle
			// for this app.
			safedk_PiggyTravelBaseActivity_startActivity_4fa772fccb2cb17eec160c80372f135b(this,   new   Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM",uri));
		}
	}

	// endregion

	// 带日志的 startActivityForResult，intent 为空时不启动
	public static void safedk_PiggyTravelBaseActivity_startActivityForResult_fd929de7275b214280bbe1c696d0eace(PiggyTravelBaseActivity activity, Intent intent, int requestCode) {
		// Logs the call and then starts the activity; a null intent is skipped without any
		// callback to Unity.
		Logger.d("SafeDK-Special|SafeDK: Call> Lcom/obdaren/baseapp/PiggyTravelBaseActivity;->startActivityForResult(Landroid/content/Intent;I)V");
		if (intent == null)
			return;
		activity.startActivityForResult(intent, requestCode);
	}

	// 带日志的 startActivity，intent 为空时不启动
	public static void safedk_PiggyTravelBaseActivity_startActivity_4fa772fccb2cb17eec160c80372f135b(PiggyTravelBaseActivity activity, Intent intent) {
		// Same pattern as the wrapper above, for a start that expects no result.
		Logger.d("SafeDK-Special|SafeDK: Call> Lcom/obdaren/baseapp/PiggyTravelBaseActivity;->startActivity(Landroid/content/Intent;)V");
		if (intent == null)
			return;
		activity.startActivity(intent);
	}

	public abstract String getBuglyAppId();

	public abstract String getGooglePlayPublicKey();

	/**
	 * Read once in onCreate to configure FacebookMessengerHelper.
	 */
	public abstract String getMessengerPageId();

	///<summary>
	///Conf
	///</summary>
	private static final int REQUEST_CODE = 541121520;
	private static final int REQUEST_CODE_ASK_PERMISSION = 101;
	/**
	 * These three consecutive codes tell the share flows apart in onActivityResult, so they must
	 * stay distinct from each other and from other request codes.
	 */
	private static final int REQUEST_CODE_NATIVE_SHARE = 896105713;
	private static final int REQUEST_CODE_MESSENGER_NATIVE_SHARE = 896105714;
	private static final int REQUEST_CODE_LINE_NATIVE_SHARE = 896105715;
	/**
	 * Must match the names of Unity GameObjects for UnitySendMessage calls to reach them.
	 */
	private static final String UNITY_OBJECT_NAME = "Native";
	private static final String UNITY_MESSENGER_RECEIVER_OBJECT = "_FacebookMessengerMessageReceiver";
	private static final String UNITY_LINE_RECEIVER_OBJECT = "_LineMessageReceiver";

	private static final String UNITY_MESSENGER_RECEIVER_METHOD = "OnShareResult";
	private static final String UNITY_LINE_RECEIVER_METHOD = "OnShareResult";

	/**
	 * Tokens sent as the message argument to the Messenger and LINE receivers' OnShareResult.
	 */
	private static final String MESSENGER_SHARE_RESULT_UNINSTALLED = "uninstalled";
	private static final String MESSENGER_SHARE_RESULT_TRUE = "true";
	private static final String MESSENGER_SHARE_RESULT_FALSE = "false";
	///<summary>
	///runtime field
	///</summary>
	public NetworkConnectChangedReceiver netReceiver;
	/**
	 * The activity created last; set in onCreate.
	 */
	public static PiggyTravelBaseActivity currentActivity = null;
	/**
	 * Created once in onCreate; methods treat null as not yet ready.
	 */
	PiggyTravelSharedPreferences mPiggyTravelSharedPreferences = null;

	/**
	 * Subclasses override this to change the tag used in every log line.
	 */
	public String getLogTag() { return "[PiggyTravel]"; }
}
