package com.ralrolio.sdk.beacon;

import java.util.Collection;

/**
 *
 * 说明:  Beacon 范围通知
 */
public interface RangeNotifier {
    /**
     * Called once per scan cycle for each ranged region, with the beacons of that region seen in
     * the cycle (empty when none was seen).
     */
    public void didRangeBeaconsInRegion(Collection<IBeacon> beacons, Region region);
}
