/*
 * Shows the account page: the signed-in user, company, app version, device model, recording path
 * and login type, each read from the SDK or shared preferences. The page also routes taps on its
 * rows to other activities, dialogs or server calls. Every call to setPhoneText rebuilds all the
 * texts and re-queues message 0 on msgHandle. onResume starts that 5-second refresh loop and
 * onPause stops it. Switching the login type takes several steps: a tap fetches the current type
 * over HTTP, message 1 opens the choice dialog, a second HTTP call stores the choice, and message
 * 3 quits and restarts the app at InitActivity.
 */
package com.dalromex.phone.ui.activity.home.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalromex.phone.MyPhone.MYSP;
import com.dalromex.phone.MyPhone.MessageManage;
import com.dalromex.phone.MyPhone.MyJson;
import com.dalromex.phone.PhoneInterface.netChangeNoity;
import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseFragment;
import com.dalromex.phone.config.PhoneConst;
import com.dalromex.phone.logic.httpInterface.CallHttpBack;
import com.dalromex.phone.logic.httpInterface.HttpManager;
import com.dalromex.phone.ui.activity.init.InitActivity;
import com.dalromex.phone.ui.activity.my.AboutActivity;
import com.dalromex.phone.ui.activity.my.OrderListActivity;
import com.dalromex.phone.ui.activity.my.PlanListActivity;
import com.dalromex.phone.ui.activity.my.ReportListActivity;
import com.dalromex.phone.ui.activity.my.SetActivity;
import com.dalromex.phone.ui.activity.my.SignActivity;
import com.dalromex.phone.ui.activity.web.WebViewActivity;
import com.dalromex.phone.util.AppUtils;
import com.dalromex.phone.util.InterfaceDialog;
import com.dalromex.phone.util.baseUtil;
import com.dalromex.phone.util.dialog.MyDialog;
import com.dalromex.phoneSdk.MYSDK;

import java.util.Map;

public class MyFragment extends BaseFragment implements View.OnClickListener {

    private TextView tv_name;
    private TextView tv_type;
    private TextView tv_phone;
    private TextView tv_LoginType;
    private TextView tv_num;
    private TextView tv_loginstatus;
    private TextView tv_var;
    private TextView tv_model;
    private TextView tv_Record_path;
    private RelativeLayout relay_web_type;
    private RelativeLayout relay_order;
    private RelativeLayout relay_plan;
    private RelativeLayout relay_sign_in;
    private RelativeLayout relay_sign_out;
    private RelativeLayout relay_report;
    private RelativeLayout relay_set;
    private RelativeLayout relay_about;
    private RelativeLayout relay_update;
    private RelativeLayout relay_exit;
    /**
     * This row is hidden on every refresh by setViewData; when clicked it sends service message
     * 3004.
     */
    private RelativeLayout relay_update_playAuto;
    private RelativeLayout relay_login_type;
    private TextView img_update_play_text;

    @Override
    protected int loadLayResId() {
        return R.layout.fragment_my;
    }

    @Override
    protected void buildConvertView(View view, Bundle savedInstanceState) {
        // Finds every view once, when the view is built; the refresh methods then write into these
        // fields without looking them up again.
        setTitle(view, "我的", R.id.tv_title);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_type = (TextView) view.findViewById(R.id.tv_type);
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        tv_var = (TextView) view.findViewById(R.id.tv_var);
        tv_model = (TextView) view.findViewById(R.id.tv_model);
        tv_LoginType = (TextView) view.findViewById(R.id.tv_LoginType);
        relay_web_type = (RelativeLayout) view.findViewById(R.id.relay_web_type);
        relay_order = (RelativeLayout) view.findViewById(R.id.relay_order);
        relay_plan = (RelativeLayout) view.findViewById(R.id.relay_plan);
        relay_sign_in = (RelativeLayout) view.findViewById(R.id.relay_sign_in);
        relay_sign_out = (RelativeLayout) view.findViewById(R.id.relay_sign_out);
        relay_report = (RelativeLayout) view.findViewById(R.id.relay_report);
        relay_set = (RelativeLayout) view.findViewById(R.id.relay_set);
        relay_about = (RelativeLayout) view.findViewById(R.id.relay_about);
        relay_update = (RelativeLayout) view.findViewById(R.id.relay_update);
        relay_exit = (RelativeLayout) view.findViewById(R.id.relay_exit);
        relay_update_playAuto = (RelativeLayout) view.findViewById(R.id.relay_update_playAuto);
        relay_login_type = (RelativeLayout) view.findViewById(R.id.relay_login_type);

        tv_num = (TextView) view.findViewById(R.id.tv_num);
        tv_loginstatus = (TextView) view.findViewById(R.id.tv_loginstatus);
        tv_Record_path = (TextView) view.findViewById(R.id.tv_Record_path);
    }

