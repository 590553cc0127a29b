/*
 * Checks the contact and customer screens of a logged-in app against the device's phone book and
 * the server's customer data. Lists are read through their adapters, not through the drawn rows:
 * rows() unwraps a pull-to-refresh view and any header wrapper to reach the app's AbstractAdapter.
 * The server is restarted before each test because saving a memo or adding a phone changes its
 * data. openCustomer chains the customers tab, a search with a single result and a tap to land on
 * that customer's page.
 */
package com.dalromex.phone;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalromex.Device;
import com.dalromex.TestEnv;
import com.dalromex.phone.MyPhone.MYSP;
import com.dalromex.phone.common.pulltorefresh.PullToRefreshListView;
import com.dalromex.phone.model.bo.ContactBo;
import com.dalromex.phone.model.bo.RemoteCustomerBo;
import com.dalromex.phone.ui.activity.CallBackFragmentActivity.CallFragmentActivity;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Customers and contacts: the phone book, the customer list and picker, the customer's page and its tabs. */
public class CustomersTest extends ServerTestBase {


    /** Each test starts from the server's own data. */
    @Before
    public void freshServer() throws Exception {
        // The old server is stopped first, and the new one loads the data file afresh.
        server.stop();
        server = TestEnv.startServer();
    }

    /** The phone book's list (the dial pad's recent calls use the same id). */
    private static ListView book(Device d) {
        // Going through the parent of the letter bar mllv_list picks the phone book's list, not
        // the other list that shares its id.
        return (ListView) ((android.view.ViewGroup) d.find("mllv_list").getParent()).getChildAt(0);
    }

    /** The rows a list shows, by the adapter's items. */
    @SuppressWarnings("unchecked")
    private static <T> List<T> rows(Device d, String listId) {
        // "book" is a key for the phone book, not a view id.
        android.view.View v = "book".equals(listId) ? book(d) : d.find(listId);
        ListView list = v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
        android.widget.ListAdapter a = list.getAdapter();
        // ListView wraps its adapter when it has header views. Unwrapping returns the app's
        // adapter and its data in the adapter's own order.
        if (a instanceof android.widget.HeaderViewListAdapter) {
            a = ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter();
        }
        return ((com.dalromex.phone.common.adapter.AbstractAdapter<T>) a).getListData();
    }

    @Test
    public void phoneBookIsSortedSearchedJumpedAndDials() throws Exception {
        Device d = TestEnv.loggedIn(server, "8001");
        d.contact("王芳", "13700137000");
        d.contact("李娜", "13600136000");
        d.contact("Alice", "10086");
        d.tap("mainTab1");
        d.tap("rb_call");
        d.pump(500);
        // Contacts are sorted by initial: the Latin name comes first and the name under W comes
        // third.
        List<ContactBo> book = rows(d, "book");
        assertEquals("Alice", book.get(0).getUsername());
        assertEquals("王芳", book.get(2).getUsername());
        // The search matches name characters and number digits. A single surname character leaves
        // one row, and 137 leaves the contact whose number starts with it.
        d.type("et_search", "李");
        assertEquals(1, rows(d, "book").size());
        d.type("et_search", "137");
        assertEquals("王芳", ((ContactBo) rows(d, "book").get(0)).getUsername());
        d.type("et_search", "");
        assertEquals(3, rows(d, "book").size());

        android.view.View bar = d.find("mllv_list");
        // The bar is split into 27 equal slots, and the extra 0.5 aims at the middle of slot 23.
        // For a 540-pixel bar, y = 540 × 23.5 / 27 = 470.
        float y = bar.getHeight() * (23 + 0.5f) / 27f; // "W" (after "#", A..V)
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        d.pump(100);
        ListView bookList = book(d);
        // A jump may set either the selection or the first visible row, so whichever one is set is
        // compared.
        assertEquals(2, bookList.getSelectedItemPosition() < 0 ? bookList.getFirstVisiblePosition() : bookList.getSelectedItemPosition());
        // in the search's rows [李娜, 王芳] the letter W is row 1
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
        d.type("et_search", "13");
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        d.pump(100);
        assertEquals(1, bookList.getSelectedItemPosition() < 0 ? bookList.getFirstVisiblePosition() : bookList.getSelectedItemPosition());
        // Clearing the search restores all three rows before the row tap below.
        d.type("et_search", "");

        // Row 1 holds the contact whose number starts with 136. A row tap dials that number, which
        // becomes the first intent in the list.
        bookList.performItemClick(null, 1, 1);
        Device dev = d;
        d.waitFor(5000, () -> !dev.external.isEmpty());
        assertEquals("tel:13600136000", d.external.get(0).getData().toString());
        // a contact's number dials that number
        d.tap("10086");
        // The number tap adds a second intent to the list.
        d.waitFor(5000, () -> dev.external.size() == 2);
        assertEquals("tel:10086", d.external.get(1).getData().toString());
    }

