/*
 * Collects a list of id/name entries, either extensions or departments, and lets the user pick
 * from it in a single- or multi-select dialog, then reports the choice to the caller's
 * InterfaceDialog. The constructor reads the list from the MYSP cache, or seeds it and requests it
 * over HTTP through loadUserList. Both paths end by posting message 1 to msgHandler, which opens
 * ShowDialog or ShowMutiDialog according to selectType. Both dialogs show names in list order, so
 * the positions they return index straight back into list.
 */
package com.dalromex.phone.util.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dalromex.phone.MyPhone.MYSP;
import com.dalromex.phone.MyPhone.MyJson;
import com.dalromex.phone.logic.httpInterface.CallHttpBack;
import com.dalromex.phone.logic.httpInterface.HttpManager;
import com.dalromex.phone.util.InterfaceDialog;
import com.dalromex.phone.util.baseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通过接口获取用户列表，然后显示出来，让用户选择内容
 */
public class SelectUserDialog {

    private Context mContext;
    /**
     * Dialog entries in display order; it is the same object that is stored in or read from the
     * MYSP cache, so rows appended here change the cached list.
     */
    private List<DialogInfoVo> list;
    private String titel;
    private InterfaceDialog onCallDialog;

    /**
     * 1 selects the single-choice dialog; any other value selects the multi-choice one.
     */
    private int selectType;

    /**
     * type 1 uses the extension list from getExtensionList, and any other value uses the
     * department list from getDeptList. msgHandler can already be used here because field
     * initializers run before the constructor body.
     */
    public SelectUserDialog(Context ctx, String titel, int type, int aSelectType, InterfaceDialog onDialog) {
        this.mContext = ctx;
        this.titel = titel;
        this.selectType = aSelectType;
        this.onCallDialog = onDialog;
        if (type == 1) {
            if (MYSP.getInstance().getUserList() == null) {
                // The seeded list is cached before the request is sent, so rows added by
                // loadUserList go into the cached object. Index 0 is always the "全部" entry with id
                // 0. Later instances find the cache set and do not send the request again, unless
                // the request brought no rows.
                list = new ArrayList<DialogInfoVo>();
                list.add(new DialogInfoVo(0, "全部"));
                MYSP.getInstance().setUserList(list);
                loadUserList("getExtensionList");
            } else {
                list = MYSP.getInstance().getUserList();
                // With a cached list no request is made, and the dialog opens when the handler's
                // looper processes this message.
                msgHandler.sendEmptyMessage(1);
            }
        } else {
            if (MYSP.getInstance().getDeptList() == null) {
                list = new ArrayList<DialogInfoVo>();
                list.add(new DialogInfoVo(0, "全部"));
                MYSP.getInstance().setDeptList(list);
                loadUserList("getDeptList");
            } else {
                list = MYSP.getInstance().getDeptList();
                msgHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Requests the list named by aName. On success it appends the rows to list, stores list back
     * under the matching cache key and posts message 1. Success needs errorType 0, a JSON code of
     * 0 and a non-empty rows array; otherwise no dialog opens for this instance.
     */
    private void loadUserList(final String aName) {
        HttpManager.getInstance(mContext).CallHttpInterface(aName, new CallHttpBack() {
            @Override
            public void CallHttpResult(int errorType, String rest, Map<String, Object> param) {
                if (errorType == 0) {
                    MyJson js = new MyJson(rest);
                    if (js.getCode() == 0) {
                        JSONArray pm = js.getRoot().optJSONArray("rows");
                        if (pm != null && pm.length() > 0) {
                            for (int i = 0; i < pm.length(); i++) {
                                JSONObject obj = pm.optJSONObject(i);
                                // Missing id or name fields fall back to the optLong and optString
                                // defaults.
                                list.add(new DialogInfoVo(obj.optLong("id"), obj.optString("name")));
                            }
                            if ("getDeptList".equals(aName)) {
                                MYSP.getInstance().setDeptList(list);
                            } else {
                                MYSP.getInstance().setUserList(list);
                            }
                            msgHandler.sendEmptyMessage(1);
                            return;
                        }
                    }
                }
                // Without rows nothing stays cached, so the next dialog asks again.
                if ("getDeptList".equals(aName)) {
                    MYSP.getInstance().setDeptList(null);
                } else {
                    MYSP.getInstance().setUserList(null);
                }
            }
        }, 0);
    }

    /**
     * Handler(Callback) binds to the looper of the thread that creates the instance, so the
     * dialogs open on that thread.
     */
    private Handler msgHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (selectType == 1) {
                        ShowDialog();
                    } else {
                        ShowMutiDialog();
                    }
            }
            return false;
        }
    });

    /**
     * 弹出多选窗口
     */
    private void ShowMutiDialog() {
        String[] items = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            items[i] = list.get(i).getName();
        }
        MyDialog.showDialogMultiselect(mContext, titel, new InterfaceDialog() {
            @Override
            public void CallDialog(String res, Object obj) {
                if (onCallDialog != null) {
                    // res holds the chosen positions joined by commas, and each one is parsed back
                    // into an index into list.
                    String[] items = res.split(",");
                    String aValue = null, bValue = null;
                    for (String ss : items) {
                        int n = Integer.parseInt(ss);
                        if (aValue == null) {
                            aValue = list.get(n).getId() + "";
                            bValue = list.get(n).getName();
                        } else {
                            // For res "0,2", the caller receives "0,<id of entry 2>" and "全部,<name
                            // of entry 2>" as two parallel comma-joined strings.
                            aValue = aValue + "," + list.get(n).getId();
                            bValue = bValue + "," + list.get(n).getName();
                        }
                    }
                    onCallDialog.CallDialog(aValue, bValue);
                }
            }
        }, null, items);

    }

    /**
     * 弹出单选窗口
     */
    private void ShowDialog() {
        String[] items = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            items[i] = list.get(i).getName();
        }
        MyDialog.showDialogSelect(mContext, titel, new InterfaceDialog() {
            @Override
            public void CallDialog(String res, Object obj) {
                // Results that are not numeric are dropped; otherwise the caller gets the index
                // string and the matching list entry.
                if (baseUtil.isNumeric(res)) {
                    if (onCallDialog != null) {
                        int ns = Integer.parseInt(res);
                        onCallDialog.CallDialog(res, list.get(ns));
                    }
                }
            }
        }, null, 0, items);

    }


}
