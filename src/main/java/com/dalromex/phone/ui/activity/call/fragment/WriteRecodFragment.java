/*
 * Builds an editable call-record form and saves changed values for one remote customer. The
 * customer fields come from the list given to newInstance, and the custom fields come from a
 * server field list that is cached in shared preferences. A one-second timer polls every field for
 * changes and posts messages to the main-thread handler, which enables or disables the save
 * button. Saving sends only the changed fields as flat name/value pairs. On success it updates and
 * stores the customer record, then resets the form.
 */
package com.dalromex.phone.ui.activity.call.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalromex.phone.MyPhone.MYSP;
import com.dalromex.phone.MyPhone.MyJson;
import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseFragment;
import com.dalromex.phone.common.dialog.MsgTip;
import com.dalromex.phone.logic.httpInterface.CallHttpBack;
import com.dalromex.phone.logic.httpInterface.HttpManager;
import com.dalromex.phone.model.bo.DynamicBo;
import com.dalromex.phone.model.bo.RemoteCustomerBo;
import com.dalromex.phone.util.DynamicUtils;
import com.dalromex.phone.util.baseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class WriteRecodFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout ll_content;
    private Button btn_save;
    private DynamicUtils dynamicUtils;
    /**
     * Fields in the order they are drawn in ll_content; SaveData treats index 0 and 1 as corp and
     * name, and onActivityResult maps requestCode minus 1000 to a child at the same index.
     */
    private List<DynamicBo> list;
    /**
     * Customer fields supplied by the caller; findNbo and loadEditData ignore it unless it holds
     * at least two entries.
     */
    private List<DynamicBo> custlist;
    /**
     * Polls for changes off the main thread; onDestroy cancels it.
     */
    private Timer timer;
    private RemoteCustomerBo remoteCustomerBo;


    public WriteRecodFragment() {
        dynamicUtils = new DynamicUtils();
    }

    /**
     * A null argument is replaced by an empty list, so later size checks never see null.
     */
    public void setList(List<DynamicBo> alist) {
        custlist = alist;
        if (custlist == null) {
            custlist = new ArrayList<DynamicBo>();
        }

    }

    public void setRemoteCustomerBo(RemoteCustomerBo bo) {
        remoteCustomerBo = bo;
    }

    /**
     * Sets the fields directly instead of using arguments, so both values exist only on this
     * instance.
     */
    public static WriteRecodFragment newInstance(List<DynamicBo> list, RemoteCustomerBo remoteCustomerBo) {
        WriteRecodFragment ret = new WriteRecodFragment();
        ret.setList(list);
        ret.setRemoteCustomerBo(remoteCustomerBo);
        return ret;
    }


    @Override
    protected int loadLayResId() {
        return R.layout.fragment_write_recod;
    }

    @Override
    protected void buildConvertView(View view, Bundle savedInstanceState) {
        ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
        btn_save = (Button) view.findViewById(R.id.btn_save);
    }

    @Override
    protected void buildConvertData() {
        // Initialised before loadFieldData, because the cached path can reach handler case 0 and
        // call dynamicUtils.loadList.
        dynamicUtils.init(this);
        list = new ArrayList<DynamicBo>();
        loadFieldData();
        // Stays disabled until the timer first finds a changed field.
        btn_save.setEnabled(false);
        initTimer();
    }

    /**
     * First run after one second, then every second. The task runs on the timer thread, so it only
     * posts 101 (some field changed) or 102 (none changed). It loops over a copy of list so the
     * main thread can rebuild list in the meantime. While list is empty no message is sent and the
     * button keeps its state.
     */
    private void initTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
                           @Override
                           public void run() {
                               if (list != null && list.size() > 0) {
                                   boolean ret = false;
                                   for (DynamicBo bo : new ArrayList<DynamicBo>(list)) {
                                       if (bo.checkChange()) {
                                           ret = true;
                                           break;
                                       }
                                   }
                                   if (ret) {
                                       handler.sendEmptyMessage(101);
                                   } else {
                                       handler.sendEmptyMessage(102);
                                   }
                               }
                           }
                       }

                , 1000, 1000);
    }

    /**
     * Message codes: 0 carries the field-list JSON, 1 is a network error from the request, 98 is a
     * save success, 99 is a save failure text, and 101/102 toggle the save button.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    String Mstr = msg.getData().getString("msg");
                    MyJson js = new MyJson(Mstr);
                    if (js.getCode() == 0) {
                        // The reply is cached only when its code is 0, so a failed reply is
                        // requested again next time.
                        MYSP.getInstance().savesp(mContext, "voip_cdr_memo_field", Mstr);
                        loadEditData(js.getRoot().optJSONArray("filelist"));
                        dynamicUtils.loadList(ll_content, list);
                    } else {
                        MsgTip.ShowMsgTip(mContext, js.getErrorMsg());
                    }
                    break;
                }
                case 1: {
                    MsgTip.ShowMsgTip(mContext, "网络错误");
                    break;
                }
                case 99: {
                    MsgTip.ShowMsgTip(mContext, msg.getData().getString("msg"));
                    break;
                }
                case 98: {
                    // Resets the fields before showing the success text.
                    setOK();
                    MsgTip.ShowMsgTip(mContext, msg.getData().getString("msg"));
                    break;
                }
                case 101: {
                    btn_save.setEnabled(true);
                    break;
                }
                case 102: {
                    btn_save.setEnabled(false);
                    break;
                }
            }
        }
    };

    /**
     * Calls setChange on every field and empties the text of fields from index 3 on. When all four
     * customer fields were found, corp name, name and type keep their values, while custMemo and
     * the custom fields are cleared.
     */
    private void setOK() {
        int index = 0;
        for (DynamicBo bo : list) {
            bo.setChange();
            if (index > 2) {
                if (bo.getView() instanceof EditText) {
                    ((EditText) bo.getView()).setText("");
                } else if (bo.getView() instanceof TextView) {
                    ((TextView) bo.getView()).setText("");
                }
            }
            index++;
        }
    }

    /**
     * A null array leaves list untouched. Otherwise list is rebuilt: custCorpName, custName,
     * custType and custMemo come first, each only if found, and the custom rows with cfIsFormShow
     * equal to 1 follow in server order.
     */
    private void loadEditData(JSONArray rows) {
        if (rows != null) {
            list.clear();
            //先解析关联表数据
            if (custlist != null && custlist.size() > 1) {
                DynamicBo bo = findNbo("custCorpName");
                if (bo != null) {
                    bo.setType(1);
                    list.add(bo);
                }

                bo = findNbo("custName");
                if (bo != null) {
                    bo.setType(1);
                    list.add(bo);
                }


                bo = findNbo("custType");
                if (bo != null) {
                    bo.setType(2);
                    // Only custType gets type 2 and a plan list, which is keyed by its own field
                    // name.
                    bo.setPlanBoList("custType");
                    list.add(bo);
                }
                bo = findNbo("custMemo");
                if (bo != null) {
                    bo.setType(1);
                    list.add(bo);
                }
            }


            //解析自定义字段数据
            for (int i = 0; i < rows.length(); i++) {
                JSONObject obj = rows.optJSONObject(i);
                if (obj != null) {
                    DynamicBo bo = new DynamicBo(obj);
                    if (bo.getcfIsFormShow() == 1) {
                        list.add(bo);
                    }

                }
            }
        }
    }

    /**
     * Returns the first entry whose getFieldName equals aName. It returns null when there is no
     * match or when custlist has fewer than two entries.
     */
    private DynamicBo findNbo(String aName) {
        DynamicBo ret = null;
        if (custlist != null && custlist.size() > 1) {
            for (DynamicBo bo : custlist) {
                if (aName.equals(bo.getFieldName())) {
                    ret = bo;
                    break;
                }
            }
        }
        return ret;
    }

    //获取表字段数据
    private void loadFieldData() {
        // Uses the cached field list when present and only otherwise calls getFieldlist for table
        // voip_cdr_memo. Both paths end in message 0, so parsing and view building always run on
        // the handler.
        String aValue = MYSP.getInstance().getspValue(mContext, "voip_cdr_memo_field");
        if (!baseUtil.isNullString(aValue)) {
            sendLocalMessage(0, aValue);
        } else {
            HttpManager.getInstance(mContext).CallHttpInterface("getFieldlist", new CallHttpBack() {
                @Override
                public void CallHttpResult(int errorType, String rest, Map<String, Object> param) {
                    if (errorType == 0) {
                        sendLocalMessage(0, rest);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                }
            }, 0
                    , "tableName", "voip_cdr_memo"
            );
        }

    }

    /**
     * Wraps the text under key "msg", which is the key the handler cases read back.
     */
    private void sendLocalMessage(int what, String msg) {
        Message message = new Message();
        Bundle mbundle = new Bundle();
        mbundle.putString("msg", msg);
        message.setData(mbundle);
        message.what = what;
        handler.sendMessage(message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // Request codes are 1000 plus the field index; for example, 1002 updates the
                // tv_content of the third child of ll_content with the returned name.
                if (requestCode >= 1000 && requestCode < list.size() + 1000) {
                    int index = requestCode - 1000;
                    RelativeLayout cls = (RelativeLayout) ll_content.getChildAt(index);
                    TextView tv_content = (TextView) cls.findViewById(R.id.tv_content);
                    String name = data.getStringExtra("name");
                    tv_content.setText(name);
                }
            }
        }
    }

    /**
     * paramlist is a flat name, value, name, value sequence that starts with the custId pair. For
     * EditText fields the typed text is copied into the field first, and fields 0 and 1 also set
     * the customer's corp and name. keys joins changed field names with commas, for example
     * "custName,custMemo".
     */
    private void SaveData() {
        List<String> paramlist = new ArrayList<String>();
        String keys = "";
        paramlist.add("custId");
        paramlist.add(remoteCustomerBo.getId() + "");
        for (int i = 0; i < list.size(); i++) {
            DynamicBo bo = list.get(i);
            if (bo.getView() != null) {
                if (bo.getView() instanceof EditText) {
                    EditText v = (EditText) bo.getView();
                    bo.setContent2(v.getText() + "");
                    if (i == 0) {
                        remoteCustomerBo.setUserCorp(bo.getContent());
                    } else if (i == 1) {
                        remoteCustomerBo.setUserName(bo.getContent());
                    }

                }
            }


            if (bo.getChange()) {
                paramlist.add(bo.getFieldName());
                paramlist.add(bo.getContent());
                if ("".equals(keys)) {
                    keys = bo.getFieldName();
                } else {
                    keys += "," + bo.getFieldName();
                }
            }
        }
        // Size 2 means only the custId pair was added, so no field reported a change.
        if (paramlist.size() == 2) {
            MsgTip.ShowMsgTip(mContext, "数据没有改变，没有可保存的数据");
        } else {
            paramlist.add("keys");
            paramlist.add(keys);
            paramlist.add("cpPhone");
            paramlist.add(remoteCustomerBo.getUserPhone());
            // On code 0, posts 98, takes the id from the reply and stores the customer record.
            // errorType -1 is shown as a network error. Any other non-zero errorType is shown with
            // its number.
            HttpManager.getInstance(mContext).CallHttpInterface_Url("/api/client/customer/save_data.json", new CallHttpBack() {
                @Override
                public void CallHttpResult(int errorType, String rest, Map<String, Object> param) {
                    if (errorType == 0) {
                        MyJson json = new MyJson(rest);
                        if (json.getCode() == 0) {
                            sendLocalMessage(98, "保存成功");
                            remoteCustomerBo.setId(json.getRoot().optLong("id"));
                            MYSP.getInstance().saveRemoteBo(remoteCustomerBo);
                        } else {
                            sendLocalMessage(99, json.getErrorMsg());
                        }
                    } else if (errorType == -1) {
                        sendLocalMessage(99, "网络错误");
                    } else {
                        sendLocalMessage(99, "保存失败：," + errorType);
                    }
                }
            }, 0, paramlist.toArray());
        }
    }

    @Override
    protected void buildListeners() {
        btn_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save: {
                SaveData();
                break;
            }
        }
    }

    /**
     * Stops the polling task so it no longer posts to the handler.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }
}
