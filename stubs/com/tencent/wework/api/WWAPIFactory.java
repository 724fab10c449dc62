/* Stand-in for the WeWork app's API (the app lives on the device; no registry serves its API). */
package com.tencent.wework.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.wework.api.model.WWBaseMessage;

public final class WWAPIFactory {
    /** The WeWork app's package. */
    public static final String WEWORK_PACKAGE = "com.tencent.wework";
    /** The action of the Intent that carries a message to the WeWork app. */
    public static final String ACTION_SEND_MESSAGE = "com.tencent.wework.api.SEND_MESSAGE";
    /** The extra that names the schema this app registered. */
    public static final String EXTRA_SCHEMA = "schema";

    private WWAPIFactory() {
    }

    public static IWWAPI createWWAPI(Context context) {
        return new Api(context);
    }

    private static final class Api implements IWWAPI {
        private final Context context;
        private String schema;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String schema) {
            this.schema = schema;
            return true;
        }

        @Override
        public boolean isWWAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WEWORK_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendMessage(WWBaseMessage message) {
            if (!isWWAppInstalled()) {
                return false;
            }
            Intent intent = new Intent(ACTION_SEND_MESSAGE)
                    .setPackage(WEWORK_PACKAGE)
                    .putExtra(EXTRA_SCHEMA, schema)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            message.toIntent(intent);
            context.startActivity(intent);
            return true;
        }
    }
}
