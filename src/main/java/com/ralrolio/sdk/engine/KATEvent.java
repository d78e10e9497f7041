package com.ralrolio.sdk.engine;

/**
 *
 * 说明:  关联事件; KATBeaconManager.bindBeacons only keeps it
 */
public class KATEvent {
}
