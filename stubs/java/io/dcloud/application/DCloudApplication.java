/* Stand-in for the DCloud uni-app host SDK (not served here): the host's Application base class. */
package io.dcloud.application;

import android.app.Application;

public class DCloudApplication extends Application {
}
