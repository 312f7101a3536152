/*
 * Carries one app build record: app id, version name, channel, platform, build time and remark,
 * plus a numeric id. The no-argument constructor leaves every field null. The six-argument one
 * fills all fields except id.
 */
package app.model;

/**
 * Plain holder of build and distribution fields. Every field is public, so it can be read
 * or written directly as well as through the accessors.
 */
public class AppInfo {

    /**
     * id is a boxed Long, so an unset id is null. It has no getter or setter and is not set by
     * either constructor, so it can only be assigned directly.
     */
    public Long id;
    public String appId;
    public String versionName;
    public String channel;
    public String platform;
    public String buildTime;
    public String remark;

    public AppInfo() {
    }

    /**
     * All six parameters are Strings, so swapped arguments still compile. Callers must keep this
     * order, which follows the field order without id.
     */
    public AppInfo(String appId, String versionName, String channel, String platform, String buildTime, String remark) {
        this.appId = appId;
        this.versionName = versionName;
        this.channel = channel;
        this.platform = platform;
        this.buildTime = buildTime;
        this.remark = remark;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getBuildTime() {
        return buildTime;
    }

    public void setBuildTime(String buildTime) {
        this.buildTime = buildTime;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
