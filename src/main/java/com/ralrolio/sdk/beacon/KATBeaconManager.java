/*
 * Process-wide singleton that turns beacon sightings into events posted to the server. bindBeacons
 * stores UUID tokens, an api token and an event, then binds to the iBeacon service; on connect,
 * monitoring and ranging start for one region per well-formed token. Monitor callbacks post region
 * enter (0) and exit (1) events. Range callbacks are reconciled against mEnterBeacons and
 * mExitBeacons, so a beacon posts one enter event when first seen and is dropped from tracking
 * once a range pass of its region lacks it. Every request goes out asynchronously with the api
 * token, and isApplicationOpen picks state 0 (open) or 2.
 */
package com.ralrolio.sdk.beacon;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;

import com.ralrolio.sdk.engine.KATEvent;
import com.ralrolio.sdk.engine.KATRequestAdvertPayload;
import com.ralrolio.sdk.network.KATEndPoints;
import com.ralrolio.sdk.network.KATPostReqAsync;
import com.ralrolio.sdk.network.KATRequest;
import com.ralrolio.sdk.network.KATRequestDone;
import com.ralrolio.sdk.network.KATResponse;
import com.ralrolio.sdk.utils.KATSystemInformation;
import com.ralrolio.sdk.utils.KLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *
 * 说明:  Beacon 管理者
 */
public class KATBeaconManager {
    private static final String LOGTAG = KATBeaconManager.class.getSimpleName();
    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static KATBeaconManager instance;

    private KATEvent beaconEvent; // 事件

    private Context context; // 上下文
    private IBeaconManager iBeaconManager; // iBeacon 管理者
    private String apiToken; // token
    private ArrayList<String> mBeaconTokens; // Beacon token 列表
    private String mLastKnownIdentifier; // 最后一次待识别的region
    /**
     * Read each time a payload is built: true gives state 0, false gives state 2.
     */
    public boolean isApplicationOpen = false; // 应用是否打开

    // 启动状态下的Beacons
    private final HashMap<String, IBeacon> mEnterBeacons = new HashMap<String, IBeacon>();
    // 退出状态下的Beacon
    private final HashMap<String, Integer> mExitBeacons = new HashMap<String, Integer>();

    // iBeacon实现
    private IBeaconConsumer mBeaconConsumer = new IBeaconConsumer() {

        @Override
        public void onIBeaconServiceConnect() {

            KLog.d(LOGTAG, "#Beacon serviceConnect");
            //指定进入区域通知类
            iBeaconManager.setMonitorNotifier(mMonitorNotifier);
            iBeaconManager.setRangeNotifier(mRangeNotifier);

            for (String beaconId : mBeaconTokens) {
                // Lowercases the token and strips hyphens and whitespace, so a UUID written in the
                // usual 8-4-4-4-12 form (36 characters) passes the length check with 32. The
                // region itself is still built from the unmodified beaconId.
                String token = beaconId.toLowerCase().replaceAll("[\\-\\s]", "");
                if (token.length() == 32) {
                    // 仅按 uuid 监听，minor/major 为 null
                    try {
                        // Monitoring and ranging are tried separately, so a RemoteException from
                        // one still lets the other start.
                        iBeaconManager.startMonitoringBeaconsInRegion(new Region(beaconId, beaconId, null, null));
                    } catch (
                            RemoteException e
                            )

                    {
                        KLog.d(LOGTAG, "#Beacon beaconError: " + e.getMessage());
                    }

                    try {
                        iBeaconManager.startRangingBeaconsInRegion(new Region(beaconId, beaconId, null, null));
                    } catch (
                            RemoteException e
                            )

                    {
                        KLog.d(LOGTAG, "#Beacon beaconError: " + e.getMessage());
                    }
                }
            }
        }

        @Override
        public Context getApplicationContext() {
            // Serves the application context of the Context passed to the first getInstance call.
            return KATBeaconManager.this.context.getApplicationContext();
        }

        @Override
        public void unbindService(android.content.ServiceConnection serviceConnection) {
            // Binding and unbinding both go through the application context, not the Context
            // passed to getInstance, so unbind targets the same context that bound.
            KATBeaconManager.this.getApplicationContext().unbindService(serviceConnection);
        }

        @Override
        public boolean bindService(Intent intent, ServiceConnection serviceConnection, int i) {
            return KATBeaconManager.this.getApplicationContext().bindService(intent, serviceConnection, i);
        }
    };

