/*
 * Describes which beacons belong to a region: the proximity UUID must match, and major and minor
 * only when set; IBeaconManager keys regions by uniqueId.
 */
package com.ralrolio.sdk.beacon;

/**
 *
 * 说明:  Beacon 区域; a null major or minor matches any value
 */
public class Region {
    private final String uniqueId;
    private final String proximityUuid;
    private final Integer major;
    private final Integer minor;

    public Region(String uniqueId, String proximityUuid, Integer major, Integer minor) {
        this.uniqueId = uniqueId;
        this.proximityUuid = proximityUuid;
        this.major = major;
        this.minor = minor;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getProximityUuid() {
        return proximityUuid;
    }

    public Integer getMajor() {
        return major;
    }

    public Integer getMinor() {
        return minor;
    }

    /**
     * The UUIDs compare ignoring case and hyphens.
     */
    public boolean matchesIBeacon(IBeacon beacon) {
        // major and minor are unboxed for the compare, so a region (uuid, 5, null) matches every
        // minor from 0 to 65535 of major 5.
        return proximityUuid.replace("-", "").equalsIgnoreCase(beacon.getProximityUuid().replace("-", ""))
                && (major == null || major == beacon.getMajor())
                && (minor == null || minor == beacon.getMinor());
    }
}