    /**
     * Left empty because the page content is filled in from onResume through setPhoneText, not at
     * build time.
     */
    @Override
    protected void buildConvertData() {

    }

    /**
     * tv_phone is not wired here; setViewData attaches its listener on each refresh.
     */
    @Override
    protected void buildListeners() {
        relay_order.setOnClickListener(this);
        relay_plan.setOnClickListener(this);
        relay_sign_in.setOnClickListener(this);
        relay_report.setOnClickListener(this);
        relay_set.setOnClickListener(this);
        relay_about.setOnClickListener(this);
        relay_exit.setOnClickListener(this);
        relay_update.setOnClickListener(this);
        relay_sign_out.setOnClickListener(this);
        relay_update_playAuto.setOnClickListener(this);
        relay_login_type.setOnClickListener(this);
        relay_web_type.setOnClickListener(this);
    }

    /**
     * Each resume rebuilds the texts at once and starts a new 5-second refresh loop.
     */
    @Override
    public void onResume() {
        super.onResume();
        setPhoneText();
    }

    /**
     * Removing the pending message 0 ends the loop, because only setPhoneText queues it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        msgHandle.removeMessages(0);
    }

    /**
     * Reads the values afresh from the SDK and preferences on every call, so changes made
     * elsewhere show up by the next 5-second tick.
     */
    private void setViewData() {
        tv_name.setText(MYSDK.getInstance().getCompLinkMan());
        tv_type.setText(MYSDK.getInstance().getCompName());
        tv_var.setText("版本：v" + AppUtils.getAppVersionName(getApplicationContext()));
        String path = MYSP.getInstance().getspValue(getContext(), "modelAutoSavepath");
        // A null or empty saved path is replaced by placeholder text, so the label never ends with
        // a bare colon.
        if (path == null || "".equals(path)) {
            path = "没有获取路径";
        }

        tv_phone.setOnClickListener(this);
        tv_model.setText("型号：" + Build.MODEL);
        // The login status text is still worked out on each call, but the view is hidden a few
        // lines below.
        if (MYSDK.getInstance().IsLoginOk(mContext)) {
            tv_loginstatus.setText("状态：登录成功");
        } else {
            tv_loginstatus.setText("状态：未登录");
        }
        tv_Record_path.setText("录音路径：" + path);
        // These visibility settings run on every refresh, so they override whatever the layout
        // declares each time.
        tv_loginstatus.setVisibility(View.GONE);
        tv_num.setVisibility(View.GONE);
        relay_plan.setVisibility(View.GONE);
        relay_about.setVisibility(View.VISIBLE);
        relay_update_playAuto.setVisibility(View.GONE);
        relay_update.setVisibility(View.GONE);
    }

