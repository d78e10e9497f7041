/*
 * Keeps one manager per process, binds consumers to IBeaconService and calls each consumer's
 * onIBeaconServiceConnect once bound. After startScan, the scan callback collects iBeacons from
 * Apple manufacturer data into seen, and every SCAN_PERIOD_MILLIS the scanCycle runnable on the
 * main looper takes and clears that set, fires enter and exit for monitored regions whose state
 * changed, and hands each ranged region its beacons. Regions are added with the two start methods,
 * and all region state is dropped when the last consumer unbinds.
 */
package com.ralrolio.sdk.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 *
 * 说明:  iBeacon 管理者: binds consumers to IBeaconService and turns Bluetooth LE scan cycles into
 * monitoring (enter/exit) and ranging callbacks. One per process.
 */
public class IBeaconManager {
    /** Length of one scan cycle: the beacons seen during it are handed on at its end. */
    static final long SCAN_PERIOD_MILLIS = 1100;
    /**
     * Key of Apple's manufacturer-specific data in the scan record; IBeacon.fromManufacturerData
     * receives only the bytes stored under it.
     */
    private static final int APPLE_COMPANY_ID = 0x004C;
    private static IBeaconManager instance;

    private final Context context;
    /**
     * Handler on the main looper, so scan cycles and every notifier call run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each consumer's connection is kept so unBind can hand the same object to unbindService.
     */
    private final Map<IBeaconConsumer, ServiceConnection> consumers = new HashMap<IBeaconConsumer, ServiceConnection>();
    // Regions by unique id, so starting a region again replaces it
    private final Map<String, Region> monitoredRegions = new LinkedHashMap<String, Region>();
    private final Map<String, Region> rangedRegions = new LinkedHashMap<String, Region>();
    /**
     * Unique ids of monitored regions currently inside; a region absent here counts as outside, so
     * a first cycle without its beacons fires nothing.
     */
    private final Set<String> insideRegions = new HashSet<String>();
    // Beacons seen in the current cycle, by uuid, major and minor
    private final Map<String, IBeacon> seen = new LinkedHashMap<String, IBeacon>();
    private MonitorNotifier monitorNotifier;
    private RangeNotifier rangeNotifier;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ScanRecord record = result.getScanRecord();
            IBeacon beacon = record == null ? null
                    : IBeacon.fromManufacturerData(record.getManufacturerSpecificData(APPLE_COMPANY_ID), result.getRssi());
            if (beacon != null) {
                // A later sighting in the same cycle replaces the earlier one under the same key,
                // so each beacon carries its latest rssi into the cycle.
                seen.put(beacon.getProximityUuid() + "-" + beacon.getMajor() + "-" + beacon.getMinor(), beacon);
            }
        }
    };

    private final Runnable scanCycle = new Runnable() {
        @Override
        public void run() {
            // Taking a snapshot and then clearing makes the next cycle start empty, so a beacon
            // counts only in the cycles where it was actually seen.
            Collection<IBeacon> beacons = new ArrayList<IBeacon>(seen.values());
            seen.clear();
            for (Region region : monitoredRegions.values()) {
                boolean inside = !beaconsIn(region, beacons).isEmpty();
                String id = region.getUniqueId();
                // a change of state only: the first beacon enters, a cycle without any exits
                if (inside ? insideRegions.add(id) : insideRegions.remove(id)) {
                    // monitorNotifier must be set before any monitored region can change state.
                    // For cycles seen, seen, not seen, add returns true, then false, then remove
                    // returns true: enter, nothing, exit.
                    monitorNotifier.didDetermineStateForRegion(inside ? MonitorNotifier.INSIDE : MonitorNotifier.OUTSIDE, region);
                    if (inside) monitorNotifier.didEnterRegion(region);
                    else monitorNotifier.didExitRegion(region);
                }
            }
            for (Region region : rangedRegions.values()) {
                // Every cycle reports each ranged region, with an empty collection when none of
                // its beacons was seen, so rangeNotifier must be set once any region is ranged.
                rangeNotifier.didRangeBeaconsInRegion(beaconsIn(region, beacons), region);
            }
            // Reposting itself keeps the cycle going until stopScan or another startScan removes
            // it.
            handler.postDelayed(this, SCAN_PERIOD_MILLIS);
        }
    };

    private IBeaconManager(Context context) {
        this.context = context;
    }

    public static IBeaconManager getInstanceForApplication(Context context) {
        if (instance == null) {
            // Only the first call's context is kept; contexts passed on later calls are ignored.
            instance = new IBeaconManager(context);
        }
        return instance;
    }

    public void setMonitorNotifier(MonitorNotifier notifier) {
        this.monitorNotifier = notifier;
    }

    public void setRangeNotifier(RangeNotifier notifier) {
        this.rangeNotifier = notifier;
    }

    public void bind(final IBeaconConsumer consumer) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                consumer.onIBeaconServiceConnect();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        consumers.put(consumer, connection);
        // BIND_AUTO_CREATE creates IBeaconService if it is not running; the consumer itself
        // performs the binding.
        consumer.bindService(new Intent(context, IBeaconService.class), connection, Context.BIND_AUTO_CREATE);
    }

    /** The last consumer to go drops the regions and stops the scan. */
    public void unBind(IBeaconConsumer consumer) {
        consumer.unbindService(consumers.remove(consumer));
        if (consumers.isEmpty()) {
            monitoredRegions.clear();
            rangedRegions.clear();
            // Clearing insideRegions too means regions started after a later bind begin as outside
            // and fire enter again.
            insideRegions.clear();
            try {
                stopScan();
            } catch (RemoteException e) {
                // no Bluetooth LE scanner, so nothing is scanning
            }
        }
    }

    public boolean isBound(IBeaconConsumer consumer) {
        return consumers.containsKey(consumer);
    }

    public void startMonitoringBeaconsInRegion(Region region) throws RemoteException {
        // Regions are keyed by uniqueId, so the same id replaces the old region, keeps its place
        // in iteration order and keeps its inside state.
        monitoredRegions.put(region.getUniqueId(), region);
    }

    public void startRangingBeaconsInRegion(Region region) throws RemoteException {
        rangedRegions.put(region.getUniqueId(), region);
    }

    public void startScan() throws RemoteException {
        scanner().startScan(scanCallback);
        // Removing any pending cycle first keeps a single cycle chain when startScan is called
        // twice.
        handler.removeCallbacks(scanCycle);
        handler.postDelayed(scanCycle, SCAN_PERIOD_MILLIS);
    }

    public void stopScan() throws RemoteException {
        handler.removeCallbacks(scanCycle);
        scanner().stopScan(scanCallback);
    }

    private BluetoothLeScanner scanner() throws RemoteException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        // RemoteException here means no scanner: no Bluetooth adapter, or Bluetooth turned off.
        if (scanner == null) throw new RemoteException("Bluetooth LE is off or missing");
        return scanner;
    }

    private static Collection<IBeacon> beaconsIn(Region region, Collection<IBeacon> beacons) {
        ArrayList<IBeacon> result = new ArrayList<IBeacon>();
        for (IBeacon beacon : beacons) {
            // Each call builds a new list, so every ranged region gets its own collection.
            if (region.matchesIBeacon(beacon)) result.add(beacon);
        }
        return result;
    }
}
