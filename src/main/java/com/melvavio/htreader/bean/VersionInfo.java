/*
 * Plain holder with getters only: an int versionCode plus androidVersion, updateInfo and updateUrl
 * strings. It does not extend HttpResp, so it has no inherited fields.
 */
package com.melvavio.htreader.bean;

public class VersionInfo {
    public int versionCode;
    public String androidVersion;
    public String updateInfo;
    public String updateUrl;

    public int getVersionCode() {
        return versionCode;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }
}
