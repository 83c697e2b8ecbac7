package dz.condor.sav.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.regex.Pattern;

public class Utilities {

    static SharedPreferences sharedPreferences = null;

    // Uses the IMEI when it is a valid 15-digit number, otherwise the Wi-Fi MAC address, then the build serial.
    public static String getDeviceCode(Context context) {

        String code;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            code = telephonyManager.getDeviceId();
            Pattern pattern = Pattern.compile("^(\\d+)$");
            // The digit pattern rejects null or mixed values by throwing, and the length check
            // keeps only 15-digit codes; either failure falls through to the Wi-Fi fallback.
            if (pattern.matcher(code).matches() && code.trim().length() == 15) {
                Log.d("Telephony", code);
            } else {
                throw new Exception("invalid IMEI number");
            }
        } catch (Exception e) {
            try {
                WifiManager wifiMan = (WifiManager) context.getSystemService(
                        Context.WIFI_SERVICE);
                WifiInfo wifiInf = wifiMan.getConnectionInfo();
                // Colons are stripped, so "02:1A:3B:4C:5D:6E" becomes "021A3B4C5D6E". The placeholder
                // that newer Android versions give every device falls through to the build serial.
                code = wifiInf.getMacAddress().replace(":", "");
                if (code.equals("020000000000")) {
                    throw new Exception("placeholder MAC address");
                }
                Log.d("WIFI", code);
            } catch (Exception e1) {
                // Any failure reading Wi-Fi, including a missing connection info, ends here.
                code = Build.SERIAL;
                Log.d("Build.SERIAL", code);
            }
        }
        // The upper-cased model prefixes the code, for example "SM-A105F/021A3B4C5D6E".
        return Build.MODEL.toUpperCase() + "/" + code;

    }

    public static SharedPreferences getPrefs(Context context) {
        // Only the first caller's context is used; later calls reuse the cached instance.
        if (sharedPreferences == null)
            sharedPreferences = context.getSharedPreferences("customer_info", Context.MODE_PRIVATE);

        return sharedPreferences;
    }
}