    // iBeacon 进入、退出临界区通知类
    private MonitorNotifier mMonitorNotifier = new MonitorNotifier() {
        @Override
        public void didEnterRegion(Region region) {
            KLog.d(LOGTAG, "#Beacon enterRegion: " + region.getProximityUuid());

            // Action type 0 means enter and 1 means exit, the same codes that
            // sendBeaconRequestToServer uses.
            sendRegionRequestToServer(region, 0);
        }

        @Override
        public void didExitRegion(Region region) {
            KLog.d(LOGTAG, "#Beacon exit region: " + region.getUniqueId());

            sendRegionRequestToServer(region, 1);
        }

        @Override
        public void didDetermineStateForRegion(int i, Region region) {
            // State changes are only logged and post nothing.
            KLog.d(LOGTAG, "#Beacon state for region: " + region.getUniqueId());
        }
    };

    // iBeacon 区域内范围通知事件类
    private RangeNotifier mRangeNotifier = new RangeNotifier() {
        @Override
        public void didRangeBeaconsInRegion(Collection<IBeacon> beacons, Region region) {
            // Every ranging result goes through the enter/exit reconciliation.
            beaconSendRequests(beacons, region);
        }
    };


    /**
     * @return api访问令牌
     */
    public String getApiToken() {
        return this.apiToken;
    }

