/*
 * Checks the conversation lists, the web screens and the JavaScript bridge against the shared
 * server, with a logged-in device in all but the last test. The bridge helper passes a JSON
 * request to the shown page's script through Device.js and parses the reply, whose "code" field
 * tells success (0) from failure (1). The paged-list tests find a ListView by its wrapped adapter
 * type and count the rows that adapter holds. Voice-note tests check files in the server's FTP
 * root and in the app's files directory.
 */
package com.dalromex.phone;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.webkit.WebView;

import com.amap.api.location.AMapLocation;
import com.dalromex.Device;
import com.dalromex.TestEnv;
import com.dalromex.phone.MyPhone.MYSP;
import com.dalromex.phone.common.pulltorefresh.PullToRefreshWebView;
import com.dalromex.phone.ui.activity.web.WebViewActivity;
import com.dalromex.phoneSdk.SDKDATA;
import com.dalromex.phoneSdk.vo.MediaRecorderVo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.util.concurrent.Future;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reminders and transfers, the web screens and their JavaScript bridge, QR scan, voice notes, the task screen. */
public class WebAndMessagesTest extends ServerTestBase {

    private static WebView web(Device d) {
        // The shown screen's pull-to-refresh view wraps the WebView that holds the bridge and the
        // last loaded URL.
        return ((PullToRefreshWebView) d.find("ref_list_view")).getRefreshableView();
    }

    /** The shown page's script calls the bridge and reads its reply. */
    private static JSONObject bridge(Device d, String json) throws Exception {
        // Waits up to 15 s for the reply and fails with a JSONException when the reply is not a
        // JSON object.
        return new JSONObject(d.js(json, 15000).get());
    }

    @Test
    public void remindersOpenMarkReadAndLeadToCustomerOrOrder() throws Exception {
        Device d = TestEnv.loggedIn(server, "8001");
        d.tap("mainTab0");
        d.tap("rb_news");
        d.waitFor(5000, () -> d.texts().contains("漏接提醒"));
        d.tap("漏接提醒");
        assertEquals("hintActivity", d.screen());
        assertTrue(d.texts().containsAll(java.util.Arrays.asList("请回访客户张伟", "13800138000", "漏接提醒", "已读")));
        // Opening a reminder marks it read on the server, setting its status to 2.
        d.waitFor(5000, () -> server.data.getAsJsonArray("hints").get(0).getAsJsonObject().get("status").getAsInt() == 2);
        d.tap("btn_sure");
        d.waitFor(5000, () -> d.screen().equals("RemoteCallInfoActivity"));
        d.back();
        // The first back leaves the customer screen and the second the reminder screen, back to
        // the list.
        d.back();
        d.waitFor(5000, () -> d.texts().contains("订单提醒"));
        d.tap("订单提醒");
        d.tap("btn_sure");
        d.waitFor(5000, () -> d.screen().equals("WorkOrderManager"));
    }

    @Test
    public void transfersListAndPage() throws Exception {
        Device d = TestEnv.loggedIn(server, "8001");
        d.tap("mainTab0");
        d.tap("rb_transfercontent");
        d.pump(1000);
        android.widget.ListView transfers = listOf(d.activity().getWindow().getDecorView(),
                com.dalromex.phone.ui.adapter.conversation.TransferListAdapter.class);
        // A page holds 20 rows, and scrolling to the last one, index 19, fetches the next page;
        // the server has 25, so the second page adds 5.
        assertEquals(20, rows(transfers).size());
        Device.scrollTo(transfers, 19);
        d.waitFor(5000, () -> rows(transfers).size() == 25);
        // back on the tab the list starts again from page 1; its end asks for the next page again
        d.tap("mainTab1");
        d.tap("mainTab0");
        // Leaving the tab and coming back resets the list to its first 20 rows, and its end loads
        // the rest again.
        d.waitFor(5000, () -> rows(transfers).size() == 20);
        Device.scrollTo(transfers, 19);
        d.waitFor(5000, () -> rows(transfers).size() == 25);
    }

