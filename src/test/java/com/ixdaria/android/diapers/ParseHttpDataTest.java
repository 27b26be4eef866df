/*
 * Feeds ParseHttpData literal server replies and checks what each parser returns. Success codes
 * give a nurse or a patient list, and a nonzero code or non-JSON text gives null. Binding and
 * pushed-alarm replies come back as string arrays, and setting replies as plain ints, with -1 when
 * the text can't be parsed.
 */
package com.ixdaria.android.diapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixdaria.android.diapers.entity.NurseInfo;
import com.ixdaria.android.diapers.entity.PatientInfo;
import com.ixdaria.android.diapers.util.ParseHttpData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The rules the server jobs and the push alarm rest on: what each reply turns into. */
@RunWith(RobolectricTestRunner.class)
public class ParseHttpDataTest {

    @Test
    public void loginGivesALoggedInNurseOrNothing() {
        // The reply has no login flag or tune id, yet the nurse comes back with login 1 and tune
        // 0, so the parser fills those in itself.
        NurseInfo n = ParseHttpData.ParseLogin("{\"code\":0,\"nurse\":{\"nurse_num\":\"N1\",\"nurse_pwd\":\"p\",\"nurse_name\":\"A\",\"nurse_sex\":0,\"nurse_age\":30,\"nurse_status\":2}}");
        assertEquals("N1", n.getNurseNum());
        assertEquals("p", n.getNursePwd());
        assertEquals(2, (int) n.getNurseStatus());
        assertEquals(1, (int) n.getNurseLogin());
        assertEquals(0, (int) n.getNurseAlarmMusicId());
        // Both a refused login (code 1) and an HTML error page must give null rather than throw.
        assertNull(ParseHttpData.ParseLogin("{\"code\":1}"));
        assertNull(ParseHttpData.ParseLogin("<html>502</html>"));
    }

    @Test
    public void patientListGivesMacsInTheLocalForm() {
        // The second patient has an empty bed and mac, so both the converting case and the empty
        // case are covered.
        List<PatientInfo> list = ParseHttpData.ParsePatientList("{\"code\":0,\"patients\":[{\"pat_id\":201,\"pat_name\":\"W\",\"pat_sex\":1,\"pat_age\":82,\"pat_status\":0,\"bed_number\":\"12\",\"dev_mac\":\"C4BE84000001\"},"
                + "{\"pat_id\":202,\"pat_name\":\"L\",\"pat_sex\":0,\"pat_age\":7,\"pat_status\":1,\"bed_number\":\"\",\"dev_mac\":\"\"}]}");
        assertEquals(201, (int) list.get(0).getPatientUserId());
        // Twelve bare hex digits are split into colon pairs (C4BE84000001 becomes
        // C4:BE:84:00:00:01), the form the local lookups use.
        assertEquals("C4:BE:84:00:00:01", list.get(0).getPatDeviceMac());
        assertEquals("", list.get(1).getPatDeviceMac());
        assertEquals(1, (int) list.get(1).getPatientStatus());
        assertNull(ParseHttpData.ParsePatientList("{\"code\":1}"));
    }

    @Test
    public void bindingAndSettingReplies() {
        // The array is code, alarm_t, alarm_h, all as text. With only a code, index 0 still holds
        // it, and an empty reply gives null.
        assertArrayEquals(new String[]{"10", "38.0", "70"}, ParseHttpData.ParsePatMateDevice("{\"code\":10,\"alarm_t\":\"38.0\",\"alarm_h\":\"70\"}"));
        assertEquals("4", ParseHttpData.ParsePatMateDevice("{\"code\":4}")[0]);
        assertNull(ParseHttpData.ParsePatMateDevice(""));
        // The setting parsers return the reply code itself.
        assertEquals(0, ParseHttpData.ParseSetPatBed("{\"code\":0}"));
        assertEquals(1, ParseHttpData.ParseSetAlarm("{\"code\":1}"));
        assertEquals(-1, ParseHttpData.ParseUpPwd("not json"));
    }

    @Test
    public void pushedAlarmGivesSixFieldsInOrder() {
        // Fields come back in the order type, pat_id, colon-form mac, tem, hum, alarm_status, with
        // the numbers turned into text.
        assertArrayEquals(new String[]{"PatAlarm", "201", "C4:BE:84:00:00:01", "38.6", "72", "1"},
                ParseHttpData.ParseSystemAlarmData("{\"type\":\"PatAlarm\",\"pat_id\":201,\"dev_mac\":\"C4BE84000001\",\"tem\":38.6,\"hum\":72,\"alarm_status\":1}"));
        // A bare word that is not JSON gives null instead of a partial array.
        assertNull(ParseHttpData.ParseSystemAlarmData("PatAlarm"));
    }
}
