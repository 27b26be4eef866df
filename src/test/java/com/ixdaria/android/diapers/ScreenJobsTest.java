/*
 * Drives the app's screens under Robolectric with a nurse logged in before each test. It checks
 * both what the views show and what ends up in the shared state on AppTools and its database
 * helper. Most tests open the main menu, reach a tab's activity and click views, then run the main
 * looper with idle so that posted work finishes before the asserts. The push test relies on the
 * push stub's connection broadcast, its main-thread alias callback and pushed messages sent as
 * broadcasts. The voice test feeds recognised text through hear and reads what was spoken from the
 * synthesizer's static spoken list.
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
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.speech.EventManagerFactory;
import com.baidu.tts.client.SpeechSynthesizer;
import com.ixdaria.android.diapers.activity.AlarmMusicActivity;
import com.ixdaria.android.diapers.activity.BaiduTTSActivity;
import com.ixdaria.android.diapers.activity.LoginActivity;
import com.ixdaria.android.diapers.activity.MainMenuActivity;
import com.ixdaria.android.diapers.activity.MyMainActivity;
import com.ixdaria.android.diapers.activity.NordicDeviceActivity;
import com.ixdaria.android.diapers.activity.R;
import com.ixdaria.android.diapers.activity.TestActivity;
import com.ixdaria.android.diapers.activity.VersionActivity;
import com.ixdaria.android.diapers.activity.VoiceChatActivity;
import com.ixdaria.android.diapers.entity.AlarmMusic;
import com.ixdaria.android.diapers.entity.DeviceInformation;
import com.ixdaria.android.diapers.entity.PatientInfo;
import com.ixdaria.android.diapers.thingylib.dfu.NotificationActivity;
import com.ixdaria.android.diapers.util.AppTools;
import com.ixdaria.android.diapers.util.FileHandlerTools;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** My page, the alarm tune, the version page, the main menu, push alarms, voice and the small screens. */
public class ScreenJobsTest extends AppTest {

    /**
     * Colon form of the device mac. Pushed alarms carry the bare form C4BE84000001, so looking the
     * device up by this value also checks the conversion.
     */
    private static final String D1 = "C4:BE:84:00:00:01";
    /**
     * Application context used for string resources, system services and broadcasts.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so each one starts with the nurse that the asserts look up as N1001.
     */
    @Before
    public void nurse() {
        loggedInNurse();
    }

