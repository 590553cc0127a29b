/*
 * Hosts the main tabbed screen: it swaps one fragment per tab into mainFrameLayout and runs a
 * one-second timer that restarts phoneService and TelephonyService whenever they report not ready,
 * and about once a minute retries the SDK login. Calls requested by "ACTION_CALL_PHONE" broadcasts
 * go through callLoclPhone, which stores the number, checks CALL_PHONE and, if it had to ask,
 * resumes in onRequestPermissionsResult. call then sends input rejected by Utils.IsNumBer as USSD,
 * and dials numbers either directly with a tel: intent or, in AXB mode, by first sending a USSD
 * registration whose reply makes msgHandle dial the AXB number on SIM slot 1. Callbacks from other
 * threads reach the UI through msgHandle messages.
 */
package com.dalromex.phone.ui.activity.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalromex.phone.MyPhone.MYSP;
import com.dalromex.phone.MyPhone.MessageManage;
import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseFragment;
import com.dalromex.phone.common.activity.BaseFragmentActivity;
import com.dalromex.phone.common.dialog.MsgTip;
import com.dalromex.phone.config.PhoneConst;
import com.dalromex.phone.service.CallPhone;
import com.dalromex.phone.service.TelephonyService;
import com.dalromex.phone.ui.activity.home.fragment.CallFragment;
import com.dalromex.phone.ui.activity.home.fragment.ClientFragment;
import com.dalromex.phone.ui.activity.home.fragment.ConversationFragment;
import com.dalromex.phone.ui.activity.home.fragment.MyFragment;
import com.dalromex.phone.ui.activity.home.fragment.MyHomeFragement;
import com.dalromex.phone.ui.activity.order.WorkOrderActivity;
import com.dalromex.phone.util.StringUtils;
import com.dalromex.phone.util.Utils;
import com.dalromex.phoneSdk.MYSDK;
import com.dalromex.phoneSdk.SDKDATA;
import com.dalromex.phoneSdk.SDKManager;
import com.dalromex.phoneSdk.phoneService;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Time of the last unconsumed back press; 0 means no press is waiting for a second one.
     */
    private long firstTime = 0;
    /**
     * setSelectTab marks tabs by their child index in tabLayout, so the child order in the layout
     * must match the positions 0 to 5 used in onClick.
     */
    private LinearLayout tabLayout, mainTab99, mainTab98, mainTab0, mainTab1, mainTab2, mainTab3;
    private ImageView img_dot;
    /**
     * The tab fragments are created on first selection and then reused on later switches.
     */
    private MyHomeFragement homeFragement;  //首页
    private ConversationFragment conversationFragment;  //消息
    private ClientFragment clientFragment; //通讯录
    private CallFragment callFragment;  //拨号
    private WorkOrderActivity workOrderActivity; //工单
    private MyFragment myFragment; //我的
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * Runs the one-second background checks; it is cancelled in onDestroy.
     */
    private Timer timer = null;
    /**
     * Time of the last login check; the timer compares against it so the check runs at most once
     * per minute.
     */
    private long castCheckTime;

    @Override
    protected int loadLayResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void buildConvertView() {
        tabLayout = (LinearLayout) findViewById(R.id.tabLayout);
        mainTab99 = (LinearLayout) findViewById(R.id.mainTab99);
        mainTab98 = (LinearLayout) findViewById(R.id.mainTab98);
        mainTab0 = (LinearLayout) findViewById(R.id.mainTab0);
        mainTab1 = (LinearLayout) findViewById(R.id.mainTab1);
        mainTab2 = (LinearLayout) findViewById(R.id.mainTab2);
        mainTab3 = (LinearLayout) findViewById(R.id.mainTab3);
        img_dot = (ImageView) findViewById(R.id.img_dot);
        MYSP.getInstance().setActivity(this);

        timer = new Timer();
        castCheckTime = System.currentTimeMillis();
        // TimerTask runs on the Timer's own background thread, first after 1000 ms and then every
        // 1000 ms, so the login and startService calls run off the main thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 1 * 60 * 1000 = 60000 ms, so the check runs on the first tick after a full
                // minute and then waits another minute.
                if (System.currentTimeMillis() - castCheckTime > 1 * 60 * 1000) {
                    //检测是否需要自动登录
                    String userName = MYSDK.getInstance().getCompLinkMan();
                    // Login is retried when the user name is null or empty or getUserOnTime is
                    // false, but only if auto-login is enabled for this context.
                    if ((userName == null || "".equals(userName)||!MYSDK.getInstance().getUserOnTime())&&MYSDK.getInstance().getAutoLoginService(mContext)) {
                        SDKManager.getInstance(mContext).userLogin(null);
                    }
                    // Reset even when no login was attempted, so the condition is not re-evaluated
                    // every second.
                    castCheckTime = System.currentTimeMillis();
                }
                // Checked on every tick, so a stopped service is started again within about a
                // second.
                if (!phoneService.isReady()) {
                    mContext.startService(new Intent(mContext, phoneService.class));
                }
                if (!TelephonyService.isReady()) {
                    mContext.startService(new Intent(mContext, TelephonyService.class));
                }
            }
        }, 1000, 1000);
    }

    @Override
    protected void buildListeners() {
        mainTab0.setOnClickListener(this);
        mainTab1.setOnClickListener(this);
        mainTab2.setOnClickListener(this);
        mainTab3.setOnClickListener(this);
        mainTab99.setOnClickListener(this);
        mainTab98.setOnClickListener(this);
    }

    /**
     * True while an AXB USSD registration is pending; the USSD reply or the pre-API-26 path reads
     * it to decide whether to dial the AXB number next. It is cleared on each reply, each failure
     * and when CALL_PHONE is missing.
     */
    private boolean IsCallPhone = false;
    /**
     * Request code that onRequestPermissionsResult matches to resume the pending call.
     */
    private static final int REQUEST_CALL_PERMISSION = 10111;
    // Context.RECEIVER_NOT_EXPORTED (API 33)
    private static final int FLAG_RECEIVER_NOT_EXPORTED = 0x4;

    /**
     * The number is stored before the permission check because, if permission must be requested,
     * the call resumes later in onRequestPermissionsResult, which reads it back from MYSP.
     */
    private synchronized void callLoclPhone(String aPhone) {
        MYSP.getInstance().setCallCustPhone(aPhone);
        if (checkReadPermission(android.Manifest.permission.CALL_PHONE, REQUEST_CALL_PERMISSION)) {
            call(Intent.ACTION_CALL, aPhone);
        }
    }

    /**
     * Returns true only if the permission is already granted; otherwise it starts the asynchronous
     * request and returns false, and the answer arrives in onRequestPermissionsResult with
     * request_code.
     */
    private boolean checkReadPermission(String string_permission, int request_code) {
        boolean openAlbumInter = false;
        if (ContextCompat.checkSelfPermission(this, string_permission) == PackageManager.PERMISSION_GRANTED) {
            openAlbumInter = true;
        } else {
            // 申请权限
            ActivityCompat.requestPermissions(this, new String[]{string_permission}, request_code);
        }
        return openAlbumInter;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CALL_PERMISSION:
                // An empty grantResults array means the request was cancelled, which is treated
                // like a denial.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    MsgTip.ShowMsgTip(this, "请允许拨号权限后再试");
                } else {
                    //用户允许改权限，0表示允许，-1表示拒绝 PERMISSION_GRANTED = 0， PERMISSION_DENIED = -1
                    call(Intent.ACTION_CALL, MYSP.getInstance().getCallCustPhone());
                }
                break;
        }
    }

    /**
     * Routes input: anything Utils.IsNumBer rejects is sent as USSD and reports true without the
     * empty check; numbers go to CallPhone_New. Only the numeric path returns false, and only for
     * a blank number.
     */
    private boolean call(String action, String aPhone) {
        if (!Utils.IsNumBer(aPhone)) {
            sendUSSDCom(aPhone);
        } else {
            if (aPhone == null || aPhone.trim().length() <= 0) {
                MsgTip.ShowMsgTip(mContext, "电话号码不能为空");
                return false;
            }
            return CallPhone_New(action, aPhone);
        }
        return true;
    }

    private boolean CallPhone_New(String action, String aPhone) {
        // In AXB mode the number is put into the template from getAppDialPhone by replacing the
        // literal text "dialPhone"; for example a template "A dialPhone B" with number 123 becomes
        // "A 123 B", which is sent as USSD.
        if (MYSP.getInstance().getAxbCall()) {
            String ussdCode = MYSP.getInstance().getAppDialPhone().replace("dialPhone", aPhone);

            // Set before sending so the USSD reply handler knows to dial the AXB number
            // afterwards.
            IsCallPhone = true;
            sendUSSDCom(ussdCode);
        } else {
            callPhone_loca(aPhone);
        }

        return true;
    }

    /**
     * 拨打指定号码
     *
     * @param phone 手机号码
     */
    @SuppressLint("MissingPermission")
    private void callPhone_loca(String phone) {
        // Callers check CALL_PHONE first; the number is trimmed before building the tel: URI.
        Uri data = Uri.parse("tel:" + phone.trim());
        Intent intent = new Intent("android.intent.action.CALL", data);
        // 系统是在Activity上下文之外启动该Activity的
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void callPhone(String phoneNumber, int slotId) {
        if (!Utils.CheckStringIsNull(phoneNumber)) {
            Intent intent;
            String aPhone = phoneNumber;
            intent = new Intent(Intent.ACTION_CALL, Uri.parse(String.format("tel:%s", Uri.encode(aPhone))));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PhoneAccountHandle phoneAccountHandle = getPhoneAccountHandle(slotId);
            // Without the extra the system's own account choice applies.
            if (phoneAccountHandle != null) {
                intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandle);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * On API 26 and above the string goes out as a USSD request on the default subscription with a
     * progress dialog shown until a reply or failure; below 26 it is dialed as a call on slot 0,
     * and a pending AXB registration schedules the AXB dial 7000 ms later.
     */
    private void sendUSSDCom(final String aPhone) {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);// TelephonyManager提供设备上获取通信服务信息的入口。 应用程序可以使用这个类方法，确定的电信服务和电信状态。
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // Nothing is sent and no message is shown; only the pending AXB flag is cleared.
            IsCallPhone = false;
        } else {
            if (Build.VERSION.SDK_INT >= 26) {
                showProgressDialog("正在进行处理，请稍后...");
                TelephonyManager subManager = manager.createForSubscriptionId(SubscriptionManager.getDefaultSubscriptionId());
                subManager.sendUssdRequest(aPhone, new TelephonyManager.UssdResponseCallback() {
                    @Override
                    public void onReceiveUssdResponse(TelephonyManager telephonyManager, String request, CharSequence response) {
                        // Concatenation turns a null response into the text "null", so the indexOf
                        // checks below cannot throw.
                        String ss = "" + response;
                        // With an AXB registration pending, a reply containing "注册" schedules
                        // message 1 after 500 ms to dial the AXB number; otherwise a reply
                        // containing "已删除" is reported as success and any other reply as failure.
                        if (IsCallPhone && ss.indexOf("注册") >= 0) {
                            msgHandle.sendEmptyMessageDelayed(1, 500);
                        } else if (ss.indexOf("已删除") >= 0) {
                            sendTocaMse("操作成功：" + response);
                        } else {
                            sendTocaMse("操作失败：" + response);
                        }
                        // Cleared after every reply so a later unrelated USSD reply cannot trigger
                        // an AXB dial.
                        IsCallPhone = false;
                        dismissProgressDialog();
                        super.onReceiveUssdResponse(telephonyManager, request, response);
                    }

                    @Override
                    public void onReceiveUssdResponseFailed(TelephonyManager telephonyManager, String request, int failureCode) {
                        IsCallPhone = false;
                        sendTocaMse("操作失败，不能拔打电话:" + failureCode);
                        dismissProgressDialog();
                        super.onReceiveUssdResponseFailed(telephonyManager, request, failureCode);
                    }
                }, msgHandle);
            } else {
                callPhone(aPhone, 0);
                if (IsCallPhone) {
                    msgHandle.sendEmptyMessageDelayed(1, 7000);
                }
            }
        }
    }

    /**
     * Message 0 makes msgHandle show ss as a toast on its own thread, so callers on other threads
     * can report text.
     */
    private void sendTocaMse(String ss) {
        Message msg = new Message();
        msg.obj = ss;
        msg.what = 0;
        msgHandle.sendMessage(msg);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private PhoneAccountHandle getPhoneAccountHandle(int slotId) {
        TelecomManager tm = (TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE);
        if (Build.VERSION.SDK_INT >= 22) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = "没有获取电话状态权限，AXB拔打将失败";
                msgHandle.sendMessage(msg);
                return null;
            }
            List<PhoneAccountHandle> handles = tm.getCallCapablePhoneAccounts();
            if (handles != null) {
                SubscriptionManager sm = SubscriptionManager.from(mContext);
                for (PhoneAccountHandle handle : handles) {
                    // The same lookup is repeated for every handle; a null result means no handle
                    // can match and only the fallback below can apply.
                    SubscriptionInfo info = sm.getActiveSubscriptionInfoForSimSlotIndex(slotId);
                    if (info != null) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (TextUtils.equals(info.getIccId(), handle.getId()) || TextUtils.equals(info.getSubscriptionId() + "", handle.getId())) {
                                return handle;
                            }
                        } else {
                            if (Build.VERSION.SDK_INT >= 22) {
                                if (TextUtils.equals(info.getSubscriptionId() + "", handle.getId()) || TextUtils.equals(info.getIccId(), handle.getId())) {
                                    return handle;
                                }
                            }
                        }
                    }
                }
                //若未找到对应的phoneAccountHandle,则取列表中一个
                if (slotId == 0) {
                    if (!handles.isEmpty()) {
                        return handles.get(0);
                    }
                } else if (handles.size() == 2) {
                    return handles.get(1);
                }
            }
        }
        return null;
    }

    /**
     * Handles only "ACTION_CALL_PHONE"; the int extra "MessageType" selects closing the activity,
     * dialing "MessageValue", or dialing getCancelDialPhone on slot 0.
     */
    private BroadcastReceiver MainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_CALL_PHONE".equals(intent.getAction())) {
                int opType = intent.getIntExtra("MessageType", 0);
                if (opType == PhoneConst.BroadcastMessage.close_Activity) {
                    finish();
                } else if (opType == PhoneConst.BroadcastMessage.MainCallPhone_serivce) {
                    String ss = intent.getStringExtra("MessageValue");
                    if (ss != null && !"".equals(ss)) {
                        // callLoclPhone may only have requested permission, yet the call record
                        // and the CallPhoneOK message below are still sent right away.
                        callLoclPhone(ss);
                        // The record's last argument is 4 in AXB mode and 1 otherwise.
                        if (MYSP.getInstance().getAxbCall()) {
                            SDKDATA.getData(mContext).addCallPhone(ss, MYSP.getInstance().getAxbPhone(), 4);
                        } else {
                            SDKDATA.getData(mContext).addCallPhone(ss, MYSP.getInstance().getAxbPhone(), 1);
                        }
                        MessageManage.CallPhoneActivityMsg(PhoneConst.BroadcastMessage.CallPhoneOK_serivce, "", mContext);
                    } else {
                        MsgTip.ShowMsgTip(mContext, "电话号码不能为空");
                    }
                } else if (opType == PhoneConst.BroadcastMessage.CanceCallPhone_serivce) {
                    callPhone(MYSP.getInstance().getCancelDialPhone(), 0);
                }
            }
        }
    };

    @Override
    protected void buildData() {
        img_dot.setVisibility(View.GONE);
        CallPhone.getInstance(mContext).setConText(mContext);
        IntentFilter filter_dynamic = new IntentFilter();
        filter_dynamic.addAction("ACTION_CALL_PHONE");
        // API 33 and above require an export flag; older versions instead limit senders to holders
        // of the app's own APP_MESSAGE permission.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(MainReceiver, filter_dynamic, FLAG_RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(MainReceiver, filter_dynamic, getPackageName() + ".permission.APP_MESSAGE", null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the background ticks and removes the receiver registered in buildData.
        timer.cancel();
        unregisterReceiver(MainReceiver);
    }

    @Override
    protected void initFragment() {
        //默认选中首页
        if (mainTab99.getVisibility() != View.GONE) {
            setSelectTab(0);
        } else {
            setSelectTab(1);
        }
        if (MYSDK.getInstance().getUseDataType() == 1) {
            setSelectTab(4);
            tabLayout.setVisibility(View.GONE);
        }
    }

    //组件点击事件处理
    @Override
    public void onClick(View v) {
        // Maps each tab view to a position in setSelectTab: home 0, messages 1, dialer 2, phone
        // book 3, work orders 4, mine 5.
        switch (v.getId()) {
            case R.id.mainTab0: //消息
                setSelectTab(1);
                break;
            case R.id.mainTab1: //拨号
                setSelectTab(2);
                break;
            case R.id.mainTab2: //工单
                setSelectTab(4);
                break;
            case R.id.mainTab3: //我的
                setSelectTab(5);
                break;
            case R.id.mainTab98: //电话本
                setSelectTab(3);
                break;
            case R.id.mainTab99: //主界面
                setSelectTab(0);
                break;
        }
    }

    /**
     * Marks only the child at index position as selected, then shows the cached fragment for that
     * position, creating it on first use; positions outside 0 to 5 only clear the selection.
     */
    private void setSelectTab(int position) {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            if (position == i) {
                tabLayout.getChildAt(i).setSelected(true);
            } else {
                tabLayout.getChildAt(i).setSelected(false);
            }
        }
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        switch (position) {
            case 0:
                if (homeFragement == null) {
                    homeFragement = new MyHomeFragement();
                }
                loadFragment(homeFragement, "homeFragement");
                break;
            case 1:
                if (conversationFragment == null) {
                    conversationFragment = new ConversationFragment();
                }
                loadFragment(conversationFragment, "conversationFragment");
                break;
            case 2:
                if (callFragment == null) {
                    callFragment = new CallFragment();
                }
                loadFragment(callFragment, "callFragment");
                break;
            case 3:
                if (clientFragment == null) {
                    clientFragment = new ClientFragment();
                }
                loadFragment(clientFragment, "clientFragment");
                break;
            case 4:
                if (workOrderActivity == null) {
                    workOrderActivity = new WorkOrderActivity();
                }
                loadFragment(workOrderActivity, "taskFragment");
                break;
            case 5:
                if (myFragment == null) {
                    myFragment = new MyFragment();
                }
                loadFragment(myFragment, "myFragment");
                break;
        }
    }

    /**
     * replace leaves one tab fragment in the container, each switch is added to the back stack,
     * and commitAllowingStateLoss lets a switch commit even after the activity state was saved, at
     * the cost of it possibly not being restored.
     */
    private void loadFragment(BaseFragment fragment, String fragmentStr) {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.mainFrameLayout, fragment, fragmentStr);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    //按钮监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // First back press shows a toast; a second within 2000 ms moves the task to the background
        // instead of finishing. For example presses at 0 ms and 1500 ms hide the app, while a
        // second press at 2500 ms only shows the toast again.
        boolean flag = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            if (firstTime == 0 || System.currentTimeMillis() - firstTime > 2000) {
                firstTime = System.currentTimeMillis();
                StringUtils.toast(MainFragmentActivity.this, getResources().getString(R.string.nceao_gain));
            } else {
                firstTime = 0;
                moveTaskToBack(true);
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Created without a looper argument, so it runs on the thread that builds the activity.
     * Message 0 toasts msg.obj, message 1 dials the AXB number on SIM slot 1, and message 3 closes
     * the progress dialog with a failure text.
     */
    protected android.os.Handler msgHandle = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    StringUtils.toast(mContext, msg.obj + "");
                    break;
                case 1:
                    callPhone(MYSP.getInstance().getAxbPhone(), 1);
                    break;
                case 3:
                    dismissProgressDialog("处理失败，如果重试还不能呼叫，请联系管理员");
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
