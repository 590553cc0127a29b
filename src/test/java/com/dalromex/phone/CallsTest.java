/*
 * Drives a logged-in app through each way a call starts and ends, then checks what reaches the
 * device and the server. Each test logs in a user from the server's data, and that user's route
 * decides the call: 8001 dials the number directly, 8003 has the server's number dialled, and 8002
 * goes through SIP. Phone-state changes and SIP events are fed through the Device, and background
 * work is awaited with waitFor before any assertion. Dialled intents collect in the device's
 * external list, so a test clears that list before a step whose dial it checks. Call records are
 * read back through SDKDATA.
 */
package com.dalromex.phone;

import android.app.Activity;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.dalromex.Device;
import com.dalromex.TestEnv;
import com.dalromex.phone.MyPhone.MessageManage;
import com.dalromex.phone.service.CallPhone;
import com.dalromex.phone.sipvoip.EasyLinphone;
import com.dalromex.phone.sipvoip.SipPhoneCall;
import com.dalromex.phoneSdk.SDKDATA;
import com.dalromex.phoneSdk.database.baseSqliteData;
import com.dalromex.phoneSdk.vo.MediaRecorderVo;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Calls: the dialing routes, SIP calls, call records with their recordings, the local call history, SMS. */
public class CallsTest extends ServerTestBase {


    /**
     * Waits up to five seconds for any outgoing intent and returns the last one. It returns null
     * only when none came, and then the caller's getData() fails with a NullPointerException
     * instead of an assertion.
     */
    private static Intent lastDial(Device d) throws Exception {
        d.waitFor(5000, () -> !d.external.isEmpty());
        return d.external.isEmpty() ? null : d.external.get(d.external.size() - 1);
    }

    @Test
    public void appUserDialsThroughThePhoneUnlessBlackListedOrRepeated() throws Exception {
        Device d = TestEnv.loggedIn(server, "8001");
        CallPhone phone = CallPhone.getInstance(d.app);
        // The first dial of a number succeeds, goes out as a tel: intent and is kept in the app's
        // CallPhoneData table.
        assertTrue(phone.CallTel("13800138000", 0));
        assertEquals("tel:13800138000", lastDial(d).getData().toString());
        assertEquals("13800138000", new baseSqliteData(d.app).getQueryValue("select phone from CallPhoneData"));

        // Cleared so the blacklist step below can prove that nothing at all was dialled.
        d.external.clear();
        // Dialling the same number again right away is refused, and an empty number is refused
        // too. Both refusals only show a toast and return false.
        assertFalse(phone.CallTel("13800138000", 0));
        assertEquals("呼叫频率过高，不能呼叫", d.toast());
        assertFalse(phone.CallTel("", 0));
        assertEquals("空号不能呼叫", d.toast());

        // The blacklist check answers in the background, so the toast is awaited instead of read
        // at once.
        phone.CallTel("13900000000", 0);
        d.waitFor(5000, () -> String.valueOf(d.toast()).startsWith("高危号码"));
        assertEquals("高危号码：号码 13900000000 在黑名单中,不能呼叫", d.toast());
        assertTrue(d.external.isEmpty());

        // cancelling a dial calls the cancel number from the login's dial setting
        com.dalromex.phone.MyPhone.MYSP.getInstance().setLoginInfo("{\"appDialPhone\":\"dialPhone__10001\",\"axbPhone\":\"\"}");
        // Message 8098 is the cancel path. With appDialPhone set to dialPhone__10001, the part
        // after the double underscore, 10001, is what gets dialled.
        MessageManage.CallPhoneActivityMsg(8098, "", d.app);
        assertEquals("tel:10001", lastDial(d).getData().toString());
    }

