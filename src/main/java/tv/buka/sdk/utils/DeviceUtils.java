/*
 * Produces a model string, an OS string and a hashed device id. getDeviceId tries the IMEI, then
 * Settings.Secure.ANDROID_ID, then a random UUID, then a value kept in default SharedPreferences,
 * and returns SecurityUtils.MD5 of the first source that yields text.
 */
package tv.buka.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceUtils {

	public static String getModel(){
		return Build.MANUFACTURER+" "+Build.MODEL;
	}

	public static String getOperatingSystem(){
		return "Android "+Build.VERSION.RELEASE;
	}


	public static String getDeviceId(Context context) {
		// imei优先，androidId次之，再次uuid
		StringBuffer deviceId = new StringBuffer();
		//根据 IMEI 码生成Device_ID
		try {
			// Any exception here, such as a SecurityException when the phone-state permission is
			// missing, is swallowed so the method falls through to the next source.
			TelephonyManager TelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String szImei = TelephonyMgr.getDeviceId();
			if (szImei!=null && szImei.length()>0) {
				deviceId.append(szImei);
			}
		} catch (Exception e) {
		}
		// Each source returns as soon as the buffer is non-empty, so exactly one source ends up in
		// the hashed text.
		if (deviceId.length()>0) {
			return SecurityUtils.MD5(deviceId.toString());
		}
		//根据 Android_ID 生成Device_ID
		try {
			String m_szAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (m_szAndroidID!=null && m_szAndroidID.length()>0) {
				deviceId.append(m_szAndroidID);
			}
		} catch (Exception e) {
		}
		if (deviceId.length()>0) {
			return SecurityUtils.MD5(deviceId.toString());
		}
		//根据 UUID 生成Device_ID
		try {
			String m_szUUID = UUID.randomUUID().toString();
			if (m_szUUID!=null && m_szUUID.length()>0) {
				deviceId.append(m_szUUID);
			}
		} catch (Exception e) {
		}
		if (deviceId.length()>0) {
			return SecurityUtils.MD5(deviceId.toString());
		}
		String KEY = "####bk_device_id";
		if (SharedPreferenceUtils.hasString(KEY, context)) {
			deviceId.append(SharedPreferenceUtils.getStringForKey(KEY, context));
		}else {
			// Sum of two clock reads as a decimal string (1000 ms gives "2000"), followed by
			// SecurityUtils.getRandomNumber(3); it is stored so later calls reuse it.
			String randomId = String.valueOf(System.currentTimeMillis()+System.currentTimeMillis())
							+SecurityUtils.getRandomNumber(3);
			SharedPreferenceUtils.setString(KEY, randomId, context);
			deviceId.append(randomId);
		}
		return SecurityUtils.MD5(deviceId.toString());
	}
}
