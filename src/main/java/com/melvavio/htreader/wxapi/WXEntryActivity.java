/*
 * Entry activity with no code of its own; all its behavior comes from AbsWXCallbackActivity.
 */
package com.melvavio.htreader.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
