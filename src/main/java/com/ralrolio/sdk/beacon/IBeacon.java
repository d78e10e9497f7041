package com.ralrolio.sdk.beacon;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 *
 * 说明:  iBeacon 广播数据
 */
public class IBeacon {
    public static final int PROXIMITY_UNKNOWN = 0;
    public static final int PROXIMITY_IMMEDIATE = 1;
    public static final int PROXIMITY_NEAR = 2;
    public static final int PROXIMITY_FAR = 3;

    private final String proximityUuid;
    private final int major;
    private final int minor;
    private final int txPower;
    private final int rssi;

    IBeacon(String proximityUuid, int major, int minor, int txPower, int rssi) {
        this.proximityUuid = proximityUuid;
        this.major = major;
        this.minor = minor;
        this.txPower = txPower;
        this.rssi = rssi;
    }

    /**
     * Apple manufacturer data (company id 0x004C stripped): 0x02 0x15, 16-byte UUID, major, minor,
     * tx power at 1 m. Returns null for other advertisements.
     */
    static IBeacon fromManufacturerData(byte[] data, int rssi) {
        if (data == null || data.length < 23 || data[0] != 0x02 || data[1] != 0x15) return null;
        ByteBuffer b = ByteBuffer.wrap(data, 2, 21);
        String uuid = new UUID(b.getLong(), b.getLong()).toString();
        return new IBeacon(uuid, b.getShort() & 0xffff, b.getShort() & 0xffff, b.get(), rssi);
    }

    public String getProximityUuid() {
        return proximityUuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * Distance in metres from the free-space path loss between the 1 m power and the rssi; -1
     * when the rssi is unknown (0).
     */
    public double getAccuracy() {
        if (rssi == 0) return -1;
        return Math.pow(10, (txPower - rssi) / 20.0);
    }

    public int getProximity() {
        double accuracy = getAccuracy();
        if (accuracy < 0) return PROXIMITY_UNKNOWN;
        if (accuracy < 0.5) return PROXIMITY_IMMEDIATE;
        if (accuracy < 4) return PROXIMITY_NEAR;
        return PROXIMITY_FAR;
    }
}
