/*
 * Collects a device and app profile once, in the constructor, and caches it in fields that the
 * getters return. The profile covers package and version, MAC and access-point address, locale,
 * time zone, screen, root and emulator checks, Android id, boot time and a persistent install key.
 * Only the IMEI and the browser user agent are fetched lazily and cached on first success. OAID,
 * VAID and AAID arrive later through the MiitHelper callback. The APK's ZIP comment is read and
 * split into channel, platform and sub-platform fields. getSeq_id hands out an increasing counter.
 */
package com.misarel.gsp.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.misarel.gsp.android.utils.MiitHelper;
import com.misarel.gsp.android.utils.StringUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings({
        "UnusedDeclaration", "ForLoopReplaceableByForEach",
        "ConstantConditions",
        "WeakerAccess"
})
public class GspMetaInfo {

    private static final String LOG_TAG = GspMetaInfo.class.getName();
    // Returned by both MAC getters when the Wi-Fi permission is missing or the system reports no
    // address.
    final static String defaultMacAddress = "000000000000";

    private Context context;
    private boolean phoneStatePermitted;

    private String packageName = "";
    private String apkVersion = "";
    private int apkVersionCode = 0;

    private String imei;// 设备唯一号
    private String oaid;// OAID 标识符
    private String vaid;// VAID 标识符
    private String aaid;// AAID 标识符
    private String deviceModel = android.os.Build.MODEL;

    private String macAddress;// String 是 Mac 地址
    private String ua = "";

    private String language;//小写语言代码
    private String country;//大写国家/地区代码
    private int timeZone;// 时区，单位小时
    private String osVersion = android.os.Build.VERSION.RELEASE;//操作系统版本
    private String resolution;// 分辨率，格式为较长边*较短边，单位为像素
    private String clientsize;// 屏幕对角线尺寸，单位为英寸，保留一位小数
    private String androidId;// 安卓设备 ID
    private int sdk = android.os.Build.VERSION.SDK_INT;//操作系统 SDK 版本（安卓）
    private static final String[] suDetectPaths = {
            "/system/bin/su",
            "/system/xbin/su",
            "/data/bin/su"
    };
    private boolean jailbreak = false; // 是否越狱（存在 su 文件）
    private boolean androidEmulator = false; //是否是模拟器

    private String serialNumber;//SN码
    // Starts at 0 and getSeq_id increments before returning, so the first value handed out is 1.
    private AtomicInteger seq_id = new AtomicInteger(0);
    //sequence id 每次获取时递增
    private String sessionUuid = UUID.randomUUID().toString().replaceAll("\\-", "");//session id
    private String installKey; //首次运行时随机生成并保存的UUID

    private String apkComment = null;
    private String[] commentFields;

    private long bootTimeMillis = 0;

    // Needs the environment's Application to be set already. The PerformanceCounter calls only
    // mark progress between the collection steps.
    public GspMetaInfo(BasicEnvironment environment) {
        this.context = environment.getApplication();
        PerformanceCounter counter = PerformanceCounter.getInstance();
        counter.add("GspMetaInfo init");
        PackageInfo pi = getPackageInfo(this.context);
        if (pi != null) {
            this.packageName = pi.packageName;
            this.apkVersion = pi.versionName;
            this.apkVersionCode = pi.versionCode;
        }

        counter.add("before checking phone permission:" + this.packageName);
        // Checked once, so a permission granted after construction has no effect on getImei for
        // this instance.
        this.phoneStatePermitted = this.context.getPackageManager()
                .checkPermission("android.permission.READ_PHONE_STATE", this.packageName)
                == android.content.pm.PackageManager.PERMISSION_GRANTED;

        counter.add("before get mac address");
        this.macAddress = this.getMacAddressFromSystem();

        this.wifiMac = this.getWifiMacFromSystem();

        this.language = Locale.getDefault().getLanguage();
        this.country = Locale.getDefault().getCountry();
        // getRawOffset ignores daylight saving, and integer division truncates. For example, a
        // +5:30 offset (19800000 ms) becomes 5.
        this.timeZone = TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000);// 转为小时数

