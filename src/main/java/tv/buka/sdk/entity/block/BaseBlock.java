/*
 * Holds the device and build fields carried by every message block: sdk, version code, device id
 * and operating system. The no-argument constructor captures them from the local device and the
 * Config singleton. The string constructor reads them from received JSON. baseJson writes them
 * back under the same four keys for subclasses to extend.
 */
package tv.buka.sdk.entity.block;

import org.json.JSONException;
import org.json.JSONObject;

import tv.buka.sdk.BukaSDK;
import tv.buka.sdk.config.Config;
import tv.buka.sdk.utils.DeviceUtils;

public class BaseBlock {

    private int mSdk;
    private int mVersionCode;
    private String mDevice;
    private String mOs;
    private final String KEY_SDK = "sdk";
    private final String KEY_VERSION_CODE = "version_code";
    private final String KEY_DEVICE = "device";
    private final String KEY_OS = "os";

    public Integer getSdk() {
        return mSdk;
    }

    public void setSdk(int sdk) {
        mSdk = sdk;
    }

    public int getVersion_code() {
        return mVersionCode;
    }

    public void setVersionCode(int versionCode) {
        mVersionCode = versionCode;
    }

    public String getDevice() {
        return mDevice;
    }

    public void setDevice(String device) {
        mDevice = device;
    }

    public String getOs() {
        return mOs;
    }

    public void setOs(String os) {
        mOs = os;
    }

    /**
     * Local values are captured once here; later changes in Config or on the device do not reach
     * this instance.
     */
    public BaseBlock() {
        setDevice(DeviceUtils.getDeviceId(BukaSDK.getInstance().getContext()));
        setOs(DeviceUtils.getOperatingSystem());
        setVersionCode(Config.getInstance().getVersionCode());
        setSdk(Config.getInstance().getSdk());

    }

    /**
     * Each key is optional; an absent key leaves its field at 0 or null, and unparsable text
     * leaves all four unset after the stack trace is printed.
     */
    public BaseBlock(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has(KEY_OS)) {
                setOs(obj.getString(KEY_OS));
            }

            if (obj.has(KEY_SDK)) {
                setSdk(obj.getInt(KEY_SDK));
            }

            if (obj.has(KEY_VERSION_CODE)) {
                setVersionCode(obj.getInt(KEY_VERSION_CODE));
            }

            if (obj.has(KEY_DEVICE)) {
                setDevice(obj.getString(KEY_DEVICE));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null os or device is dropped from the object, because JSONObject.put removes a key whose
     * value is null.
     */
    protected JSONObject baseJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_OS, getOs());
            json.put(KEY_SDK, getSdk());
            json.put(KEY_DEVICE, getDevice());
            json.put(KEY_VERSION_CODE, getVersion_code());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
