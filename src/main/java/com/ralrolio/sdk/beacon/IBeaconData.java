/*
 * Contract for a string key/value store with optional latitude and longitude, a dirty flag, and a
 * sync step that takes a notifier.
 */
package com.ralrolio.sdk.beacon;

/**
 * 说明:  iBeacon 数据相关接口
 */
public interface IBeaconData {
    public void set(String key, String value);

    public String get(String key);

    boolean isDirty();

    void setLatitude(Double latitude);
    Double getLatitude();
    void setLongitude(Double longitude);
    Double getLongitude();

    public void sync(IBeaconDataNotifier dataNotifier);
}
