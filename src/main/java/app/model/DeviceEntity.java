/*
 * Carries one device row between DeviceDao and callers. The constructor fills every column except
 * the key, and DeviceDao sets id after reading or inserting.
 */
package app.model;

/**
 * Plain holder of one stored device. id is the database key and stays null until the row is
 * inserted.
 */
public class DeviceEntity {

    /**
     * Only DeviceDao's updateKeyAfterInsert and readEntity methods set this field; the constructor
     * never touches it.
     */
    public Long id;
    public String boxSn;
    public String userId;
    public String deviceName;
    public String mac;
    public String softVersion;
    /**
     * Boxed, so a NULL NET_TYPE column reads back as null rather than 0.
     */
    public Integer netType;
    public String apUserName;
    public String apPasswd;

    public DeviceEntity(String boxSn, String userId, String deviceName, String mac, String softVersion, Integer netType, String apUserName, String apPasswd) {
        this.boxSn = boxSn;
        this.userId = userId;
        this.deviceName = deviceName;
        this.mac = mac;
        this.softVersion = softVersion;
        this.netType = netType;
        this.apUserName = apUserName;
        this.apPasswd = apPasswd;
    }

    public String getBoxSn() {
        return boxSn;
    }

    public String getUserId() {
        return userId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getMac() {
        return mac;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public Integer getNetType() {
        return netType;
    }

    public String getApUserName() {
        return apUserName;
    }

    public String getApPasswd() {
        return apPasswd;
    }
}
