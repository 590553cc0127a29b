/*
 * Drives the phone app's work-order screens against a stub server and checks each result both on
 * screen and in the server's JSON data. Each test logs in as a user, reaches a form through a
 * WorkOrderManager intent or the MainOrderActivity fragment, and works its menus and dialogs
 * through the Device helpers. order(id) reads the server's workOrders array back after each step.
 * The tests rely on the server's seed data: order 1 with its steps, users 8001 and 8003, and
 * customer 1001.
 */
package com.dalromex.phone;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.dalromex.Device;
import com.dalromex.TestEnv;
import com.dalromex.phone.ui.activity.order.MainOrderActivity;
import com.dalromex.phone.ui.activity.order.WorkOrderManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Work orders: the form through its steps, attachments, the lists by state. */
public class WorkOrdersTest extends ServerTestBase {


    /** Each test starts from the server's own data. */
    @Before
    public void freshServer() throws Exception {
        // The server is restarted rather than reused because these tests change server.data in
        // place: order 2 gets saved, order 1's step and attachments change, and list rows are
        // appended.
        server.stop();
        server = TestEnv.startServer();
    }

    /**
     * Scans workOrders for a matching woId and returns that element itself, so each later call
     * sees the server's newest fields; an unknown id gives null, and the caller's next get then
     * fails with NullPointerException.
     */
    private JsonObject order(long id) {
        for (JsonElement e : server.data.getAsJsonArray("workOrders")) {
            if (e.getAsJsonObject().get("woId").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Opens the form as the order list or a reminder does. */
    private static Device openOrder(Device d, long woId) throws Exception {
        // The id travels as a string under the extra "wordId". The intent is started from the
        // Application rather than an activity, so it needs FLAG_ACTIVITY_NEW_TASK.
        d.app.startActivity(new Intent(d.app, WorkOrderManager.class).putExtra("wordId", "" + woId).putExtra("opType", 1)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        d.settle();
        // The form counts as loaded once ll_content holds at least one child view, meaning its
        // fields have been built.
        d.waitFor(5000, () -> ((android.view.ViewGroup) d.find("ll_content")).getChildCount() > 0);
        d.pump(300);
        return d;
    }

    /** Chooses entry n of the form's ⋯ menu (0 save, 1 submit, 2 return, 3 undo, 4 end, 5 attachments). */
    private static void menu(Device d, int n) {
        d.tap("img_more");
        d.item("menu", n);
    }

    @Test
    public void newOrderFromACustomerIsSavedAndReadBack() throws Exception {
        // User 8001 reaches the customer through the first main tab and the remote list, then
        // picks a work-order type from that customer's menu.
        Device d = TestEnv.loggedIn(server, "8001");
        d.tap("mainTab1");
        d.tap("rb_remote");
        d.tapWhenShown("张伟");
        d.tapWhenShown("img_more");
        // the customer's menu lists the server's work-order types after its own two entries
        d.waitFor(5000, () -> d.texts().containsAll(java.util.Arrays.asList("增加联系人", "售后维修", "上门安装")));
        d.tap("售后维修");
        d.waitFor(5000, () -> d.texts().contains("问题描述"));
        d.type("问题描述", "电脑蓝屏");
        d.tap("故障类型");
        // Item 1 of the fault-type dialog is expected to be stored as 软件.
        d.item("dialog", 1);
        menu(d, 0);
        d.waitFor(5000, () -> "保存成功".equals(d.toast()));
        assertEquals("保存成功", d.toast());
        // The saved order is expected under woId 2 and linked to customer 1001.
        JsonObject saved = order(2);
        assertEquals("电脑蓝屏", saved.get("woQuestion").getAsString());
        assertEquals("软件", saved.get("woFaultType").getAsString());
        assertEquals(1001, saved.get("wo_custId").getAsLong());

        d.back();
        // Reopening the saved order checks that the form fills its fields from the server, not
        // just from what was typed.
        openOrder(d, 2);
        assertTrue(d.texts().toString(), d.texts().contains("电脑蓝屏"));
        assertTrue(d.texts().contains("软件"));
    }

    @Test
    public void orderMovesThroughItsStepsAndEndsOnlyWhereAllowed() throws Exception {
        Device d = TestEnv.loggedIn(server, "8003");
        openOrder(d, 1);
        // step 1 (处理) belongs to 8001; 8003 created it. Undo it back to step 0, which cannot be ended by hand.
        menu(d, 3);
        d.tap("确定");
        d.waitFor(5000, () -> "撤销成功".equals(d.toast()));
        assertEquals(0, order(1).get("woStepId").getAsInt());
        // Nothing waits here, so the refusal toast has to appear right after the menu tap.
        menu(d, 4);
        assertEquals("本步骤不能手工结束工单!", d.toast());

        menu(d, 1);
        d.waitFor(5000, () -> d.texts().contains("选择人员"));
        // Person 1 in the chooser is expected to be 8003, who is then recorded as the handler of
        // the next step.
        d.item("dialog", 1);
        d.waitFor(5000, () -> "提交成功".equals(d.toast()));
        assertEquals(1, order(1).get("woStepId").getAsInt());
        assertEquals(8003, order(1).get("woStep2_exteId").getAsLong());

        menu(d, 2);
        // The return reason goes into the first EditText of the newest dialog, and the server
        // keeps it as returnMemo.
        Device.firstEdit(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("信息不全");
        d.tap("确定");
        d.waitFor(5000, () -> "返回上一步成功".equals(d.toast()));
        assertEquals(0, order(1).get("woStepId").getAsInt());
        assertEquals("信息不全", order(1).get("returnMemo").getAsString());

        menu(d, 1);
        d.waitFor(5000, () -> d.texts().contains("选择人员"));
        d.item("dialog", 0);
        // This time the test waits for the server's step instead of a toast. Manual end is allowed
        // at step 1 and asks for confirmation first.
        d.waitFor(5000, () -> order(1).get("woStepId").getAsInt() == 1);
        menu(d, 4);
        d.tap("确定");
        d.waitFor(5000, () -> "手工结束成功".equals(d.toast()));
        assertTrue(order(1).get("ended").getAsBoolean());
    }


    @Test
    public void attachmentIsUploadedToTheOrder() throws Exception {
        Device d = TestEnv.loggedIn(server, "8001");
        openOrder(d, 1);
        menu(d, 5);
        // Menu entry 5 must open the attachment picker activity itself.
        assertEquals("WorkOrder_Select_Fild", d.activity().getClass().getSimpleName());
        File photo = new File(d.app.getCacheDir(), "printer.jpg");
        // A four-byte file lets the upload's size be checked exactly: the stored file must also be
        // four bytes long.
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        d.tap("select_file_but");
        // Answers the file chooser that select_file_but started. The chosen path is then shown in
        // tv_content.
        d.answer(Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        assertEquals(photo.getAbsolutePath(), ((TextView) d.find("tv_content")).getText().toString());
        d.type("tv_edit", "故障照片");
        d.tap("dial_but");
        d.waitFor(5000, () -> order(1).has("attachments"));
        JsonObject a = order(1).getAsJsonArray("attachments").get(0).getAsJsonObject();
        assertEquals("故障照片", a.get("name").getAsString());
        assertEquals(4, new File(a.get("file").getAsString()).length());
    }

    @Test
    public void orderListsByStatePageSearchAndOpen() throws Exception {
        // Eleven copies of order 1 get ids 10 to 20 and questions ending 0 to 10, enough to fill
        // more than one page.
        for (int i = 0; i < 11; i++) {
            JsonObject o = order(1).deepCopy();
            o.addProperty("woId", 10 + i);
            o.addProperty("woQuestion", "空调不制冷" + i);
            server.data.getAsJsonArray("workOrders").add(o);
        }
        Device d = TestEnv.loggedIn(server, "8001");
        FragmentActivity host = (FragmentActivity) d.activity();
        // MainOrderActivity is a fragment. commitNow attaches it at once, so its views exist
        // before pumping.
        host.getSupportFragmentManager().beginTransaction().replace(R.id.mainFrameLayout, new MainOrderActivity()).commitNow();
        d.pump(1000);
        android.widget.ListView waiting = ((com.dalromex.phone.common.pulltorefresh.PullToRefreshListView) d.find("ref_list_view")).getRefreshableView();
        // The pull-to-refresh list wraps its adapter with header views, so rows are counted on the
        // wrapped adapter. The first page holds 10 rows, and the newest copy, 空调不制冷10, is among
        // them.
        assertEquals(10, ((android.widget.HeaderViewListAdapter) waiting.getAdapter()).getWrappedAdapter().getCount());
        assertTrue(d.texts().contains("空调不制冷10"));
        // Position 0 is the header.
        waiting.performItemClick(null, 0, 0); // the search row above the list opens nothing
        // Scrolling to row 10 reaches the end of the first page and loads the next one, which
        // brings the count to 12.
        Device.scrollTo(waiting, 10);
        d.waitFor(5000, () -> ((android.widget.HeaderViewListAdapter) waiting.getAdapter()).getWrappedAdapter().getCount() == 12);
        assertEquals(12, ((android.widget.HeaderViewListAdapter) waiting.getAdapter()).getWrappedAdapter().getCount());
        d.pump(500); // the page's reply thread lets go of its one-request lock just after the rows are handed over

        // a search typed while the last one is still out is the one listed
        d.type("et_search", "空调");
        d.type("et_search", "打印机");
        d.waitFor(5000, () -> ((android.widget.HeaderViewListAdapter) waiting.getAdapter()).getWrappedAdapter().getCount() == 1);
        // The single search result is scrolled into view so that texts() collects its row before
        // it is tapped.
        waiting.setSelection(0);
        d.pump(300);
        assertTrue(d.texts().toString(), d.texts().contains("打印机无法开机"));
        d.tap("打印机无法开机");
        d.waitFor(5000, () -> d.activity() instanceof WorkOrderManager);
        assertTrue(d.activity() instanceof WorkOrderManager);
    }
}