    /**
     * @param apiToken api访问令牌
     */
    public void setApiToken(String apiToken) {
        this.apiToken = apiToken;
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    protected KATBeaconManager(Context context) {
        this.context = context;
        // One service manager per application context, fetched once here and used by every bind,
        // scan and region call.
        iBeaconManager = IBeaconManager.getInstanceForApplication(context.getApplicationContext());
    }

    /**
     * @param context 上下文
     * @return beacon管理实例
     */
    public static KATBeaconManager getInstance(Context context) {
        // Only the first caller's context is kept and only that call runs initSettings; later
        // contexts are ignored.
        if (KATBeaconManager.instance == null) {
            KATBeaconManager.instance = new KATBeaconManager(context);
            KATSystemInformation.initSettings(context);
        }
        return KATBeaconManager.instance;
    }

    /**
     * 开启扫描
     */
    public void start() {
        // A RemoteException is printed and swallowed, so callers cannot tell whether scanning
        // started.
        try {
            iBeaconManager.startScan();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭扫描
     */
    public void stop() {
        try {
            iBeaconManager.stopScan();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定beacons
     *
     * @param beaconIDs beacon id列表
     * @param apiToken  访问令牌
     * @param event     关联事件
     */
    public void bindBeacons(ArrayList<String> beaconIDs, String apiToken, KATEvent event) {

        // 是否具备蓝牙功能
        int currentapiVersion = Build.VERSION.SDK_INT;
        // API level 18 is the first Android release with Bluetooth LE; below it the call returns
        // before storing anything.
        if (currentapiVersion < 18) {

            return;
        }

        PackageManager pm = this.context.getPackageManager();
        if (!pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

            return;
        }

        // The list is kept by reference and read only when the service connects, so it must be set
        // before that callback runs.
        this.mBeaconTokens = beaconIDs;
        this.apiToken = apiToken;

        KLog.d(LOGTAG, "#Beacon bind");
        this.beaconEvent = event;

        // If already bound, only the stored fields change; this method starts no new regions.
        if (!this.iBeaconManager.isBound(this.mBeaconConsumer)) {
            this.iBeaconManager.bind(this.mBeaconConsumer);
        }
    }

    /**
     * 取消beacons的绑定
     */
    public void unbindBeacons() {
        // Returns early if the manager was never given a context.
        if (this.context == null) return;
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion < 18) {
            return;
        }

        PackageManager pm = context.getPackageManager();
        if (!pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return;
        }

        // Unbinding needs both Bluetooth permissions; without them it logs an error and the
        // binding stays.
        if (pm.checkPermission("android.permission.BLUETOOTH", context.getPackageName()) == PackageManager.PERMISSION_GRANTED
                && pm.checkPermission("android.permission.BLUETOOTH_ADMIN", context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            // 已具备蓝牙权限
            KLog.d(LOGTAG, "#Beacon unbind");
            if (this.iBeaconManager.isBound(this.mBeaconConsumer)) {
                this.iBeaconManager.unBind(this.mBeaconConsumer);
            }
        } else {
            KLog.e(LOGTAG, "YOU NEED TO ADD BLUETOOTH AND BLUETOOTH ADMIN PERMISSION IN THE MANIFEST");
        }
    }

    /**
     * 获取上一次待识别的区域
     * @return 待识别区域
     */
    public String getLastKnownRegion() {
        // Null until a new beacon is first ranged; it then holds that region's UUID in upper case
        // and is never cleared here.
        return this.mLastKnownIdentifier;
    }

    /**
     * Compares one ranging result with the tracked beacons of the region it ranged. New keys send
     * one enter request, and keys of that region absent from this result are dropped.
     */
    private void beaconSendRequests(Collection<IBeacon> beacons, Region region) {
        // Copies the collection into a list that the match loop below scans once for each tracked
        // beacon.
        ArrayList<IBeacon> beaconList = new ArrayList<IBeacon>(beacons);

        for (IBeacon beacon : beaconList) {
            // Beacon 键值
            String beaconKey = keyForBeacon(beacon);
            KLog.d(LOGTAG, "#Make Key " + beaconKey);

            // A key already in mEnterBeacons posts nothing, so each beacon sends exactly one enter
            // request until it is dropped.
            if (!mEnterBeacons.containsKey(beaconKey)) {

                sendBeaconRequestToServer(beacon, region, 0);
                mEnterBeacons.put(beaconKey, beacon);
                this.mLastKnownIdentifier = region.getProximityUuid().toUpperCase(); // this is a flag for us to know we had entered a region
                KLog.d(LOGTAG, "#Make send " + beaconKey);
            }

            if (beacon.getRssi() != 0 && mExitBeacons.containsKey(beaconKey)) {
                // the beacon is seen again, so it is no longer leaving
                mExitBeacons.remove(beaconKey);
            }
        }

        // A ConcurrentModificationException from any loop below is caught and ignored, ending this
        // pass early with tracking partly updated.
        try {
            Iterator<Map.Entry<String, IBeacon>> it = mEnterBeacons.entrySet().iterator();
            while (it.hasNext()) {

                Map.Entry<String, IBeacon> pairs = it.next();
                IBeacon beacon = pairs.getValue();
                String beaconKey = keyForBeacon(beacon);
                // another region's beacons are not in this result
                if (!region.matchesIBeacon(beacon)) continue;

                // Key comparison here ignores case, while the map lookups above use exact keys.
                boolean match = false;
                Iterator<IBeacon> iterator = beaconList.iterator();
                while (iterator.hasNext()) {
                    IBeacon b = iterator.next();

                    if (beaconKey.equalsIgnoreCase(keyForBeacon(b))) {
                        match = true;
                        break;
                    }
                }

                if (!match) {
                    // this beacon is in our list but not in the detected list
                    // 如果退出监测列表中不包含该beacon则加入该beacon，计数器为2
                    if (!mExitBeacons.containsKey(beaconKey)) {
                        mExitBeacons.put(beaconKey, 2);
                    }
                }
            }

            Iterator<Map.Entry<String, Integer>> it1 = mExitBeacons.entrySet().iterator();
            while (it1.hasNext()) {

                Map.Entry<String, Integer> pairs = it1.next();
                String beaconKey = pairs.getKey();
                IBeacon beacon = mEnterBeacons.get(beaconKey);

                int count = pairs.getValue();

                // Absent beacons are always inserted with 2, so they are removed in the same pass.
                // Example: tracked A-1-1 and A-1-2, result holds only A-1-1; A-1-2 gets 2, is
                // removed from both maps, and posts a fresh enter request if ranged again.
                if (count >= 2) {
                    it1.remove();
                    mEnterBeacons.remove(beaconKey);
                }
                else {
                    // Raises any count below 2 by one, so such an entry is removed on the next
                    // pass.
                    if (count < 2) mExitBeacons.put(beaconKey, count + 1);
                }
            }
        } catch (ConcurrentModificationException c) {

        }
    }

    /**
     * Joins UUID, major and minor with hyphens, e.g. UUID u, major 1, minor 2 gives "u-1-2"; one
     * key per physical beacon.
     */
    private String keyForBeacon(IBeacon beacon) {
        return beacon.getProximityUuid() + "-" + beacon.getMajor() + "-" + beacon.getMinor();
    }


    /**
     * 向服务器发起beacon请求
     *
     * @param iBeacon beacon
     * @param region  区域
     * @param type    类型
     */
    private void sendBeaconRequestToServer(IBeacon iBeacon, Region region, int type) {
        // A beacon event adds accuracy, proximity and RSSI from the sighting to the region's
        // upper-cased UUID.
        KATRequestAdvertPayload requestBeaconRegion = new KATRequestAdvertPayload(this.context);

        requestBeaconRegion.setAccuracy((float) iBeacon.getAccuracy());
        requestBeaconRegion.setActionType(type);
        requestBeaconRegion.setMajor(iBeacon.getMajor());
        requestBeaconRegion.setMinor(iBeacon.getMinor());
        requestBeaconRegion.setProximity(iBeacon.getProximity());
        requestBeaconRegion.setRegionId(region.getProximityUuid().toUpperCase());
        requestBeaconRegion.setRssi(iBeacon.getRssi());
        // 0 while the app is marked open, 2 otherwise.
        requestBeaconRegion.setState(this.isApplicationOpen ? 0 : 2);
        this.sendRequest(requestBeaconRegion, type);
    }

    private void sendRegionRequestToServer(Region region, int state) {
        KATRequestAdvertPayload requestBeaconRegion = new KATRequestAdvertPayload(this.context);

        requestBeaconRegion.setActionType(state);
        // Regions created by onIBeaconServiceConnect have null major and minor, so region events
        // post 0 for both.
        requestBeaconRegion.setMajor(region.getMajor() != null ? region.getMajor() : 0);
        requestBeaconRegion.setMinor(region.getMinor() != null ? region.getMinor() : 0);
        requestBeaconRegion.setRegionId(region.getProximityUuid().toUpperCase());
        requestBeaconRegion.setState(this.isApplicationOpen ? 0 : 2);
        this.sendRequest(requestBeaconRegion, state);
    }

    private void sendRequest(KATRequestAdvertPayload payload, int type) {
        // Both event kinds go to the same endpoint, built from the configured base URL plus
        // "/collect/event/".
        KATRequest r = new KATRequest(payload, KATEndPoints.baseURL(this.context) + "/collect/event/", null);
        // Both callbacks are empty, so success and failure are ignored and a failed event is not
        // retried.
        KATPostReqAsync r2 = new KATPostReqAsync(this.apiToken, new KATRequestDone() {
            @Override
            public void KATRequestSuccess(KATResponse response) {
            }

            @Override
            public void KATRequestFailed(int i, String s) {
            }
        });
        r2.execute(r);
    }

    /**
     * 获取区域
     * @return 区域
     */
    public ArrayList<String> getInsideRegions() {
        // One UUID per tracked beacon, so a region with several ranged beacons appears several
        // times, in HashMap order.
        ArrayList<String> result = new ArrayList<String>();

        Iterator<Map.Entry<String, IBeacon>> it = mEnterBeacons.entrySet().iterator();
        while (it.hasNext()) {

            Map.Entry<String, IBeacon> pairs = it.next();
            IBeacon beacon = pairs.getValue();
            result.add(beacon.getProximityUuid());
        }

        return result;
    }

    /**
     * 获取用户上下文
     *
     * @return 上下文
     */
    private Context getApplicationContext() {
        // Used by the consumer's bind and unbind calls.
        return this.context.getApplicationContext();
    }
}
