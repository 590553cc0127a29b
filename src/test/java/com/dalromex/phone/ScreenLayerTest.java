package com.dalromex.phone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalromex.Device;
import com.dalromex.TestEnv;
import com.dalromex.phone.MyPhone.MYSP;
import com.dalromex.phone.common.activity.EditActivity;
import com.dalromex.phone.model.bo.ContactBo;
import com.dalromex.phone.model.bo.DynamicBo;
import com.dalromex.phone.model.bo.PlanBo;
import com.dalromex.phone.util.DynamicUtils;
import com.dalromex.phone.util.HanziToPingyin;
import com.dalromex.phone.util.Utils;
import com.dalromex.phone.util.baseUtil;
import com.dalromex.phone.util.dialog.MyDialog;
import com.dalromex.phone.util.dialog.ShowMediaPlayerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shared screen layer: the edit screen, dynamic form rows, the recording player, the phone book and the helpers. */
@RunWith(RobolectricTestRunner.class)
public class ScreenLayerTest {

    @Test
    public void editScreenReturnsTheTrimmedText() {
        Activity edit = Robolectric.buildActivity(EditActivity.class,
                new Intent().putExtra("defaultContent", "旧内容")).setup().get();
        EditText field = edit.findViewById(R.id.edit);
        assertEquals("旧内容", field.getText().toString());
        field.setText("  新内容 ");
        edit.findViewById(R.id.btn_sure).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("新内容", shadowOf(edit).getResultIntent().getStringExtra("name"));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void dynamicRowsChangeTheirBoWhenChosenOrTyped() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout form = new LinearLayout(act);
        act.setContentView(form);
        DynamicUtils utils = new DynamicUtils();
        utils.init(act);
        DynamicBo select = utils.getDynamicBo("custType", "客户类型", "意向客户");
        select.setType(2);
        select.setList(new ArrayList<>(Arrays.asList(new PlanBo("意向客户"), new PlanBo("成交客户"))));
        DynamicBo edit = utils.getDynamicBo("custMemo", "备注", "");
        edit.setType(1);
        DynamicBo text = utils.getDynamicBo("custName", "姓名", "张伟");
        utils.loadList(form, Arrays.asList(select, edit, text));
        assertEquals(3, form.getChildCount());
        assertEquals("张伟", ((TextView) text.getView()).getText().toString());

        ((android.view.View) select.getView().getParent()).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);
        assertEquals("成交客户", select.getContent());
        assertTrue(select.getChange());

        EditText memo = (EditText) edit.getView();
        memo.requestFocus();
        memo.setText("下周回访");
        memo.clearFocus();
        assertEquals("下周回访", edit.getContent());
        assertTrue(edit.getChange());
        assertFalse(text.getChange());
    }

    @Test
    public void recordingFromTheServerPlaysInItsDialog() throws Exception {
        StubServer server = TestEnv.startServer();
        try {
            String url = "http://127.0.0.1:" + server.getHttpPort() + "/voip/record/sample.wav";
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            assertEquals(200, c.getResponseCode());
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(95000, 0));
            Activity act = Robolectric.buildActivity(Activity.class).setup().get();
            new ShowMediaPlayerDialog(act).PlayMedia("13800138000", "1分35秒", url);
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("电话：13800138000", ((TextView) dialog.findViewById(R.id.tv_phone)).getText().toString());
            assertEquals(95000, ((android.widget.SeekBar) dialog.findViewById(R.id.seekbar)).getMax());
        } finally {
            server.stop();
        }
    }

    @Test
    public void phoneBookReadsContactsWithPinyinOneRowANumberAndRefreshes() throws Exception {
        Device d = TestEnv.device();
        d.contact("张伟", "13800138000");
        d.contact("张伟", "13800138000");
        d.contact("Alice", "10086");
        Vector<ContactBo> book = MYSP.getInstance().getContactList(d.app);
        assertEquals(2, book.size());
        assertEquals("ZHANGWEI", book.get(0).getPinyin());
        assertEquals("10086", book.get(1).getPhone());

        d.contact("李娜", "13600136000");
        org.robolectric.util.ReflectionHelpers.setField(MYSP.getInstance(), "ContactListTime", System.currentTimeMillis() - 61000);
        assertEquals("李娜", MYSP.getInstance().getContactList(d.app).get(2).getUsername());
    }

    @Test
    public void pinyinAndChecks() {
        assertEquals("LINA", HanziToPingyin.getInstance().getPinYin("李娜"));
        assertEquals("BOB", HanziToPingyin.getInstance().getPinYin("Bob"));
        assertTrue(baseUtil.isNullString("  "));
        assertTrue(baseUtil.isNumeric("0123"));
        assertFalse(baseUtil.isNumeric(""));
        assertFalse(baseUtil.isNumeric("12a"));
        assertTrue(baseUtil.isChineseChar("a张"));
        assertEquals("", baseUtil.getRightFileName("null"));
        assertTrue(Utils.IsNumBer(""));
        assertFalse(Utils.IsNumBer(null));
        assertTrue(Utils.CheckStringIsNull(""));
        assertFalse(Utils.CheckStringIsNull(" "));
        assertEquals(1.1, baseUtil.distance(23.0, 113.0, 23.01, 113.0), 0.05);
    }

    @Test
    public void dialogsCallBackWithIndexIndexesAndOk() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> got = new ArrayList<>();
        Object tag = new Object();
        MyDialog.showDialogSelect(act, "选择", (res, obj) -> got.add(res + (obj == tag)), tag, -1, "甲", "乙", "丙");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);

        MyDialog.showDialogMultiselect(act, "多选", (res, obj) -> got.add(res), null, new String[]{"甲", "乙", "丙"}, "乙");
        AlertDialog multi = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(multi).clickOnItem(0);
        multi.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        MyDialog.showDialogMultiselect(act, "多选", (res, obj) -> got.add("none:" + res), null, new String[]{"甲"});
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        MyDialog.showDialog(act, "提示", "确认?", (res, obj) -> got.add(res), null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("2true", "0,1", "OK"), got);
    }
}