    /**
     * Resolves expected texts from the app's own resources, so the asserts follow the resource
     * strings rather than fixed literals.
     */
    private String str(int id) {
        return app.getString(id);
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if it is not
     * in the layout.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * getDeclaredField looks only at the runtime class and not its superclasses, so the named
     * field must be declared there, or NoSuchFieldException is thrown.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * The drawable's shadow keeps the resource id it was inflated from, which is how the test
     * tells on_img from off_img.
     */
    private static int image(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void myPageSwitchVolumeAndLogout() throws Exception {
        MainMenuActivity menu = mainMenu();
        MyMainActivity my = tab(MyMainActivity.class);
        // Each header is a label string followed by the nurse's value.
        assertEquals(str(R.string.full_name) + "李娜", text(my, R.id.my_main_name_tv));
        assertEquals(str(R.string.job_number) + "N1001", text(my, R.id.my_main_num_tv));
        assertEquals(str(R.string.status_tv) + str(R.string.nurse_status_1), text(my, R.id.my_main_status_tv));

        assertEquals(R.drawable.on_img, image(my, R.id.alarm_music_img));
        // One click turns the alarm sound off, both in memory and in the database row. A second
        // click turns it back on, giving 1.
        my.findViewById(R.id.alarm_music_img).performClick();
        assertEquals(R.drawable.off_img, image(my, R.id.alarm_music_img));
        assertEquals(0, (int) AppTools.mNurseInfo.getNurseAlarmPlay());
        assertEquals(0, (int) AppTools.mDBOpenHelper.queryNurseByNum("N1001").getNurseAlarmPlay());
        my.findViewById(R.id.alarm_music_img).performClick();
        assertEquals(1, (int) AppTools.mDBOpenHelper.queryNurseByNum("N1001").getNurseAlarmPlay());

        SeekBar bar = my.findViewById(R.id.alarm_volume_seek_bar);
        // Calls the listener directly with progress 7 and fromUser true. The music stream volume
        // and the stored nurse volume must both become 7.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 7, true);
        assertEquals(7, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(7, (int) AppTools.mDBOpenHelper.queryNurseByNum("N1001").getNurseAlarmVolume());

        // Logout goes through a confirm dialog. Only its positive button leads to the clearing
        // checked below.
        my.findViewById(R.id.my_logout_bt).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the confirm, no nurse is held in memory or marked logged in, the login screen is
        // started and the main menu is finishing.
        idle();
        assertNull(AppTools.mNurseInfo);
        assertNull(AppTools.mDBOpenHelper.queryLoginNurse());
        assertEquals(LoginActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void alarmTuneChosenAndPreviewed() throws Exception {
        MainMenuActivity menu = mainMenu();
        // The main menu is already open, so the tune choice can switch its tabs.
        ActivityController<AlarmMusicActivity> controller = Robolectric.buildActivity(AlarmMusicActivity.class).setup();
        AlarmMusicActivity music = controller.get();
        // The third tune label selects id 2: ids count from 0. The choice is stored for the nurse,
        // and the menu moves to my_main_page showing that tune's name.
        music.findViewById(R.id.warn_music_tv3).performClick();
        idle();
        assertEquals(2, (int) AppTools.mAlarmMusic.getAlarmMusicId());
        assertEquals(2, (int) AppTools.mDBOpenHelper.queryNurseByNum("N1001").getNurseAlarmMusicId());
        assertEquals("my_main_page", menu.getTabHost().getCurrentTabTag());
        assertEquals(str(R.string.alarm__music_3), text(tab(MyMainActivity.class), R.id.alarm_music_select_tv));

        // The preview button toggles between play and stop. A stopped preview leaves the player
        // field null.
        music.findViewById(R.id.warn_music_bt3).performClick();
        assertEquals(str(R.string.play_stop), text(music, R.id.warn_music_bt3));
        assertTrue(((MediaPlayer) field(music, "player")).isPlaying());
        music.findViewById(R.id.warn_music_bt3).performClick();
        assertEquals(str(R.string.play), text(music, R.id.warn_music_bt3));
        assertNull(field(music, "player"));

        // leaving the page by the back key ends a preview
        music.findViewById(R.id.warn_music_bt3).performClick();
        // The back key is pressed and the activity then paused, so the check covers leaving the
        // page while a preview is running.
        music.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        controller.pause();
        assertEquals(str(R.string.play), text(music, R.id.warn_music_bt3));
        assertNull(field(music, "player"));
    }

    @Test
    public void versionPageShowsThePushRegistrationId() {
        mainMenu();
        VersionActivity version = tab(VersionActivity.class);
        // The stub only creates a registration id once consent has been switched on, so a
        // non-empty id shows init ran after consent.
        assertFalse(AppTools.RegistrationId.isEmpty());
        assertEquals("Registration ID: " + AppTools.RegistrationId, text(version, R.id.app_version_tv_2));
    }

    @Test
    public void mainMenuSwitchesTabs() {
        MainMenuActivity menu = mainMenu();
        int[] buttons = {R.id.radio_button0, R.id.radio_button1, R.id.radio_button2};
        String[] tags = {"patient_manage_page", "device_manager_page", "my_main_page"};
        // Buttons are clicked from last to first. After each click only the chosen button's text
        // has colors_1, and the other two have contents_text.
        for (int b = 2; b >= 0; b--) {
            menu.findViewById(buttons[b]).performClick();
            idle();
            assertEquals(tags[b], menu.getTabHost().getCurrentTabTag());
            for (int o = 0; o < 3; o++) {
                int colour = app.getColor(o == b ? R.color.colors_1 : R.color.contents_text);
                assertEquals(colour, ((RadioButton) menu.findViewById(buttons[o])).getCurrentTextColor());
            }
        }
        // Handler message codes and tab tags pair up by index, so both arrays must keep the same
        // length and order.
        int[] codes = {10, 21, 22, 23, 31, 32, 301, 302};
        String[] pages = {"patient_info_page", "add_device_page", "device_page", "alarm_t_h_set_page",
                "my_pwd_set_page", "alarm_music_page", "version_page", "voice_chat_page"};
        for (int i = 0; i < codes.length; i++) {
            // Messages to the menu's handler run on the main looper, so idle is needed before the
            // current tab changes.
            menu.lets_get_start.obtainMessage(codes[i]).sendToTarget();
            idle();
            assertEquals(pages[i], menu.getTabHost().getCurrentTabTag());
        }
    }

    private void push(String message) {
        // Setting the package limits the broadcast to this app's receivers. idle then delivers it
        // before the caller asserts.
        Intent intent = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(app.getPackageName());
        intent.putExtra("cn.jpush.android.MESSAGE", message);
        app.sendBroadcast(intent);
        idle();
    }

    @Test
    public void pushAlarmAndAlias() throws Exception {
        // Seeds patient 201 and device D1 so the pushed alarm has rows to update.
        AppTools.mDBOpenHelper.insertPatientInfo(new PatientInfo(201, "王建国", 1, 82, AppTools.mNurseInfo.getNurseId(),
                "", "", "", 0, D1, "12", 0, ""));
        AppTools.mDBOpenHelper.insertDeviceInfo(new DeviceInformation(0, "Diaper-1", D1, 1, 38.0, 70, 0.0, 0, 0, 0, 0, 50, 1, 0));
        MainMenuActivity menu = mainMenu();
        // Runs the stub's connection broadcast and the alias callback it posts to the main looper.
        // The alias is stored only when a registration id exists.
        idle();
        // JPush says it is connected: the nurse number becomes the push alias
        assertEquals("N1001", app.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null));

        // a tune that can't be loaded leaves no player behind, so the next alarm still sounds
        AlarmMusic tune = AppTools.mAlarmMusic;
        // Picks a tune other than the current one: index 7 if the current id is 8, otherwise index
        // 8. This leaves the restored tune loadable. The list must hold at least nine tunes.
        AppTools.mAlarmMusic = AppTools.mDBOpenHelper.queryAllAlarmMusic().get(tune.getAlarmMusicId() == 8 ? 7 : 8);
        // Makes setting that file as the player's data source throw IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(FileHandlerTools.musicFolder + "/"
                + AppTools.mAlarmMusic.getAlarmMusicFile()), new IOException("unreadable"));
        push("{\"type\":\"PatAlarm\",\"pat_id\":201,\"dev_mac\":\"C4BE84000001\",\"tem\":38.6,\"hum\":72,\"alarm_status\":1}");
        assertNull(field(menu, "player"));
        AppTools.mAlarmMusic = tune;

        // Alarm status 1 with 38.6 and 72 must reach the patient row and the device row found by
        // the colon mac. It must also start vibration and a playing player.
        push("{\"type\":\"PatAlarm\",\"pat_id\":201,\"dev_mac\":\"C4BE84000001\",\"tem\":38.6,\"hum\":72,\"alarm_status\":1}");
        assertEquals(1, (int) AppTools.mDBOpenHelper.queryPatientByUserId(201).getPatientAlarmStatus());
        DeviceInformation d = AppTools.mDBOpenHelper.queryDeviceByMac(D1);
        assertEquals(1, (int) d.getDeviceAlarmStatus());
        assertEquals(38.6, d.getDeviceCurrentT(), 0);
        assertEquals(72, (int) d.getDeviceCurrentH());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertTrue(((MediaPlayer) field(menu, "player")).isPlaying());

        // with the alarm sound off the prompt is silent
        vibrator.cancel();
        // Only the in-memory flag is changed. The status-0 push clears the patient alarm and must
        // not vibrate again.
        AppTools.mNurseInfo.setNurseAlarmPlay(0);
        push("{\"type\":\"PatAlarm\",\"pat_id\":201,\"dev_mac\":\"C4BE84000001\",\"tem\":36.6,\"hum\":40,\"alarm_status\":0}");
        assertEquals(0, (int) AppTools.mDBOpenHelper.queryPatientByUserId(201).getPatientAlarmStatus());
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    /**
     * Casting each item assumes the adapter holds plain Strings.
     */
    private static List<String> lines(VoiceChatActivity chat) {
        ListView list = chat.findViewById(R.id.voice_chat_msg_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((String) list.getAdapter().getItem(i));
        }
        return rows;
    }

    @Test
    public void voiceChat() throws Exception {
        startServer(DATA);
        // Granting RECORD_AUDIO lets the start button begin listening instead of stopping at the
        // permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // spoken is static and shared across tests, so it is emptied first.
        SpeechSynthesizer.spoken.clear();
        VoiceChatActivity chat = Robolectric.buildActivity(VoiceChatActivity.class).setup().get();
        chat.findViewById(R.id.voice_start_end_bt).performClick();
        idle();
        // Starting shows a toast with the start text, and the button then reads stop.
        assertEquals(str(R.string.start), ShadowToast.getTextOfLatestToast());
        assertEquals(str(R.string.stop), text(chat, R.id.voice_start_end_bt));

        EventManagerFactory.hear("12床体温正常吗");
        // The reply arrives off the main thread, so waitFor polls until both the user row and the
        // AI row are listed and the button reads start again.
        waitFor(() -> lines(chat).size() == 2 && text(chat, R.id.voice_start_end_bt).equals(str(R.string.start)));
        assertEquals("用户：12床体温正常吗", lines(chat).get(0));
        // The reply quotes the question's number and its length. 12床体温正常吗 is 8 characters, so it
        // reads 共8个字.
        String reply = "这是您的第1个问题：“12床体温正常吗”。共8个字。";
        assertEquals("AI：" + reply, lines(chat).get(1));
        assertEquals(List.of(reply), SpeechSynthesizer.spoken);

        // a reply over 60 characters is spoken and listed in 60-character pieces
        String question = "请帮我看一下今天上午八点到十二点之间十二床王建国的纸尿裤湿度变化情况以及是否需要更换纸尿裤";
        chat.findViewById(R.id.voice_start_end_bt).performClick();
        idle();
        EventManagerFactory.hear(question);
        String longReply = "这是您的第2个问题：“" + question + "”。共" + question.length() + "个字。";
        waitFor(() -> text(chat, R.id.voice_start_end_bt).equals(str(R.string.start)) && lines(chat).size() == 5);
        // The question has 45 characters, so the reply has 11 + 45 + 3 + 2 + 3 = 64. That makes
        // two pieces, of 60 and 4, and brings the list to 2 + 1 + 2 = 5 rows.
        List<String> pieces = List.of(longReply.substring(0, 60), longReply.substring(60));
        // Index 0 holds the first reply, so the two pieces are spoken items 1 and 2.
        assertEquals(pieces, SpeechSynthesizer.spoken.subList(1, 3));
        assertEquals(List.of("AI：" + pieces.get(0), "AI：" + pieces.get(1)), lines(chat).subList(3, 5));

        // a long reply stopped after its first piece: the next short reply speaks nothing of it
        chat.findViewById(R.id.voice_start_end_bt).performClick();
        idle();
        EventManagerFactory.hear(question);
        // Runs the main looper one task at a time until the user row and the first piece are
        // listed (5 + 2 = 7). It sleeps while idle because the reply comes from another thread.
        while (lines(chat).size() < 7) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // Stopping right after the first piece means the second piece must never be spoken.
        chat.findViewById(R.id.voice_start_end_bt).performClick();
        idle();
        SpeechSynthesizer.spoken.clear();
        chat.findViewById(R.id.voice_start_end_bt).performClick();
        idle();
        EventManagerFactory.hear("好的");
        waitFor(() -> text(chat, R.id.voice_start_end_bt).equals(str(R.string.start)));
        // The stopped question still counts, so "好的" is question 4, with 2 characters, and nothing
        // left over from the stopped reply is spoken.
        assertEquals(List.of("这是您的第4个问题：“好的”。共2个字。"), SpeechSynthesizer.spoken);

        // The right button empties the message list.
        chat.findViewById(R.id.voice_chat_right_bt).performClick();
        assertEquals(0, lines(chat).size());

        chat.findViewById(R.id.voice_start_end_bt).performClick();
        idle();
        // Cancel sets the button back to start, and speech heard afterwards adds no rows.
        chat.findViewById(R.id.voice_cancel_bt).performClick();
        assertEquals(str(R.string.start), text(chat, R.id.voice_start_end_bt));
        EventManagerFactory.hear("还在听吗");
        idle();
        assertEquals(0, lines(chat).size());
    }

    @Test
    public void speechScreenSpeaksTheText() {
        SpeechSynthesizer.spoken.clear();
        // The typed text must reach the synthesizer unchanged, and only once, in a single click.
        BaiduTTSActivity tts = Robolectric.buildActivity(BaiduTTSActivity.class).setup().get();
        ((TextView) tts.findViewById(R.id.baidu_tts_edit)).setText("请给12床更换纸尿裤");
        tts.findViewById(R.id.baidu_tts_speak_bt).performClick();
        assertEquals(List.of("请给12床更换纸尿裤"), SpeechSynthesizer.spoken);
    }

    @Test
    public void nordicTestAndDfuScreens() {
        NordicDeviceActivity nordic = Robolectric.buildActivity(NordicDeviceActivity.class).setup().get();
        // Buttons 2 and 3 only need listeners. Button 1 and the back button must each finish the
        // screen, so a fresh activity is built for the second check.
        assertTrue(nordic.findViewById(R.id.nordic_device_item_bt_2).hasOnClickListeners());
        assertTrue(nordic.findViewById(R.id.nordic_device_item_bt_3).hasOnClickListeners());
        nordic.findViewById(R.id.nordic_device_item_bt_1).performClick();
        assertTrue(nordic.isFinishing());
        nordic = Robolectric.buildActivity(NordicDeviceActivity.class).setup().get();
        nordic.findViewById(R.id.nordic_device_back_bt).performClick();
        assertTrue(nordic.isFinishing());

        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        ViewGroup content = test.findViewById(android.R.id.content);
        // The last child of the content view must be a TextView showing the app name.
        assertEquals(str(R.string.app_name), ((TextView) content.getChildAt(content.getChildCount() - 1)).getText().toString());
        // The DFU notification screen must stay open after setup.
        assertFalse(Robolectric.buildActivity(NotificationActivity.class).setup().get().isFinishing());
    }
}
