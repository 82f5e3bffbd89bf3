/* Stand-in for the DCloud uni-app host SDK (not served here): WeChat callback screen; without the WeChat SDK there is nothing to handle, so it closes. */
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
