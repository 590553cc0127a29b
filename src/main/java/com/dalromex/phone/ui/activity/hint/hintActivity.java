/*
 * Shows one notification passed in through the Intent: the "dataId" extra is the message id and
 * "info" carries a hintdatainfo whose text is JSON. buildData fills the TextViews bound in
 * buildConvertView from that JSON and keeps the phone, dataId and hintType. setbtn_sure then shows
 * the confirm button only when openActivity would act, and it records status 2 for the message.
 * Pressing the button opens a remote call for types 1, 2, 3 and 7, or a work order for type 5.
 */
package com.dalromex.phone.ui.activity.hint;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dalromex.phone.MyPhone.MessageManage;
import com.dalromex.phone.MyPhone.logicManager;
import com.dalromex.phone.R;
import com.dalromex.phone.TaskManager.RemoteCallActivity;
import com.dalromex.phone.common.activity.BaseActivity;
import com.dalromex.phone.config.PhoneConst;
import com.dalromex.phone.info.hintmsg.hintdatainfo;
import com.dalromex.phone.sipvoip.SipPhoneCall;
import com.dalromex.phone.util.DateUtil;
import com.dalromex.phone.util.baseUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息提醒
 */
public class hintActivity extends BaseActivity {
    private TextView tv_content, tv_phone, tv_status, tv_time, tv_type;
    /**
     * Message id taken from the "dataId" Intent extra. It is distinct from the dataId field below.
     */
    private long noteId;
    private hintdatainfo info;
    /**
     * Work order id for hintType 5. Zero means there is none.
     */
    private long dataId;//附属信息
    private int hintType;
    private String userPhone = null;

    @Override
    public void DoHandleMsg(Message msg) {

    }

    @Override
    public void DodynamicReceiver(int receiverType, Intent intent) {

    }

    @Override
    protected int loadLayResId() {
        return R.layout.activity_hint;
    }

    @Override
    protected void buildConvertView() {
        tv_content = (TextView)findViewById(R.id.tv_content);
        tv_phone = (TextView)findViewById(R.id.tv_phone);
        tv_status = (TextView)findViewById(R.id.tv_status);
        tv_time = (TextView)findViewById(R.id.tv_time);
        tv_type = (TextView)findViewById(R.id.tv_type);
    }

    @Override
    protected void buildListeners() {
        findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info != null) {
                    // Without info there is nothing to act on, so the click does nothing.
                    openActivity();
                }
            }
        });
    }

    /**
     * 跳转页面
     */
    private void openActivity() {
        // Types 1, 2, 3 and 7 pass the phone as both arguments of openRemoteCall. Type 5 needs a
        // non-zero dataId. Any other type does nothing.
        switch (hintType) {
            case 1:
                if (!baseUtil.isNullString(userPhone))
                    RemoteCallActivity.getInstance(mContext).openRemoteCall(userPhone, userPhone);
                break;
            case 2:
                if (!baseUtil.isNullString(userPhone))
                    RemoteCallActivity.getInstance(mContext).openRemoteCall(userPhone, userPhone);
                break;
            case 3:
                if (!baseUtil.isNullString(userPhone))
                    RemoteCallActivity.getInstance(mContext).openRemoteCall(userPhone, userPhone);
                break;
            case 5://工单界面
                //dataId 工单(wordorder)
                if (dataId != 0)
                    RemoteCallActivity.getInstance(mContext).openWorkOrder(dataId);
                break;
            case 7:
                if (!baseUtil.isNullString(userPhone))
                    RemoteCallActivity.getInstance(mContext).openRemoteCall(userPhone, userPhone);
                break;
        }
    }

    @Override
    protected void buildData() {
        setTitle("消息提醒", R.mipmap.img_back, R.id.tv_title);
        noteId = getIntent().getLongExtra("dataId", 0l);//消息ID
        info = (hintdatainfo) getIntent().getSerializableExtra("info");
        // The button starts hidden. setbtn_sure later sets its final visibility from the parsed
        // data.
        findViewById(R.id.btn_sure).setVisibility(View.GONE);
        hintType = 0;//类型
        dataId = 0;//附加id
        SipPhoneCall.getInstance();
        // If the id or the info is missing, hintType stays 0, so setbtn_sure keeps the button
        // hidden.
        if (noteId != 0 && info != null) {
            try {
                JSONObject jsonObject = new JSONObject(info.getMsgText());
                tv_content.setText(jsonObject.optString("content"));//内容
                // optString gives an empty string for a missing "phone", and the isNullString
                // checks treat that as no number.
                userPhone = jsonObject.optString("phone");
                tv_phone.setText(userPhone);
                tv_status.setText("已读");
                // A missing "updateTime" gives 0 through optLong.
                tv_time.setText(DateUtil.getTime(jsonObject.optLong("updateTime")));//updateTime
                tv_type.setText(info.getType());
                dataId = jsonObject.optLong("dataId");//dataId
                hintType = jsonObject.optInt("hintType");//hintType
                if (hintType == 3 || hintType == 5) {
                    findViewById(R.id.btn_sure).setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                // Parsing is cut off at the first error. For example, invalid text fails in the
                // JSONObject constructor, so hintType and dataId stay 0 and the button stays
                // hidden.
                e.printStackTrace();
            }
        }
        // Runs even when parsing failed, so the message is still marked and the service is still
        // notified.
        setbtn_sure();
        //通知后台
        MessageManage.SendServiceMsg(PhoneConst.BroadcastMessage.SendNotifiDataService, "", mContext);
    }

    /**
     * 设置 跳转 按钮
     */
    private void setbtn_sure() {
        // Uses the same type and data checks as openActivity, so the button shows only when a
        // press would open something.
        int visible = View.GONE;
        switch (hintType) {
            case 1:
                if (!baseUtil.isNullString(userPhone))
                    visible = View.VISIBLE;
                break;
            case 2:
                if (!baseUtil.isNullString(userPhone))
                    visible = View.VISIBLE;
                break;
            case 3:
                if (!baseUtil.isNullString(userPhone))
                    visible = View.VISIBLE;
                break;
            case 5://工单界面
                //dataId 工单(wordorder)
                if (dataId != 0)
                    visible = View.VISIBLE;
                break;
            case 7:
                if (!baseUtil.isNullString(userPhone))
                    visible = View.VISIBLE;
                break;
        }
        //设置 按钮
        findViewById(R.id.btn_sure).setVisibility(visible);
        // The noteId here may be 0 when no id was passed in.
        logicManager.getInstance(mContext).setHintStatus(noteId, 2);
    }
}