    @Test
    public void callBackUserGetsTheServersNumberDialled() throws Exception {
        Device d = TestEnv.loggedIn(server, "8003");
        // On user 8003's route the server's number 02088886666 is dialled instead of the
        // customer's number.
        CallPhone.getInstance(d.app).CallTel("13800138000", 0);
        assertEquals("tel:02088886666", lastDial(d).getData().toString());
        // without hang-up SMS settings no SMS screen opens at the call's end
        d.callState("offhook", "");
        d.callState("idle", "");
        // Lets the idle state's handling run before the current screen is checked.
        d.pump(500);
        assertEquals("MainFragmentActivity", d.screen());
    }

    @Test
    public void sipCallRunsThroughItsScreen() throws Exception {
        Device d = TestEnv.loggedIn(server, "8002");
        // SIP registration runs in the background after login, and the call is placed only once it
        // reports logged in.
        d.waitFor(5000, () -> SipPhoneCall.getInstance().getLoginStatus());
        assertTrue(SipPhoneCall.getInstance().getLoginStatus());

        CallPhone.getInstance(d.app).CallTel("10086", 0);
        d.waitFor(5000, () -> d.activity().getClass().getSimpleName().equals("sipCallPhone"));
        Activity call = d.activity();
        // Before the answer event the timer field shows the calling text. After the answer, a
        // 1.5-second pump leaves it at a value from 00:00 to 00:09.
        assertEquals("呼叫中...", ((TextView) d.find("sip_Time")).getText().toString());
        d.sip("answer", null);
        d.pump(1500);
        assertTrue(((TextView) d.find("sip_Time")).getText().toString().matches("00:0\\d"));
        // Each toggle is checked on the SIP core itself, not only on the screen.
        d.tap("toggle_speaker");
        assertTrue(EasyLinphone.getLC().isSpeakerEnabled());
        d.tap("toggle_mute");
        assertTrue(EasyLinphone.getLC().isMicMuted());
        // hide_button shows the dial pad. Each key both sends a DTMF tone and appends to
        // dial_edit, so "one" then "pound" give 1# in both places.
        d.tap("hide_button");
        d.tap("one");
        d.tap("pound");
        assertEquals("1#", EasyLinphone.getLC().getSentDtmfs());
        assertEquals("1#", ((TextView) d.find("dial_edit")).getText().toString());
        d.tap("hang_up");
        d.pump(300);
        // Hanging up finishes the screen, and every timer among its parts must have stopped.
        assertTrue(call.isFinishing());
        assertTrue(Device.timersStopped(Device.parts(call)));

        // An incoming SIP call opens a new sipCallPhone, which is told apart from the finished one
        // by identity. Accepting it moves the core's current call to Connected.
        d.sip("incoming", "10010");
        d.waitFor(5000, () -> d.activity().getClass().getSimpleName().equals("sipCallPhone") && d.activity() != call);
        d.tap("accept_call");
        d.pump(300);
        assertEquals(org.linphone.core.LinphoneCall.State.Connected, EasyLinphone.getLC().getCurrentCall().getState());
    }

    @Test
    public void phoneCallIsStoredAndItsRecordingAndRecordReachTheServer() throws Exception {
        // no recording folder is saved yet: it is looked for at the call's end
        Device d = TestEnv.loggedIn(server, "8001");
        CallPhone.getInstance(d.app).CallTel("13700137000", 0);
        lastDial(d);
        // The recording file is made while the call is off-hook and past one second, so the folder
        // lookup at idle finds it. The number in its name matches the dialled one.
        d.callState("offhook", "");
        d.pump(1100);
        File rec = d.recording("张伟_13700137000.amr", 2048);
        d.callState("idle", "");
        SDKDATA data = SDKDATA.getData(d.app);
        // Filestatus 2 marks the upload as done. The long wait covers storing the row, uploading
        // the file and reporting it, which run one after another in the background.
        d.waitFor(15000, () -> !data.getLimitData(0, 1).isEmpty() && data.getLimitData(0, 1).get(0).getFilestatus() == 2);
        MediaRecorderVo row = data.getLimitData(0, 1).get(0);
        assertEquals("13700137000", row.getPhoneNum());
        // An outgoing mobile call is stored as direction 1. The answered incoming call in the next
        // test is stored as direction 2.
        assertEquals(1, row.getDirection());
        assertEquals(1, row.getMobileOutCall());
        assertEquals(2, row.getFilestatus());
        // The server returns the uploaded file under /voip/record/ by its URL-encoded name. A
        // length of 2048 shows that the whole file arrived.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getHttpPort() + "/voip/record/" + java.net.URLEncoder.encode(rec.getName(), "UTF-8")).openConnection();
        assertEquals(200, c.getResponseCode());
        assertEquals(2048, c.getContentLength());

        // the messages tab lists it as sent; its number dials
        d.back(); // the hang-up SMS screen
        // The messages tab labels the stored call as sent in the cloud, and the test waits for
        // that label first.
        d.tap("mainTab0");
        d.waitFor(5000, () -> d.texts().contains("云端"));
        d.external.clear();
        d.pump(3100);
        // Tapping the row's number text dials that number.
        d.tap("13700137000");
        assertEquals("tel:13700137000", lastDial(d).getData().toString());
    }