    @Test
    public void customerListPagesSearchesOrdersAndOpensACustomer() throws Exception {
        Device d = TestEnv.loggedIn(server, "8001");
        d.tap("mainTab1");
        d.tap("rb_remote");
        Device dev = d;
        // The first page holds 20 rows. Scrolling to row 20 asks for the next page, which brings
        // the total to 25.
        d.waitFor(5000, () -> rows(dev, "ref_list_view").size() == 20);
        List<RemoteCustomerBo> list = rows(d, "ref_list_view");
        assertEquals("张伟", list.get(0).getUserName());
        assertEquals("13600136001", list.get(2).getUserPhone1());
        ListView lv = ((PullToRefreshListView) d.find("ref_list_view")).getRefreshableView();
        Device.scrollTo(lv, 20);
        d.waitFor(5000, () -> rows(dev, "ref_list_view").size() == 25);
        assertEquals("叶青", ((RemoteCustomerBo) rows(d, "ref_list_view").get(24)).getUserName());

        d.type("et_search", "王芳");
        d.waitFor(5000, () -> rows(dev, "ref_list_view").size() == 1);
        assertEquals("13700137000", ((RemoteCustomerBo) rows(d, "ref_list_view").get(0)).getUserPhone());

        // ASC is read from preferences when the cleared search reloads the list, so the order
        // turns and the 25th customer comes first.
        MYSP.getInstance().savesp(d.app, "orderType", "ASC");
        d.type("et_search", "");
        d.waitFor(5000, () -> rows(dev, "ref_list_view").size() == 20);
        assertEquals("叶青", ((RemoteCustomerBo) rows(d, "ref_list_view").get(0)).getUserName());

        // Opens the first row, now the ascending order's first customer, and checks its page shows
        // the company saved for it.
        d.item("ref_list_view", 0);
        d.waitFor(5000, () -> dev.screen().equals("RemoteCallInfoActivity"));
        assertTrue(d.texts().toString(), d.texts().contains("叶青"));
        assertTrue(d.texts().contains("客户公司25"));

        // Built directly to check only the edit screen's title.
        Activity edit = org.robolectric.Robolectric.buildActivity(com.dalromex.phone.ui.activity.call.RemoteCallEditActivity.class).setup().get();
        assertEquals("编辑资料", ((TextView) edit.findViewById(R.id.tv_title)).getText().toString());

        // The picker loads its own list, and the pump lets that list arrive. The click position
        // adds the header count because ListView counts header views in item positions. The picker
        // returns RESULT_OK with the chosen customer's company in retdata.
        Activity picker = org.robolectric.Robolectric.buildActivity(CallFragmentActivity.class).setup().get();
        d.pump(2000);
        ListView pl = ((PullToRefreshListView) picker.findViewById(R.id.ref_list_view)).getRefreshableView();
        pl.performItemClick(null, 1 + pl.getHeaderViewsCount(), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(shadowOf(picker).getResultIntent().getStringExtra("retdata").startsWith("客户公司"));
    }

    private static Device openCustomer(String phone, String name) throws Exception {
        Device d = TestEnv.loggedIn(server, "8001");
        d.tap("mainTab1");
        d.tap("rb_remote");
        // Waiting for a loaded list first means the later single row comes from the search, not
        // from a half-filled list.
        d.waitFor(5000, () -> rows(d, "ref_list_view").size() > 0);
        d.type("et_search", phone);
        d.waitFor(5000, () -> rows(d, "ref_list_view").size() == 1);
        d.item("ref_list_view", 0);
        d.waitFor(5000, () -> d.screen().equals("RemoteCallInfoActivity") && d.texts().contains(name));
        // Gives the customer page's tabs time to load their data.
        d.pump(1500);
        return d;
    }

    @Test
    public void memoAndCustomerFieldAreSavedAndReadBack() throws Exception {
        Device d = openCustomer("13400134000", "陈静");
        // Save stays disabled until content is typed, and the button turns on only after a delay,
        // hence the wait.
        assertFalse(d.find("btn_save").isEnabled());
        d.type("内容", "已报价,下周回访");
        d.waitFor(3000, () -> d.find("btn_save").isEnabled());
        assertTrue(d.find("btn_save").isEnabled());
        d.tap("btn_save");
        // Waits for either outcome, so a server error fails on the assertion with its message
        // instead of timing out.
        d.waitFor(5000, () -> "保存成功".equals(d.toast()) || String.valueOf(d.toast()).startsWith("错误"));
        assertEquals("保存成功", d.toast());
        assertTrue(server.data.toString().contains("已报价,下周回访"));
        // the closed page's form stops its save-button timer
        List<Object> page = Device.parts(d.activity());
        // The parts were taken before going back, since d.activity() then returns a different
        // screen.
        d.back();
        d.pump(300);
        assertTrue(Device.timersStopped(page));
    }

    @Test
    public void callHistoryPlaysAndFollowUpsOpenTheirRecord() throws Exception {
        Device d = openCustomer("13800138000", "张伟");
        // The call history tab lists recordings with a play entry.
        d.tap("通话记录");
        d.waitFor(5000, () -> d.texts().contains("播放"));
        d.tap("播放");
        assertTrue(d.texts().contains("电话：13800138000"));
        // the served one-second recording plays: its progress moves to the end, then the player closes
        d.waitFor(3000, () -> d.texts().stream().anyMatch(t -> t.matches("\\[[1-9]\\d*/1005]")));
        d.waitFor(3000, () -> !d.texts().contains("电话：13800138000"));
        // Follow-ups open their record in queryMxActivity, which shows the call's state and the
        // follow-up text.
        d.tap("跟进记录");
        d.waitFor(5000, () -> d.texts().contains("客户有意向,下周再联系"));
        d.tap("客户有意向,下周再联系");
        d.waitFor(5000, () -> d.screen().equals("queryMxActivity") && d.texts().contains("已接通"));
        assertTrue(d.texts().toString(), d.texts().contains("客户有意向,下周再联系"));
    }

    @Test
    public void contactPhoneIsAddedOrRefusedWithoutANumber() throws Exception {
        Device d = openCustomer("13300133000", "杨磊");
        // img_more opens a menu, and its entry is tapped once it is shown.
        d.tap("img_more");
        d.tapWhenShown("增加联系人");
        assertEquals("RemoteAddPhone", d.screen());
        d.type("tv_name", "杨太太");
        // A name without a number is refused with an error toast.
        d.tap("btn_sure");
        d.waitFor(5000, () -> String.valueOf(d.toast()).startsWith("错误"));
        assertEquals("错误:电话号码不能为空", d.toast());
        d.type("tv_phone", "13300133001");
        d.tap("btn_sure");
        // With a number the contact is sent, and both the number and the name end up in the
        // server's data.
        d.waitFor(5000, () -> server.data.toString().contains("13300133001"));
        assertTrue(server.data.toString().contains("杨太太"));
    }
}
