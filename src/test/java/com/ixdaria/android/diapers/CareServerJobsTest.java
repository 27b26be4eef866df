/*
 * Tests the screens that talk to the care server started from AppTest's DATA file: login, patient
 * list refresh, bed number, device-to-patient binding from either side, alarm limits, password
 * change, patient photos and the chat bot thread. Most tests log in first, drive an activity by
 * typing and clicking, then check three things: the local database through AppTools.mDBOpenHelper,
 * the static selections on AppTools, and the server itself through direct post calls. Server
 * replies arrive after the click returns, so outcomes that depend on them are checked with waitFor
 * or toastIs. Checks that fail locally before any request are asserted at once.
 */
package com.ixdaria.android.diapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdaria.android.diapers.activity.AlarmTHSetActivity;
import com.ixdaria.android.diapers.activity.BedNumberSetActivity;
import com.ixdaria.android.diapers.activity.DeviceListActivity;
import com.ixdaria.android.diapers.activity.LoginActivity;
import com.ixdaria.android.diapers.activity.MainMenuActivity;
import com.ixdaria.android.diapers.activity.MyPwdSetActivity;
import com.ixdaria.android.diapers.activity.PatientInfoActivity;
import com.ixdaria.android.diapers.activity.PatientListActivity;
import com.ixdaria.android.diapers.activity.PatientManageActivity;
import com.ixdaria.android.diapers.activity.R;
import com.ixdaria.android.diapers.entity.DeviceInformation;
import com.ixdaria.android.diapers.entity.ErnieBotData;
import com.ixdaria.android.diapers.entity.PatientInfo;
import com.ixdaria.android.diapers.thread.DownloadSaveImg;
import com.ixdaria.android.diapers.thread.ERNIEBotThread;
import com.ixdaria.android.diapers.util.AppTools;
import com.ixdaria.android.diapers.util.FileHandlerTools;
import com.ixdaria.android.diapers.util.SendHttpData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

/** The jobs that go to the care server and back, each from its own screen. */
public class CareServerJobsTest extends AppTest {

    /**
     * Sensor addresses used when binding devices to patients.
     */
    private static final String D1 = "C4:BE:84:00:00:01";
    private static final String D2 = "C4:BE:84:00:00:02";

