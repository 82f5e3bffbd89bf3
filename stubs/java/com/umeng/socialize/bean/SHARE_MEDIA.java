/* Stand-in for the Umeng share SDK (not served here): share targets the app names. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE
}
