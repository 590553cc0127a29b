/*
 * A settings screen that saves user preferences and opens system pages. Two checkboxes write
 * booleans to a private preferences file named local_set, and those values read back as true when
 * missing. The customer sort order and sort field are stored through MYSP as strings, and paired
 * getter and saver methods translate them to and from dialog indexes. Date pickers set a minimum
 * record date kept in the SDK config, plus a start and end range that the save button hands to the
 * SDK to delete call-record data. The remaining rows either open a manufacturer-specific
 * auto-start settings page chosen by Build.MANUFACTURER, or run a one-row call log query when
 * READ_CALL_LOG is already granted.
 */
package com.dalromex.phone.ui.activity.my;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Message;
import android.provider.CallLog;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalromex.phone.MyPhone.MYSP;
import com.dalromex.phone.MyPhone.MessageManage;
import com.dalromex.phone.PhoneInterface.netChangeNoity;
import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseActivity;
import com.dalromex.phone.common.dialog.MsgTip;
import com.dalromex.phone.util.DateUtil;
import com.dalromex.phone.util.InterfaceDialog;
import com.dalromex.phone.util.Utils;
import com.dalromex.phone.util.dialog.DialogSelect;
import com.dalromex.phone.util.dialog.MyDialog;
import com.dalromex.phoneSdk.SDKDATA;

import java.util.Calendar;