    /**
     * Every test begins with startServer(DATA). A test that needs other server content calls
     * startServer again with its own file, as the refresh test does.
     */
    @Before
    public void server() throws Exception {
        startServer(DATA);
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Replaces the field's whole text; an empty string clears it.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Waits until the newest toast is the given string, for messages raised only once a server
     * reply is handled.
     */
    private static void toastIs(int id) throws InterruptedException {
        waitFor(() -> str(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps row i of a list the way the nurse does: the row's text view carries the listener. */
    private static void tapRow(Activity a, int listId, int i) {
        // getView with a null convertView builds a new row from the adapter, and clicking its
        // item_device_info_tv fires the same listener a real row has.
        ListView list = a.findViewById(listId);
        list.getAdapter().getView(i, null, list).findViewById(R.id.item_device_info_tv).performClick();
    }

    private DeviceInformation saveDevice(String mac, int userId) {
        // Stored with limits 40.0 and 60 and unbound when userId is -1. The bind test shows these
        // limits being replaced by the server's.
        DeviceInformation d = new DeviceInformation(0, "sensor", mac, userId, 40.0, 60, 0.0, 0, 0, 0, 0, 80, 1, 0);
        AppTools.mDBOpenHelper.insertDeviceInfo(d);
        return AppTools.mDBOpenHelper.queryDeviceByMac(mac);
    }

    private List<PatientInfo> refreshPatients() throws InterruptedException {
        PatientManageActivity page = tab(PatientManageActivity.class);
        ListView list = page.findViewById(R.id.manage_patient_list);
        // Clearing the adapter first lets waitFor tell when the refresh has set a new one. The
        // list is then read from the database for the logged-in nurse.
        list.setAdapter(null);
        click(page, R.id.manage_patient_replace_bt);
        waitFor(() -> list.getAdapter() != null);
        return AppTools.mDBOpenHelper.queryAllPatientInfo(AppTools.mNurseInfo.getNurseId());
    }

    @Test
    public void logIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Both fields empty: the account prompt comes before any request, so it is asserted at
        // once.
        click(login, R.id.login_button);
        assertEquals(str(R.string.account_presentation), ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_account_et, "N1001");
        click(login, R.id.login_button);
        assertEquals(str(R.string.password_presentation), ShadowToast.getTextOfLatestToast());

        // A wrong password reaches the server, whose refusal is shown as a toast, and no nurse row
        // is stored.
        type(login, R.id.login_pwd_et, "wrong");
        click(login, R.id.login_button);
        toastIs(R.string.user_manage_msg_12);
        assertNull(AppTools.mDBOpenHelper.queryNurseByNum("N1001"));

        // A good login stores the nurse with the login flag 1, fills AppTools.mNurseInfo and
        // starts MainMenuActivity.
        type(login, R.id.login_pwd_et, "123456");
        click(login, R.id.login_button);
        waitFor(login::isFinishing);
        assertEquals(1, (int) AppTools.mDBOpenHelper.queryNurseByNum("N1001").getNurseLogin());
        assertEquals("李娜", AppTools.mNurseInfo.getNurseName());
        assertEquals(MainMenuActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Finds a patient by the server's user id, or returns null, which the refresh test uses to
     * prove a removal.
     */
    private PatientInfo patient(List<PatientInfo> list, int userId) {
        for (PatientInfo p : list) {
            if (p.getPatientUserId() == userId) {
                return p;
            }
        }
        return null;
    }

    @Test
    public void patientListRefreshKeepsUpdatesInsertsAndDeletes() throws Exception {
        loggedInNurse();
        List<PatientInfo> first = refreshPatients();
        assertEquals(2, first.size());
        PatientInfo p202 = patient(first, 202);
        assertEquals("15", p202.getPatientNum());
        // 202 wears D1, on the server and on the phone
        post("/nurse/patMateDevice", SendHttpData.PatMateDeviceData(D1, "N1001", 202));
        int d1 = saveDevice(D1, p202.getPatientId()).getDeviceId();

        List<PatientInfo> second = refreshPatients();
        assertEquals(2, second.size());
        // The second refresh updates the existing row: the local id and the bound address stay as
        // they were.
        assertEquals(p202.getPatientId(), patient(second, 202).getPatientId());
        assertEquals(D1, patient(second, 202).getPatDeviceMac());
        assertEquals(p202.getPatientId(), AppTools.mDBOpenHelper.queryDeviceById(d1).getDeviceUserId());

        // the server's list changes: 201 moves bed, 202 leaves, 203 comes
        Path changed = Files.createTempFile("care", ".txt");
        // Changes the server data: "|0|12|" becomes "|0|20|", which moves 201 from bed 12 to 20;
        // every line for patient 202 is removed; patient 203 is appended.
        String data = new String(Files.readAllBytes(DATA), StandardCharsets.UTF_8)
                .replace("|0|12|", "|0|20|").replaceAll("patient\\|202\\|.*\n", "")
                + "patient|203|N1001|赵六|1|90|0|8|骨折|无||\n";
        Files.write(changed, data.getBytes(StandardCharsets.UTF_8));
        startServer(changed);
        List<PatientInfo> third = refreshPatients();
        assertEquals(2, third.size());
        assertEquals("20", patient(third, 201).getPatientNum());
        // 201 keeps its local id after the update, 203 is inserted, and 202 is deleted. D1, which
        // 202 wore, falls back to -1.
        assertEquals(patient(first, 201).getPatientId(), patient(third, 201).getPatientId());
        assertEquals("赵六", patient(third, 203).getPatientName());
        assertNull(patient(third, 202));
        assertEquals(-1, (int) AppTools.mDBOpenHelper.queryDeviceById(d1).getDeviceUserId());
    }

    @Test
    public void tappingAPatientOpensThePatientPage() throws Exception {
        loggedInNurse();
        MainMenuActivity menu = mainMenu();
        refreshPatients();
        PatientManageActivity page = tab(PatientManageActivity.class);
        // Row 1 is patient 202, the second patient the refresh listed.
        tapRow(page, R.id.manage_patient_list, 1);
        idle();
        assertEquals(202, (int) AppTools.patientInfo.getPatientUserId());
        assertEquals("patient_info_page", menu.getTabHost().getCurrentTabTag());

        PatientInfoActivity info = tab(PatientInfoActivity.class);
        String text = ((TextView) info.findViewById(R.id.patient_info_tv)).getText().toString();
        assertTrue(text, text.contains("刘秀英") && text.contains("15") && text.contains("阿尔茨海默病")
                && text.contains(str(R.string.unbound)));
        // Back returns the menu to the patient list tab.
        click(info, R.id.patient_info_back_bt);
        idle();
        assertEquals("patient_manage_page", menu.getTabHost().getCurrentTabTag());
    }

    @Test
    public void bedNumber() throws Exception {
        loggedInNurse();
        AppTools.patientInfo = patient(refreshPatients(), 201);
        BedNumberSetActivity bed = Robolectric.buildActivity(BedNumberSetActivity.class).setup().get();
        // The field opens with the stored bed number, 12.
        assertEquals("12", ((EditText) bed.findViewById(R.id.bed_number_set_edit)).getText().toString());
        // Confirming the unchanged number finishes at once, checked without waiting.
        click(bed, R.id.bed_number_set_confirm_bt);
        assertTrue(bed.isFinishing());

        bed = Robolectric.buildActivity(BedNumberSetActivity.class).setup().get();
        // An empty number leaves the page open.
        type(bed, R.id.bed_number_set_edit, "");
        click(bed, R.id.bed_number_set_confirm_bt);
        assertFalse(bed.isFinishing());

        type(bed, R.id.bed_number_set_edit, "30");
        click(bed, R.id.bed_number_set_confirm_bt);
        // A new number finishes only after the server replies. The number is then stored in
        // AppTools.patientInfo, the database and the server's patient list.
        waitFor(bed::isFinishing);
        assertEquals("30", AppTools.patientInfo.getPatientNum());
        assertEquals("30", AppTools.mDBOpenHelper.queryPatientById(AppTools.patientInfo.getPatientId()).getPatientNum());
        assertTrue(post("/nurse/patients", SendHttpData.GetPatientListData("N1001")).contains("\"pat_id\":201,\"pat_name\":\"王建国\",\"pat_sex\":1,\"pat_age\":82,\"pat_status\":0,\"bed_number\":\"30\""));
    }

    @Test
    public void bindDeviceFromPatientPage() throws Exception {
        loggedInNurse();
        List<PatientInfo> pats = refreshPatients();
        PatientInfo p201 = patient(pats, 201), p202 = patient(pats, 202);
        // D1 was 202's
        AppTools.mDBOpenHelper.updatePatientInfo(p202.getPatientId(), 2, D1, 0);
        saveDevice(D1, p202.getPatientId());
        saveDevice("11:22:33:44:55:66", -1);
        // with no patient chosen the list opens and binds nothing
        AppTools.patientInfo = null;
        DeviceListActivity none = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        tapRow(none, R.id.device_list, 0);
        click(none, R.id.confirm_bt_1);
        assertFalse(none.isFinishing());
        AppTools.patientInfo = p201;

        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        // Row 1 is the second stored device; confirming it gives the user_manage_msg_19 toast and
        // the page stays open.
        tapRow(list, R.id.device_list, 1);
        click(list, R.id.confirm_bt_1);
        toastIs(R.string.user_manage_msg_19);
        assertFalse(list.isFinishing());

        tapRow(list, R.id.device_list, 0);
        click(list, R.id.confirm_bt_1);
        waitFor(list::isFinishing);
        DeviceInformation d = AppTools.mDBOpenHelper.queryDeviceByMac(D1);
        assertEquals(p201.getPatientId(), d.getDeviceUserId());
        // The limits stored as 40.0 and 60 are now 38.0 and 70, taken from the bind answer.
        // Patient 202 is left with an empty address.
        assertEquals(38.0, d.getDeviceAlarmT(), 0);
        assertEquals(70, (int) d.getDeviceAlarmH());
        assertEquals(D1, AppTools.mDBOpenHelper.queryPatientById(p201.getPatientId()).getPatDeviceMac());
        assertEquals("", AppTools.mDBOpenHelper.queryPatientById(p202.getPatientId()).getPatDeviceMac());
    }

    @Test
    public void bindPatientFromDevicePage() throws Exception {
        loggedInNurse();
        PatientInfo p201 = patient(refreshPatients(), 201);
        // 201 wore D2 before
        AppTools.mDBOpenHelper.updatePatientInfo(p201.getPatientId(), 2, D2, 0);
        saveDevice(D2, p201.getPatientId());
        AppTools.device = saveDevice(D1, -1);

        PatientListActivity list = Robolectric.buildActivity(PatientListActivity.class).setup().get();
        tapRow(list, R.id.patient_list, 0);
        click(list, R.id.pat_confirm_bt_1);
        waitFor(list::isFinishing);
        // Binding D1 to 201 frees D2: its user id goes back to -1.
        assertEquals(p201.getPatientId(), AppTools.mDBOpenHelper.queryDeviceByMac(D1).getDeviceUserId());
        assertEquals(-1, (int) AppTools.mDBOpenHelper.queryDeviceByMac(D2).getDeviceUserId());
        assertEquals(D1, AppTools.mDBOpenHelper.queryPatientById(p201.getPatientId()).getPatDeviceMac());
    }

    @Test
    public void alarmLimits() throws Exception {
        loggedInNurse();
        AppTools.device = saveDevice(D1, -1);
        AlarmTHSetActivity set = tab(AlarmTHSetActivity.class);
        // Temperature 15 is refused with device_manage_9_3 and humidity 120 with
        // device_manage_9_4. Both checks happen before any request, so no waiting is needed.
        type(set, R.id.alarm_t_h_set_tem_edit, "15");
        click(set, R.id.alarm_t_h_set_confirm_bt);
        assertEquals(str(R.string.device_manage_9_3), ShadowToast.getTextOfLatestToast());
        type(set, R.id.alarm_t_h_set_tem_edit, "36.5");
        type(set, R.id.alarm_t_h_set_hum_edit, "120");
        click(set, R.id.alarm_t_h_set_confirm_bt);
        assertEquals(str(R.string.device_manage_9_4), ShadowToast.getTextOfLatestToast());

        type(set, R.id.alarm_t_h_set_hum_edit, "60");
        click(set, R.id.alarm_t_h_set_confirm_bt);
        // a rejected second try while the first is under way is not what gets saved
        type(set, R.id.alarm_t_h_set_hum_edit, "120");
        click(set, R.id.alarm_t_h_set_confirm_bt);
        toastIs(R.string.set_up_success);
        DeviceInformation d = AppTools.mDBOpenHelper.queryDeviceByMac(D1);
        assertEquals(36.5, d.getDeviceAlarmT(), 0);
        assertEquals(60, (int) d.getDeviceAlarmH());
        // the server answers the stored limits when the device is bound
        assertTrue(post("/nurse/patMateDevice", SendHttpData.PatMateDeviceData(D1, "N1001", 201)).contains("\"alarm_t\":\"36.5\",\"alarm_h\":\"60\""));
    }

    @Test
    public void changePassword() throws Exception {
        loggedInNurse();
        MyPwdSetActivity pwd = tab(MyPwdSetActivity.class);
        // Nothing typed gives the password prompt.
        click(pwd, R.id.my_pwd_set_confirm_bt);
        assertEquals(str(R.string.password_presentation), ShadowToast.getTextOfLatestToast());
        type(pwd, R.id.my_pwd_set_edit_1, "123456");
        type(pwd, R.id.my_pwd_set_edit_2, "123456");
        type(pwd, R.id.my_pwd_set_edit_3, "123456");
        // A new password equal to the old one gives input_new_pwd; a confirmation that differs
        // gives input_qr_pwd.
        click(pwd, R.id.my_pwd_set_confirm_bt);
        assertEquals(str(R.string.input_new_pwd), ShadowToast.getTextOfLatestToast());
        type(pwd, R.id.my_pwd_set_edit_2, "abc789");
        click(pwd, R.id.my_pwd_set_confirm_bt);
        assertEquals(str(R.string.input_qr_pwd), ShadowToast.getTextOfLatestToast());

        // a wrong current password is said so
        type(pwd, R.id.my_pwd_set_edit_1, "654321");
        type(pwd, R.id.my_pwd_set_edit_3, "abc789");
        click(pwd, R.id.my_pwd_set_confirm_bt);
        assertEquals(str(R.string.input_old_pwd), ShadowToast.getTextOfLatestToast());

        // quotes and backslashes are kept as typed, and the nurse logs in with them
        String typed = "ab\"c\\789";
        type(pwd, R.id.my_pwd_set_edit_1, "123456");
        type(pwd, R.id.my_pwd_set_edit_2, typed);
        type(pwd, R.id.my_pwd_set_edit_3, typed);
        click(pwd, R.id.my_pwd_set_confirm_bt);
        toastIs(R.string.set_up_success);
        assertEquals(typed, AppTools.mDBOpenHelper.queryNurseByNum("N1001").getNursePwd());
        // In the JSON body, ab\"c\\789 decodes to ab"c\789, the typed text. The server accepts it
        // with code 0 and now refuses the old password with code 1.
        assertTrue(post("/nurse/login", "{\"nurse_num\":\"N1001\",\"nurse_pwd\":\"ab\\\"c\\\\789\"}").startsWith("{\"code\":0"));
        assertTrue(post("/nurse/login", SendHttpData.LoginData("N1001", "123456")).startsWith("{\"code\":1"));
        // logged out, as my page leaves her
        AppTools.mDBOpenHelper.updateNurseInfo(AppTools.mNurseInfo.getNurseId(), 6, null, 0);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_account_et, "N1001");
        type(login, R.id.login_pwd_et, typed);
        click(login, R.id.login_button);
        waitFor(login::isFinishing);
        assertEquals(typed, AppTools.mNurseInfo.getNursePwd());
    }

    @Test
    public void patientPhotoUploadAndDownload() throws Exception {
        loggedInNurse();
        mainMenu();
        List<PatientInfo> pats = refreshPatients();
        // Storage and camera permissions are granted so the photo paths run without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        // 202's photo is on the server, not on the phone
        AppTools.patientInfo = patient(pats, 202);
        ActivityController<PatientInfoActivity> page = Robolectric.buildActivity(PatientInfoActivity.class).setup();
        ImageView img = page.get().findViewById(R.id.patient_info_img);
        // 202 has no local picture, so the view starts empty while the page fetches it.
        assertNull(img.getDrawable());
        File downloaded = new File(FileHandlerTools.patientImgFolder + "/202.png");
        waitFor(downloaded::isFile);
        // The downloaded file is shown after pause and resume, when the page loads it again.
        page.pause().resume();
        assertNotNull(((BitmapDrawable) img.getDrawable()).getBitmap());
        // two downloads started one after the other each keep their own name
        DownloadSaveImg twice = new DownloadSaveImg();
        twice.downloadImg("img/202id202.png", "a.png");
        twice.downloadImg("img/202id202.png", "b.png");
        waitFor(() -> new File(FileHandlerTools.patientImgFolder + "/a.png").isFile()
                && new File(FileHandlerTools.patientImgFolder + "/b.png").isFile());

        AppTools.patientInfo = patient(pats, 201);
        PatientInfoActivity info = tab(PatientInfoActivity.class);
        click(info, R.id.patient_info_img);
        // Tapping the picture starts a camera capture for a result.
        Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        // A 32 by 32 bitmap is returned in the data extra. The page saves it as 201.jpg, records
        // that name locally and uploads it, after which the server lists its image path.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        toastIs(R.string.set_up_success);
        assertTrue(new File(FileHandlerTools.patientImgFolder + "/201.jpg").isFile());
        assertEquals("201.jpg", AppTools.mDBOpenHelper.queryPatientById(AppTools.patientInfo.getPatientId()).getPatientImg());
        assertTrue(post("/nurse/patients", SendHttpData.GetPatientListData("N1001")).contains("\"pat_img\":\"201.jpg\",\"img_path\":\"img/201id201.jpg\""));
    }

    @Test
    public void botRepliesFromTheMessagesSent() throws Exception {
        String[] reply = new String[1];
        // Runs on the main looper and records the bot's reply as what/arg1/obj in one string.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = msg.what + "/" + msg.arg1 + "/" + msg.obj;
            }
        };
        ERNIEBotThread bot = new ERNIEBotThread();
        // A three-message exchange whose last user message contains double quotes.
        bot.InitThread(handler, SendHttpData.ERNIEBotDataTwo(Arrays.asList(
                new ErnieBotData(0, "user", "你好"), new ErnieBotData(1, "assistant", "您好"),
                new ErnieBotData(2, "user", "床号\"12\"的病人怎样了"))));
        bot.start();
        waitFor(() -> reply[0] != null);
        // The reply must carry what 11 and arg1 0, and must include the last user message with its
        // quotes intact, along with the text 第2个问题.
        assertTrue(reply[0], reply[0].startsWith("11/0/") && reply[0].contains("第2个问题") && reply[0].contains("床号\"12\"的病人怎样了"));
    }
}
