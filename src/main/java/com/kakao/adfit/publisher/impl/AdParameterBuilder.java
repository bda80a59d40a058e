/*
 * Builds the query parameter map for ad server requests and keeps it in one process-wide
 * singleton. On construction it fills in app, device, OS, SDK and network defaults. Each
 * makeAdParams call then writes per-request values onto the same map: test flag, client id, app
 * and content id overrides, device and SDK ids, the dnt flag and the consent flag. The map is
 * shared and changed in place, so a value from one request stays until the next request overwrites
 * or removes it. getAdParams returns that same live map.
 */
package com.kakao.adfit.publisher.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.kakao.adfit.common.report.ErrorReporter;
import com.kakao.adfit.common.util.AdvertisingIdInfo;
import com.kakao.adfit.common.util.AdvertisingIdProvider;
import com.kakao.adfit.common.util.AppInfo;
import com.kakao.adfit.common.util.ConsentInfo;
import com.kakao.adfit.common.util.ConsentManager;
import com.kakao.adfit.common.util.HashUtils;
import com.kakao.adfit.common.util.UserAgentProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * [Ad server request parameter builder]
 *
 */
public final class AdParameterBuilder {

    /* Final Values */
    private final static String OUTPUT_FORMAT = "json";

    /* Attributes */
    private final Map<String, Object> params = new HashMap<String, Object>();
    /**
     * Keeps the Context from the first getInstance call; contexts passed on later calls are
     * ignored.
     */
    private static AdParameterBuilder instance;
    private Context context = null;

    /* Constructor */
    private AdParameterBuilder(Context _context) {
        // A failure while filling defaults is reported and swallowed. context is assigned only
        // after the defaults succeed, so a failure leaves it null and the map partly filled.
        try {
            addDefaultParams(_context);
            this.context = _context;
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    /**
     * Default parameters
     */
    private void addDefaultParams(Context _context) throws UnsupportedEncodingException {
        // App id
        if (!params.containsKey("appid")) {
            // These values are URL-encoded with UTF-8 before they go into the map; ct, oe, ie,
            // network and netoperator are stored as given.
            params.put("appid", URLEncoder.encode(_context.getPackageName(), "UTF8"));
        }
        // App name
        if (!params.containsKey("appname")) {
            params.put("appname", URLEncoder.encode(AppInfo.getAppName(_context), "UTF8"));
        }
        // App version
        if (!params.containsKey("appversion")) {
            params.put("appversion", URLEncoder.encode(AppInfo.getAppVersion(_context), "UTF8"));
        }
        if (!params.containsKey("ct")) {
            params.put("ct", "AA");
        }
        // Device model
        if (!params.containsKey("dev")) {
            params.put("dev", URLEncoder.encode(Build.MODEL, "UTF8"));
        }
        // OS name
        if (!params.containsKey("os")) {
            params.put("os", URLEncoder.encode("Android", "UTF8"));
        }
        if (!params.containsKey("osver")) {
            params.put("osver", URLEncoder.encode(Build.VERSION.RELEASE, "UTF8"));
        }
        if (!params.containsKey("sdkver")) {
            params.put("sdkver", URLEncoder.encode(AdCommon.SDK_VERSION, "UTF8"));
        }
        // Output format
        if (!params.containsKey("output")) {
            params.put("output", URLEncoder.encode(OUTPUT_FORMAT, "UTF8"));
        }
        // Output encoding
        if (!params.containsKey("oe")) {
            params.put("oe", "utf8");
        }
        // Input encoding
        if (!params.containsKey("ie")) {
            params.put("ie", "utf8");
        }
        // Network type and operator
        if (!params.containsKey("network")) {
            params.put("network", UserAgentProvider.getNetworkType(_context));
        }
        if (!params.containsKey("netoperator")) {
            params.put("netoperator", UserAgentProvider.getNetworkOperator(_context));
        }

        // Removes the per-request keys, so the default set holds no client or content id.
        if (params.containsKey("contentid")) {
            params.remove("contentid");
        }
        if (params.containsKey("client")) {
            params.remove("client");
        }
    }

    /* Methods */
    public static AdParameterBuilder getInstance(Context _context) {
        // Lazy creation with no synchronization. A null context is rejected only when a new
        // instance must be built; once the singleton exists, a null context is accepted.
        if (instance == null) {
            if (_context == null) {
                throw new NullPointerException("Context must not be null.");
            }
            instance = new AdParameterBuilder(_context);
        }
        return instance;
    }

    public Map<String, Object> getAdParams() {
        return params;
    }

    /**
     * ADNetwork ad request parameters
     */
    public Map<String, Object> makeAdParams(final String clientId) throws AdException, UnsupportedEncodingException {
        // A null clientId fails with AD_DOWNLOAD_ERROR_UNKNOWN_CLIENTID before any parameter
        // changes; an empty string is accepted.
        if (clientId == null) {
            throw new AdException(AdError.AD_DOWNLOAD_ERROR_UNKNOWN_CLIENTID);
        }
        String DEVID = null;
        boolean TEST_FLAG = false;

        // The test flag is "Y" when test mode is on or the device is detected as an emulator.
        TEST_FLAG = (AdCommon.isTestMode() || UserAgentProvider.isEmulator());

        params.put("test", TEST_FLAG ? "Y" : "N");
        params.put("client", clientId);

        String appId = AdCommon.getAppId();
        // A non-empty app id replaces the package-name default. An empty or null app id leaves
        // whatever the map already holds; an empty or null content id removes any earlier one.
        if (appId != null && appId.length() > 0) params.put("appid", URLEncoder.encode(appId, "UTF8"));
        String contentId = AdCommon.getContentId();
        if (contentId != null && contentId.length() > 0) params.put("contentid", contentId);
        else params.remove("contentid");

        // Device identification
        if (UserAgentProvider.isEmulator()) {
            params.put("devid", "emulator");
        } else {
            AdvertisingIdInfo did = AdvertisingIdProvider.getInfo(context);
            DEVID = did.getId();
            params.put("devid", DEVID);
            params.put("dnt", (did.isLimitAdTrackingEnabled()) ? 'Y' : 'N');
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String sdkDeviceId = pref.getString("adfit-sdkid", null);

        // The SDK id is made only once, as the SHA-1 hash of a random UUID. It is saved in the
        // default SharedPreferences under "adfit-sdkid" with a synchronous commit and is reused on
        // later launches.
        if (sdkDeviceId == null) {
            sdkDeviceId = HashUtils.hash(UUID.randomUUID().toString(), "SHA-1");
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("adfit-sdkid", sdkDeviceId);
            editor.commit();
        }
        params.put("sdkid", sdkDeviceId);
        ConsentInfo acceptDefaultValues = ConsentManager.getConsent();
        // "R" when consent is accepted, "N" otherwise.
        params.put("r", acceptDefaultValues.isAccepted() ? "R" : "N");

        // Returns the shared map itself, so later requests change what the caller holds.
        return params;
    }
}