/**
 * Implements OnClickListener so the four layout rows can share the single switch in onClick, keyed
 * by view id.
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These are compared by exact, case-sensitive string equality against Build.MANUFACTURER in
     * setBootStartPermission, so the casing of each constant decides whether a device matches.
     */
    private static final String XIAOMI = "Xiaomi";// 小米
    private static final String LETV = "Letv";// 乐视
    private static final String HUAWEI = "HUAWEI";// 华为
    private static final String OPPO = "OPPO";// OPPO
    private static final String VIVO = "vivo";// VIVO
    private static final String MEIZU = "Meizu";//魅族

    private CheckBox cb_message_switch, cb_call_switch;
    private RelativeLayout lin_open_start, lin_open_record, lin_cust_order_field;
    private TextView cust_order_field, cust_date_text, cust_date_text_start, cust_date_text_end, cust_order_text;
    private DialogSelect cust_order, cust_field;
    private RelativeLayout lin_cust_order;

    /**
     * Only the first entry is checked, in setRecordStartPermission.
     */
    private String[] permissions = {Manifest.permission.READ_CALL_LOG};

    @Override
    protected int loadLayResId() {
        return R.layout.activity_set;
    }

    @Override
    protected void buildConvertView() {
        setTitle("设置", R.mipmap.img_back, R.id.tv_title);

        cb_message_switch = (CheckBox) findViewById(R.id.cb_message_switch);
        cb_call_switch = (CheckBox) findViewById(R.id.cb_call_switch);
        lin_open_start = (RelativeLayout) findViewById(R.id.lin_open_start);
        lin_open_record = (RelativeLayout) findViewById(R.id.lin_open_record);
        // Hidden at build time, while buildListeners still attaches the shared click handler to
        // it.
        lin_open_record.setVisibility(View.GONE);

        lin_cust_order_field = (RelativeLayout) findViewById(R.id.lin_cust_order_field);
        cust_order_field = (TextView) findViewById(R.id.cust_order_field);
        lin_cust_order = (RelativeLayout) findViewById(R.id.lin_cust_order);
        cust_order_text = (TextView) findViewById(R.id.cust_order_text);

        cust_date_text = (TextView) findViewById(R.id.cust_date_text);

        cust_date_text_start = (TextView) findViewById(R.id.cust_date_text_start);
        cust_date_text_end = (TextView) findViewById(R.id.cust_date_text_end);
    }

    @Override
    protected void buildListeners() {
        // Each switch writes its new state straight to local_set under its own view name as the
        // key, and buildData reads the same keys back.
        cb_message_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    saveLocalSet("cb_message_switch", true);
                } else {
                    saveLocalSet("cb_message_switch", false);
                }
            }
        });
        cb_call_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    saveLocalSet("cb_call_switch", true);
                } else {
                    saveLocalSet("cb_call_switch", false);
                }
            }
        });
        lin_open_start.setOnClickListener(this);
        lin_open_record.setOnClickListener(this);
        lin_cust_order.setOnClickListener(this);
        lin_cust_order_field.setOnClickListener(this);
    }

    /**
     * Uses apply, so the write is queued and persisted asynchronously, while the in-memory value
     * is updated at once for later reads in the same process.
     */
    private void saveLocalSet(String key, boolean value) {
        //获取SharedPreferences对象
        Context ctx = SetActivity.this;
        SharedPreferences sp = ctx.getSharedPreferences("local_set",
                Context.MODE_PRIVATE);
        //存入数据
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private boolean getLocalSet(String key) {
        //获取SharedPreferences对象
        Context ctx = SetActivity.this;
        SharedPreferences sp = ctx.getSharedPreferences("local_set",
                Context.MODE_PRIVATE);
        // Missing keys read as true, so both switches start checked before the user has ever
        // toggled them.
        return sp.getBoolean(key, true);
    }

    @Override
    protected void buildData() {
        if (getLocalSet("cb_message_switch")) {
            cb_message_switch.setChecked(true);
        } else {
            cb_message_switch.setChecked(false);
        }
        if (getLocalSet("cb_call_switch")) {
            cb_call_switch.setChecked(true);
        } else {
            cb_call_switch.setChecked(false);
        }
        // Labels are derived from the values stored in MYSP. The DialogSelect instances below
        // carry the same option lists and route a chosen index through the same save methods as
        // onClick.
        cust_order_text.setText(getCust_order_Text());
        cust_order_field.setText(getCust_order_field_Str());
        cust_order = new DialogSelect(this, "排序方式", new InterfaceDialog() {
            @Override
            public void CallDialog(String res, Object obj) {
                // res is parsed as the chosen option index, which SaveCust_Order maps to ASC or
                // DESC.
                SaveCust_Order(Integer.parseInt(res));
            }
        }, "升序", "降序");
        cust_field = new DialogSelect(this, "资料排序字段", new InterfaceDialog() {
            @Override
            public void CallDialog(String res, Object obj) {
                SaveCust_Order_Field(Integer.parseInt(res));
            }
        }, "创建时间", "通话时间", "分配时间");

        cust_date_text.setText(getSysStartTime());
        findViewById(R.id.cust_date_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker on the stored minimum record date rather than today;
                // getSysStartTime falls back to the current time when nothing parses.
                Calendar ca = Calendar.getInstance();
                String sTime = getSysStartTime();
                ca.setTimeInMillis(DateUtil.getNowDateTime(""+sTime));
                int mYear = ca.get(Calendar.YEAR);
                int mMonth = ca.get(Calendar.MONTH);
                int mDay = ca.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dl = new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, so the third month arrives as 2 and is
                        // written as 3. Month and day are not zero-padded.
                        String ss = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        // Nothing is saved until the user confirms this dialog, and the state
                        // argument passed to the callback is ignored.
                        MessageManage.showDialogOKCancle(mContext, "设置", "设置记录日期:" + ss,
                                new netChangeNoity() {
                                    @Override
                                    public void netChangeNoity(int state) {
                                        // The chosen date is stored as the millisecond string
                                        // produced by DateUtil.getNowDateTime, the same form
                                        // getSysStartTime later parses back with Long.parseLong.
                                        SDKDATA.getData(mContext).saveVoipCfg("CdrRecordMinDataId", ""+DateUtil.getNowDateTime(""+ss), false);
                                        cust_date_text.setText(ss);
                                        MsgTip.ShowMsgTip(mContext, "重新设置记录日期成功：" + ss);
                                    }
                                });
                    }
                }, mYear, mMonth, mDay);
                dl.show();
            }
        });
        cust_date_text_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the record date picker, the two range pickers always open on today's
                // date.
                Calendar ca = Calendar.getInstance();
                int mYear = ca.get(Calendar.YEAR);
                int mMonth = ca.get(Calendar.MONTH);
                int mDay = ca.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dl = new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String ss = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        // Only the label changes here; the range takes effect when the save button
                        // is pressed.
                        cust_date_text_start.setText(ss);
                    }
                }, mYear, mMonth, mDay);
                dl.show();
            }
        });
        cust_date_text_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar ca = Calendar.getInstance();
                int mYear = ca.get(Calendar.YEAR);
                int mMonth = ca.get(Calendar.MONTH);
                int mDay = ca.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dl = new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The end text carries a time of 23:59:59 so that the span sent on save
                        // reaches the end of the picked day rather than its start.
                        String ss = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth + " 23:59:59";
                        cust_date_text_end.setText(ss);
                    }
                }, mYear, mMonth, mDay);
                dl.show();
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prefixing an empty string turns the CharSequence labels into Strings for the
                // emptiness check.
                String startTime = "" + cust_date_text_start.getText();
                String endTime = "" + cust_date_text_end.getText();
                // Both ends must be set before anything is sent to the SDK; otherwise only a tip
                // is shown.
                if (Utils.CheckStringIsNull(startTime) || Utils.CheckStringIsNull(endTime)) {
                    MsgTip.ShowMsgTip(mContext, "重传开始日期和结束日期不能为空");
                } else {
                    // Both labels are converted to milliseconds with DateUtil.getNowDateTime and
                    // handed to the SDK to delete call-record data in that span, after which the
                    // success tip repeats both dates.
                    SDKDATA.getData(mContext).DelCdrRecordData(DateUtil.getNowDateTime(startTime), DateUtil.getNowDateTime(endTime));
                    MsgTip.ShowMsgTip(mContext, "重传设置成功，日期：" + startTime + "-" + endTime);
                }
            }
        });
    }

    private String getSysStartTime() {
        // The config value is expected to hold epoch milliseconds as text, as written by the
        // record date picker.
        String sTime = SDKDATA.getData(mContext).getVoipCfg("CdrRecordMinDataId");
        long aTime = System.currentTimeMillis();
        try {
            // A missing or non-numeric stored value makes parseLong throw. The exception is
            // swallowed and aTime keeps the current time, so the label then shows today.
            aTime = Long.parseLong(sTime);
        } catch (Exception e) {
        }
        return DateUtil.getTime_date(aTime);
    }

    @Override
    public void DodynamicReceiver(int opType, Intent intent) {

    }

    @Override
    public void DoHandleMsg(Message msg) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lin_cust_order:
                // The current stored order is passed as the preselected index, so the dialog opens
                // on ascending (0) or descending (1).
                MyDialog.showDialogSelect(this, "排序方式", new InterfaceDialog() {
                    @Override
                    public void CallDialog(String res, Object extType) {
                        SaveCust_Order(Integer.parseInt(res));
                    }
                }, null, getCust_order_Text_int(), "升序", "降序");
                break;
            case R.id.lin_cust_order_field:
                // The preselected index comes from getCust_order_field_Int, and the chosen index
                // is saved through SaveCust_Order_Field, which also refreshes the label.
                MyDialog.showDialogSelect(this, "排序字段", new InterfaceDialog() {
                    @Override
                    public void CallDialog(String res, Object extType) {
                        SaveCust_Order_Field(Integer.parseInt(res));
                    }
                }, null, getCust_order_field_Int(), "创建时间", "通话时间", "分配时间");
                break;
            case R.id.lin_open_record:
                setRecordStartPermission();
                break;
            case R.id.lin_open_start:
                setBootStartPermission();
                break;
            default:
                break;
        }
    }

    /**
     * Any stored field other than custDate or custStatusTime, including custAllotTime or an unset
     * value, shows the third label, matching index 2 in getCust_order_field_Int.
     */
    private String getCust_order_field_Str() {
        String ret = "分配时间";
        String FieldName = MYSP.getInstance().getCust_OrderField(mContext);
        if ("custDate".equals(FieldName)) {
            ret = "创建时间";
        } else if ("custStatusTime".equals(FieldName)) {
            ret = "通话时间";
        }
        return ret;
    }

    /**
     * The inverse of SaveCust_Order_Field: custDate gives 0, custStatusTime gives 1, and
     * everything else gives 2.
     */
    private int getCust_order_field_Int() {
        int ret = 2;
        String FieldName = MYSP.getInstance().getCust_OrderField(mContext);
        if ("custDate".equals(FieldName)) {
            ret = 0;
        } else if ("custStatusTime".equals(FieldName)) {
            ret = 1;
        }
        return ret;
    }

    /**
     * Only the exact string DESC counts as descending; any other stored value, including none,
     * reads as ascending.
     */
    private String getCust_order_Text() {
        String ret = "升序";
        String DescName = MYSP.getInstance().getCust_OrderType(mContext);
        if ("DESC".equals(DescName)) {
            ret = "降序";
        }
        return ret;
    }

    /**
     * The same rule as getCust_order_Text, expressed as the dialog index: 1 for DESC and 0 for
     * anything else.
     */
    private int getCust_order_Text_int() {
        int ret = 0;
        String DescName = MYSP.getInstance().getCust_OrderType(mContext);
        if ("DESC".equals(DescName)) {
            ret = 1;
        }
        return ret;
    }

    /**
     * Maps an index to a stored field name: 0 to custDate, 1 to custStatusTime and 2 to
     * custAllotTime. An out-of-range index such as 5 falls back to custDate and so shows the first
     * label. The label is then refreshed from storage.
     */
    private void SaveCust_Order_Field(int n) {
        switch (n) {
            case 0:
                MYSP.getInstance().savesp(mContext, "orderField", "custDate");
                break;
            case 1:
                MYSP.getInstance().savesp(mContext, "orderField", "custStatusTime");
                break;
            case 2:
                MYSP.getInstance().savesp(mContext, "orderField", "custAllotTime");
                break;
            default:
                MYSP.getInstance().savesp(mContext, "orderField", "custDate");
                break;
        }
        cust_order_field.setText(getCust_order_field_Str());
    }

    /**
     * 0 stores ASC and 1 stores DESC; any other index stores ASC. The label is then re-read from
     * MYSP, so it reflects what was actually saved.
     */
    private void SaveCust_Order(int n) {
        switch (n) {
            case 0:
                MYSP.getInstance().savesp(mContext, "orderType", "ASC");
                break;
            case 1:
                MYSP.getInstance().savesp(mContext, "orderType", "DESC");
                break;
            default:
                MYSP.getInstance().savesp(mContext, "orderType", "ASC");
                break;
        }
        cust_order_text.setText(getCust_order_Text());
    }

    private void setRecordStartPermission() {
        // The query runs only when READ_CALL_LOG is already granted. Otherwise the method does
        // nothing, and no permission request is made here.
        int result = ContextCompat.checkSelfPermission(this, permissions[0]);
        if (result == PackageManager.PERMISSION_GRANTED) {
            ContentResolver contentResolver = getContentResolver();
            // Uses the default sort order with LIMIT 1 appended, so at most one row is asked for.
            contentResolver.query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DEFAULT_SORT_ORDER + " LIMIT 1");
        }
    }

    private void setBootStartPermission() {
        // The switch uses String equality, so a manufacturer string with different casing from the
        // constants falls through to the default branch.
        String systemFactory = Build.MANUFACTURER;
        // Intent to open specified app setting
        Intent intent = new Intent();
        switch (systemFactory) {
            case XIAOMI:
                // Open Xiaomi auto-start management page
                ComponentName xiaomiComponent = ComponentName.unflattenFromString(
                        "com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity");
                // Every manufacturer branch follows the same pattern: an explicit component, the
                // NEW_TASK flag, and startActivity inside a try. A device lacking that settings
                // package therefore shows the fallback toast instead of crashing.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(xiaomiComponent);
                try {
                    startActivity(intent);
                    // This guidance toast appears only after startActivity returns without
                    // throwing.
                    Toast.makeText(getApplicationContext(), "请开启" + getString(R.string.app_name) + "自启动权限", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    //设备未安装米家安全中心就会跳不过去
                    Toast.makeText(getApplicationContext(), "跳转小米自启动设置界面失败，请自行进入相关界面进行设置", Toast.LENGTH_LONG).show();

                }
                break;
            case HUAWEI:
                ComponentName huaweiComponent = ComponentName.unflattenFromString(
                        "com.huawei.systemmanager/.optimize.bootstart.BootStartActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(huaweiComponent);
                try {
                    startActivity(intent);
                    Toast.makeText(getApplicationContext(), "请开启" + getString(R.string.app_name) + "自启动权限", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "跳转华为自启动设置界面失败，请自行进入相关界面进行设置", Toast.LENGTH_LONG).show();
                }
                break;
            case OPPO:
                ComponentName oppoComponent = ComponentName.unflattenFromString(
                        "com.coloros.safecenter/.permission.startup.StartupAppListActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(oppoComponent);
                try {
                    startActivity(intent);
                    Toast.makeText(getApplicationContext(), "请开启" + getString(R.string.app_name) + "自启动权限", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "跳转OPPO自启动设置界面失败，请自行进入相关界面进行设置", Toast.LENGTH_LONG).show();

                }
                break;
            case VIVO:
                ComponentName vivoComponent = ComponentName.unflattenFromString(
                        "com.iqoo.secure/.ui.phoneoptimize.AddWhiteListActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(vivoComponent);
                try {
                    startActivity(intent);
                    Toast.makeText(getApplicationContext(), "请开启" + getString(R.string.app_name) + "自启动权限", Toast.LENGTH_LONG).show();

                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "跳转VIVO自启动设置界面失败，请自行进入相关界面进行设置", Toast.LENGTH_LONG).show();
                }
                break;
            case LETV:
                ComponentName letvComponent = ComponentName.unflattenFromString(
                        "com.letv.android.supermanager/.activity.SuperManagerActivity");

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(letvComponent);
                try {
                    startActivity(intent);
                    // Instead of the generic prompt, this branch's toast spells out the menu path
                    // inside the settings app.
                    Toast.makeText(getApplicationContext(), "安全隐私-自启动管理-开启" + getString(R.string.app_name) + "自启动权限", Toast.LENGTH_LONG).show();

                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "跳转乐视自启动设置界面失败，请自行进入相关界面进行设置", Toast.LENGTH_LONG).show();

                }
                break;
            case MEIZU://魅族
                ComponentName MeicuComponent = ComponentName.unflattenFromString(
                        "com.meizu.safe/.SecurityCenterActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(MeicuComponent);
                try {
                    startActivity(intent);
                    // Like the branch above, this toast names the menu path to the auto-start
                    // switch rather than giving the generic prompt.
                    Toast.makeText(getApplicationContext(), "权限管理-自启动-允许" + getString(R.string.app_name) + "自启动", Toast.LENGTH_LONG).show();

                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "跳转魅族自启动设置界面失败，请自行进入相关界面进行设置", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                // For unmatched manufacturers no settings page is opened; only this toast is
                // shown.
                Toast.makeText(getApplicationContext(), "当前手机型号未兼容，请自行跳转相关权限设置界面进行设置，我们会尽快完善", Toast.LENGTH_LONG).show();
                break;
        }
    }
}
