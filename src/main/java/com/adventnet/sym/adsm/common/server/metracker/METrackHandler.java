package com.adventnet.sym.adsm.common.server.metracker;

import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.ServerUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Usage tracking data of the server: the proxy the tracker uploads through, and the mobile
 * devices enrolled with the mobile app, kept as JSON (device id to provider, model and OS
 * version) in the SyM parameter METRACK_DEVICE_DETAILS.
 */
public class METrackHandler
{
    private static Logger logger = Logger.getLogger(METrackHandler.class.getName());
    private static final String DEVICE_DETAILS = "METRACK_DEVICE_DETAILS"; // NO I18N

    public static Properties getProxySettings()
    {
        return ServerUtil.getProxySettings();
    }

    /**
     * Records the device; providerId 1 is iOS, 2 Android.
     * @return true when the stored details changed
     */
    public static synchronized boolean enrollDeviceDetails(int providerId, String deviceModel, String deviceID, String osVersion)
    {
        if (deviceID == null || deviceID.isEmpty()) {
            return false;
        }
        try {
            String value = ADSMPersUtil.getSyMParameter(DEVICE_DETAILS);
            JSONObject devices = (value == null || value.trim().isEmpty()) ? new JSONObject() : new JSONObject(value);
            JSONObject device = new JSONObject();
            device.put("PROVIDER_ID", providerId);
            device.put("DEVICE_MODEL", deviceModel);
            device.put("OS_VERSION", osVersion);
            JSONObject old = devices.optJSONObject(deviceID);
            if (old != null && old.similar(device)) {
                return false;
            }
            devices.put(deviceID, device);
            ADSMPersUtil.updateSyMParameter(DEVICE_DETAILS, devices.toString());
            return true;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Unable to store the device details", e);
        }
        return false;
    }
}