        counter.add("before detect jailbreak");
        this.jailbreak = this.isRoot();
        counter.add("After detect jailbreak");

        this.serialNumber = android.os.Build.SERIAL;

        this.androidId = this.getAndroidIdFromSystem(this.context);
        counter.add("After getAndroidId");
        android.util.DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        int height = dm.heightPixels, width = dm.widthPixels;
        // The longer side always comes first. For example, a 1080 by 2340 portrait screen gives
        // "2340*1080".
        this.resolution = (height >= width) ? (height + "*" + width) : (width + "*" + height);
        this.clientsize = getClientSizeFromSystem(width, height, dm.densityDpi);
        counter.add("After get resolution");

        // Generated on first run and saved in local storage, so it stays the same across restarts
        // until that storage is cleared.
        installKey = GspLocalStorage.getStringValueByKey(context, GspLocalStorage.KEY.installKey);
        if (TextUtils.isEmpty(installKey)) {
            installKey = UUID.randomUUID().toString();
            GspLocalStorage.setStringValueByKey(context, GspLocalStorage.KEY.installKey,
                    installKey);
        }
        ApplicationInfo appInfo = this.context.getApplicationInfo();

        this.androidEmulator = this.checkAndroidEmulator();
        counter.add("After checkAndroidEmulator");

        // Reads at most the last 2048 bytes of the installed APK, so a longer comment yields null.
        apkComment = getZipComment(appInfo.sourceDir, MAX_COMMENT_SIZE);
        if (!TextUtils.isEmpty(apkComment)) {
            commentFields = splitApkCommentFields(apkComment);
        }
        // After this point commentFields is never null, so the comment getters check only its
        // length. Its entries can still be null.
        if (commentFields == null) {
            commentFields = new String[0];
        }

        this.bootTimeMillis = getBootTimesFromSystem();

