/*
 * Runs the report, call-detail and call-task screens against one server holding three seeded call
 * records, each test starting from a device logged in as user 8001. The report tests check which
 * screen or web page each report row opens. The call-detail test also checks which seeded calls
 * survive a query by number and talk time. The query-form test builds WebQueryActivity directly
 * and reads back its result intent. The task test follows one task through dialing, a stop and a
 * restart until its numbers run out, tracking outgoing dial intents in the device's external list
 * and the running task in MYSP's task node.
 */
package com.dalromex.phone;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.dalromex.Device;
import com.dalromex.TestEnv;
import com.dalromex.phone.MyPhone.MYSP;
import com.dalromex.phone.common.pulltorefresh.PullToRefreshWebView;
import com.dalromex.phone.ui.activity.my.WebQueryActivity;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reports and the call-detail list; the query form; call tasks and automatic dialing. */
public class ReportsTasksTest extends ServerTestBase {


    /**
     * This static method has the same name as ServerTestBase.startServer, so it hides that one and
     * JUnit runs only this version. That is why it must start the server itself before it seeds
     * any data.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = TestEnv.startServer();
        long now = System.currentTimeMillis();
        // The calls began 1 h, 2 h and 2.5 h ago and lasted 95, 5 and 200 s. With a query of
        // number part 137 and a talk time of 60, 13800138000 fails on the number and 13700137000
        // fails on its 5 s. Only 13700137001 remains, as the filter test asserts.
        addCall(1001, "13800138000", now - 3600000, 95);
        addCall(1002, "13700137000", now - 7200000, 5);
        addCall(1003, "13700137001", now - 9000000, 200);
    }

    /**
     * Builds one call record in the shape the server's callRecords array holds, all for user 8001,
     * and appends it to that shared array. The end time is the start plus the talk seconds in
     * milliseconds, so a 95 s call ends 95000 ms after its start.
     */
    private static void addCall(long id, String phone, long start, int talk) {
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("userName", "8001");
        r.addProperty("exteName", "张三");
        r.addProperty("phoneNum", phone);
        r.addProperty("peer", 1);
        r.addProperty("startTime", start);
        // The 1000L literal makes the product long arithmetic rather than int.
        r.addProperty("endTime", start + talk * 1000L);
        r.addProperty("recordFile", "sample.wav");
        server.data.getAsJsonArray("callRecords").add(r);
    }

    @Test
    public void reportsOpenTheCallDetailsOrTheServersPage() throws Exception {
        Device d = TestEnv.loggedIn(server, "8001");
        d.tap("mainTab3");
        d.tap("relay_report");
        d.waitFor(5000, () -> d.texts().contains("坐席统计"));
        // On the report list the right-hand query icon is hidden; it only shows once the
        // call-detail list is open.
        assertFalse(d.find("img_right").isShown());
        d.tap("坐席统计");
        assertEquals("WebViewActivity", d.screen());
        // Gives the web view time to record its load before the URL is read.
        d.pump(300);
        WebView web = ((PullToRefreshWebView) d.find("ref_list_view")).getRefreshableView();
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/report/seat.html?sessionId="));
        d.back();
        // tapWhenShown is used because the report list is shown again only after the back step.
        d.tapWhenShown("通话详单");
        assertEquals("cdr_record_Fragment", d.screen());
    }

