/*
 * Builds an identity for the app install and the device: a hex MD5 over the Android ID and build
 * fields, a one-line description string, the app version and the wlan0 hardware address. init
 * computes deviceId first and embeds it in deviceInfo, and both stay null until init has run.
 * Every reader returns a fallback instead of throwing.
 */
package meta.mhelper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;

/**
 * App and device identity. deviceId/deviceInfo are filled by init (HttpFailureLogger does so on first use).
 */
public class DeviceHelper {
    /**
     * Plain static fields shared across the app; every call to init overwrites both.
     */
    public static String deviceId;
    public static String deviceInfo;

    public static void init(Context context) {
        deviceId = getDeviceHash(context);
        deviceInfo = String.format("deviceId:%s brand:%s model:%s android:%s sdk:%d appVersion:%s",
                deviceId, Build.BRAND, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT, getAppVersion(context));
    }

    /** versionName of the app, "" when it cannot be read. */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** MD5 (hex) of the android id with the device's brand, model and board: stable for one app install. */
    public static String getDeviceHash(Context context) {
        try {
            String text = getAndroidId(context) + "|" + Build.BRAND + "|" + Build.MODEL + "|" + Build.BOARD;
            // MD5 gives 16 bytes, so the id is 32 hex characters; on failure the trace is printed
            // and "" is returned, which then also becomes the deviceId.
            return CryptHelper.toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Hardware address of wlan0 as aa:bb:..; "02:00:00:00:00:00" (Android's hidden value) when not readable. */
    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // Only the interface named wlan0, in any case, with a non-empty address counts.
                if (!"wlan0".equalsIgnoreCase(ni.getName()) || mac == null || mac.length == 0) continue;
                StringBuilder sb = new StringBuilder();
                // %02x on a byte prints its unsigned value in two digits: -1 gives "ff" and 10
                // gives "0a".
                for (byte b : mac) sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }
}
