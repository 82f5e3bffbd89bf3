/* Stand-in for the JPush SDK (not served here): the real intent/extra names; init gives a stable local registration id, no network. */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jiguang.api.utils.JCollectionAuth;

import java.util.Set;
import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static boolean inited;

    /**
     * Does nothing here; the real SDK switches its debug logging.
     */
    public static void setDebugMode(boolean debugMode) {
    }

    public static void init(Context context) {
        if (!JCollectionAuth.isAuth()) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        if (!sp.contains("rid")) {
            // The id is a random local value, where the real SDK gets it from the JPush server.
            sp.edit().putString("rid", UUID.randomUUID().toString().replace("-", "").substring(0, 19)).apply();
        }
        inited = true;
    }

    public static String getRegistrationID(Context context) {
        if (!inited) {
            return "";
        }
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("rid", "");
    }

    /**
     * Empty here; the real SDK sends the alias to the JPush service.
     */
    public static void setAlias(Context context, int sequence, String alias) {
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
    }
}
