/* Stand-in for the DCloud uni-app host SDK (not served here): callback into the calling page. */
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    /**
     * Only invoke exists here; the uni-app SDK's UniJSCallback also has invokeAndKeepAlive, which
     * keeps the callback alive for further calls.
     */
    void invoke(Object data);
}