    @Test
    public void remindersPageWithoutRepeating() throws Exception {
        Device d = TestEnv.loggedIn(server, "8001");
        d.tap("mainTab0");
        d.tap("rb_news");
        android.widget.ListView reminders = listOf(d.activity().getWindow().getDecorView(),
                com.dalromex.phone.ui.adapter.conversation.NewsListAdapter.class);
        d.waitFor(5000, () -> rows(reminders).size() == 20);
        d.pump(1000); // the page asks for its first rows at creation and again at resume: both answers are in before scrolling
        Device.scrollTo(reminders, 19);
        // 23 reminders in all: the first 20 plus a second page of 3.
        d.waitFor(5000, () -> rows(reminders).size() == 23);
        Device.scrollTo(reminders, 22);
        d.pump(1000);
        // The distinct ids must equal the 23 rows, so scrolling to the end again and the double
        // first load add no repeated rows.
        assertEquals(23, rows(reminders).stream().map(r -> ((com.dalromex.phone.info.hintmsg.hintdatainfo) r).getId()).distinct().count());
    }

    /** The rows a paged list holds. */
    private static java.util.List<?> rows(android.widget.ListView list) {
        // The list wraps its adapter in a HeaderViewListAdapter because of its header or footer;
        // the rows are read from the AbstractAdapter inside it.
        return ((com.dalromex.phone.common.adapter.AbstractAdapter<?>) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getRoot();
    }

    /**
     * Depth-first search over the view tree that returns the first ListView, in child order, whose
     * wrapped adapter is of the given class, or null when none is found.
     */
    private static android.widget.ListView listOf(android.view.View v, Class<?> adapter) {
        if (v instanceof android.widget.ListView && ((android.widget.ListView) v).getAdapter() instanceof android.widget.HeaderViewListAdapter
                && adapter.isInstance(((android.widget.HeaderViewListAdapter) ((android.widget.ListView) v).getAdapter()).getWrappedAdapter())) {
            return (android.widget.ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.ListView l = listOf(((android.view.ViewGroup) v).getChildAt(i), adapter);
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    @Test
    public void webScreenOpensAPageClosesOnItsAskAndPicksFiles() throws Exception {
        Device d = TestEnv.loggedIn(server, "8001");
        assertTrue(shadowOf(web(d)).getJavascriptInterface("AndroidAction") != null);
        // The URL is given as a path; the screen prefixes the server address and, since the path
        // already has a query, appends "&sessionId=".
        d.app.startActivity(new Intent(d.app, WebViewActivity.class).putExtra("url", "/ai/customer/infomobile.html?id=1001")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        d.settle();
        d.pump(300);
        // The screen's own title bar stays hidden for this page.
        assertFalse(d.find("relay_top").isShown());
        assertTrue(shadowOf(web(d)).getLastLoadedUrl().startsWith("http://127.0.0.1:" + server.getHttpPort() + "/ai/customer/infomobile.html?id=1001&sessionId="));

        // choose starts a file pick from the page and returns a future that answer completes with
        // the picked URIs.
        java.util.concurrent.CompletableFuture<Uri[]> chosen = d.choose();
        d.answer(Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.jpg")));
        assertEquals("file:///sdcard/a.jpg", chosen.getNow(null)[0].toString());

        Activity page = d.activity();
        bridge(d, "{\"action\":\"close\"}");
        d.pump(300);
        assertTrue(page.isFinishing());
    }

    /**
     * Calls one action of each group and checks its reply or its effect on the SDK's data, the
     * server or the screens.
     */
    @Test
    public void bridgeAnswersEachActionGroup() throws Exception {
        Device d = TestEnv.loggedIn(server, "8001");
        JSONObject user = bridge(d, "{\"action\":\"userInfo\"}");
        assertEquals("8001", user.getString("userName"));
        assertEquals("张三", user.getString("CompLinkMan"));
        assertEquals(0, bridge(d, "{\"action\":\"contacts\"}").getInt("code"));

        // A 5 s record with file status 2 is stored directly, so the conversation action lists it
        // first.
        MediaRecorderVo vo = new MediaRecorderVo("13800138000");
        vo.setId(System.currentTimeMillis());
        vo.setStartTime(vo.getId());
        vo.setEndTime(vo.getId() + 5000);
        vo.setFilestatus(2);
        SDKDATA.getData(d.app).addCdrRecordData(vo);
        assertEquals("13800138000", bridge(d, "{\"action\":\"conversation\",\"page\":0}").getJSONArray("data").getJSONObject(0).getString("phoneNum"));
        bridge(d, "{\"action\":\"setuploadtime\",\"time\":1764547200000}");
        // The upload time is stored as the string of its milliseconds under CdrRecordMinDataId.
        assertEquals("1764547200000", SDKDATA.getData(d.app).getVoipCfg("CdrRecordMinDataId"));
        // getuploadtime returns that moment as a formatted date string, so only its day prefix is
        // compared.
        assertTrue(bridge(d, "{\"action\":\"getuploadtime\"}").getString("time").startsWith("2025-12-01"));
        bridge(d, "{\"action\":\"setArqCdrRecord\",\"startTime\":\"2000-1-1\",\"endTime\":\"2100-1-1\"}");
        // A range that covers the record sets its file status back to 0.
        assertEquals(0, SDKDATA.getData(d.app).getMediaRecorderVo_ById(vo.getId()).getFilestatus());
        assertEquals(1, bridge(d, "{\"action\":\"retransmission\"}").getInt("code"));

        bridge(d, "{\"action\":\"callPhone\",\"phone\":\"10086\"}");
        d.waitFor(5000, () -> !d.external.isEmpty());
        assertEquals("tel:10086", d.external.get(0).getData().toString());
        bridge(d, "{\"action\":\"openUrl\",\"title\":\"报表\",\"url\":\"http://127.0.0.1/x.html\"}");
        d.waitFor(5000, () -> d.screen().equals("WebViewActivity"));
        assertEquals("WebViewActivity", d.screen());
        d.back();

        Location cached = new Location("gps");
        cached.setLatitude(23.13);
        cached.setLongitude(113.26);
        android.location.Address addr = new android.location.Address(java.util.Locale.CHINA);
        addr.setAddressLine(0, "广东省广州市越秀区");
        // A fixed location and address are placed in MYSP, and getLocation answers from them.
        MYSP.getInstance().setCustLocation(new AMapLocation(cached, addr));
        JSONObject where = bridge(d, "{\"action\":\"getLocation\"}");
        assertEquals("广东省广州市越秀区", where.getString("address"));
        // Compared within 0.001 degrees.
        assertEquals(23.13, where.getDouble("lat"), 0.001);

        assertEquals(0, bridge(d, "{\"action\":\"setTaskData\",\"ctkId\":2}").getInt("code"));
        assertEquals(2, bridge(d, "{\"action\":\"getTaskData\"}").getLong("ctkId"));
        assertEquals(0, bridge(d, "{\"action\":\"stopTaskData\"}").getInt("code"));
        // With no task left, a second stop replies with code 1.
        assertEquals(1, bridge(d, "{\"action\":\"stopTaskData\"}").getInt("code"));

        // An unknown action still replies with code 0, while text that is not JSON gets code 1.
        assertEquals(0, bridge(d, "{\"action\":\"nothing\"}").getInt("code"));
        assertEquals(1, bridge(d, "not json").getInt("code"));
        bridge(d, "{\"action\":\"exitApp\"}");
        d.waitFor(5000, () -> d.screen().equals("LoginActivity"));
        assertEquals("LoginActivity", d.screen());
    }

    @Test
    public void qrScanReturnsTheDecodedTextToThePage() throws Exception {
        Device d = TestEnv.loggedIn(server, "8001");
        // without the camera permission the page hears at once that nothing was scanned
        shadowOf(d.app).denyPermissions(android.Manifest.permission.CAMERA);
        // The reply is read with a 1 s limit, showing that it comes without any camera screen
        // opening.
        assertEquals(1, new JSONObject(d.js("{\"action\":\"camera\"}", 5000).get(1, java.util.concurrent.TimeUnit.SECONDS)).getInt("code"));
        shadowOf(d.app).grantPermissions(android.Manifest.permission.CAMERA);
        Future<String> reply = d.js("{\"action\":\"camera\"}", 0);
        d.waitFor(5000, () -> d.screen().equals("CaptureActivity"));
        BitMatrix code = new QRCodeWriter().encode("WO:12345", BarcodeFormat.QR_CODE, 60, 60);
        // Turns the QR matrix into a grey pixel buffer, 0 for a dark module and 255 for a light
        // one, row by row. For the 60-wide code, i = 125 is x = 5, y = 2.
        int[] grey = new int[code.getWidth() * code.getHeight()];
        for (int i = 0; i < grey.length; i++) {
            grey[i] = code.get(i % code.getWidth(), i / code.getWidth()) ? 0 : 255;
        }
        // The decoded text of this frame is returned to the waiting page as its "data".
        d.cameraFrame(grey, code.getWidth());
        d.waitFor(10000, reply::isDone);
        assertEquals("WO:12345", new JSONObject(reply.get()).getString("data"));
    }

    @Test
    public void voiceNoteIsRecordedPausedAndUploadedOrDiscarded() throws Exception {
        Device d = TestEnv.loggedIn(server, "8001");
        JSONObject started = bridge(d, "{\"action\":\"startRecord\"}").getJSONObject("data");
        String id = started.getString("recordId");
        d.pump(300);
        // Pausing a running note replies 0, and its status reads 2.
        assertEquals(0, bridge(d, "{\"action\":\"pauesRecord\"}").getInt("code"));
        assertEquals(2, bridge(d, "{\"action\":\"getRecordInfo\",\"recordId\":\"" + id + "\"}").getJSONObject("data").getInt("status"));
        bridge(d, "{\"action\":\"pauesRecord\"}");
        d.pump(300);
        assertEquals(0, bridge(d, "{\"action\":\"stopRecord\"}").getInt("code"));
        // Status 100 marks the uploaded note: its file is then in the server's tmpmp3 folder and
        // gone from the app's files directory.
        d.waitFor(10000, () -> bridge(d, "{\"action\":\"getRecordInfo\",\"recordId\":\"" + id + "\"}").getJSONObject("data").getInt("status") == 100);
        String name = started.getString("file");
        assertTrue(new File(server.ftpRoot, "tmpmp3/" + name).isFile());
        assertFalse(new File(d.app.getFilesDir(), name).exists());

        String other = bridge(d, "{\"action\":\"startRecord\"}").getJSONObject("data").getString("file");
        d.pump(300);
        // stopRecordAll ends the note without uploading it, so no file of that name reaches the
        // server.
        assertEquals(0, bridge(d, "{\"action\":\"stopRecordAll\"}").getInt("code"));
        d.pump(1000);
        assertFalse(new File(server.ftpRoot, "tmpmp3/" + other).exists());
    }

    @Test
    public void taskScreenOpensWithATask() throws Exception {
        Device d = TestEnv.device();
        com.dalromex.phoneSdk.vo.TaskDataInfo task = new com.dalromex.phoneSdk.vo.TaskDataInfo(new JSONObject("{\"ctkId\":1,\"ctkName\":\"回访任务\"}"));
        // The task is handed to the screen as the "taskInfo" extra; the screen titles itself "任务"
        // and its call button can be clicked.
        Activity screen = org.robolectric.Robolectric.buildActivity(com.dalromex.phone.ui.activity.task.TaskInfoActivity.class,
                new Intent().putExtra("taskInfo", task)).setup().get();
        assertEquals("任务", ((android.widget.TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        screen.findViewById(R.id.tv_call).performClick();
    }
}
