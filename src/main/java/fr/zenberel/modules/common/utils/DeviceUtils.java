package fr.zenberel.modules.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceUtils {

    /**
     * The SIM's own number, or null when unknown or when the app may not read it.
     */
    public static String getUserPhone(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Without the phone-state permission this throws. The number may also come back null
            // or empty when the SIM does not hold it.
            return telephony.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }
}
