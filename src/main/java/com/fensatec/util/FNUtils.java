/*
 * Static Android helpers, most of which read the application context from FNContext. They cover
 * package and version lookups, a filtered cache of manifest meta-data that also sets the overseas
 * and production flags, and device identifiers cached through MKUtil and copied into FNContext.
 * Others handle network type, private files, SharedPreferences, vibration, and time zone, locale
 * and OS strings. getApplicationMetaData drives the flags: its first call builds the cache and
 * runs initFlags, so IsOverseas and IsProduction return their defaults until some meta-data lookup
 * has happened.
 */
package com.fensatec.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.LocaleList;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.fensatec.FNContext;
import com.safedk.android.utils.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

@SuppressWarnings({"UnusedReturnValue", "unused", "RedundantSuppression"})
public class FNUtils {
    public static String LOCAL_CACHE_LOGIN_TEL = "loginTel";
    public static String LOCAL_CACHE_LOGIN_TEL_TOKEN = "loginTelToken";
    public static String LOCAL_CACHE_LOGIN_TEL_TOKEN_EXPIRED = "loginTelTokenExpired";
    public static String LOCAL_CACHE_PRIVACY = "isReadPrivacy";

	/**
	 *	Jump to the app details settings page
	 * */
	public static void openAppDetailSettingPage(final Context context) {
		// FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as the
		// application context, which Android otherwise rejects. The package URI carrying this
		// app's name selects its own details screen.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
		Uri uri = Uri.fromParts("package", context.getPackageName(), null);
		intent.setData(uri);
		safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);
	}

    // Returns "NONE" when there is no active available network and "WIFI" when the Wi-Fi network
    // is connected or connecting. Otherwise it returns "4G", so any available non-Wi-Fi network,
    // Ethernet or 3G included, is reported as "4G".
    public static String getNetworkType() {
        Context context = FNContext.getInstance().getApplicationContext();
        String result = "NONE";
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            //Activie Network
            if (networkInfo != null && networkInfo.isAvailable()) {
                result = "4G";
                NetworkInfo nw_info_wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (nw_info_wifi != null) {
                    NetworkInfo.State state = nw_info_wifi.getState();
                    if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                        result = "WIFI";
                    }
                }
            }
        }
        return result;
    }
    
    private static String Tag = "FNUtils";
    private static String cachedAppVersionName;
    private static String cachedPackageName;
    private static volatile Map<String, String> cachedMetaData;
    // Defaults until initFlags runs: production true, overseas false.
    private static boolean isProduction = true;
    private static boolean isOverseasFlag;
    // Zero-length array used only as the lock object for building cachedMetaData.
    private static byte[] cachedMetaDataLock = new byte[0];

    // Only a successful lookup is cached. After a failure the field stays null, null is returned,
    // and the next call tries again.
    public static String getAppVersionName() {
        if (cachedAppVersionName == null) {
            Context context = FNContext.getInstance().getApplicationContext();
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            try {
                cachedAppVersionName = packageManager.getPackageInfo(packageName, 0).versionName;
            } catch (Throwable t) {
                Log.d(Tag, t.getMessage() + t);
            }
        }
        return cachedAppVersionName;
    }

    public static String getPackageName() {
        if (cachedPackageName == null) {
            Context context = FNContext.getInstance().getApplicationContext();
            cachedPackageName = context.getPackageName();
        }
        return cachedPackageName;
    }

    public static String getApplicationMetaData(String key) {
        Context context = FNContext.getInstance().getApplicationContext();
        return getApplicationMetaData(context, key);
    }

    // Sets both flags from the FN_CGI_PREFIX value by substring tests: overseas when it contains
    // the overseas domain suffix, production when it contains either of two production host names.
    // With the key absent, both flags keep their defaults.
    private static void initFlags() {
        String uri = getApplicationMetaData("FN_CGI_PREFIX");
        if (uri != null){
            isOverseasFlag = uri.contains(".fensatec.com");
            isProduction = uri.contains("mprogram.boomegg.cn") ||
                    uri.contains("mprogram.fensatec.com");
            Log.d(Tag, "isOverseasFlag:" + isOverseasFlag + " isProduction:" + isProduction);
        }
    }

    // The context argument is not read; the answer is whatever initFlags last stored.
    public static boolean IsOverseas(Context context){
        return isOverseasFlag;
    }

    public static boolean IsProduction() {
        return isProduction;
    }

    // Builds the cache once under cachedMetaDataLock with a second null check. Only keys that
    // start with FN_ or XG are kept, and each value is turned into text with String.valueOf, so
    // integer meta-data 3 is stored as "3" and a boolean as "true". Any other key returns null.
    public static String getApplicationMetaData(Context context, String key) {
        if (cachedMetaData == null) {
            synchronized (cachedMetaDataLock) {
                if (cachedMetaData == null) {
                    try {
                        ApplicationInfo applicationInfo = context.getPackageManager()
                                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                        Map<String, String> metaData = new HashMap<>();
                        Set<String> set = applicationInfo.metaData.keySet();
                        for (String k : set) {
                            if (!k.startsWith("FN_") && !k.startsWith("XG")) {
                                continue;
                            }
                            String value = String.valueOf(applicationInfo.metaData.get(k));
                            metaData.put(k, value);
                        }
                        // Assigned only after the map is filled, so readers of the volatile field
                        // never see a partly built map.
                        cachedMetaData = metaData;
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.d(Tag, e.getMessage() + e);
                    }
                    // Runs inside the lock after the build attempt; when the build succeeded, its
                    // own getApplicationMetaData call finds the cache already set.
                    initFlags();
                }
            }
        }
        if (cachedMetaData == null) {
            return null;
        }
        return cachedMetaData.get(key);
    }

    // Returns the label shown for the app, as text, or null when the lookup throws.
    public static String getApplicationName() {
        Context context = FNContext.getInstance().getApplicationContext();
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            return String.valueOf(packageManager.getApplicationLabel(applicationInfo));
        } catch (Throwable t) {
            Log.d(Tag, t.getMessage() + t);
            return null;
        }
    }

    // Compares the package name, which is the default process name, with the name ProcessUtil
    // reports for the current process; the calling thread itself is not checked.
    public static boolean isMainThread() {
        String name = getPackageName();
        Context inst = FNContext.getInstance().getApplicationContext();
        return name.equals(ProcessUtil.getCurrentProcessName(inst));
    }
    
    // Replaces the file in the app's private internal storage with content written as UTF-8. An
    // IOException is printed and swallowed, so the caller gets no sign of failure.
    public static void saveFileToLocal(String fileName, String content, Context context) {
        try (FileOutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            //Save to Internal Memory
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
            outputStreamWriter.write(content);
            // Closing the writer flushes its encoded buffer; try-with-resources closes only the
            // underlying stream, which would drop that buffer.
            outputStreamWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    // Reads the whole file one char at a time as UTF-8. defaultValue comes back only when opening
    // or reading throws, for example FileNotFoundException for a missing file; an existing empty
    // file gives "".
    public static String readFileFromLocal(String fileName, String defaultValue, Context context) {
        try (FileInputStream fileInputStream = context.openFileInput(fileName)) {
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuffer stringBuffer = new StringBuffer();
            int exist;
            while ((exist = bufferedReader.read()) > -1){
                stringBuffer.append((char)exist);
            }
            bufferedReader.close();
            String data = stringBuffer.toString();
            return data;
        }catch (IOException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    // Returns null when the lookup throws; the failure is only logged.
    public static PackageInfo getPackageInfo() {
        PackageInfo packageInfo = null;
        try {
            Context context = FNContext.getInstance().getApplicationContext();
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (Throwable t) {
            Log.d(Tag, t.getMessage() + t);
        }
        return packageInfo;
    }

    // True when the top activity of the first task from getRunningTasks(1) has exactly cls's fully
    // qualified class name.
    public static boolean isMultipleClick(Class cls) {
        ActivityManager am = (ActivityManager) FNContext.getInstance().getApplicationContext().
                getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String currentActivityName = cn.getClassName();
        Log.d(Tag, currentActivityName);
        boolean isTopActivity = currentActivityName.equals(cls.getName());
        return isTopActivity;
    }


    // Wall-clock now minus the time since boot gives the boot instant in epoch millis: now
    // 1,000,000 with 400,000 elapsed gives 600,000. Changing the system clock moves the result.
    public static long bootTime(){
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }


    // Gathers the MAC address, Android id, IMEI and device name in that order, the first three
    // consulting the MKUtil cache first. It stores them in FNContext's static fields and returns
    // nothing.
    public static void getAuthorizationParam() {
        Context context = FNContext.getInstance().getApplicationContext();
        String mac1 = getLocalMacAddressFromWifiInfo(context);
        String ANDROIDID = getAndroidId(context);
        String IMEI = getIMEI(context);
        String deviceName = getDeviceName(context);
        FNContext.MAC1 = mac1;
        FNContext.ANDROIDID = ANDROIDID;
        FNContext.IMEI = IMEI;
        FNContext.DeviceName = deviceName;
        Log.e("PrivacyMission","MAC1:" + mac1);
        Log.e("PrivacyMission","AndroidId:" + ANDROIDID);
        Log.e("PrivacyMission","IMEI:" + IMEI);
        Log.e("PrivacyMission","DeviceName:" + deviceName);
    }

    // Reads the global "device_name" setting; the result is null when the setting is absent.
    public static String getDeviceName(Context context) {
        String myDeviceName = Settings.Global.getString(context.getContentResolver(), "device_name");
        return myDeviceName;
    }

    // Checks the value cached under "android_id" in MKUtil before reading the system setting, then
    // caches what it read under that key.
    public static String getAndroidId(Context context) {
        String android_id = MKUtil.decodeString("android_id");
        if ("" != android_id){
            Log.e("PrivacyMission","2本地缓存AndroidId:" + android_id);
            return android_id;
        }
        android_id = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        MKUtil.encode("android_id",android_id);
        return android_id;
    }

    // On Android 10 and later this returns null without any lookup. Earlier versions check the
    // "imei" cache, then ask IMEIUtil and cache its answer.
    public static String getIMEI(Context context) {
        String imei = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            return imei;
        } else {
            imei = MKUtil.decodeString("imei");
            if ("" != imei){
                Log.e("PrivacyMission","3本地缓存IMEI地址:" + imei);
                return imei;
            }
            imei = IMEIUtil.getDeviceId(context);
            MKUtil.encode("imei",imei);
        }
        return imei;
    }

    // After the cache check, picks the source by API level: WifiInfo below 6.0, the sysfs address
    // file from 6.0 up to 7.0, and the wlan0 interface from 7.0 on. Whatever is found, null
    // included, is cached under "mac".
    public static String getLocalMacAddressFromWifiInfo(Context context){
        Log.e("PrivacyMission","Android API Version:" + android.os.Build.VERSION.SDK_INT);
        String mac_s = MKUtil.decodeString("mac");
        if ("" != mac_s){
            Log.e("PrivacyMission","1本地缓存MAC地址:" + mac_s);
            return mac_s;
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            mac_s = getMacDefault(context);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            mac_s = getMacAddress();
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            mac_s = getMacFromHardware();
        }
        MKUtil.encode("mac",mac_s);
        return mac_s;
    }

    // Returns null when Wi-Fi is disabled; otherwise it caches and returns the address WifiInfo
    // reports, which the caller then caches again.
    public static String getMacDefault(Context context) {
        WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();

        if(!wifi.isWifiEnabled()){
            return null;
        }
        String mac = info.getMacAddress();
        MKUtil.encode("mac",mac);
        Log.e("PrivacyMission","Android 6.0之前获取的mac：" + mac);
        return mac;
    }

    /**
     * Android 7.0之后获取本机MAC地址
     *
     * @return wlan0 的MAC地址，失败时为 null
     */
    private static String getMacFromHardware() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0, compared without case, is read; the first match
                // ends the search.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                // A wlan0 without a hardware address gives "", while no wlan0 at all or an
                // exception gives null.
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits plus a colon, with negative bytes
                    // printed unsigned, so bytes 0x0A and 0xBC give "0A:BC:". The trailing colon
                    // is then removed.
                    res1.append(String.format("%02X:", b));
                }

                if (!TextUtils.isEmpty(res1)) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                Log.e("PrivacyMission","Android 7.0之后获取的mac：" + res1.toString());
                return res1.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String getMacAddress() {
        String macAddress = null;
        String str = "";
        try {
            // Runs cat on the wlan0 sysfs address file and keeps its first line, trimmed. The
            // result is null when there is no output or the process cannot start.
            Process pp = Runtime.getRuntime().exec(new String[]{"cat", "/sys/class/net/wlan0/address"});
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            // 读取第一行非空输出
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macAddress = str.trim();
                    break;
                }
            }
            input.close();
            pp.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e("PrivacyMission","Android 6.0-7.0 获取的mac:" + macAddress);
        return macAddress;
    }

    // True only when a content provider declared in this app's manifest has exactly className as
    // its name; a failed package lookup gives false.
    public static boolean isImport(Context context, String className) {
        boolean hasImport = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
            ProviderInfo[] providers = packageInfo.providers;
            if (providers != null) {
                for (ProviderInfo provider : providers) {
                    Log.d(Tag, "provider.name:" + provider.name);
                    if (className.equals(provider.name)) {
                        hasImport = true;
                        break;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return hasImport;
    }

    /**
     * @describe 获取系统所在时区
     */
    public static String getTimeZone() {
        //获取当前的时区 不要使用字符串 应该使用Java.util.TimeZone
        TimeZone defaultTZ = TimeZone.getDefault();
        //获取时区偏移量
        String timeZoneOffset = formatTimeZoneOffset(defaultTZ.getRawOffset());

        // The raw offset leaves out daylight saving, so a zone one hour ahead keeps "GMT+1"
        // through summer time.
        return "GMT" + timeZoneOffset;
    }

    /**
     * @describe 时区偏移量数据格式化
     */
    private static String formatTimeZoneOffset(int rawOffset) {
        String res = "";
        // Milliseconds to minutes, then whole hours; 19800000 ms gives n = 330, hours = 5, so
        // "+5" and the 30 minutes are dropped, while -18000000 ms gives "-5".
        int n = rawOffset / 1000 / 60;

        int hours = n / 60;

        String sign = "+";
        // The sign comes from the minute count, not the hours, so an offset of -30 minutes has
        // hours 0 and gives "-0".
        if (n < 0) {
            sign = "-";
        }
        res = String.format("%s%d", sign, Math.abs(hours));
        return res;
    }

    public static void vibratorFeedback(int milliseconds, int amplitude){
        // Non-positive values fall back to 30 ms and amplitude 1. createOneShot accepts amplitudes
        // 1 to 255 or DEFAULT_AMPLITUDE and throws IllegalArgumentException otherwise, so callers
        // must keep amplitude at most 255.
        if (milliseconds <= 0) {
            milliseconds = 30;
        }
        if (amplitude <= 0) {
            amplitude = 1;
        }

        Activity activity = FNContext.getInstance().getGameActivity();
        FNContext.getInstance().getGameActivity();
        Vibrator vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        // Before Android 8.0 only the duration is used and the amplitude is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VibrationEffect vibrationEffect = VibrationEffect.createOneShot(milliseconds, amplitude);
            if (vibrationEffect != null) {
                vibrator.vibrate(vibrationEffect);
            }
        }else{
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * @describe 把字符串保存到SharedPreferences中
     */
    public static void write2SharedPreferences(Context context, String tag, String value) {
        // A null or empty value returns before writing, so this cannot clear a tag; commit writes
        // synchronously. All three preference helpers share the "data-timetable" file, so their
        // tags share one namespace.
        Log.d(Tag, "write2SharedPreferences tag:" + tag + "|value:" + value);
        if (TextUtils.isEmpty(value)) {
            return;
        }
        try {
            SharedPreferences pfs = context.getSharedPreferences("data-timetable", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pfs.edit();
            edit.putString(tag, value);
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @describe 从SharedPreferences中获取数据
     */
    public static String getPreferences(Context context, String tag, String defaultValue) {
        SharedPreferences pfs = context.getSharedPreferences("data-timetable", Context.MODE_PRIVATE);
        String cache = pfs.getString(tag, defaultValue);
        Log.d(Tag, "getPreferences tag:" + tag + "|cache:" + cache);
        return cache;
    }

    /**
     * @describe 从SharedPreferences中删除数据
     */
    public static void deleteSharedPreferences(Context context, String tag) {
        try {
            SharedPreferences pfs = context.getSharedPreferences("data-timetable", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pfs.edit();
            // Putting null removes the tag, so getPreferences then returns its default value.
            edit.putString(tag, null);
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Lists only the top level of the app's assets and compares names exactly with the trimmed
    // fileName, so a path such as "fonts/a.ttf" never matches.
    public static boolean isFileExists(Context context, String fileName) {
        AssetManager assetManager = context.getAssets();
        try {
            String[] files = assetManager.list("");
            for (int i = 0; i < files.length; i++) {
                if (files[i].equals(fileName.trim())) {
                    Log.d(Tag, fileName + "存在");
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(Tag, fileName + "不存在");
            return false;
        }

        Log.d(Tag, fileName + "不存在");
        return false;
    }

    public static String getStackTrace(final Throwable throwable) {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        // A null throwable gives "" without printing; otherwise the full trace text, causes
        // included, is returned.
        if (throwable == null)
            return "";
        try {
            throwable.printStackTrace(pw);
            return sw.toString();
        } finally {
            pw.close();
        }
    }

    private static final String HARMONY_OS = "harmony";

    // Reaches the vendor BuildEx class by reflection and compares its brand with "harmony". Any
    // failure, including a device without that class, gives false.
    public static boolean isHarmonyOS() {
        try {
            final Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return HARMONY_OS.equals(osBrand);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * @return HarmonyOS 平台版本号，获取失败时为空字符串
     */
    public static String getHarmonyVersion() {
        try {
            // SystemProperties is not public API, so it is reached through reflection and its
            // get(String) method.
            final Class<?> SystemPropertiesClass = Class.forName("android.os.SystemProperties");
            String version = (String)SystemPropertiesClass
                    .getDeclaredMethod("get", String.class)
                    .invoke(SystemPropertiesClass, "hw_sc.build.platform.version");
            return TextUtils.isEmpty(version) ? "" : version;
        }catch (Throwable e){
            e.printStackTrace();
        }
        return "";
    }

    public static String getLang(){
        Locale default_locale = null;
        // From Android 7.0 the first entry of the user's locale list is used; before that, the
        // default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            default_locale = LocaleList.getDefault().get(0);
        }else{
            default_locale = Locale.getDefault();
        }
        // The script is included only when present, as in "zh-Hans-CN" versus "en-US". A locale
        // without a country leaves a trailing dash, as in "en-".
        String script = default_locale.getScript();
        if(script.equals("")){
            return default_locale.getLanguage() + "-" + default_locale.getCountry();
        }else {
            return default_locale.getLanguage() + "-" + default_locale.getScript() + "-" + default_locale.getCountry();
        }
    }

    // A missing FN_LOGIN_TYPE gives 0. A present value must be decimal text: "2" gives 2, but
    // "abc" makes parseInt throw NumberFormatException.
    public static int getLoginType(){
        if (getApplicationMetaData("FN_LOGIN_TYPE") == null){
            return 0;
        }else{
            return Integer.parseInt(getApplicationMetaData("FN_LOGIN_TYPE"));
        }
    }

    // region SafeDK
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        // Logs the startActivity call, then passes the intent on unless it is null, in which case
        // it is dropped without error.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
    // endregion
}
