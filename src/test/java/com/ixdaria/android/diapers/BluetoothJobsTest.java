/*
 * Tests the nurse's sensor work in Robolectric, with shadowed Bluetooth objects playing the
 * sensors: scanning adverts into the add-device list, connecting from the device page, reading and
 * alarming on notifications, renaming, and managing stored devices. Before each test a shared
 * setup declares Bluetooth LE, grants the scan and connect permissions, enables the default
 * adapter and calls AppTest's loggedInNurse. Tests feed adverts through the scan callback the
 * activity registered, or drive the shadow GATT's callback by hand. They then check the screen,
 * the local database through AppTools.mDBOpenHelper, and static fields on AppTools.
 */
package com.ixdaria.android.diapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdaria.android.diapers.activity.DeviceInfoActivity;
import com.ixdaria.android.diapers.activity.MainActivity;
import com.ixdaria.android.diapers.activity.MainMenuActivity;
import com.ixdaria.android.diapers.activity.R;
import com.ixdaria.android.diapers.activity.ScanActivity;
import com.ixdaria.android.diapers.activity.UpNameActivity;
import com.ixdaria.android.diapers.entity.DeviceInformation;
import com.ixdaria.android.diapers.entity.PatientInfo;
import com.ixdaria.android.diapers.service.BLEServiceParameters;
import com.ixdaria.android.diapers.service.BluetoothService;
import com.ixdaria.android.diapers.util.AppTools;
import com.ixdaria.android.diapers.util.FileHandlerTools;
import com.ixdaria.android.diapers.util.Toolz;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** The sensor jobs; Robolectric's Bluetooth shadows stand in for the sensors. */
public class BluetoothJobsTest extends AppTest {

    /**
     * Sensor addresses. The database finds a device row by this exact string, so a test that saves
     * and then scans the same address sees it as already stored.
     */
    private static final String D1 = "C4:BE:84:00:00:01";
    private static final String D2 = "C4:BE:84:00:00:02";
    private static final String D3 = "C4:BE:84:00:00:03";
    private static final String D4 = "C4:BE:84:00:00:04";

    /**
     * Default adapter, fetched again before each test; scan callbacks that activities register on
     * it are read back through its shadow.
     */
    private BluetoothAdapter adapter;

    @Before
    public void bluetooth() {
        // Without the LE feature flag, the two runtime permissions and an enabled adapter, the
        // scan and connect paths could refuse to start. Setting them first lets every test reach
        // the Bluetooth code.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        loggedInNurse();
    }

    /**
     * Resolves a string resource so assertions compare against the app's own text, not a copy of
     * it.
     */
    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** An advertisement as the sensor sends it: flags, a 16-bit service UUID, manufacturer data, padding. */
    private static byte[] record(int uuid, int... data) {
        // Writes three length-prefixed records: flags (type 0x01), a complete 16-bit UUID list
        // (type 0x03) and manufacturer data (type 0xFF). The length byte counts the type byte,
        // hence data.length + 1.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2); out.write(0x01); out.write(0x06);
        // The UUID goes low byte first, so 0xAA20 is written as 0x20 then 0xAA.
        out.write(3); out.write(0x03); out.write(uuid & 0xFF); out.write(uuid >> 8);
        out.write(data.length + 1); out.write(0xFF);
        for (int d : data) {
            out.write(d);
        }
        // Pads with zeros to 62 bytes. With seven data bytes the real content is 3 + 4 + 2 + 7 =
        // 16 bytes, and the rest stays zero.
        byte[] by = new byte[62];
        System.arraycopy(out.toByteArray(), 0, by, 0, out.size());
        return by;
    }

    /**
     * Each call sets the shadow's name again, so a later advert from the same address can carry a
     * new name.
     */
    private BluetoothDevice sensor(String mac, String name) {
        BluetoothDevice d = adapter.getRemoteDevice(mac);
        shadowOf(d).setName(name);
        return d;
    }

