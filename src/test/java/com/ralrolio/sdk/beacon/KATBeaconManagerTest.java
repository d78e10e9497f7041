/*
 * Robolectric tests for the beacon SDK: a scan cycle of iBeacon adverts in bound regions turns
 * into enter, ranging and exit events POSTed to a local server, and unbinding stops both sending
 * and tracking. Region matching and the conclude payload's JSON are checked on their own. The
 * sight helper feeds adverts to every registered scan callback and then advances the main looper
 * by one scan period, which ends the cycle, so the order of sight and idle calls sets the cycle
 * boundaries.
 */
package com.ralrolio.sdk.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrolio.sdk.audience.KATRequestConcludePayload;
import com.ralrolio.sdk.engine.KATEvent;
import com.ralrolio.sdk.utils.KATSystemInformation;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.LocalFeeds;

/**
 * Bluetooth LE, the adapter and the IBeaconService binding are all shadowed, so no device is
 * needed.
 */
@RunWith(RobolectricTestRunner.class)
public class KATBeaconManagerTest {
    /**
     * The UUID advertised by sight and bound as a region.
     */
    private static final String TOKEN = "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0";

    @Rule
    public LocalFeeds feeds = new LocalFeeds();

    @Test
    public void boundTokensSendEnterOnceThenExitAndUnbindStopsTheScan() {
        Application app = RuntimeEnvironment.getApplication();
        // Without the LE feature and an enabled adapter the manager would have nothing to scan
        // with.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // bindService is answered by a real IBeaconService set up by Robolectric, so its binder is
        // what the manager connects to.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IBeaconService.class),
                Robolectric.setupService(IBeaconService.class).onBind(null));
        // Points the SDK's base URL at the local server, so the events arrive in feeds.bodies and
        // feeds.urls.
        app.getSharedPreferences(KATSystemInformation.SETTINGS, 0).edit()
                .putString(KATSystemInformation.BASE_URL, feeds.localUrl()).commit();
        feeds.serve(feeds.localUrl() + "/collect/event/", "{}");

        KATBeaconManager manager = KATBeaconManager.getInstance(app);
        // a second region, ranged before the first with an empty result each cycle
        String other = "3F1C9A2E-7B4D-4C1A-9E2B-5D6F7A8B9C0D";
        // Three strings are bound: another full UUID, TOKEN, and a partial UUID string.
        manager.bindBeacons(new ArrayList<String>(Arrays.asList(other, TOKEN, "E2C56DB5-DFFB")), "api-1", new KATEvent());
        // Idling lets the service connection finish before start().
        shadowOf(Looper.getMainLooper()).idle();
        manager.start();

        sight(7, 9, 10); // first cycle: the region is entered and both beacons ranged
        LocalFeeds.idleUntil(() -> feeds.bodies.size() == 3);
        assertEquals(feeds.localUrl() + "/collect/event/", feeds.urls.get(1));
        // First cycle gives three bodies: the enter event with action_type 0 and major and minor
        // 0, then one per beacon with 7/9 and 7/10.
        assertEquals(Arrays.asList("api-1", TOKEN, 0, 0, 0), fields(feeds.bodies.get(0)));
        assertEquals(Arrays.asList("api-1", TOKEN, 0, 7, 9), fields(feeds.bodies.get(1)));
        assertEquals(Arrays.asList("api-1", TOKEN, 0, 7, 10), fields(feeds.bodies.get(2)));
        assertEquals(TOKEN, manager.getLastKnownRegion());

        sight(7, 9, 10); // second cycle: nothing new, both still inside
        // The region is listed once per beacon inside it, lower-cased.
        assertEquals(Collections.nCopies(2, TOKEN.toLowerCase()), manager.getInsideRegions());
        // A cycle with no adverts counts as both beacons gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(IBeaconManager.SCAN_PERIOD_MILLIS)); // third: both gone
        LocalFeeds.idleUntil(() -> feeds.bodies.size() >= 4);
        // Exactly four bodies, so the exit is sent once, with action_type 1 and major and minor 0.
        assertEquals(4, feeds.bodies.size());
        assertEquals(Arrays.asList("api-1", TOKEN, 1, 0, 0), fields(feeds.bodies.get(3)));
        assertTrue(manager.getInsideRegions().isEmpty());

        manager.unbindBeacons(); // while scanning
        // Unbinding while scanning disconnects the one service connection.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        sight(7, 9); // sends nothing and tracks nothing
        assertTrue(manager.getInsideRegions().isEmpty());
    }

    @Test
    public void regionMatchesUuidIgnoringCaseAndHyphensAndNullAsAnyMajorMinor() {
        // Lower-cased UUID, major 7, minor 9, and the -59 and -65 values that sight also puts in
        // its advert and scan result.
        IBeacon beacon = new IBeacon(TOKEN.toLowerCase(), 7, 9, -59, -65);
        // The hyphen-free, upper-case form still matches, and null major and minor accept any
        // values.
        assertTrue(new Region("r", TOKEN.replace("-", ""), null, null).matchesIBeacon(beacon));
        assertTrue(new Region("r", TOKEN, 7, 9).matchesIBeacon(beacon));
        // A wrong minor, or a UUID differing in its last two digits, does not match.
        assertFalse(new Region("r", TOKEN, 7, 8).matchesIBeacon(beacon));
        assertFalse(new Region("r", TOKEN.replace("E0", "E1"), null, null).matchesIBeacon(beacon));
    }

    @Test
    public void concludePayloadSerialisesItsMapsAndLeavesOutAMissingOne() {
        KATRequestConcludePayload payload = new KATRequestConcludePayload(RuntimeEnvironment.getApplication());
        HashMap<String, Boolean> concludes = new HashMap<String, Boolean>();
        concludes.put("seen", true);
        payload.setConcludes(concludes);
        JsonObject json = payload.toJson();
        assertTrue(json.getAsJsonObject("concludes").get("seen").getAsBoolean());
        // A map that was never set is left out of the JSON instead of written as null.
        assertFalse(json.has("urls"));
        assertEquals("no.obvazo.app", json.get("app_id").getAsString());
    }

    /**
     * Pulls the five event fields in a fixed order so a whole body can be compared with one list.
     */
    private static java.util.List<Object> fields(String json) {
        JsonObject body = JsonParser.parseString(json).getAsJsonObject();
        return Arrays.<Object>asList(body.get("api_token").getAsString(), body.get("region_id").getAsString(),
                body.get("action_type").getAsInt(), body.get("major").getAsInt(), body.get("minor").getAsInt());
    }

    /** One iBeacon advertisement per minor to the scan, then the end of the scan cycle. */
    private static void sight(int major, int... minors) {
        UUID uuid = UUID.fromString(TOKEN);
        for (int minor : minors) {
            // 27 bytes: a six-byte header, the UUID as two big-endian longs, major and minor as
            // two-byte shorts, then one signed power byte; 6 + 16 + 2 + 2 + 1 = 27.
            byte[] advert = ByteBuffer.allocate(27).put(new byte[] {26, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15})
                    .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
                    .putShort((short) major).putShort((short) minor).put((byte) -59).array();
            // No device is attached; the RSSI is -65 and the timestamp 0.
            ScanResult result = new ScanResult(null, ScanRecord.parseFromBytes(advert), -65, 0);
            // Each advert goes to every callback the shadow scanner holds, so any scan started by
            // the manager sees it.
            for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(IBeaconManager.SCAN_PERIOD_MILLIS));
    }
}