    @Test
    public void recordingTheFtpServerRefusesLeavesTheCallUnsent() throws Exception {
        Device d = TestEnv.loggedIn(server, "8001");
        // A first recording plus message 3004 make the app learn the recording folder before the
        // call starts.
        d.recording("first.amr", 10);
        MessageManage.SendServiceMsg(3004, "获取路径", d.app);
        d.settle();
        // Ringing then off-hook with the number is an answered incoming call, so the row is stored
        // as direction 2.
        d.callState("ringing", "13500135000");
        d.callState("offhook", "13500135000");
        d.pump(1100);
        File rec = d.recording("refused.amr", 512);
        new File(server.ftpRoot, rec.getName()).mkdirs(); // a folder stands where the file would go
        d.callState("idle", "");
        SDKDATA data = SDKDATA.getData(d.app);
        // The wait ends on the first failed send. The row stays at filestatus 0 with one send
        // counted.
        d.waitFor(10000, () -> !data.getLimitData(0, 1).isEmpty() && data.getLimitData(0, 1).get(0).getSendNum() > 0);
        MediaRecorderVo row = data.getLimitData(0, 1).get(0);
        assertEquals(2, row.getDirection());
        assertEquals(0, row.getFilestatus());
        assertEquals(1, row.getSendNum());
    }

    /** A call of half a minute that ended a second ago, kept by the SDK without a recording. */
    private static MediaRecorderVo storedCall(Device d, int direction, int filestatus) {
        // The id is a millisecond time and doubles as the start time, and getMediaRecorderVo_ById
        // later finds the row by it.
        MediaRecorderVo vo = new MediaRecorderVo("13911112222");
        vo.setId(System.currentTimeMillis() - 31000);
        vo.setStartTime(vo.getId());
        vo.setEndTime(vo.getId() + 30000);
        vo.setDirection(direction);
        // An empty file name leaves nothing to upload, so only the record itself is sent.
        vo.setFilename("");
        vo.setFilestatus(filestatus);
        SDKDATA.getData(d.app).addCdrRecordData(vo);
        return vo;
    }

    @Test
    public void unsentCallIsSentAgainFromTheHistory() throws Exception {
        Device d = TestEnv.loggedIn(server, "8001");
        // Direction 2 with filestatus 0 is listed under the unsent label. Tapping that label asks
        // for a resend, and filestatus reaching 2 proves the record went out.
        MediaRecorderVo vo = storedCall(d, 2, 0);
        d.tap("mainTab0");
        d.waitFor(5000, () -> d.texts().contains("未传"));
        d.waitFor(5000, () -> d.texts().contains("渠道客户甲")); // the third-party name is asked for after the list shows
        d.tap("未传");
        assertEquals("重传设置成功", d.toast());
        d.waitFor(10000, () -> SDKDATA.getData(d.app).getMediaRecorderVo_ById(vo.getId()).getFilestatus() == 2);
        assertEquals(2, SDKDATA.getData(d.app).getMediaRecorderVo_ById(vo.getId()).getFilestatus());
    }

