/*
 * Drives a Bluetooth LE link to a GalriNix headband from one shared instance: it follows the
 * adapter state, scans for advertisers named GalriNix, connects to the one whose colon-free
 * address matches a favourite kept in default shared preferences, and enables notifications on the
 * data and info characteristics. Scanning runs as a self-rescheduling reScan job on a main-looper
 * Handler, and shaking the phone during a scan can pick a new favourite. Data packets carry
 * battery status and 24-bit left/right samples that go to galrinixFFT, while info packets are
 * decoded by a leading code byte. Status, discovery, battery and info results reach the app
 * through galrinixListener.didReceiveGalriNixData, so setListener must be called before
 * startBluetooth or any other reporting call.
 */
package com.galrinix.libfocusband;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import com.galrinix.libfocusband.api.galrinixListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Used as a process-wide singleton through getInstance, and works through the Context passed to
 * its constructor for preferences, sensors, receivers and Bluetooth services.
 */
public class galrinixBluetooth extends Activity{
    private static final String DEVICE_NAME = "GalriNix";
    private static final String TAG = "galrinixBluetooth";
    /**
     * Standard Client Characteristic Configuration descriptor, written to switch notifications or
     * indications on at the device.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Service looked up after discovery; the three characteristic UUIDs below are matched only
     * inside it.
     */
    private static final UUID GALRINIX_SERVICE_UUID = UUID.fromString("C4857200-7256-4164-A43B-3855F47FED34");
    private static final UUID DATA_CHARACTERISTIC_UUID = UUID.fromString("C4857201-7256-4164-A43B-3855F47FED34");
    private static final UUID COMMAND_CHARACTERISTICS_UUID = UUID.fromString("C4857202-7256-4164-A43B-3855F47FED34");
    private static final UUID INFO_CHARACTERISTICS_UUID = UUID.fromString("C4857203-7256-4164-A43B-3855F47FED34");
    private static final Integer REQUEST_ENABLE_BT = 0;
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static galrinixBluetooth objBluetooth = null;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Devices named GalriNix seen in the current scan round, keyed by device hashCode; cleared by
     * findGalriNix and after each round of reScan that finds no favourite.
     */
    private SparseArray<BluetoothDevice> mDevices = new SparseArray<>();
    /**
     * Set to the connected gatt once the GalriNix service is found; writeCharacteristicFromQueue
     * sends commands through it and skips them while it is null.
     */
    private BluetoothGatt mGattService;
    private galrinixListener mfocusbandListener;
    /**
     * Address (with colons) to the last reported RSSI for the current round; updateFavourite
     * chooses from it.
     */
    private Map discoveredDevices = new HashMap();
    /**
     * False means the next reScan run starts a scan; true means it evaluates what the running scan
     * has found.
     */
    private boolean scanningForDevices = false;
    /**
     * Favourite address with colons removed, compared against scanned addresses and stored under
     * the FavouriteGalriNix preference key.
     */
    private String myFavourite;
    /**
     * Gates the five-second sendBatteryState loop; set by the first status-bearing data packet,
     * cleared on disconnect and on service discovery.
     */
    private boolean canSendBatteryState = false;
    /**
     * 1 marks a disconnect requested by this class; reset to 0 whenever a link comes up.
     */
    private int disconnectMethod = 0;
    /**
     * Latest decoded status: usbConnect is bit 2 of the status byte (0 or 4), chargeState bits 0-1
     * (0 to 3), batLevel the low six bits of the level byte in tenths of a volt.
     */
    private int usbConnect;
    private int chargeState;
    private int batLevel;
    /**
     * Shut down and cleared when the link drops.
     */
    private ScheduledExecutorService exec1;
    private IntentFilter filter = null;
    /**
     * Delay in milliseconds before showPairAlertTimer fires after findGalriNix; 5000 from the
     * constructor.
     */
    public int timeToAlert;
    public boolean isConnected;
    public boolean isOpen;
    /**
     * Favourite address stripped of non-alphanumerics when a link comes up; reset to empty by
     * startBluetooth.
     */
    public String galrinixSerialNumber;
    /**
     * Pending left/right pairs, taken from the end by ProcessEEGValueFromQueue.
     */
    private List<float[]> eegData= new ArrayList<float[]>();
    private Context mContext;
    private SharedPreferences prefs;
    private Handler mHandler;
    private BluetoothLeScanner mLEScanner;
    private ScanSettings settings;
    private List<ScanFilter> filters;
    /**
     * Gatt for the current or pending link; null when none is open, which lets pairDevice connect
     * and makes fbSendCommnand report an error.
     */
    public BluetoothGatt mConnectedGatt;
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private ShakeDetector mShakeDetector;

