/*
 * Walks the screens under the fourth main tab of a logged-in app and checks what they store
 * locally or send to the server. Sign-ins are checked through the server's data: signs() counts
 * the entries of its signs array and lastSign() reads the last one. Each sign-in test therefore
 * records the count before saving and waits for it to grow. Location, photos and dialogs are
 * supplied through the Device and Robolectric's dialog shadows. Settings are read back from
 * preferences and from the SDK's store.
 */
package com.dalromex.phone;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dalromex.Device;
import com.dalromex.TestEnv;
import com.dalromex.phone.MyPhone.MYSP;
import com.dalromex.phone.ui.activity.my.SignActivity;
import com.dalromex.phoneSdk.SDKDATA;
import com.dalromex.phoneSdk.vo.MediaRecorderVo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "my" page's screens: sign-in, settings, about, plans and summaries. */
public class MyScreensTest extends ServerTestBase {


    /**
     * Status 3 opens the sign-in row and any other status opens the sign-out row. The wait lasts
     * until the position field shows a lat: reading, which means the location has arrived.
     */
    private static Device openSign(Device d, int status) throws Exception {
        d.tap("mainTab3");
        d.tap(status == 3 ? "relay_sign_in" : "relay_sign_out");
        assertEquals("SignActivity", d.screen());
        d.waitFor(5000, () -> ((TextView) d.find("relay_pos")).getText().toString().startsWith("lat:"));
        return d;
    }

    private static int signs() {
        // Returns 0 while the server has no signs array yet.
        return server.data.has("signs") ? server.data.getAsJsonArray("signs").size() : 0;
    }

    private static JsonObject lastSign() {
        JsonElement signs = server.data.get("signs");
        // Returns null when no sign exists, and the last array element otherwise.
        return signs == null ? null : signs.getAsJsonArray().get(signs.getAsJsonArray().size() - 1).getAsJsonObject();
    }

    @Test
    public void signInAtTheCompanyOnlyNearOneOfItsPoints() throws Exception {
        Device d = TestEnv.loggedIn(server, "8001");
        d.location(30.2741, 120.1551, "浙江省杭州市西湖区");
        openSign(d, 3);
        assertTrue(d.texts().contains("浙江省杭州市西湖区"));
        d.tap("btn_save");
        // This location is farther than 500 m from every company point, so saving only shows a
        // toast.
        assertEquals("不能签到，请到公司距离500米以内", d.toast());

        d.location(23.1300, 113.2650, "广东省广州市越秀区");
        d.tap("iv_refresh");
        d.waitFor(5000, () -> d.texts().contains("广东省广州市越秀区"));
        int before = signs();
        // Captured before saving, because the screen finishes after the sign-in succeeds.
        android.app.Activity sign = d.activity();
        d.tap("btn_save");
        d.waitFor(5000, () -> signs() > before);
        assertEquals("3", lastSign().get("status").getAsString());
        assertEquals("广东省广州市越秀区", lastSign().get("addr").getAsString());
        d.waitFor(5000, () -> "签到成功".equals(d.toast()));
        // The sign is stored with status 3 and the refreshed address, and only then does the
        // screen close.
        d.waitFor(3000, () -> sign.isFinishing());
    }

    @Test
    public void signInOutsideNeedsAPhotoAndCarriesCompanyAndMemo() throws Exception {
        Device d = TestEnv.loggedIn(server, "8001");
        d.location(22.5431, 114.0579, "广东省深圳市福田区");
        openSign(d, 4);
        // Signing in with status 4 refuses to save without a photo.
        d.tap("btn_save");
        assertEquals("请上传图片", d.toast());
        // made again while the camera app was open, the screen takes the camera's answer without its planned file
        org.robolectric.android.controller.ActivityController<com.dalromex.phone.ui.activity.my.SignActivity> again = org.robolectric.Robolectric
                .buildActivity(com.dalromex.phone.ui.activity.my.SignActivity.class, new android.content.Intent().putExtra("status", 4)).setup();
        again.get().onActivityResult(1002, android.app.Activity.RESULT_OK, null);
        // Torn down so that the later steps work on the first SignActivity.
        again.pause().stop().destroy();
        d.tap("img_head");
        // img_head asks for a picture, and d.photo supplies it.
        d.photo();
        // The company button opens the customer picker. Tapping a customer returns that customer's
        // company name into tv_edit_comp.
        d.tap("iv_refresh_comp");
        assertEquals("CallFragmentActivity", d.screen());
        d.waitFor(5000, () -> d.texts().contains("张伟"));
        d.tap("张伟");
        assertEquals("SignActivity", d.screen());
        assertEquals("广州星河科技有限公司", ((TextView) d.find("tv_edit_comp")).getText().toString());
        d.type("tv_edit_memo", "拜访客户");
        int before = signs();
        d.tap("btn_save");
        d.waitFor(5000, () -> signs() > before);
        JsonObject sign = lastSign();
        assertEquals("4", sign.get("status").getAsString());
        assertEquals("拜访客户", sign.get("memo").getAsString());
        assertEquals("广州星河科技有限公司", sign.get("compName").getAsString());
        // The file field names a file that is not empty, which shows the photo was sent along.
        assertTrue(new java.io.File(sign.get("file").getAsString()).length() > 0);
    }