    @Test
    public void sentCallSentAgainUploadsItsRecordingBeforeNamingIt() throws Exception {
        Device d = TestEnv.loggedIn(server, "8001");
        // The recording and the learnt folder come before the row, so the resend has a file to
        // upload. Direction 1 with filestatus 2 is listed as sent, and a long tap resends it.
        File rec = d.recording("resent.amr", 1024);
        MessageManage.SendServiceMsg(3004, "获取路径", d.app);
        d.settle();
        storedCall(d, 1, 2);
        d.tap("mainTab0");
        d.waitFor(5000, () -> d.texts().contains("云端"));
        d.longTap("云端");
        assertEquals("重传设置成功", d.toast());
        // Once the server's data names resent.amr as recordFile, the file must also be in the FTP
        // root.
        d.waitFor(10000, () -> server.data.toString().contains("\"recordFile\":\"resent.amr\""));
        assertTrue(new File(server.ftpRoot, rec.getName()).isFile());
    }

    @Test
    public void hangUpSmsOpensWithTheTextForTheCallAndIsSent() throws Exception {
        Device d = TestEnv.loggedIn(server, "8001");
        // Ringing then idle without off-hook is a missed call. For user 8001 this opens
        // SmsActivity, filled with the missed-call text.
        d.callState("ringing", "13500135000");
        d.callState("idle", "");
        d.waitFor(5000, () -> d.screen().equals("SmsActivity"));
        assertTrue(d.texts().contains("抱歉刚才未能接听您的来电,我们会尽快回电。"));
        d.tap("btn_send");
        // Robolectric's shadow SmsManager keeps the parameters of the last text sent.
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("13500135000", sent.getDestinationAddress());
        assertEquals("抱歉刚才未能接听您的来电,我们会尽快回电。", sent.getText());
        assertFalse(CallPhone.sendSmsMessage("10086", "a"));
    }

    @Test
    public void otherAppsDialThroughTheTrampolines() throws Exception {
        // No login is needed for this. The two trampoline activities dial from the Action and
        // phone extras and trim the number, so " 10086 " dials tel:10086 and a blank number only
        // shows a toast.
        Device d = TestEnv.device().launch();
        d.open("com.dalromex.phone.ui.activity.callphoneActivity", "Action", "callPhone", "phone", " 10086 ");
        assertEquals("tel:10086", d.external.get(d.external.size() - 1).getData().toString());
        d.open("com.dalromex.phoneSdk.PhoneInterface.callphoneActivity", "Action", "callPhone", "phone", "10010");
        assertEquals("tel:10010", d.external.get(d.external.size() - 1).getData().toString());
        d.open("com.dalromex.phoneSdk.PhoneInterface.callphoneActivity", "Action", "callPhone", "phone", " ");
        assertEquals("电话号码不能为空", d.toast());

        // without the call permission each waits for the answer, and dials when it is given
        for (String trampoline : new String[]{"com.dalromex.phone.ui.activity.callphoneActivity", "com.dalromex.phoneSdk.PhoneInterface.callphoneActivity"}) {
            // Denied again on each pass because the previous pass granted it. While denied, the
            // trampoline stays open, and the granted result for request code 10111 makes it dial
            // and finish.
            shadowOf(d.app).denyPermissions(android.Manifest.permission.CALL_PHONE);
            d.open(trampoline, "Action", "callPhone", "phone", "10000");
            Activity waiting = d.activity();
            assertFalse(waiting.isFinishing());
            shadowOf(d.app).grantPermissions(android.Manifest.permission.CALL_PHONE);
            waiting.onRequestPermissionsResult(10111, new String[]{android.Manifest.permission.CALL_PHONE},
                    new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
            d.settle();
            assertEquals("tel:10000", d.external.get(d.external.size() - 1).getData().toString());
            assertTrue(waiting.isFinishing());
        }
    }
}
