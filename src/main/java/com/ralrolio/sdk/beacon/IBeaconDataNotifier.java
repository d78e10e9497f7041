package com.ralrolio.sdk.beacon;

/**
 *
 * 说明:  iBeacon 数据同步通知 (IBeaconData.sync 的接收者)
 */
public interface IBeaconDataNotifier {
}
