/* Stand-in for the DCloud uni-app host SDK (not served here): privacy consent as the host records it when the user agrees in its privacy dialog (false until then). */
package io.dcloud.feature.internal.sdk;

import android.content.Context;

public class SDK {

    public static boolean isAgreePrivacy(Context context) {
        return context.getSharedPreferences("dcloud_privacy", Context.MODE_PRIVATE).getBoolean("agree", false);
    }
}