    /**
     * The text colour is black when getUserOnTime is true and red when it is false; the text is
     * "account:" plus the user name, or an unbound-phone notice when the name is empty; either way
     * it ends with an online or offline mark; it then refreshes the login type and the other
     * views.
     */
    @SuppressWarnings("deprecation")
    private void setPhoneText() {
        boolean booleanOutTime = MYSDK.getInstance().getUserOnTime();
        if (booleanOutTime) {
            tv_phone.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        } else {
            tv_phone.setTextColor(ContextCompat.getColor(mContext, R.color.red));
        }
        // isNullString on the user name picks the unbound-phone wording instead of showing an
        // account name.
        if (baseUtil.isNullString(MYSDK.getInstance().getUserName())) {
            if (booleanOutTime) {
                tv_phone.setText("未邦定手机(在线)");
            } else {
                tv_phone.setText("未邦定手机(未连接)(离线)-");
            }
        } else {
            if (booleanOutTime) {
                tv_phone.setText("账号:" + MYSDK.getInstance().getUserName() + "(在线)");
            } else {
                tv_phone.setText("账号:" + MYSDK.getInstance().getUserName() + "(离线)");
            }
        }
        setLoginType();
        setViewData();
        // Every call queues message 0 afresh, so one 5-second chain runs while the page is shown.
        msgHandle.removeMessages(0);
        msgHandle.sendEmptyMessageDelayed(0, 5000);
    }

    /**
     * Maps the upload setting to a label: 1 gives no upload, 2 gives upload of app-placed calls,
     * and 0 or any other value keeps the upload-all default.
     */
    private String uploadType() {
        String ret = "全传";
        if (MYSDK.getInstance().getPhoneuploadtype() == 1) {
            ret = "不传";
        } else if (MYSDK.getInstance().getPhoneuploadtype() == 2) {
            ret = "APP呼出上传";
        }
        return ret;
    }

    /**
     * Maps getExteLoginType to a label, from 1 for the USB phone box to 5 for the smart desk
     * phone; 0 and unknown values keep the soft-phone default. For example, type 3 with upload
     * type 2 shows "登录类型:SIP话机-APP呼出上传".
     */
    private void setLoginType() {
        String ret = "软电话";
        switch (MYSDK.getInstance().getExteLoginType()) {
            case 1:
                ret = "USB电话盒";
                break;
            case 2:
                ret = "APP";
                break;
            case 3:
                ret = "SIP话机";
                break;
            case 4:
                ret = "USB智能手机盒";
                break;
            case 5:
                ret = "智能话机";
                break;
            case 0:
            default:
                break;
        }
        tv_LoginType.setText("登录类型:" + ret + "-" + uploadType());
    }