        // oaid, vaid and aaid stay null until MiitHelper calls the matching callback.
        MiitHelper miitHelper = new MiitHelper(deviceIdsUpdater);
        miitHelper.registerDeviceIds(context);
    }


    static final String[] emulatorFiles = {
            "/system/lib/libdroid4x.so",
            "/system/bin/mount.vboxsf",
            "/system/lib/vboxguest.ko",
            "/system/lib/vboxsf.ko",
            "/system/lib/vboxvideo.ko",
            "/data/.bluestacks.prop",
            "/system/bin/microvirt-vbox-sf",
            "/system/lib/tboxsf.ko",
            "/system/bin/androVM-vbox-sf"
    };

    public static GspMetaInfo getInstance() {
        return BasicEnvironment.getInstance().getMetaInfo();
    }

    public String getImei() {
        // Fetched lazily and cached once non-empty. Returns null when the permission is missing
        // or the platform refuses the id (Android 10 and later, for non-privileged apps).
        if (TextUtils.isEmpty(imei) && phoneStatePermitted) {
            try {
                imei = ((TelephonyManager) this.context.getSystemService(
                        Context.TELEPHONY_SERVICE))
                        .getDeviceId();
            } catch (SecurityException ex) {
                imei = null;
            }
        }
        return imei;
    }

    public String getDeviceOaid() {
        return oaid;
    }

    public String getDeviceVaid() {
        return vaid;
    }

    public String getDeviceAaid() {
        return aaid;
    }

    /**
     * 返回设备启动时间
     */
    public static String getDeviceBootTime() {
        // Computed on every call as wall clock minus time since boot, so the result shifts if the
        // user changes the clock. bootTimeMillis, by contrast, is fixed at construction.
        long currentTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        return Long.toString(currentTime);
    }

    // Diagonal in inches is sqrt((w/dpi)^2 + (h/dpi)^2), rounded half-up to one decimal. For
    // example, 1080x1920 at 480 dpi gives sqrt(2.25^2 + 4^2) = 4.589, so "4.6". A zero dpi returns
    // an empty string instead of dividing by zero.
    private String getClientSizeFromSystem(int width, int height, int densityDpi) {
        if (densityDpi == 0) {
            return "";
        }

        BigDecimal bd = new BigDecimal(
                Math.sqrt(
                        Math.pow(((double) width) / densityDpi, 2)
                                +
                                Math.pow(((double) height) / densityDpi, 2)));

        bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);

        return String.valueOf(bd.doubleValue());
    }

    // Returns true as soon as any one of the su paths exists. It only tests whether the file
    // exists and never runs it.
    private boolean isRoot() {
        for (String path : suDetectPaths) {
            File file = new File(path);
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }

    // Static, so callers can use it without an environment. It returns true if any one of the
    // listed files exists.
    static public boolean checkAndroidEmulator() {
        for (String path : emulatorFiles) {
            File file = new File(path);
            if (file.exists()) {
                return true;
            }

        }
        return false;
    }

    private String getMacAddressFromSystem() {
        if (this.context.getPackageManager().checkPermission("android.permission.ACCESS_WIFI_STATE",
                this.context.getPackageName()) ==
                android.content.pm.PackageManager.PERMISSION_GRANTED) {
            WifiManager wm = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            if (info != null && info.getMacAddress() != null) {
                // Colons are stripped and letters upper-cased. For example, "aa:bb:cc:dd:ee:ff"
                // becomes "AABBCCDDEEFF".
                return info.getMacAddress().replaceAll(":", "").toUpperCase(Locale.getDefault());
            }
        }
        return GspMetaInfo.defaultMacAddress;
    }

    private String wifiMac;

    // Uses the BSSID of the connected access point, so the value identifies the network the device
    // joined, not the device. Unlike getMacAddress it is lower-cased.
    private String getWifiMacFromSystem() {
        if (this.context.getPackageManager().checkPermission("android.permission.ACCESS_WIFI_STATE",
                this.context.getPackageName()) ==
                android.content.pm.PackageManager.PERMISSION_GRANTED) {
            WifiManager wm = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            if (info != null && !TextUtils.isEmpty(info.getBSSID())) {
                return info.getBSSID().replaceAll(":", "").toLowerCase(Locale.getDefault());
            }
        }
        return GspMetaInfo.defaultMacAddress;
    }

    public static String getCarrier(Context context) {
        // 根据当前网络运营商代码（MCC+MNC）判断运营商
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context
                .TELEPHONY_SERVICE);
        // The operator code is MCC+MNC. A null code, or any code outside the three lists, returns
        // the unknown label.
        String operatorCode = manager.getNetworkOperator();
        if (operatorCode == null) {
            return "未知";
        }

        if (operatorCode.equals("46001") || operatorCode.equals("46006") ||
                operatorCode.equals("46009")) {
            return "中国联通";
        } else if (operatorCode.equals("46000") || operatorCode.equals("46002") ||
                operatorCode.equals("46004") || operatorCode.equals("46007")) {
            return "中国移动";
        } else if (operatorCode.equals("46003") || operatorCode.equals("46005") ||
                operatorCode.equals("46011")) {
            return "中国电信";
        }
        return "未知";
    }

    // Returns 0 when package info is unavailable. Unlike the cached field, it is re-read on each
    // call.
    public static int getApkVersionCode(Context context) {
        try {
            PackageInfo pi = getPackageInfo(context);
            if (pi != null) {
                return pi.versionCode;
            }
        } catch (Exception e) {
        }

        return 0;
    }

    // Swallows any exception and returns null, which every caller in this class checks for.
    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getApkVersionName(Context context) {
        try {
            PackageInfo pi = getPackageInfo(context);
            if (pi != null) {
                return pi.versionName;
            }
        } catch (Exception e) {
        }

        return null;
    }

    //应用Icon
    public static int getIcon(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return applicationInfo.icon;
    }

    //应用程序名称
    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private String getAndroidIdFromSystem(Context ctx) {
        // Reads the "android_id" setting through Settings.System. It can be null if the setting is
        // absent.
        return android.provider.Settings.System.getString(ctx.getContentResolver(), "android_id");
    }

    //北京时间 "yyyyMMddHHmmss"
    public String getBeijingTimeStr() {
        Calendar cal = Calendar.getInstance();
        // Fixed to GMT+8 whatever the device zone is. The month gets +1 because Calendar months
        // are zero-based, so month index 2 prints as "03".
        cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return String.format(Locale.CHINA, "%04d%02d%02d%02d%02d%02d", cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
    }

    // The failure path stores an empty string, so the next call tries again instead of caching the
    // failure.
    public String getBrowserUserAgent() {
        if (TextUtils.isEmpty(ua)) {
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    ua = WebSettings.getDefaultUserAgent(this.context);
                } else {
                    //force the creation of the Objects
                    WebView web = new WebView(context);
                    web.layout(0, 0, 0, 0);
                    WebSettings settings = web.getSettings();
                    ua = settings.getUserAgentString();
                }
            } catch (Exception e) {
                ua = "";
            }
        }
        return ua;
    }

    public String getClientsize() {
        return clientsize;
    }

    // Finds the ZIP end-of-central-directory record in the file's tail and returns its comment
    // decoded as UTF-8. It returns null when there is no comment match or on any I/O error.
    public String getZipComment(String zipFileName, int maxCommentLen) {
        RandomAccessFile zfile = null;
        try {
            zfile = new RandomAccessFile(zipFileName, "r");
            int zfileLen = (int) zfile.length();
            // Reads the last min(maxCommentLen, file length) bytes. A file smaller than the limit
            // is read whole from offset 0.
            final int readLength =
                    (zfileLen > maxCommentLen) ? maxCommentLen : zfileLen;
            final int readOffset = zfileLen - readLength;
            zfile.seek(readOffset);
            byte[] buf = new byte[zfileLen - readOffset];
            int readSize = zfile.read(buf);
            zfile.close();
            zfile = null;
            // The end-of-central-directory record is 22 bytes long, so the search starts 22 bytes
            // before the end. That keeps the reads of i+20 and i+21 inside the buffer, and a
            // buffer shorter than 22 bytes skips the loop.
            final int endSignature = readSize - 22;

            // search backwards for the end-of-central-directory record (PK\5\6)
            for (int i = endSignature; i >= 0; i--) {
                if (buf[i] == 0x50 && buf[i + 1] == 0x4b && buf[i + 2] == 0x5
                        && buf[i + 3] == 0x6) {
                    // The comment length is a little-endian 16-bit value at offset 20 of the
                    // record.
                    int commentLen = (buf[i + 20] & 0xFF) | (buf[i + 21] << 8 & 0xFF00);
                    // A match is accepted only if the comment runs exactly to the end of the file.
                    // This rejects signature bytes that happen to appear inside a comment or in
                    // file data.
                    if (commentLen == readSize - i - 22) {
                        return new String(buf, i + 22, commentLen, "UTF-8");
                    }
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "apkComment error ...", e);
        } finally {
            if (zfile != null) {
                try {
                    zfile.close();
                } catch (Exception e) {
                }
            }
        }

        return null;
    }

    private static final int MAX_COMMENT_FILEDS_COUNT = 10;
    private static final int MAX_COMMENT_FIELD_LENGTH = 100;
    private static final int MAX_COMMENT_SIZE = 2048;

    // Matches a whole string of the form "(a|b|c)", where fields may be empty and contain only
    // letters, digits, underscore and hyphen. Group 1 is the text between the parentheses.
    static final Pattern commentPattern =
            Pattern.compile("^\\(([_0-9a-zA-Z\\-]*(\\|[_0-9a-zA-Z\\-]*)*)\\)$");

    // Decodes the comment as web-safe Base64 and, if it fits the pattern, splits it on "|". For
    // example, "(ch01|android|store)" gives ["ch01","android","store"]. Otherwise the raw,
    // undecoded comment becomes the only field. Any field over 100 characters, or at index 10 or
    // above, is set to null.
    private static String[] splitApkCommentFields(String apkComment) {
        try {
            String decodedComment = StringUtils.webSafeBase64DecodeToString(apkComment);
            Log.i(LOG_TAG, "=====commentTemp:" + decodedComment);
            String[] retStrs = null;
            Matcher m = commentPattern.matcher(decodedComment);
            if (!m.find()) {
                Log.i(LOG_TAG, "Comment format not correct: " + decodedComment + ", use " +
                        "apkComment block instead");
                if (apkComment == null || apkComment.length() == 0) {
                    return null;
                }
                retStrs = new String[]{
                        apkComment
                };
            } else {
                String fieldsContent = m.group(1);
                // The limit of 11 keeps any extra separators in the eleventh piece, which the loop
                // below then nulls.
                retStrs = fieldsContent.split("\\|", (MAX_COMMENT_FILEDS_COUNT + 1));
            }
            for (int i = 0; i < retStrs.length; i++) {
                Log.i(LOG_TAG, "comment split[" + i + "] = " + retStrs[i]);
                if (retStrs[i].length() > (MAX_COMMENT_FIELD_LENGTH) || i >=
                        MAX_COMMENT_FILEDS_COUNT) {
                    Log.e(LOG_TAG, "comment length >" + (MAX_COMMENT_FIELD_LENGTH) +
                            "  or item count >" + (MAX_COMMENT_FILEDS_COUNT) + " ,give it up ");
                    retStrs[i] = null;
                }
            }
            return retStrs;
        } catch (Exception ex) {
            Log.e(LOG_TAG, "splitApkCommentFields failed :" + ex);
            return null;
        }
    }

    public String getApkComment() {
        return apkComment;
    }

    // When the comment did not fit the pattern, this returns the whole raw comment. It can also be
    // null if that field was dropped for length.
    public String getApkCommentChannelId() {
        if (commentFields.length > 0) {
            return commentFields[0];
        }
        return null;
    }

    public String getApkCommentPlatform() {
        if (commentFields.length > 1) {
            return commentFields[1];
        }
        return null;
    }

    public String getApkCommentSubPlatform() {
        if (commentFields.length > 2) {
            return commentFields[2];
        }
        return null;
    }

    public String[] getApkCommentFields() {
        return commentFields;
    }

    // Appends the raw comment, not the decoded one, as the source parameter. With no comment the
    // base is returned as is, even if null. With a comment but an empty base the result is an
    // empty string.
    public String getCompleteDownloadUrl(String baseUrl) {
        if (TextUtils.isEmpty(this.apkComment)) {
            return baseUrl;
        }

        if (!TextUtils.isEmpty(baseUrl)) {
            return baseUrl + "?source=" + apkComment;
        }

        return "";
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getApkVersion() {
        return this.apkVersion;
    }

    public int getApkVersionCode() {
        return this.apkVersionCode;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public boolean isJailbreak() {
        return jailbreak;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getResolution() {
        return resolution;
    }

    public String getAndoridId() {
        return androidId;
    }

    // Returns the Android id, so it is null whenever getAndoridId is.
    public String getUdid() {
        return getAndoridId();
    }

    public int getSdk() {
        return sdk;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getSessionUuid() {
        return sessionUuid;
    }

    public boolean isAndroidEmulator() {
        return androidEmulator;
    }

    public String getInstallKey() {
        return installKey;
    }

    // Each call uses up one number. AtomicInteger gives concurrent callers distinct values.
    public int getSeq_id() {
        return seq_id.incrementAndGet();
    }

    public String getWifiMac() {
        return wifiMac;
    }

    private long getBootTimesFromSystem() {
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    public long getBootTimeMillis() {
        return bootTimeMillis;
    }

    // Based only on the su-path check made at construction.
    public String getEquipment() {
        return this.isJailbreak() ? "crack" : "nocrack";
    }

    // Each callback sets one field. The matching getter returns null until that callback has run.
    private MiitHelper.DeviceIdsUpdater deviceIdsUpdater = new MiitHelper.DeviceIdsUpdater() {
        @Override
        public void OnOaidAvalid(String oaid) {
            GspMetaInfo.this.oaid = oaid;
        }

        @Override
        public void OnVaidAvalid(String vaid) {
            GspMetaInfo.this.vaid = vaid;
        }

        @Override
        public void OnAaidAvalid(String aaid) {
            GspMetaInfo.this.aaid = aaid;
        }
    };
}
