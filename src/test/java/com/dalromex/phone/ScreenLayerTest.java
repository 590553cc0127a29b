/*
 * Tests the shared screen parts without a server, each test building its own activity or device.
 * The edit screen must hand back trimmed text with RESULT_OK and finish. DynamicUtils is
 * initialised with a host activity, then turns a list of DynamicBo into one row per item and
 * records in each item its content and whether it changed. MYSP's phone book is read from the
 * device's contacts, with one entry per distinct name and number, and it is read again once its
 * private read time is old enough.
 */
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shared screen layer: the edit screen, dynamic form rows, the phone book. */
@RunWith(RobolectricTestRunner.class)
public class ScreenLayerTest {

    @Test
    public void editScreenReturnsTheTrimmedText() {
        Activity edit = Robolectric.buildActivity(EditActivity.class,
                new Intent().putExtra("defaultContent", "旧内容")).setup().get();
        EditText field = edit.findViewById(R.id.edit);
        assertEquals("旧内容", field.getText().toString());
        // Leading and trailing spaces must be removed, so "  新内容 " comes back as "新内容" under the
        // extra "name".
        field.setText("  新内容 ");
        edit.findViewById(R.id.btn_sure).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("新内容", shadowOf(edit).getResultIntent().getStringExtra("name"));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void dynamicRowsChangeTheirBoWhenChosenOrTyped() {
        // A bare Activity with a LinearLayout as its content is enough to host the rows;
        // utils.init must run before getDynamicBo and loadList.
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout form = new LinearLayout(act);
        act.setContentView(form);
        DynamicUtils utils = new DynamicUtils();
        utils.init(act);
        DynamicBo select = utils.getDynamicBo("custType", "客户类型", "意向客户");
        // Type 2 makes a pick-one row filled from its PlanBo list and type 1 an editable row; the
        // third item keeps its default type and shows its value as plain text.
        select.setType(2);
        select.setList(new ArrayList<>(Arrays.asList(new PlanBo("意向客户"), new PlanBo("成交客户"))));
        DynamicBo edit = utils.getDynamicBo("custMemo", "备注", "");
        edit.setType(1);
        DynamicBo text = utils.getDynamicBo("custName", "姓名", "张伟");
        utils.loadList(form, Arrays.asList(select, edit, text));
        // loadList adds exactly one child per item, three here.
        assertEquals(3, form.getChildCount());
        assertEquals("张伟", ((TextView) text.getView()).getText().toString());

        ((android.view.View) select.getView().getParent()).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item index 1 is the second PlanBo, so the content changes from the first option to the
        // second and the item is flagged as changed.
        shadowOf(dialog).clickOnItem(1);
        assertEquals("成交客户", select.getContent());
        assertTrue(select.getChange());

        EditText memo = (EditText) edit.getView();
        // The focus is gained before the typing and lost after it, as when a user edits the field;
        // the edited text then shows up as the item's content with its change flag set.
        memo.requestFocus();
        memo.setText("下周回访");
        memo.clearFocus();
        assertEquals("下周回访", edit.getContent());
        assertTrue(edit.getChange());
        // The plain-text row was never touched, so its change flag stays false.
        assertFalse(text.getChange());
    }

    @Test
    public void phoneBookReadsContactsWithPinyinOneRowANumberAndRefreshes() throws Exception {
        Device d = TestEnv.device();
        d.contact("张伟", "13800138000");
        // The same name and number added twice gives a single entry, so three inserts give a book
        // of two.
        d.contact("张伟", "13800138000");
        d.contact("Alice", "10086");
        Vector<ContactBo> book = MYSP.getInstance().getContactList(d.app);
        assertEquals(2, book.size());
        // The pinyin of a Chinese name is stored in capitals without spaces.
        assertEquals("ZHANGWEI", book.get(0).getPinyin());
        assertEquals("10086", book.get(1).getPhone());

        d.contact("李娜", "13600136000");
        // Moving the private ContactListTime 61 s into the past makes the next getContactList read
        // the contacts again, so the new contact shows up as the third entry.
        org.robolectric.util.ReflectionHelpers.setField(MYSP.getInstance(), "ContactListTime", System.currentTimeMillis() - 61000);
        assertEquals("李娜", MYSP.getInstance().getContactList(d.app).get(2).getUsername());
    }
}
