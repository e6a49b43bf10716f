/*
 * Drives the plugin through Lua against a band played with Robolectric's Bluetooth shadows, and
 * checks the events that the Lua listener logs and the bytes that the library writes. Each test
 * starts from the harness's new runtime, and bandAround adds an enabled LE adapter. openBluetooth
 * and connect take the library through scanning, advertise and acceptConnection act for the band,
 * and send and nextCommand carry packets each way. Scan rounds, command gaps and report intervals
 * are reached by idling the main looper a set number of milliseconds.
 */
package plugin.galrinix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/** The jobs that a GalriNix band, played through Robolectric's Bluetooth shadows, takes part in. */
public class BandJobsTest extends PluginHarness {
    /**
     * The service and characteristic UUIDs share one base and differ in a single digit;
     * acceptConnection builds the band's service from them, with DATA and INFO as notifying
     * characteristics and COMMAND as the written one.
     */
    private static final UUID SERVICE = UUID.fromString("C4857200-7256-4164-A43B-3855F47FED34");
    private static final UUID DATA = UUID.fromString("C4857201-7256-4164-A43B-3855F47FED34");
    private static final UUID COMMAND = UUID.fromString("C4857202-7256-4164-A43B-3855F47FED34");
    private static final UUID INFO = UUID.fromString("C4857203-7256-4164-A43B-3855F47FED34");
    /**
     * The client characteristic configuration descriptor that acceptConnection hangs on data and
     * info when subscribing is set; the reconnect test expects ENABLE_NOTIFICATION_VALUE to be
     * written to it on the new link.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final String ADDRESS = "00:11:22:AA:BB:CC";
    /**
     * The band's serial is ADDRESS with its colons dropped, the form that fbPairWith takes and
     * that the 9400 and 9800 events report.
     */
    private static final String SERIAL = "001122AABBCC";

    private BluetoothAdapter adapter;
    private BluetoothDevice band;
    /**
     * Set by acceptConnection to the newest link, so after a reconnect send and nextCommand work
     * on the new one.
     */
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic data;
    private BluetoothGattCharacteristic info;
    /** Whether the band lets the library subscribe to its data and info, and answers each subscription. */
    private boolean subscribing;
    /**
     * When false, acceptConnection wraps the library's callback in Unanswering; the reconnect test
     * sets it back to true before the drop so that the second link is not wrapped.
     */
    private boolean answering = true;

    @Before
    public void bandAround() {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        band = newBand(ADDRESS, "GalriNix");
    }

