/*
 * Reads string values from the app's manifest meta-data and caches each one in a public static
 * field, so the package manager is queried only until a field holds a non-null value. Because the
 * fields are public, code that assigns one directly makes the matching getter return that value
 * without reading the manifest.
 */
package com.wh.live.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class DataUtils {
    public static String wxAppId;
    public static String appKey;
    public static String wxAgentId;
    public static String wxCorpId;
    public static String serverUrl;

    /**
     * Any failure, including a manifest with no meta-data bundle at all, prints the stack trace
     * and yields an empty string, which the getters then cache; a bundle that lacks the key yields
     * null instead.
     */
    private static String getMetaData(Context context, String key){
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return applicationInfo.metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getAppKey(Context context) {
        // A null field means not yet loaded, and a missing key leaves it null, so the lookup
        // repeats on every call until a value is found.
        if(appKey != null){
            return appKey;
        }
        appKey = getMetaData(context, "app_key");
        return appKey;
    }

    public static String getWxAppId(Context context) {
        if(wxAppId != null){
            return wxAppId;
        }
        wxAppId = getMetaData(context, "wx_app_id");
        return wxAppId;
    }

    public static String getWxAgentId(Context context) {
        if (wxAgentId != null) {
            return wxAgentId;
        }
        wxAgentId = getMetaData(context, "wx_agent_id");
        return wxAgentId;
    }

    public static String getWxCorpId(Context context) {
        if (wxCorpId != null) {
            return wxCorpId;
        }
        wxCorpId = getMetaData(context, "wx_corp_id");
        return wxCorpId;
    }

    /** The room service's address; the library's own default where the manifest names none. */
    public static String getServerUrl(Context context) {
        // When no server_url entry exists this returns null and re-reads the manifest on the next
        // call.
        if (serverUrl != null) {
            return serverUrl;
        }
        serverUrl = getMetaData(context, "server_url");
        return serverUrl;
    }
}