    @Test
    public void settingsAreKeptAndUsed() throws Exception {
        Device d = TestEnv.loggedIn(server, "8001");
        d.tap("mainTab3");
        d.tap("relay_set");
        d.tap("lin_cust_order");
        // Picking the first entry of each order dialog stores ASC, then custDate.
        d.item("dialog", 0);
        assertEquals("ASC", MYSP.getInstance().getCust_OrderType(d.app));
        d.tap("lin_cust_order_field");
        d.item("dialog", 0);
        assertEquals("custDate", MYSP.getInstance().getCust_OrderField(d.app));

        // The date picked and then confirmed in an alert is stored as CdrRecordMinDataId. That
        // value is the local midnight of that day in milliseconds, built the same way just below.
        d.tap("cust_date_text");
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2025, Calendar.DECEMBER, 1);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        d.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        d.settle();
        Calendar dec1 = Calendar.getInstance();
        dec1.set(2025, Calendar.DECEMBER, 1, 0, 0, 0);
        dec1.set(Calendar.MILLISECOND, 0);
        assertEquals("" + dec1.getTimeInMillis(), SDKDATA.getData(d.app).getVoipCfg("CdrRecordMinDataId"));

        MediaRecorderVo sent = new MediaRecorderVo("13800138000");
        // A sent row one hour after that midnight falls inside the range 2025-12-1 to 23:59:59.
        // Saving resets its filestatus from 2 to 0.
        sent.setId(dec1.getTimeInMillis() + 3600000);
        sent.setStartTime(sent.getId());
        sent.setEndTime(sent.getId() + 1000);
        sent.setFilestatus(2);
        SDKDATA.getData(d.app).addCdrRecordData(sent);
        ((TextView) d.find("cust_date_text_start")).setText("2025-12-1");
        ((TextView) d.find("cust_date_text_end")).setText("2025-12-1 23:59:59");
        d.tap("btn_save");
        assertEquals(0, SDKDATA.getData(d.app).getMediaRecorderVo_ById(sent.getId()).getFilestatus());

        // Faking the maker makes the autostart row open that maker's security-center app.
        org.robolectric.shadows.ShadowBuild.setManufacturer("Xiaomi");
        d.tap("lin_open_start");
        assertEquals("com.miui.securitycenter", d.external.get(d.external.size() - 1).getComponent().getPackageName());
        // The state read after leaving and reopening settings must be the flipped one, so the
        // switch is kept beyond the screen.
        boolean before = ((android.widget.CheckBox) d.find("cb_call_switch")).isChecked();
        d.tap("cb_call_switch");
        d.back();
        d.tap("relay_set");
        assertEquals(!before, ((android.widget.CheckBox) d.find("cb_call_switch")).isChecked());
    }

    @Test
    public void aboutShowsVersionYearAndItsTwoPages() throws Exception {
        Device d = TestEnv.loggedIn(server, "8001");
        d.tap("mainTab3");
        d.tap("relay_about");
        assertTrue(d.texts().contains("Version:1.0"));
        assertTrue(d.texts().toString(), d.texts().contains("Copyright 2018-" + Calendar.getInstance().get(Calendar.YEAR) + " 呼叫中心 版权所有"));
        // Each of the two rows opens WebViewActivity on its own page from the assets folder.
        d.tap("openfilexy");
        assertEquals("WebViewActivity", d.screen());
        d.pump(300);
        WebView web = ((com.dalromex.phone.common.pulltorefresh.PullToRefreshWebView) d.find("ref_list_view")).getRefreshableView();
        assertEquals("file:///android_asset/www/xy.html", shadowOf(web).getLastLoadedUrl());
        d.back();
        d.tap("openfilezy");
        d.pump(300);
        web = ((com.dalromex.phone.common.pulltorefresh.PullToRefreshWebView) d.find("ref_list_view")).getRefreshableView();
        assertEquals("file:///android_asset/www/zy.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void plansListAndThePlanFormChecksAndPicks() throws Exception {
        Device d = TestEnv.loggedIn(server, "8001");
        d.tap("mainTab3");
        d.tap("relay_plan");
        assertEquals("PlanListActivity", d.screen());
        d.pump(500);
        // More than six texts means the plan list has loaded rows.
        assertTrue(d.texts().size() > 6);
        d.tap("img_right");
        assertEquals("AddPlanActivity", d.screen());
        // The form checks its fields in order: first the customer, then the category.
        d.tap("btn_save");
        assertEquals("请选择客户", d.toast());
        d.tap("relay_name");
        assertEquals("ChooseUserActivity", d.screen());
        d.pump(500);
        d.item("ref_list_view", 0);
        assertEquals("AddPlanActivity", d.screen());
        d.tap("btn_save");
        assertEquals("请选择分类", d.toast());
        d.tap("relay_type");
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) ((android.view.ViewGroup) picker.findViewById(R.id.tv_commit).getParent().getParent()).getChildAt(1)).setValue(1);
        picker.findViewById(R.id.tv_commit).performClick();
        picker.dismiss();
        d.tap("relay_time");
        android.app.Dialog time = ShadowDialog.getLatestDialog();
        // Confirming the time dialog fills in the plan time.
        d.tap("确定");
        d.tap("relay_plan");
        assertEquals("EditActivity", d.screen());
        d.type("edit", "回访报价");
        d.tap("btn_sure");
        d.tap("btn_save");
        assertTrue(d.texts().toString(), d.texts().contains("回访报价"));
        // The missing-time toast must not be the last one, which shows that the time was accepted.
        assertEquals("请选择计划时间".equals(d.toast()), false);
    }
}