    /**
     * The name matters: in the discovery test a device named Other is left out of the 9800 report.
     */
    private static BluetoothDevice newBand(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    /**
     * init registers the Lua listener, so events from here on land in the log that events() reads.
     */
    private void openBluetooth() throws Exception {
        lua("galrinix.init(listener); galrinix.fbOpen(0)");
    }

    /** The devices advertise to every scan under way. */
    private void advertise(BluetoothDevice... devices) {
        // Only callbacks registered when this runs hear the adverts, so callers first idle about
        // 100 ms after fbConnect for the scan to start; each advert goes out at -40 dBm with an
        // empty scan record.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            for (BluetoothDevice device : devices) {
                callback.onLeScan(device, -40, new byte[0]);
            }
        }
    }

    /** The band, asked to connect, offers the GalriNix service and connects. */
    private void acceptConnection() {
        // Each connect attempt adds a link to the device, so the newest link is the library's
        // current attempt; the reconnect test finds two after the drop.
        List<BluetoothGatt> gatts = shadowOf(band).getBluetoothGatts();
        gatt = gatts.get(gatts.size() - 1);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        data = new BluetoothGattCharacteristic(DATA, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        info = new BluetoothGattCharacteristic(INFO, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        service.addCharacteristic(data);
        service.addCharacteristic(info);
        service.addCharacteristic(new BluetoothGattCharacteristic(COMMAND, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        // The service is made discoverable before the connection change below, so the service
        // discovery that follows finds all three characteristics.
        shadowOf(gatt).addDiscoverableService(service);
        // Descriptors and notification permission are added only when subscribing is set, so tests
        // that leave it false give the library nothing to subscribe to.
        if (subscribing) {
            for (BluetoothGattCharacteristic characteristic : Arrays.asList(data, info)) {
                characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
                shadowOf(gatt).allowCharacteristicNotification(characteristic);
            }
        }
        // The wrapper is set before the connection change, so every later callback, descriptor
        // writes and characteristic changes included, passes through it.
        if (!answering) {
            shadowOf(gatt).setGattCallback(new Unanswering(shadowOf(gatt).getGattCallback()));
        }
        // Reporting the connected state is what moves the library on; connect expects a 1500=1
        // event after it.
        shadowOf(band).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    /** Opens Bluetooth and connects to the band as the favourite. */
    private void connect() throws Exception {
        // idle(100) lets the scan start before the band advertises, and idle(2000) gives the
        // library time to pick its favourite from the advert and ask for the link that
        // acceptConnection then grants.
        openBluetooth();
        lua("galrinix.fbPairWith('" + SERIAL + "'); galrinix.fbConnect()");
        idle(100);
        advertise(band);
        idle(2000);
        acceptConnection();
        assertTrue(events().contains("1500=1"));
    }

    /** Hands the library all that the band says, but no answer to a descriptor write. */
    private static class Unanswering extends BluetoothGattCallback {
        /**
         * Only the two methods below are passed on; every other callback, such as
         * onDescriptorWrite and onCharacteristicChanged, falls to BluetoothGattCallback's empty
         * default, so while the wrapper is in place send does not reach the library either.
         */
        private final BluetoothGattCallback library;

        Unanswering(BluetoothGattCallback library) {
            this.library = library;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            library.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            library.onServicesDiscovered(gatt, status);
        }
    }

    /**
     * Takes ints so that literals such as 0xff can be written; the cast keeps the low eight bits,
     * so 0xff becomes -1. The value goes straight to the library's callback on the calling thread,
     * without idling the looper.
     */
    private void send(BluetoothGattCharacteristic characteristic, int... bytes) {
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            value[i] = (byte) bytes[i];
        }
        characteristic.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
    }

    /** The command that the band got last, after the queue's next 500 ms. */
    private byte[] nextCommand() {
        // getLatestWrittenBytes returns the link's last write, so if no command goes out within
        // these 500 ms the previous one comes back again; with nothing written yet it is null.
        idle(500);
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    private String favourite() {
        // Null when no favourite is stored, as after fbResetPair.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("FavouriteGalriNix", null);
    }

    @Test
    public void openingBluetoothReportsTheAdapterAndItsSwitching() throws Exception {
        // The adapter is off when Bluetooth opens, so the first event is 1000=0; each broadcast
        // then adds one 1000 event, 1 for STATE_ON and 0 for STATE_OFF, once the short idle
        // delivers it.
        shadowOf(adapter).setEnabled(false);
        openBluetooth();
        shadowOf(adapter).setEnabled(true);
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle(10);
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle(10);
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle(10);
        assertEquals(Arrays.asList("1000=0", "1000=1", "1000=0", "1000=1"), events());

        // Switched on after the open, the adapter is ready for discovery.
        lua("galrinix.fbConnect()");
        idle(100);
        advertise(band);
        idle(2000);
        // The four adapter events are skipped; the scan round reports 9950=1 and then the one
        // band's serial.
        assertEquals(Arrays.asList("9950=1", "9800=001122AABBCC"), events().subList(4, events().size()));
    }

    @Test
    public void openingBluetoothWithoutLeOrWithTheAdapterOffSaysWhy() throws Exception {
        // Without the LE feature fbOpen reports 1000=3; with LE present but the adapter off it
        // reports 1000=0. Each fbClose adds 9950=0.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        openBluetooth();
        lua("galrinix.fbClose()");
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter).setEnabled(false);
        lua("galrinix.fbOpen(0); galrinix.fbClose()");
        assertEquals(Arrays.asList("1000=3", "9950=0", "1000=0", "9950=0"), events());
    }

    @Test
    public void discoveryReportsTheBandsSeenAndConnectsToTheOneChosen() throws Exception {
        openBluetooth();
        lua("galrinix.fbConnect()");
        idle(100);
        // Three adverts with the band last: the report leaves out the device named Other and lists
        // the two GalriNix serials in an order other than the one they were advertised in.
        advertise(newBand("FF:00:00:00:00:01", "GalriNix"), newBand("00:00:00:00:00:02", "Other"), band);
        idle(2000);
        assertEquals(Arrays.asList("1000=1", "9950=1", "9800=001122AABBCC,FF0000000001"), events());

        lua("galrinix.fbPairWith('" + SERIAL + "')");
        idle(500);
        advertise(band);
        idle(500);
        // A command while the band connects, before its services are known, is not sent.
        lua("galrinix.fbGetFirmwareVersion()");
        idle(500);
        acceptConnection();
        // Checked right after the connection, before any further idle, nothing has been written to
        // the link.
        assertNull(shadowOf(gatt).getLatestWrittenBytes());
        assertEquals("1500=1", events().get(events().size() - 1));
        // Two seconds on, discovery is reported stopped and the paired serial is stored as the
        // favourite.
        idle(2000);
        assertEquals("9950=0", events().get(events().size() - 1));
        assertEquals(SERIAL, favourite());
    }

    @Test
    public void aRoundWithoutBandsReportsNoneAndScanningGoesOn() throws Exception {
        openBluetooth();
        lua("galrinix.fbConnect()");
        // 3100 ms with no adverts bring two empty 9800 reports, and one scan callback stays
        // registered the whole time.
        idle(3100);
        assertEquals(Arrays.asList("9800=", "9800="), withIndex(9800));
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
    }

    @Test
    public void shakingThePhoneChoosesTheBandSeen() throws Exception {
        SensorManager sensors = context.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        openBluetooth();
        lua("galrinix.fbConnect()");
        idle(100);
        advertise(band);

        // An acceleration of 1.3 g along z counts as a shake; the favourite is stored as soon as
        // the event is delivered, before any idle.
        SensorEvent shake = SensorEventBuilder.newBuilder(accelerometer,
                new float[] {0, 0, 1.3f * SensorManager.GRAVITY_EARTH}).build();
        shadowOf(sensors).sendSensorEventToListeners(shake);
        assertEquals(SERIAL, favourite());

        idle(2000);
        acceptConnection();
        assertTrue(events().contains("1500=1"));
    }

    @Test
    public void theAlertShowsWhenTheFavouriteIsNotFoundInTime() throws Exception {
        openBluetooth();
        lua("galrinix.fbPairWith('" + SERIAL + "'); galrinix.fbConnect()");
        // The favourite never advertises: only the first 9950=1 has come by 4900 ms, and a second
        // one comes by 5100 ms.
        idle(4900);
        assertEquals(Arrays.asList("9950=1"), withIndex(9950));
        idle(200);
        assertEquals(Arrays.asList("9950=1", "9950=1"), withIndex(9950));
    }

    @Test
    public void stoppingDiscoveryStopsTheScan() throws Exception {
        openBluetooth();
        lua("galrinix.fbConnect()");
        idle(100);
        // The scan callback is gone at once, 9950=0 follows within 100 ms, and no 9800 report
        // comes in the next three seconds.
        lua("galrinix.fbStopDiscovery()");
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        idle(100);
        assertEquals("9950=0", events().get(events().size() - 1));
        idle(3000);
        assertTrue(withIndex(9800).isEmpty());
    }

    @Test
    public void samplingTheBandSendsGainAndStartThenReportsItsSamples() throws Exception {
        connect();
        lua("galrinix.fbLoadProfile('EEG')");
        idle(10);
        // fbStartSampling(4 + 8) queues two commands: the gain command 0x03 with index 5, then
        // 0x02 half a second later.
        lua("galrinix.fbStartSampling(4 + 8)");
        assertArrayEquals(new byte[] {0x03, 5}, nextCommand());
        assertArrayEquals(new byte[] {0x02}, nextCommand());

        // A 20-byte packet: two leading bytes, then six 24-bit values read as three ch1/ch2 pairs,
        // hence three 7200 and three 8300 events.
        send(data, 0, 35, 0, 0, 1, 0, 0, 2, 0, 0, 3, 0, 0, 4, 0, 0, 5, 0, 0, 6);
        assertEquals(3, withIndex(7200).size());
        assertEquals(3, withIndex(8300).size());

        lua("galrinix.fbStopSampling()");
        assertArrayEquals(new byte[] {0x01}, nextCommand());
        // After 0x01 stops sampling, an 18-byte packet of six values brings no new 7200 event.
        send(data, 0, 0, 1, 0, 0, 2, 0, 0, 3, 0, 0, 4, 0, 0, 5, 0, 0, 6);
        assertEquals(3, withIndex(7200).size());
    }

    @Test
    public void packetsCarrySigned24BitSamplesInVolts() throws Exception {
        connect();
        lua("galrinix.fbLoadProfile('EEG')");
        idle(10);
        lua("galrinix.fbSetSaveRawDataFile(true); galrinix.fbStartSampling(4); galrinix.fbStartSession()");
        // Values are signed 24-bit, most significant byte first, and scaled so that 0x7fffff and
        // 0x800000 read as 4.5 and -4.5 V; 0xffffff is -1 count, about -0.00000054 V, which the
        // file's six decimals show as -0.000001.
        send(data, 0x7f, 0xff, 0xff, 0x80, 0x00, 0x00, 0xff, 0xff, 0xff, 0, 0, 1, 0, 0, 0, 0, 0, 0);
        // A two-byte packet adds no row, so the next packet's pairs become rows 4 to 6: 0x100000
        // is an eighth of full scale, 0.5625 V. Seven lines in all, one ahead of the six rows.
        send(data, 0, 35);
        send(data, 0, 35, 0x10, 0, 0, 0xf0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        lua("galrinix.fbStopSession()");

        List<String> lines = Files.readAllLines(new File(context.getFilesDir(), "GalriNixRawData.csv").toPath());
        assertEquals(7, lines.size());
        assertTrue(lines.get(1), lines.get(1).startsWith("1,4.500000,-4.500000,"));
        assertTrue(lines.get(2), lines.get(2).startsWith("2,-0.000001,0.000001,"));
        assertTrue(lines.get(4), lines.get(4).startsWith("4,0.562500,-0.562500,"));
    }

    @Test
    public void disconnectingTheBandStartsNoNewScan() throws Exception {
        connect();
        lua("galrinix.fbDisconnect()");
        // fbDisconnect reports 9950=0 at once, before the link reports its drop.
        assertEquals("9950=0", events().get(events().size() - 1));
        shadowOf(band).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        int disconnected = events().size();
        assertEquals("1500=0", events().get(disconnected - 1));
        // A drop that the library asked for starts no new scan: no 9950=1 in the next three
        // seconds and no scan callback, unlike the drop in aBandThatDropsIsFoundAndConnectedAgain.
        idle(3000);
        assertFalse(events().subList(disconnected, events().size()).contains("9950=1"));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void resettingThePairingForgetsTheFavouriteAndRestartsBluetooth() throws Exception {
        connect();
        // The favourite is cleared at once and the last event is 1000=1; the band then gets
        // command 0x08.
        lua("galrinix.fbResetPair()");
        assertNull(favourite());
        assertEquals("1000=1", events().get(events().size() - 1));
        assertArrayEquals(new byte[] {0x08}, nextCommand());
    }

    @Test
    public void commandsGoOldestFirstHalfASecondApart() throws Exception {
        connect();
        lua("galrinix.fbFindGalriNix(); galrinix.fbPowerDown()");
        // Nothing is written in the first 499 ms; after that the commands go out in call order,
        // 0x28 before 0x0a, 500 ms apart.
        idle(499);
        assertNull(shadowOf(gatt).getLatestWrittenBytes());
        assertArrayEquals(new byte[] {0x28}, nextCommand());
        assertArrayEquals(new byte[] {0x0a}, nextCommand());
    }

    @Test
    public void bandGainIsSentAsItsTableIndexAndReadBack() throws Exception {
        connect();
        // The gain goes out as a table index, not as itself: 5 goes as 5, 24 as 6 and 7 as 1.
        lua("galrinix.fbSetGalriNixGain(5)");
        assertArrayEquals(new byte[] {0x03, 5}, nextCommand());
        lua("galrinix.fbSetGalriNixGain(24)");
        assertArrayEquals(new byte[] {0x03, 6}, nextCommand());
        lua("galrinix.fbSetGalriNixGain(7)");
        assertArrayEquals(new byte[] {0x03, 1}, nextCommand());
        lua("galrinix.fbGetGalriNixGain()");
        assertArrayEquals(new byte[] {0x0d}, nextCommand());

        // An info reply with code 7 and 0x50 is read back as 9300=12.
        send(info, 7, 0x50);
        assertEquals("9300=12", events().get(events().size() - 1));
    }

    @Test
    public void firmwareVersionIsAskedOfTheBand() throws Exception {
        connect();
        lua("galrinix.fbGetFirmwareVersion()");
        // The 9400 event with the serial comes at once, before the 0x0b command goes out; the
        // reply, code 1 followed by text, is reported as 9100.
        assertEquals("9400=" + SERIAL, events().get(events().size() - 1));
        assertArrayEquals(new byte[] {0x0b}, nextCommand());
        send(info, 1, '2', '.', '4');
        assertEquals("9100=2.4", events().get(events().size() - 1));
    }

    @Test
    public void serialNumberIsTheBandsAddressWithoutColons() throws Exception {
        connect();
        lua("galrinix.fbGetSerialNumber()");
        assertEquals("9400=" + SERIAL, events().get(events().size() - 1));
    }

    @Test
    public void theBandReportsItsBatteryEveryFiveSecondsAndItsSignal() throws Exception {
        connect();
        // One two-byte status packet is enough for the next five-second report: 0x05 with 35 gives
        // 8000=1.0,3.5,71, and the set RSSI gives 8800=-61; later 0x03 with 30 gives 0.0,3.0,0.
        shadowOf(gatt).setRssi(-61);
        send(data, 0x05, 35);
        idle(5000);
        assertEquals(Arrays.asList("8000=1.0,3.5,71"), withIndex(8000));
        assertEquals(Arrays.asList("8800=-61"), withIndex(8800));
        send(data, 0x03, 30);
        idle(5000);
        assertEquals(Arrays.asList("8000=1.0,3.5,71", "8000=0.0,3.0,0"), withIndex(8000));
    }

    @Test
    public void infoRepliesAreDecodedAndShortOnesIgnored() throws Exception {
        connect();
        shadowOf(gatt).setRssi(-70);
        // Twelve replies give eight events. The 'V' reply reads as version 1.0, and code 9 with
        // twelve bytes reads as three big-endian signed 32-bit numbers: 0x00000102 = 258, 3 and
        // -1. Code 6 with one or two bytes, code 7 with 0x70, code 8 with one byte and code 9 with
        // eleven bring nothing. 8800=-70 follows code 10's 8000 event.
        int before = events().size();
        send(info, 'V', '1', '.', '0');
        send(info, 2, 0, 9);
        send(info, 5, 0, 0, 0, 0, 7);
        send(info, 6, 2, 0, 0, 0, 0, 1);
        send(info, 6, 4);
        send(info, 6);
        send(info, 7, 0x70);
        send(info, 8, 1, 2);
        send(info, 8, 1);
        send(info, 9, 0, 0, 1, 2, 0, 0, 0, 3, 0xff, 0xff, 0xff, 0xff);
        send(info, 9, 0, 0, 1, 2, 0, 0, 0, 3, 0xff, 0xff, 0xff);
        send(info, 10, 0x06, 37);
        assertEquals(Arrays.asList("9100=1.0", "8010=9", "9200=7", "9200=1,512", "9600=1,2", "1100=258,3,-1",
                "8000=2,3.7,100", "8800=-70"), events().subList(before, events().size()));
    }

    @Test
    public void aBandThatDropsIsFoundAndConnectedAgain() throws Exception {
        // The band drops before it has answered the library's subscriptions.
        subscribing = true;
        // With subscribing on and answers held back, the library's descriptor writes never get an
        // answer.
        answering = false;
        connect();
        // Set back before the drop, so the second link's callback is not wrapped.
        answering = true;
        shadowOf(band).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        // A drop that the library did not ask for reports 1500=0 and then 9950=1 as scanning
        // starts again.
        assertEquals("1500=0", events().get(events().size() - 2));
        assertEquals("9950=1", events().get(events().size() - 1));
        idle(100);
        advertise(band);
        idle(2000);
        assertEquals(2, shadowOf(band).getBluetoothGatts().size());
        acceptConnection();
        assertEquals("1500=1", events().get(events().size() - 1));
        // No null callback is left among the scan callbacks after the reconnect.
        assertFalse(shadowOf(adapter).getLeScanCallbacks().contains(null));
        // The new link subscribes afresh.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
    }
}