    /**
     * 0: refresh the status text, 1: choose the login type, 2: choose the edit mode, 3: exit and restart.
     */
    protected Handler msgHandle = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Part of the refresh loop: setPhoneText queues the next message 0 itself.
                case 0:
                    setPhoneText();
                    break;
                case 1:
                    // The default of 0 stays when msg.obj is null or not numeric: "" + null gives
                    // "null", which parseInt rejects, and the empty catch keeps 0.
                    int sntype = 0;
                    try {
                        sntype = Integer.parseInt("" + msg.obj);
                    } catch (Exception e) {
                    }
                    // Offers seven choices with sntype preselected; the chosen res is parsed as an
                    // integer and sent as the "type" parameter.
                    MyDialog.showDialogSelect(mContext, "切换登录", new InterfaceDialog() {
                        @Override
                        public void CallDialog(String res, Object obj) {
                            int aType = Integer.parseInt(res);
                            // The local login type changes only when errorType is 0 and the
                            // response code is 0, and it takes the value from the server's
                            // "loginType" field, not from the local choice.
                            HttpManager.getInstance(mContext).CallHttpInterface_Url("/aiapi/setExteMessageType.json", new CallHttpBack() {
                                @Override
                                public void CallHttpResult(int errorType, String rest, Map<String, Object> param) {
                                    String errorStr = "切换失败";
                                    if (errorType == 0) {
                                        MyJson js = new MyJson(rest);
                                        if (js.getCode() == 0) {
                                            errorStr = "切换成功";
                                            MYSDK.getInstance().setExteLoginType(js.getRoot().optInt("loginType"));
                                        }
                                    }
                                    // The result hint is sent and message 3 is queued whether or
                                    // not the switch worked, so the app restarts even after a
                                    // failure.
                                    MessageManage.SendServiceMsg(PhoneConst.BroadcastMessage.hint_msg, errorStr, mContext);
                                    msgHandle.sendEmptyMessage(3);
                                }
                            }, 1, "type", aType);
                        }
                    }, null, sntype, "电脑软电话", "USB电话盒", "APP", "SIP话机", "USB智能手机盒", "智能话机", "手机软电话");
                    break;
                case 2:
                    // The saved edit type preselects the dialog; the choice is stored under
                    // "custEditType" as a string and nothing is sent to the server.
                    int swtype = MYSP.getInstance().getCust_EditType(mContext);
                    MyDialog.showDialogSelect(mContext, "编辑方式", new InterfaceDialog() {
                        @Override
                        public void CallDialog(String res, Object obj) {
                            int aType = Integer.parseInt(res);
                            MYSP.getInstance().savesp(mContext, "custEditType", "" + aType);
                        }
                    }, null, swtype, "原生编辑", "web编辑");
                    break;
                case 3:
                    // Exits first, then starts InitActivity 500 ms later, so the exit is already
                    // under way before the new activity opens.
                    MessageManage.ExitApp(mContext);
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            startActivity(InitActivity.class);
                        }
                    };
                    handler.postDelayed(runnable, 500);
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };

    /**
     * Shows a confirm dialog; a callback type of 0 runs the same exit and delayed restart as
     * message 3, and any other value does nothing.
     */
    private void Exit_App() {
        MessageManage.showDialogOKCancle(mContext, "退出", "你确定要退出吗！", new netChangeNoity() {
            @Override
            public void netChangeNoity(int type) {
                if (type == 0) {
                    MessageManage.ExitApp(mContext);
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            startActivity(InitActivity.class);
                        }
                    };
                    handler.postDelayed(runnable, 500);
                }
            }
        });
    }

    /**
     * Passes the target through the "url" and "title" extras that WebViewActivity is started with.
     */
    private void startWebView(String title, String url) {
        Intent it = new Intent();
        it.putExtra("url", url);
        it.putExtra("title", title);
        startActivity(WebViewActivity.class, it);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_phone:
                setPhoneText();
                break;
            case R.id.relay_about:
                startActivity(AboutActivity.class);
                break;
            case R.id.relay_exit:
                Exit_App();
                break;
            case R.id.relay_login_type:
                // Fetches the current login type first. On success it hands exteMessageType to
                // msgHandle as message 1, so the dialog is shown from the handler and not from the
                // HTTP callback. Failures are ignored without a message.
                HttpManager.getInstance(mContext).CallHttpInterface_Url("/aiapi/getExteMessageType.json", new CallHttpBack() {
                    @Override
                    public void CallHttpResult(int errorType, String rest, Map<String, Object> param) {
                        if (errorType == 0) {
                            MyJson js = new MyJson(rest);
                            if (js.getCode() == 0) {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = js.getRoot().opt("exteMessageType");
                                msgHandle.sendMessage(msg);
                            }
                        }
                    }
                }, 1);

                break;
            case R.id.relay_order:
                startActivity(OrderListActivity.class);
                break;
            case R.id.relay_plan:
                startActivity(PlanListActivity.class);
                break;
            case R.id.relay_report:
                startActivity(ReportListActivity.class);
                break;
            case R.id.relay_set:
                startActivity(SetActivity.class);
                break;
            // Sign-in and sign-out open the same SignActivity, told apart only by the "status"
            // extra, 3 or 4.
            case R.id.relay_sign_in: {
                Intent it = new Intent();
                it.putExtra("status", 3);
                startActivity(SignActivity.class, it);
            }
            break;
            case R.id.relay_sign_out: {
                Intent it = new Intent();
                it.putExtra("status", 4);
                startActivity(SignActivity.class, it);
            }
            break;
            case R.id.relay_update_playAuto:
                MessageManage.SendServiceMsg(3004, "获取路径", mContext);
                break;
            case R.id.relay_web_type:
                // The edit-mode dialog goes through the handler as message 2, like the other
                // dialogs.
                msgHandle.sendEmptyMessage(2);
                break;
        }
    }
}
