// 替身(stand-in)：代替 qiangxi CheckUpdateLibrary (com.qiangxi.checkupdatelibrary) 的更新信息实体，只有本应用调用的成员。
package com.qiangxi.checkupdatelibrary.bean;

public class CheckUpdateInfo {

    private final String appName;
    private final float newAppSize;
    private final String newAppVersionName;
    private final String newAppUpdateDesc;
    private final String newAppReleaseTime;
    private final String newAppUrl;
    private final int isForceUpdate;

    /** newAppVersionCode 和最后一个参数(调用方传的也是版本名)没有人读取 */
    public CheckUpdateInfo(String appName, float newAppSize, int newAppVersionCode, String newAppVersionName,
                           String newAppUpdateDesc, String newAppReleaseTime, String newAppUrl, int isForceUpdate,
                           String forceUpdateVersionName) {
        this.appName = appName;
        this.newAppSize = newAppSize;
        this.newAppVersionName = newAppVersionName;
        this.newAppUpdateDesc = newAppUpdateDesc;
        this.newAppReleaseTime = newAppReleaseTime;
        this.newAppUrl = newAppUrl;
        this.isForceUpdate = isForceUpdate;
    }

    public String getAppName() {
        return appName;
    }

    public float getNewAppSize() {
        return newAppSize;
    }

    public String getNewAppVersionName() {
        return newAppVersionName;
    }

    public String getNewAppUpdateDesc() {
        return newAppUpdateDesc;
    }

    public String getNewAppReleaseTime() {
        return newAppReleaseTime;
    }

    public String getNewAppUrl() {
        return newAppUrl;
    }

    public int getIsForceUpdate() {
        return isForceUpdate;
    }
}
