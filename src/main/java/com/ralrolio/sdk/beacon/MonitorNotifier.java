package com.ralrolio.sdk.beacon;

/**
 *
 * 说明:  Beacon 监听器
 */
public interface MonitorNotifier {
    /**
     * Constants for the int state of didDetermineStateForRegion; KATBeaconManager only logs that
     * callback and ignores the value.
     */
    public static final int OUTSIDE = 0;
    public static final int INSIDE = 1;

    /**
     * 进入区域事件
     * @param region 区域
     */
    public void didEnterRegion(Region region);

    /**
     * 退出区域事件
     * @param region 区域
     */
    public void didExitRegion(Region region);

    /**
     * 当前状态所在区域
     * @param state 状态
     * @param region 区域
     */
    public void didDetermineStateForRegion(int state, Region region);
}