    /** What the scan list shows, row by row. */
    private static List<String> scanRows(ScanActivity scan) {
        // Each row is built fresh with getView and a null convertView. The rows can be read even
        // though the ListView was never laid out.
        ListView list = scan.findViewById(R.id.add_device_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.scan_de_info_tv)).getText().toString());
        }
        return rows;
    }

    /**
     * Inserts with id 0 and reads the row back by address, so the caller gets the id the database
     * assigned. The humidity limit 70 is what the device page's reading of 70 reaches. A user id
     * of -1 leaves the device unbound, which the stored-devices test shows as unbound.
     */
    private DeviceInformation saveDevice(String mac, int userId) {
        AppTools.mDBOpenHelper.insertDeviceInfo(new DeviceInformation(0, "Diaper-1", mac, userId, 38.0, 70, 0.0, 0, 0, 0, 0, 50, 1, 0));
        return AppTools.mDBOpenHelper.queryDeviceByMac(mac);
    }

    /**
     * Stores a patient with user id 201 under the logged-in nurse, wearing the given address. It
     * is read back by user id to get the local patient id.
     */
    private PatientInfo savePatient(String mac) {
        AppTools.mDBOpenHelper.insertPatientInfo(new PatientInfo(201, "王建国", 1, 82, AppTools.mNurseInfo.getNurseId(),
                "", "", "", 0, mac, "12", 0, ""));
        return AppTools.mDBOpenHelper.queryPatientByUserId(201);
    }

    @Test
    public void scanListsEachNewSensorOnceAndSavesOne() {
        // D3 is already stored, so its advert below must not produce a row.
        saveDevice(D3, -1);
        ScanActivity scan = tab(ScanActivity.class);
        // getSingleLeScanCallback fails unless exactly one callback is registered, so opening the
        // tab must start exactly one scan.
        BluetoothAdapter.LeScanCallback cb = shadowOf(adapter).getSingleLeScanCallback();
        cb.onLeScan(sensor(D1, "Diaper-1"), -60, record(0xAA20, 0, 36, 8, 0, 70, 0, 90));
        // A second advert from D1 with 36.9 and 71 adds no row. Row 0 still holds the first
        // advert's 36.8 and 70, since "71" does not contain "70".
        cb.onLeScan(sensor(D1, "Diaper-1"), -58, record(0xAA20, 0, 36, 9, 0, 71, 0, 90));
        cb.onLeScan(sensor(D2, "Diaper-2"), -70, record(0xAA20, 0, 35, 2, 0, 40, 0, 60));
        cb.onLeScan(sensor(D3, "Diaper-3"), -70, record(0xAA20, 0, 35, 2, 0, 40, 0, 60));
        // Lets the UI updates posted by the callback run before the rows are read.
        idle();
        List<String> rows = scanRows(scan);
        assertEquals(rows.toString(), 2, rows.size());
        // Traced from the first D1 advert: sign 0, whole part 36 and tenth 8 give 36.8. Humidity
        // bytes 0 and 70 give 70, and battery bytes 0 and 90 give 90%.
        assertTrue(rows.get(0), rows.get(0).contains(D1) && rows.get(0).contains("36.8") && rows.get(0).contains("70") && rows.get(0).contains("90%"));
        assertTrue(rows.get(1), rows.get(1).contains("Diaper-2"));

        ListView list = scan.findViewById(R.id.add_device_list);
        // Row 1 is Diaper-2, because D3 was skipped.
        Button save = list.getAdapter().getView(1, null, list).findViewById(R.id.scan_de_add_bt);
        save.performClick();
        assertEquals(str(R.string.saved), save.getText().toString());
        DeviceInformation d = AppTools.mDBOpenHelper.queryDeviceByMac(D2);
        assertEquals("Diaper-2", d.getDeviceName());
        assertEquals(-1, (int) d.getDeviceUserId());
        assertEquals(40.0, d.getDeviceAlarmT(), 0);
        assertEquals(60, (int) d.getDeviceAlarmH());
        assertEquals(1, d.getDeviceSave());
        // another sensor rebuilds the rows: the saved one is not stored twice
        cb.onLeScan(sensor(D4, "Diaper-4"), -70, record(0xAA20, 0, 35, 2, 0, 40, 0, 60));
        idle();
        save = list.getAdapter().getView(1, null, list).findViewById(R.id.scan_de_add_bt);
        assertEquals(str(R.string.saved), save.getText().toString());
        save.performClick();
        assertEquals(2, AppTools.mDBOpenHelper.queryAllDeviceInfo().size());

        // the scan ends after its 60 s
        assertEquals(View.VISIBLE, scan.findViewById(R.id.search_progressbar).getVisibility());
        // Advancing the main looper's clock by 60 s runs the scan's stop timer. After it the
        // spinner hides, the button reads scan again, and no callback is left on the adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(View.GONE, scan.findViewById(R.id.search_progressbar).getVisibility());
        assertEquals(str(R.string.scan), ((Button) scan.findViewById(R.id.add_device_scan_bt)).getText().toString());
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void advertisementRules() {
        // A fresh scan tab; only D1's advert below should yield a row.
        ScanActivity scan = tab(ScanActivity.class);
        BluetoothAdapter.LeScanCallback cb = shadowOf(adapter).getSingleLeScanCallback();
        // sign byte 1 is below zero; humidity and battery over 100 are held at 100
        cb.onLeScan(sensor(D1, "Diaper-1"), -60, record(0xAA20, 1, 5, 3, 0, 0xC8, 0, 0xFA));
        // only the 0xAA20 service is a sensor; 0xAA00, short records and short data are not
        cb.onLeScan(sensor(D2, "Diaper-2"), -60, record(0xAA00, 0, 36, 8, 0, 70, 0, 90));
        // The same valid advert cut to its first 32 bytes, which the test counts as a short record
        // and expects to be ignored.
        cb.onLeScan(sensor(D3, "Diaper-3"), -60, Arrays.copyOf(record(0xAA20, 0, 36, 8, 0, 70, 0, 90), 32));
        // Only five data bytes, one pair short of the seven a listed advert has here.
        cb.onLeScan(sensor(D4, "Diaper-4"), -60, record(0xAA20, 0, 36, 8, 0, 70));
        idle();
        List<String> rows = scanRows(scan);
        assertEquals(rows.toString(), 1, rows.size());
        // Sign byte 1 with 5 and 3 gives -5.3. Humidity 0xC8 (200) and battery 0xFA (250) are both
        // shown as 100.
        assertTrue(rows.get(0), rows.get(0).contains("-5.3 " + str(R.string.humidity) + ": 100") && rows.get(0).contains(" 100%"));
    }

    /**
     * Every characteristic gets a descriptor under BLEServiceParameters.UUID_CCC, so any lookup of
     * that descriptor on any of them finds one.
     */
    private static BluetoothGattCharacteristic chara(String uuid, int props) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), props, 0);
        c.addDescriptor(new BluetoothGattDescriptor(BLEServiceParameters.UUID_CCC, 0));
        return c;
    }

    /**
     * Reads the page's private player field by reflection. It is null while no tone is loaded.
     */
    private static MediaPlayer player(DeviceInfoActivity page) throws Exception {
        Field f = DeviceInfoActivity.class.getDeclaredField("player");
        f.setAccessible(true);
        return (MediaPlayer) f.get(page);
    }

    @Test
    public void devicePageConnectsReadsAlarmsAndDisconnects() throws Exception {
        mainMenu();
        PatientInfo pat = savePatient(D1);
        // The page reads AppTools.device when it is built, so the device must be set before the
        // tab opens.
        AppTools.device = saveDevice(D1, pat.getPatientId());
        DeviceInfoActivity page = tab(DeviceInfoActivity.class);
        TextView state = page.findViewById(R.id.device_connect_item_tv);
        assertEquals(str(R.string.not_connect), state.getText().toString());
        page.findViewById(R.id.device_connect_item_bt).performClick();
        assertEquals(str(R.string.connecting), state.getText().toString());

        // The click may not be the first GATT opened for D1 in this process, so the last one in
        // the list is the one this page holds.
        List<BluetoothGatt> gatts = shadowOf(adapter.getRemoteDevice(D1)).getBluetoothGatts();
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        ShadowBluetoothGatt sensor = shadowOf(gatt);
        sensor.notifyConnection(D1);
        // Builds what the page looks for after connecting: the aa20 service with notify aa21,
        // read/write aa22 and read aa23, plus the 180F service whose level characteristic holds
        // 85.
        BluetoothGattService svc = new BluetoothGattService(UUID.fromString(BLEServiceParameters.MCharacteristicaa20), 0);
        BluetoothGattCharacteristic aa21 = chara(BLEServiceParameters.MCharacteristicaa21, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        svc.addCharacteristic(aa21);
        svc.addCharacteristic(chara(BLEServiceParameters.MCharacteristicaa22, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_READ));
        svc.addCharacteristic(chara(BLEServiceParameters.MCharacteristicaa23, BluetoothGattCharacteristic.PROPERTY_READ));
        BluetoothGattService battery = new BluetoothGattService(UUID.fromString(BLEServiceParameters.ServiceUUID_180F), 0);
        BluetoothGattCharacteristic level = chara(BLEServiceParameters.MCharacteristic2a19, BluetoothGattCharacteristic.PROPERTY_READ);
        level.setValue(new byte[]{85});
        battery.addCharacteristic(level);
        sensor.addDiscoverableService(svc);
        sensor.addDiscoverableService(battery);
        // Discovery reports the two services added above through the page's GATT callback.
        gatt.discoverServices();
        idle();
        assertEquals(str(R.string.connected), state.getText().toString());

        // the battery is read, shown and stored, then the detection switch is written to aa22
        TextView batteryTv = page.findViewById(R.id.device_battery_item_tv);
        // The battery read and the aa22 write follow discovery and are not done by the first idle,
        // so these checks wait until they appear.
        waitFor(() -> batteryTv.getText().toString().equals("85%"));
        assertEquals(85, AppTools.mDBOpenHelper.queryDeviceByMac(D1).getBattery());
        waitFor(() -> Arrays.equals(new byte[]{1}, sensor.getLatestWrittenBytes()));
        // a second client binding to the service leaves the connection as it is
        ((BluetoothService.LocalBinder) AppTools.mBluetoothService.onBind(new Intent())).getService();
        assertEquals(5, BluetoothService.mConnectionState);

        // a reading under the limits
        aa21.setValue(new byte[]{0, 36, 5, 0, 55, 0});
        sensor.getGattCallback().onCharacteristicChanged(gatt, aa21);
        idle();
        assertEquals("36.5 ℃", ((TextView) page.findViewById(R.id.device_current_tem_tv_1)).getText().toString());
        assertEquals("55 %", ((TextView) page.findViewById(R.id.device_current_hum_tv_1)).getText().toString());
        assertEquals(36.5, AppTools.mDBOpenHelper.queryDeviceByMac(D1).getDeviceCurrentT(), 0);
        assertNull(player(page));
        // a notification too short for a reading is dropped
        aa21.setValue(new byte[]{0, 37});
        sensor.getGattCallback().onCharacteristicChanged(gatt, aa21);
        idle();
        assertEquals("36.5 ℃", ((TextView) page.findViewById(R.id.device_current_tem_tv_1)).getText().toString());

        // humidity at the limit raises the alarm, with the nurse's tone
        aa21.setValue(new byte[]{0, 36, 5, 0, 70, 0});
        sensor.getGattCallback().onCharacteristicChanged(gatt, aa21);
        idle();
        TextView alarm = page.findViewById(R.id.device_alarm_status_tv_1);
        assertEquals(Html.toHtml(Html.fromHtml("<font color=\"red\">" + str(R.string.alarm) + "</font>")),
                Html.toHtml((android.text.Spanned) alarm.getText()));
        // The alarm is stored on both the device row and the patient row.
        assertEquals(1, (int) AppTools.mDBOpenHelper.queryDeviceByMac(D1).getDeviceAlarmStatus());
        assertEquals(1, (int) AppTools.mDBOpenHelper.queryPatientById(pat.getPatientId()).getPatientAlarmStatus());
        assertTrue(player(page).isPlaying());

        // back to normal and over again while the tone still plays: a new tone starts
        MediaPlayer first = player(page);
        // Both notifications go in before idle, so the second alarm arrives while the first tone
        // is still playing.
        byte[] normal = {0, 36, 5, 0, 55, 0}, over = {0, 36, 5, 0, 70, 0};
        aa21.setValue(normal);
        sensor.getGattCallback().onCharacteristicChanged(gatt, aa21);
        aa21.setValue(over);
        sensor.getGattCallback().onCharacteristicChanged(gatt, aa21);
        idle();
        assertTrue(player(page) != first && player(page).isPlaying());
        // a tone that can't be loaded leaves no player behind
        ShadowMediaPlayer.addException(DataSource.toDataSource(FileHandlerTools.musicFolder + "/"
                + AppTools.mAlarmMusic.getAlarmMusicFile()), new IOException("unreadable"));
        aa21.setValue(normal);
        sensor.getGattCallback().onCharacteristicChanged(gatt, aa21);
        aa21.setValue(over);
        sensor.getGattCallback().onCharacteristicChanged(gatt, aa21);
        idle();
        assertNull(player(page));

        // The same button disconnects a connected device; the shadow must report the link closed.
        page.findViewById(R.id.device_connect_item_bt).performClick();
        assertEquals(str(R.string.not_connect), state.getText().toString());
        assertFalse(sensor.isConnected());
    }

    @Test
    public void aConnectionThatNeverComesUpFails() {
        // D2 is bound to no patient, and no GATT events are fed, so the connect attempt never
        // completes.
        AppTools.device = saveDevice(D2, -1);
        DeviceInfoActivity page = tab(DeviceInfoActivity.class);
        page.findViewById(R.id.device_connect_item_bt).performClick();
        // Thirty seconds on the main looper is enough here for the connect timeout to fire its
        // failure toast and reset the state text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(str(R.string.prompt_connect_fall), ShadowToast.getTextOfLatestToast());
        TextView state = page.findViewById(R.id.device_connect_item_tv);
        assertEquals(str(R.string.not_connect), state.getText().toString());

        // the link drops before the services are found; a new attempt is not cut short by the old one
        page.findViewById(R.id.device_connect_item_bt).performClick();
        List<BluetoothGatt> gatts = shadowOf(adapter.getRemoteDevice(D2)).getBluetoothGatts();
        ShadowBluetoothGatt sensor = shadowOf(gatts.get(gatts.size() - 1));
        sensor.notifyConnection(D2);
        // Connected, then dropped before any service discovery.
        sensor.notifyDisconnection(D2);
        idle();
        assertEquals(str(R.string.prompt_disconnect), ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.device_connect_item_bt).performClick();
        // Runs out the discovery timeout measured from the new click. The state must still read
        // connecting, so no timer from the dropped attempt ended the new one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(BLEServiceParameters.DEFAULT_DISCOVER_SERVICES_TIMEOUT));
        assertEquals(str(R.string.connecting), state.getText().toString());
    }

    @Test
    public void rename() {
        // Unbound D1 named Diaper-1; the rename page edits AppTools.device.
        AppTools.device = saveDevice(D1, -1);
        UpNameActivity up = Robolectric.buildActivity(UpNameActivity.class).setup().get();
        EditText name = up.findViewById(R.id.alter_name_edit);
        name.setText("");
        up.findViewById(R.id.alter_name_confirm_bt).performClick();
        // Confirming the current name leaves the page open.
        name.setText("Diaper-1");
        up.findViewById(R.id.alter_name_confirm_bt).performClick();
        assertFalse(up.isFinishing());
        name.setText("12床");
        up.findViewById(R.id.alter_name_confirm_bt).performClick();
        assertTrue(up.isFinishing());
        assertEquals("12床", AppTools.mDBOpenHelper.queryDeviceByMac(D1).getDeviceName());
        // A device page opened afterwards shows the new name from the database.
        DeviceInfoActivity page = tab(DeviceInfoActivity.class);
        assertEquals("12床", ((TextView) page.findViewById(R.id.device_name_item_tv_1)).getText().toString());
    }

    @Test
    public void storedDevicesListOpensAndDeletes() {
        MainMenuActivity menu = mainMenu();
        PatientInfo pat = savePatient(D1);
        saveDevice(D1, pat.getPatientId());
        // Marks D1's stored alarm so row 0 shows it; D2 is stored unbound as row 1.
        AppTools.mDBOpenHelper.upDeviceAlarmByMac(D1, 1, 80, 36.0);
        saveDevice(D2, -1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // the first visit asks for location; a refusal is not asked again, and after
        // "don't ask again" the nurse is pointed to the settings
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertEquals(Toolz.REQUEST_LOCATION_PERMISSION, ask.requestCode);
        // Both permissions refused: no second request is made (the last request is the same
        // object), and a dialog points to the settings.
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(ask == shadowOf(main).getLastRequestedPermission());
        AlertDialog settings = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(Html.fromHtml(str(R.string.toast_msg_2)).toString(), shadowOf(settings).getMessage().toString());
        settings.dismiss();
        ListView list = main.findViewById(R.id.manage_device_list);
        idle();

        // a long press asks to delete and does not also open the device
        View shown = list.getChildAt(0).findViewById(R.id.item_device_info_tv);
        // Down, hold past the long-press timeout by 100 ms, then up: a real long press. It must
        // show the delete dialog without also opening the device, so AppTools.device stays null.
        shown.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        shown.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        ShadowAlertDialog.getLatestDialog().dismiss();
        assertNull(AppTools.device);
        TextView row0 = list.getAdapter().getView(0, null, list).findViewById(R.id.item_device_info_tv);
        String text = row0.getText().toString();
        assertTrue(text, text.contains(D1) && text.contains(str(R.string.already_bound)) && text.contains(str(R.string.alarm)));
        String text1 = ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.item_device_info_tv)).getText().toString();
        assertTrue(text1, text1.contains(D2) && text1.contains(str(R.string.unbound)));

        // A plain tap picks the device and switches the menu to the device tab; the scan button
        // switches to the add-device tab.
        row0.performClick();
        idle();
        assertEquals(D1, AppTools.device.getDeviceMac());
        assertEquals("device_page", menu.getTabHost().getCurrentTabTag());
        main.findViewById(R.id.manage_device_scan_bt).performClick();
        idle();
        assertEquals("add_device_page", menu.getTabHost().getCurrentTabTag());

        row0.performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirming deletes D1 and clears the address from its patient, leaving one row.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(AppTools.mDBOpenHelper.queryDeviceByMac(D1));
        assertNull(AppTools.mDBOpenHelper.queryPatientById(pat.getPatientId()).getPatDeviceMac());
        assertEquals(1, list.getAdapter().getCount());

        // the last device goes while the page is away: it is not shown on return
        controller.pause();
        // D2 is deleted straight in the database while the page is paused. On resume the page must
        // reload and show no rows.
        AppTools.mDBOpenHelper.deleteDeviceById(AppTools.mDBOpenHelper.queryDeviceByMac(D2).getDeviceId());
        controller.resume();
        assertEquals(0, list.getChildCount());
    }
}