    /**
     * Digit table indexed by a nibble value in bytesToHex.
     */
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Private so instances come only from getInstance; the Handler is bound to the main looper, so
     * every posted job runs on the main thread whichever thread posts it.
     */
    private galrinixBluetooth(Context c) {
        mContext = c;
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        mHandler = new Handler(Looper.getMainLooper());
        timeToAlert = 5000;
        isConnected = false;
        isOpen = false;
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The detector is only registered while a scan runs; reScan registers it, and reScan,
        // stopDiscovering unregister it.
        mShakeDetector = new ShakeDetector();
        mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
            @Override
            public void onShake(int count) {
                // A shake only changes the favourite when at least one GalriNix was seen in the
                // current scan round.
                if(mDevices.size() > 0){
                    updateFavourite();
                }
            }
        });
    }

    /**
     * Creates the instance on the first call with that Context; later calls return the same object
     * and ignore their argument, so the first Context is kept for preferences, sensors and
     * receiver registration.
     */
    public static galrinixBluetooth getInstance(Context c){
        if(objBluetooth == null){
            objBluetooth = new galrinixBluetooth(c);
        }

        return objBluetooth;
    }

    public void setListener(galrinixListener mListener){
        mfocusbandListener = mListener;
    }

    /**
     * Registers the adapter-state receiver once, using a non-null filter as the registered flag,
     * then reports one BLUETOOTHUPDATE state: not supported without the BLE feature, not enabled
     * when there is no adapter or it is off, otherwise enabled after resetting the serial number
     * and device list. findGalriNix reports error 1 until this has stored an adapter.
     */
    public void startBluetooth(){
        if(filter == null){
            filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            mContext.registerReceiver(mReceiver, filter);
        }

        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            isOpen = false;
            List<Object> value = new ArrayList<>();
            value.add(galrinixListener.BLUETOOTHSTATENOTSUPPORTED);
            mfocusbandListener.didReceiveGalriNixData(galrinixListener.BLUETOOTHUPDATE, value);
            return;
        }
        final BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // Bluetooth unavailable or switched off.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled() ) {
            isOpen = false;
            List<Object> value = new ArrayList<>();
            value.add(galrinixListener.BLUETOOTHSTATENOTENABLED);
            mfocusbandListener.didReceiveGalriNixData(galrinixListener.BLUETOOTHUPDATE, value);
            return;
        }

        if (this.mBluetoothAdapter == null) {
            isOpen = false;
            List<Object> value = new ArrayList<>();
            value.add(galrinixListener.BLUETOOTHSTATENOTSUPPORTED);
            mfocusbandListener.didReceiveGalriNixData(galrinixListener.BLUETOOTHUPDATE, value);
            return;
        }

        if (!this.mBluetoothAdapter.isEnabled()) {
            this.mBluetoothAdapter.enable();
        }
        galrinixSerialNumber = "";

        // Each open starts from a fresh device list.
        mDevices = new SparseArray<>();
        isOpen = true;

        List<Object> value = new ArrayList<>();
        value.add(galrinixListener.BLUETOOTHSTATEENABLED);
        mfocusbandListener.didReceiveGalriNixData(galrinixListener.BLUETOOTHUPDATE, value);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        REQUEST_ENABLE_BT.intValue();
    }

    /**
     * Full teardown: unregisters the receiver only if startBluetooth registered it, requests a
     * disconnect marked as intentional so the disconnect callback does not rescan, stops scanning,
     * cancels queued scan and alert jobs and tells the app to hide the pair alert. For an open
     * link, the gatt itself is closed later in onConnectionStateChange.
     */
    public void closeBluetooth()
    {
        if(filter != null){
            mContext.unregisterReceiver(mReceiver);
            filter = null;
        }

        if(mConnectedGatt != null){
            disconnectMethod = 1;
            mConnectedGatt.disconnect();
        }
        this.scanLeDevice(false);
        mHandler.removeCallbacks(reScan);
        mHandler.removeCallbacks(showPairAlertTimer);

        List<Object> value = new ArrayList<>();
        value.add(galrinixListener.HIDEPAIRALERT);
        mfocusbandListener.didReceiveGalriNixData(galrinixListener.PAIRALERT, value);
    }

    /**
     * Only the final STATE_ON and STATE_OFF transitions are reported; turning-on and turning-off
     * states fall through the switch without a report.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Bluetooth adapter switched on or off
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // ERROR is the fallback when the extra is missing, and it matches no case.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                List<Object> value = new ArrayList<>();
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        isOpen = true;
                        value.add(galrinixListener.BLUETOOTHSTATEENABLED);
                        mfocusbandListener.didReceiveGalriNixData(galrinixListener.BLUETOOTHUPDATE, value);
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        isOpen = false;
                        value.add(galrinixListener.BLUETOOTHSTATENOTENABLED);
                        mfocusbandListener.didReceiveGalriNixData(galrinixListener.BLUETOOTHUPDATE, value);
                        break;
                }
            }

        }
    };

    /**
     * Lighter than closeBluetooth: leaves the receiver registered and makes no scanLeDevice call,
     * only requesting an intentional disconnect and cancelling queued reScan and alert jobs.
     */
    public void galrinixDisConnect(){
        if(this.mConnectedGatt != null ){
            this.disconnectMethod = 1;
            this.mConnectedGatt.disconnect();
        }

        mHandler.removeCallbacks(reScan);
        mHandler.removeCallbacks(showPairAlertTimer);

        List<Object> value = new ArrayList<>();
        value.add(galrinixListener.HIDEPAIRALERT);
        mfocusbandListener.didReceiveGalriNixData(galrinixListener.PAIRALERT, value);
    }

    /**
     * Starts a fresh search: clears both device lists, reloads the favourite, closes any existing
     * gatt, shows the pair alert now and again after timeToAlert unless a match cancels it, and
     * queues reScan in 100 ms with scanningForDevices false so its first run begins scanning.
     */
    public void findGalriNix(){
        if (this.mBluetoothAdapter != null ) {
            mDevices.clear();
            discoveredDevices.clear();

            if(prefs.contains("FavouriteGalriNix")){
                myFavourite = prefs.getString("FavouriteGalriNix", "");
            }
            else{
                myFavourite = "";
            }
            if(this.mConnectedGatt != null){
                this.mConnectedGatt.close();
                this.mConnectedGatt = null;
            }

            // Removing both jobs first makes a repeated call restart the timers instead of
            // stacking them.
            mHandler.removeCallbacks(reScan);
            mHandler.removeCallbacks(showPairAlertTimer);
            mHandler.postDelayed(showPairAlertTimer, timeToAlert);


            List<Object> value = new ArrayList<>();
            value.add(galrinixListener.SHOWPAIRALERT);
            mfocusbandListener.didReceiveGalriNixData(galrinixListener.PAIRALERT, value);

            scanningForDevices = false;
            mHandler.postDelayed(reScan, 100);
        }
        else {
            // Code 1 means no adapter was stored by startBluetooth; fbSendCommnand uses 0 for a
            // missing link.
            List<Object> value = new ArrayList<>();
            value.add(1);
            mfocusbandListener.didReceiveGalriNixData(galrinixListener.FOCUSBANDERROR, value);
        }
    }

    /**
     * Self-rescheduling scan loop on the main Handler. The first run starts the LE scan and shake
     * detection and checks back after 2000 ms; each later run leaves the scan running and, unless
     * the favourite was seen, reports that round's sorted colon-free addresses, empties the lists
     * and checks again after 1000 ms.
     */
    private Runnable reScan = new Runnable() {
        @Override
        public void run() {
            if(!scanningForDevices){
                //START SCANNING...
                scanningForDevices = true;
                scanLeDevice(true);
                mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
                mHandler.postDelayed(reScan, 2000);
            }
            else {
                if(!hasFoundDevice()){
                    ArrayList<String> mGalriNixLst = new ArrayList<String>();

                    BluetoothDevice btDevice = null;
                    for (int i = 0; i < mDevices.size(); i++) {
                        btDevice = mDevices.valueAt(i);
                        // Addresses are reported without colons, the same form myFavourite and
                        // pairWith use.
                        mGalriNixLst.add(btDevice.getAddress().replace(":", ""));
                    }
                    Collections.sort(mGalriNixLst);
                    mfocusbandListener.didReceiveGalriNixData(galrinixListener.DISCOVEREDDEVICES, mGalriNixLst);


                    // Clearing here means each report lists only devices heard since the previous
                    // check.
                    mDevices.clear();
                    discoveredDevices.clear();

                    mHandler.postDelayed(reScan, 1000);
                }
                else{
                    // hasFoundDevice has already started the connection; here the scan and shake
                    // detection stop and the loop ends.
                    scanLeDevice(false);

                    mSensorManager.unregisterListener(mShakeDetector);
                    mHandler.removeCallbacks(reScan);
                }
            }
        }
    };

    /**
     * Re-shows the pair alert when no favourite match has cancelled it within timeToAlert
     * milliseconds.
     */
    private Runnable showPairAlertTimer = new Runnable() {
        @Override
        public void run() {
            List<Object> value = new ArrayList<>();
            value.add(galrinixListener.SHOWPAIRALERT);
            mfocusbandListener.didReceiveGalriNixData(galrinixListener.PAIRALERT, value);
        }
    };

    /**
     * Posted 2000 ms after a favourite match, or 100 ms after stopDiscovering, to hide the alert.
     */
    private Runnable hidePairAlertTimer = new Runnable() {
        @Override
        public void run() {
            List<Object> value = new ArrayList<>();
            value.add(galrinixListener.HIDEPAIRALERT);
            mfocusbandListener.didReceiveGalriNixData(galrinixListener.PAIRALERT, value);
        }
    };

    /**
     * Uses the startLeScan and stopLeScan calls with one shared callback object, so stopping must
     * pass that same callback. Returns silently when no adapter has been stored.
     */
    private void scanLeDevice(final boolean enable) {
        if (mBluetoothAdapter == null) {
            return;
        }
        if (enable) {
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {

                    new String(scanRecord).replaceAll("[^a-zA-Z0-9\\s]", "");
                    if (device != null) {
                        if (device.getName() != null) {
                            if (device.getName().equals(DEVICE_NAME)) {
                                // Only devices advertising the exact name GalriNix are kept; the
                                // map keyed by address also records the RSSI for updateFavourite.
                                mDevices.put(device.hashCode(), device);
                                discoveredDevices.put(device.getAddress(), rssi);
                            }
                        }
                    }
                }
            };

    /**
     * Looks for the favourite among this round's devices by colon-free address and, on a match,
     * swaps the pending show-alert for a hide-alert in 2000 ms and starts the connection. Because
     * these side effects happen inside the check, reScan calls it once per run and stops scanning
     * only when it returns true.
     */
    private boolean hasFoundDevice(){
        boolean foundDevice = false;
        BluetoothDevice btDevice = null;
        for (int i = 0; i < mDevices.size(); i++) {
            btDevice = mDevices.valueAt(i);
            if(btDevice.getAddress().replace(":", "").equals(myFavourite)){
                foundDevice = true;
                break;
            }
        }

        if(foundDevice){
            mHandler.removeCallbacks(showPairAlertTimer);
            mHandler.postDelayed(hidePairAlertTimer, 2000);
            pairDevice(btDevice);
        }

        return foundDevice;

    }

    /**
     * Entries come from a HashMap, so the last qualifying entry is last in its iteration order,
     * not arrival order. The result is written to preferences even when no entry qualifies, and
     * the next reScan check connects if that device is still in mDevices.
     */
    private void updateFavourite(){
        // USER WANTS TO CHANGE FAVOURITE..
        // Picks the last discovered device whose RSSI is above -32000.
        if(discoveredDevices.size() > 0){
            Iterator it = discoveredDevices.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry)it.next();
                // Values are the Integer RSSI boxed by onLeScan, unboxed by this cast.
                if((int)pair.getValue() > -32000){
                    myFavourite = pair.getKey().toString().replace(":", "");
                }
            }
        }

        //Store device selected so that it can be updated in the preferences and auto selected
        SharedPreferences.Editor e = prefs.edit();
        e.putString("FavouriteGalriNix", myFavourite);
        // commit writes synchronously, so the stored key is in place before the next findGalriNix
        // reloads it.
        e.commit();
    }

    /**
     * Sets and stores the favourite, expected as an address without colons; no scan or connection
     * starts here, so it takes effect at the next reScan check or findGalriNix.
     */
    public void pairWith(String myFavouriteBT){
        myFavourite = myFavouriteBT;
        SharedPreferences.Editor e = prefs.edit();
        e.putString("FavouriteGalriNix", myFavourite);
        e.commit();
    }

    /**
     * Connects with autoConnect false, a direct attempt; a non-null mConnectedGatt means a link or
     * attempt already exists and the call does nothing.
     */
    private void pairDevice(BluetoothDevice bDevice){
        if(this.mConnectedGatt == null){
            this.mConnectedGatt = bDevice.connectGatt(mContext, false, mGattCallback);
        }
    }

    /**
     * Ends discovery from the app side and hides the pair alert 100 ms later, leaving any open
     * link untouched.
     */
    public void stopDiscovering(){
        this.scanLeDevice(false);
        mSensorManager.unregisterListener(mShakeDetector);
        //and remove any queued reScan jobs.
        mHandler.removeCallbacks(reScan );
        mHandler.removeCallbacks(showPairAlertTimer);
        mHandler.postDelayed(hidePairAlertTimer, 100);
    }

    /**
     * Enables delivery in two steps: the local setCharacteristicNotification registration, then
     * the CCC descriptor write to the device. Returns false if the local step fails or the
     * descriptor is missing; true only means the write was queued, not acknowledged. Throws when
     * no gatt is open.
     */
    private boolean setCharacteristicNotificationOrIndication(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (this.mConnectedGatt == null) {
            throw new NullPointerException("mBluetoothGatt object is null!");
        }

        boolean result = this.mConnectedGatt.setCharacteristicNotification(characteristic, enabled);
        if (!result) {
            return false;
        }

        result = writeDescriptorForNotificationOrIndication(characteristic, enabled);
        return result;
    }

    /**
     * Picks the CCC value from the characteristic properties, preferring notify when both notify
     * and indicate are set; with neither property the descriptor is still queued with whatever
     * value it holds.
     */
    private boolean writeDescriptorForNotificationOrIndication(BluetoothGattCharacteristic characteristic, boolean notificationOrIndicationEnabled) {

        BluetoothGattDescriptor clientCharacteristicConfig = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (clientCharacteristicConfig == null) {
            return false;
        } else {
            int properties = characteristic.getProperties();
            if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                byte[] val = notificationOrIndicationEnabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
                clientCharacteristicConfig.setValue(val);
            } else if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                byte[] val = notificationOrIndicationEnabled ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
                clientCharacteristicConfig.setValue(val);
            }
        }

        writeGattDescriptor(clientCharacteristicConfig);
        return true;
    }

    // Queue for delayed CCC writes
    private Queue<BluetoothGattDescriptor> descriptorWriteQueue = new LinkedList<BluetoothGattDescriptor>();

    /**
     * Android GATT allows one outstanding operation, so writes are serialized: the head of the
     * queue is in flight and onDescriptorWrite removes it and starts the next. Example: data and
     * info CCC writes queued together send the data one now and the info one from the first
     * callback.
     */
    public void writeGattDescriptor(BluetoothGattDescriptor d) {
        //put the descriptor into the write queue
        descriptorWriteQueue.add(d);
        //if there is only 1 item in the queue, then write it.  If more than 1, we handle asynchronously in the callback
        if (descriptorWriteQueue.size() == 1) {
            this.mConnectedGatt.writeDescriptor(d);
        }
    }

    /**
     * These methods are called on a Bluetooth binder thread, not on the main Handler thread.
     */
    private final BluetoothGattCallback mGattCallback =
            new BluetoothGattCallback() {

                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    List<Object> value = new ArrayList<>();
                    switch (newState) {
                        case BluetoothProfile.STATE_DISCONNECTED:
                            canSendBatteryState = false;
                            if(exec1 != null){
                                exec1.shutdown();
                                exec1 = null;
                            }

                            value.add(galrinixListener.FOCUSBANDDISCONNECTED);
                            mfocusbandListener.didReceiveGalriNixData(galrinixListener.FOCUSBANDCONNECT, value);

                            isConnected = false;
                            // close releases the client, and nulling mConnectedGatt lets
                            // pairDevice connect again.
                            gatt.close();
                            mConnectedGatt = null;
                            // Writes still queued for the closed link are never answered.
                            descriptorWriteQueue.clear();

                            // disconnectMethod is 0 unless the disconnect was asked for by
                            // closeBluetooth or galrinixDisConnect, so an unexpected drop starts
                            // a new scan for the favourite.
                            if(disconnectMethod == 0){
                                //Scanning again for peripherals...
                                findGalriNix();
                            }
                            break;
                        case BluetoothProfile.STATE_CONNECTED:
                            // On a new link a drop is unasked again, until a disconnect is asked for.
                            disconnectMethod = 0;
                            // The serial number is derived from the stored favourite, not read
                            // from the device.
                            galrinixSerialNumber = myFavourite.replaceAll("[^a-zA-Z0-9\\s]", "");
                            gatt.discoverServices();
                            break;
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    for(BluetoothGattService service : gatt.getServices()) {
                        if (GALRINIX_SERVICE_UUID.equals(service.getUuid())) {
                            // Kept for writeCharacteristicFromQueue, which looks the service up
                            // again for each command.
                            mGattService = gatt;
                            List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();

                            if (characteristics != null) {
                                for (BluetoothGattCharacteristic chr : characteristics) {
                                    if (DATA_CHARACTERISTIC_UUID.equals(chr.getUuid())) {
                                        setCharacteristicNotificationOrIndication(chr, true);
                                        continue;
                                    } else if (INFO_CHARACTERISTICS_UUID.equals(chr.getUuid())) {
                                        setCharacteristicNotificationOrIndication(chr, true);
                                        continue;
                                    } else if (COMMAND_CHARACTERISTICS_UUID.equals(chr.getUuid())) {
                                        isConnected = true;
                                        disconnectMethod = 0;
                                        List<Object> value = new ArrayList<>();
                                        value.add(galrinixListener.FOCUSBANDCONNECTED);
                                        mfocusbandListener.didReceiveGalriNixData(galrinixListener.FOCUSBANDCONNECT, value);
                                        canSendBatteryState = false;
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt,
                                                    BluetoothGattCharacteristic characteristic) {
                    processCharacteristic(characteristic);
                }

                @Override
                public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {

                }

                // Answers the readRemoteRssi requests from sendBatteryState and info code 10,
                // reporting the value in dBm as RSSILEVEL.
                @Override
                public void onReadRemoteRssi (BluetoothGatt gatt, int rssi, int status){
                    List<Object> value = new ArrayList<>();
                    value.add(rssi);
                    mfocusbandListener.didReceiveGalriNixData(galrinixListener.RSSILEVEL, value);
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
                    //remove the 1st item from write queue. This is the same one we just processed.
                    descriptorWriteQueue.remove();
                    //if there is more to write, do it!
                    if(descriptorWriteQueue.size() > 0){
                        mConnectedGatt.writeDescriptor(descriptorWriteQueue.element());

                    }
                }
            };

    /**
     * Reports the status last decoded from a data packet as connect state, volts and percent, and
     * asks for RSSI, then repeats every 5000 ms while canSendBatteryState stays true; once it is
     * false the loop ends at its next run.
     */
    private Runnable sendBatteryState = new Runnable() {
        @Override
        public void run() {

            // 0 when usbConnect is 0 and chargeState 3, 1 when usbConnect is 4 and chargeState 0
            // or 1, 2 when usbConnect is 4 and chargeState 2, otherwise 3. Example: status byte
            // 0x06 gives usbConnect 4 and chargeState 2, so 2.0.
            float connectStatus = (usbConnect == 0 && chargeState == 3) ? 0.0f : (usbConnect == 4 && chargeState < 2) ? 1.0f : (usbConnect == 4 && chargeState == 2) ? 2.0f : 3;
            float batVoltage = (float) batLevel / 10;
            // Maps 3.0 V to 0 and 3.7 V to 100, then clamps. Example: batLevel 34 gives 3.4 V and
            // (0.4 / 0.7) * 100 = 57.1, truncated to 57; batLevel 40 gives 4.0 V and 142, clamped
            // to 100.
            int batPercent = (int)((((double)batVoltage - 3) / 0.7) * 100);
            if(batPercent > 100){
                batPercent = 100;
            }
            else if(batPercent < 0){
                batPercent = 0;
            }

            List<Object> value = new ArrayList<>();
            value.add(connectStatus);
            value.add(batVoltage);
            value.add(batPercent);
            mfocusbandListener.didReceiveGalriNixData(galrinixListener.BATTERYLEVEL, value);

            if(mConnectedGatt != null){
                mConnectedGatt.readRemoteRssi();
            }

            if(canSendBatteryState){
                mHandler.postDelayed(sendBatteryState, 5000);
            }
            else{
                mHandler.removeCallbacks(sendBatteryState);
            }

        }
    };

    /**
     * Decodes a notified value by characteristic: data packets update status and feed samples to
     * galrinixFFT, info packets are dispatched on their first byte, and any other characteristic
     * is ignored.
     */
    private void processCharacteristic(
            BluetoothGattCharacteristic characteristic){

        if(DATA_CHARACTERISTIC_UUID.equals(characteristic.getUuid())){
            byte[] packet = characteristic.getValue();

            // Lengths 2 and 20 begin with two status bytes: a 2-byte packet is status only, a
            // 20-byte one is status followed by 18 sample bytes. An 18-byte packet carries samples
            // with no status.
            if (packet.length == 2 || packet.length == 20){

                // The first status packet after connecting starts the battery loop; later ones
                // only refresh the fields it reads.
                if(!canSendBatteryState){
                    canSendBatteryState = true;
                    mHandler.postDelayed(sendBatteryState, 5000);
                }

                // Example: bytes 0x07 and 0x25 give usbConnect 4, chargeState 3 and batLevel 37,
                // which is 3.7 V.
                usbConnect = (packet[0] & 4);
                chargeState = (packet[0] & 3);
                batLevel = (packet[1] & 63);

                if(packet.length == 20){
                    // Drops the two status bytes so the decoding below sees the same 18-byte
                    // layout as a bare sample packet.
                    packet = subArray(packet, 2, 18);
                }
            }

            if(packet.length == 18){

                // Three left/right sample pairs of three bytes each
                int byteIndex = 0;
                for (int i = 0; i < 3; i++){
                    // Each value is read most significant byte first by threeBytesToSInt and
                    // scaled by the fixed factor.
                    float leftEEG = threeBytesToSInt(new byte[]{
                            packet[byteIndex],
                            packet[byteIndex + 1],
                            packet[byteIndex + 2]}) * 5.3644186e-07F;
                    byteIndex+=3;
                    float rightEEG =  threeBytesToSInt(new byte[]{
                            packet[byteIndex],
                            packet[byteIndex + 1],
                            packet[byteIndex + 2]}) * 5.3644186e-07F;

                    byteIndex+=3;

                    // One processFFT call per pair, so each packet adds three left/right samples
                    // in arrival order.
                    galrinixFFT.getInstance(mContext).processFFT(leftEEG, rightEEG);
                }


            }

        }

        if(INFO_CHARACTERISTICS_UUID.equals(characteristic.getUuid())){
            byte[] infoValue = characteristic.getValue();
            if (infoValue == null || infoValue.length == 0) {
                return;
            }
            List<Object> value = new ArrayList<>();
            // The first byte is the message code; 86 is handled the same as code 1.
            int method = infoValue[0]; if(method==86){method=1;}
            switch (method) {
                case 1:
                    // The version text runs from byte 1 to the end of the value.
                    String appVersion = characteristic.getStringValue(1);
                    value.add(appVersion);
                    mfocusbandListener.didReceiveGalriNixData(galrinixListener.FIRMWAREVERSION, value);
                    break;
                case 2:
                case 3:
                case 4:
                    // Codes 2 to 4 read the unsigned byte at the index equal to the code, so code
                    // 3 reads byte 3; each reports BATTERYALERT.
                    value.add(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, method));
                    mfocusbandListener.didReceiveGalriNixData(galrinixListener.BATTERYALERT, value);

                    break;
                case 5:
                    // Reads the unsigned byte at index 5.
                    value.add(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, method));
                    mfocusbandListener.didReceiveGalriNixData(galrinixListener.FOCUSBANDUPDATE, value);
                    break;
                case 6:
                    int[] sampleRate = new int[] { 128, 256, 512, 1024 };
                    if (infoValue.length < 2) {
                        break;
                    }
                    // Byte 1 indexes the rate table, so 0 gives 128 and 3 gives 1024; the
                    // acknowledgement is the unsigned byte at index 6.
                    int sample = infoValue[1];
                    if (sample < 0 || sample >= sampleRate.length) {
                        break;
                    }
                    int freqSampling = sampleRate[sample];
                    Integer ackCode = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, method);

                    value.add(ackCode);
                    value.add(freqSampling);
                    mfocusbandListener.didReceiveGalriNixData(galrinixListener.FOCUSBANDUPDATE, value);
                    break;
                case 7:
                    if (infoValue.length < 2) {
                        break;
                    }
                    int gainSetting = infoValue[1];
                    // Bits 4-6 of the second byte select the gain; index 7 falls past the
                    // seven-entry table and is dropped.
                    int gainIndex = (gainSetting & 112) >> 4;
                    // Example: a second byte of 0x35 masks to 0x30, shifts to 3 and reports gain
                    // 6.
                    int[] gainTable = new int[] { 1, 2, 4, 6, 8, 12, 24 };
                    if (gainIndex >= gainTable.length) {
                        break;
                    }

                    // Gain
                    value.add(gainTable[gainIndex]);
                    mfocusbandListener.didReceiveGalriNixData(galrinixListener.FOCUSBANDGAIN, value);
                    break;
                case 8:
                    if (infoValue.length < 3) {
                        break;
                    }
                    // Both state bytes are passed on as signed Java bytes, so values above 127
                    // arrive negative.
                    int deviceState = infoValue[1];
                    int transmissonState = infoValue[2];
                    value.add(deviceState);
                    value.add(transmissonState);
                    mfocusbandListener.didReceiveGalriNixData(galrinixConstants.EEGREGISTER, value);
                    break;
                case 9:
                    if (infoValue.length < 13) {
                        break;
                    }
                    // Three big-endian ints at offsets 1, 5 and 9, which is why 13 bytes are
                    // required.
                    int x = byteArrayToInt(infoValue, 1);
                    int y = byteArrayToInt(infoValue, 5);
                    int x_Gs = byteArrayToInt(infoValue, 9);
                    value.add(x);
                    value.add(y);
                    value.add(x_Gs);
                    mfocusbandListener.didReceiveGalriNixData(galrinixConstants.CONNECTIONPROPERTIES, value);
                    break;
                case 10:
                    if (infoValue.length < 3) {
                        break;
                    }
                    // Same status layout as a data packet's two leading bytes, taken from bytes 1
                    // and 2, but reported at once with an int power state instead of waiting for
                    // the battery loop.
                    usbConnect = infoValue[1] & 4;
                    chargeState = infoValue[1] & 3;
                    batLevel = infoValue[2] & 63;

                    int power_state = (usbConnect == 0 && chargeState == 3) ? 0 : (usbConnect == 4 && chargeState < 2) ? 1 : (usbConnect == 4 && chargeState == 2) ? 2 : 3;
                    float batVoltage = (float)batLevel / 10;
                    int batPercent = (int)((((double)batVoltage - 3) / 0.7) * 100);
                    if(batPercent > 100){
                        batPercent = 100;
                    }
                    else if(batPercent < 0){
                        batPercent = 0;
                    }

                    value.add(power_state);
                    value.add(batVoltage);
                    value.add(batPercent);
                    mfocusbandListener.didReceiveGalriNixData(galrinixListener.BATTERYLEVEL, value);
                    // The RSSI reading arrives later in onReadRemoteRssi.
                    mConnectedGatt.readRemoteRssi();
                    break;
                default:
                    break;
            }
        }


    }

    /**
     * Queues a command for the command characteristic, inserting at index 0 while the sender takes
     * from the end, so commands leave in the order given. Only a command added to an empty queue
     * schedules the sender, 500 ms later; without a gatt it reports FOCUSBANDERROR code 0 and
     * queues nothing.
     */
    public void fbSendCommnand(byte[] command){
        if(mConnectedGatt != null){
            lstfbCommand.add(0, command);
            if(lstfbCommand.size() == 1){
                mHandler.postDelayed(writeCharacteristicFromQueue, 500);
            }
        }
        else{
            List<Object> value = new ArrayList<Object>();
            value.add(0);
            mfocusbandListener.didReceiveGalriNixData(galrinixListener.FOCUSBANDERROR, value);
        }
    }

    private List<byte[]> lstfbCommand = new ArrayList<byte[]>();

    /**
     * Writes one queued command per run and reschedules itself every 500 ms until the queue is
     * empty, spacing writes by time rather than waiting for onCharacteristicWrite. Example: three
     * commands queued together go out at about 500, 1000 and 1500 ms.
     */
    private Runnable writeCharacteristicFromQueue = new Runnable() {
        @Override
        public void run() {
            byte[] command = lstfbCommand.get(lstfbCommand.size() - 1);
            lstfbCommand.remove(lstfbCommand.size() - 1);

            // Commands are written through the gatt stored when the GalriNix service was found, so
            // one taken before service discovery is dropped.
            if (mBluetoothAdapter != null && mGattService != null) {
                BluetoothGattCharacteristic characteristic = mGattService.getService(GALRINIX_SERVICE_UUID).getCharacteristic(COMMAND_CHARACTERISTICS_UUID);
                characteristic.setValue(command);
                mGattService.writeCharacteristic(characteristic);
            }

            if(!lstfbCommand.isEmpty()){
                mHandler.postDelayed(writeCharacteristicFromQueue, 500);
            }
            else{
                mHandler.removeCallbacks(writeCharacteristicFromQueue);
            }
        }
    };

    /**
     * Takes the newest pair from the end of eegData and passes its two values to galrinixFFT; it
     * handles one pair per run and does not reschedule itself.
     */
    private Runnable ProcessEEGValueFromQueue = new Runnable() {
        @Override
        public void run() {
            if(eegData.size() > 0){

                float[] curVal = eegData.get(eegData.size() - 1);
                eegData.remove(eegData.size() - 1);

                if(curVal != null || curVal.length != 0){
                    float value1 = curVal[0];
                    float value2 = curVal[1];
                    galrinixFFT.getInstance(mContext).processFFT(value1, value2);
                }
            }
        }
    };

    /**
     * Copies length bytes starting at start; positions past the end of source stay 0 because the
     * out-of-range read is caught. Example: a 20-byte packet from 2 with length 18 yields bytes 2
     * to 19.
     */
    private static byte[] subArray(byte[] source, int start, int length){
        byte[] result = new byte[length];
        int j = 0;
        for(int i = start; i < start + length; i++){
            try{
                result[j] = source[i];
            }catch(Exception e){

            }
            j += 1;
        }

        return result;
    }

    /**
     * Reads four bytes from start as a big-endian int, so b needs at least start + 4 bytes.
     * Example: 00 00 01 02 gives 258; a first byte of 0x80 or more lands in the sign bit and gives
     * a negative result.
     */
    private static int byteArrayToInt(byte[] b, int start) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int shift = (4 - 1 - i) * 8;
            value = value + ((b[i + start] & 0x000000FF) << shift);
        }
        return value;
    }

    /**
     * Reads three bytes most significant first as a signed 24-bit value: the first byte is not
     * masked, so its sign extends into the upper bits. Example: FF FF FE gives -2 and 00 01 00
     * gives 256. Input of any other length returns 0.
     */
    private static int threeBytesToSInt(byte[] b){
        int value = 0;
        byte[] tripletBytes;

        if(b.length == 3){
            tripletBytes = new byte[4];
            tripletBytes[0] = b[0];//Byte3
            tripletBytes[1] = b[1];//Byte2
            tripletBytes[2] = b[2];//Byte1

            value = ((tripletBytes[0]) << 16) | ((tripletBytes[1] & 0xFF) << 8) | (tripletBytes[2] & 0xFF);
        }

        return value;
    }

    /**
     * b[2] supplies the sign and b needs at least three bytes. Example: 01 00 80 gives -8388607.
     */
    public static int byteArrayToLeInt(byte[] b) {
        // Signed 24-bit little-endian value
        int high = (b[2] << 16) | ((b[1] & 0xFF) << 8);
        return (b[0] & 0xFF) | high;
    }

    /**
     * Two uppercase digits per byte, high nibble first; masking to 0-255 keeps negative bytes in
     * the table's range. Example: 0A FF gives "0AFF".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