    @Test
    public void callDetailsAreFilteredByNumberAndTalkTimeAndPlay() throws Exception {
        Device d = TestEnv.loggedIn(server, "8001");
        d.tap("mainTab3");
        d.tap("relay_report");
        d.waitFor(5000, () -> d.texts().contains("通话详单"));
        d.tap("通话详单");
        // Waiting for the oldest call means the whole unfiltered list has arrived, which the next
        // line then checks for the newest one.
        d.waitFor(5000, () -> d.texts().contains("13700137001"));
        assertTrue(d.texts().contains("13800138000"));
        d.tap("img_right");
        assertEquals("QueryCallDetails", d.screen());
        d.type("tv_duration_content", "60");
        d.tap("relay_dept");
        // The dialog opened by relay_dept holds an edit field. The 137 typed there becomes the
        // number part of the query, as the filtered result below shows.
        Device.firstEdit(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("137");
        d.tap("确定");
        d.tap("btn_query");
        assertEquals("cdr_record_Fragment", d.screen());
        // Both conditions are waited for because the unfiltered rows can still be shown for a
        // moment after the form returns.
        d.waitFor(5000, () -> !d.texts().contains("13800138000") && d.texts().contains("13700137001"));
        assertTrue(d.texts().toString(), d.texts().contains("13700137001"));
        assertFalse(d.texts().contains("13700137000"));

        // Any data source reports a 200000 ms length, so the recording can be prepared and tapping
        // the row's play icon brings up the player dialog.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200000, 0));
        d.tap("iv_right");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }


    @Test
    public void queryFormReturnsTheChosenUserAndDepartment() throws Exception {
        Device d = TestEnv.loggedIn(server, "8001");
        // The form is built with a start date and a duration of 10 in its intent. It must hand
        // both back unchanged next to the chosen user and department.
        Activity form = Robolectric.buildActivity(WebQueryActivity.class,
                new Intent().putExtra("startdate", "2026-12-1").putExtra("duration", "10")).setup().get();
        form.findViewById(R.id.relay_usercode).performClick();
        d.waitFor(5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Row index 2 of the user dialog is the user whose id the result reports as 8002.
        d.item("dialog", 2);
        form.findViewById(R.id.relay_dept).performClick();
        // The department list is fetched before its dialog appears, hence the pause before picking
        // row index 1.
        d.pump(1000);
        d.item("dialog", 1);
        form.findViewById(R.id.btn_query).performClick();
        Intent result = shadowOf(form).getResultIntent();
        // The result code stays 0, the value of Activity.RESULT_CANCELED, while the result intent
        // still carries every extra.
        assertEquals(0, shadowOf(form).getResultCode());
        assertEquals("2026-12-1", result.getStringExtra("startdate"));
        // The user is returned twice: as display text with the id in brackets, and as the bare id.
        assertEquals("李四(8002)", result.getStringExtra("usercode"));
        assertEquals("8002", result.getStringExtra("usercodeId"));
        assertEquals("销售部", result.getStringExtra("dept"));
        assertEquals("1", result.getStringExtra("deptId"));
        assertEquals("10", result.getStringExtra("duration"));
    }

    @Test
    public void chosenTaskDialsItsNumbersInTurnUntilDoneAndStopsWhenChosenAgain() throws Exception {
        Device d = TestEnv.loggedIn(server, "8001");
        d.tap("mainTab3");
        d.tap("relay_order");
        d.waitFor(5000, () -> d.texts().contains("回访任务"));
        d.tap("回访任务");
        // The task's first number is dialed on its own after the task is chosen; d.external
        // collects every intent sent outside the app.
        d.waitFor(8000, () -> !d.external.isEmpty());
        assertEquals("tel:13812340001", d.external.get(0).getData().toString());
        assertEquals(1, MYSP.getInstance().getTaskNode().getId());
        // An offhook state followed by idle plays out a finished call, which leads the app to its
        // hang-up SMS screen.
        d.callState("offhook", "");
        d.pump(500);
        d.callState("idle", "");
        d.back(); // the hang-up SMS screen
        // stopped during the wait before its next number, the task dials nothing more; chosen again it goes on
        d.tapWhenShown("回访任务");
        assertNull(MYSP.getInstance().getTaskNode());
        // Three seconds with still only one dial shows that the stopped task did not go on to its
        // second number.
        d.pump(3000);
        assertEquals(1, d.external.size());
        d.tap("回访任务");
        d.waitFor(10000, () -> d.external.size() > 1);
        assertEquals("tel:13812340002", d.external.get(1).getData().toString());
        d.callState("offhook", "");
        d.pump(500);
        d.callState("idle", "");
        // After its last number the task clears its node by itself, having dialed exactly twice in
        // all.
        d.waitFor(10000, () -> MYSP.getInstance().getTaskNode() == null);
        assertNull(MYSP.getInstance().getTaskNode());
        assertEquals(2, d.external.size());

        d.back();
        d.tapWhenShown("促销通知");
        // Choosing a second task makes its id, 2, the running one; choosing it again stops it at
        // once.
        assertEquals(2, MYSP.getInstance().getTaskNode().getId());
        d.tap("促销通知");
        assertNull(MYSP.getInstance().getTaskNode());
    }
}
