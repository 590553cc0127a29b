/*
 * Collects a work plan form made of a customer, a category, a date-time and the plan text. The
 * customer comes from ChooseUserActivity (request 1001) and the text from EditActivity (request
 * 1002), both returned through onActivityResult. The category and time come from two pickers that
 * are built lazily and kept for reuse. The chosen values are held in the fields userBo,
 * selectType, planDate and content, which the save button checks in that order. buildData must set
 * calendar before the time picker is first opened, because the picker reads it for its range and
 * its start date.
 */
package com.dalromex.phone.ui.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseActivity;
import com.dalromex.phone.common.activity.EditActivity;
import com.dalromex.phone.model.bo.PlanBo;
import com.dalromex.phone.model.bo.RemoteCustomerBo;
import com.dalromex.phone.util.DateUtil;
import com.dalromex.phone.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddPlanActivity extends BaseActivity implements View.OnClickListener {

    //fenlei
    private static final String[] typeStr = {"见客户","分类2","分类3","分类4","分类5"};
    private TextView tv_plan_content,tv_time_content,tv_name_content,tv_type_content;
    private RelativeLayout relay_plan,relay_time,relay_name,relay_type;
    private Button btn_save,btn_rubbish,btn_go;
    /**
     * Stays null until the time picker reports a selection. The save check uses it to tell whether
     * a time was chosen.
     */
    private Date planDate;
    /**
     * Captured once in buildData as the current moment. It is then used as the time picker's first
     * year and starting date.
     */
    private Calendar calendar;
    /**
     * Set only from the 1001 result. The save check treats null as "no customer chosen".
     */
    private RemoteCustomerBo userBo;
    /**
     * Holds the plan text returned by EditActivity. Empty or null blocks saving.
     */
    private String content;
    /**
     * Holds the label of the chosen category, copied from typeList in the picker callback.
     */
    private String selectType;
    /**
     * 分类的筛选器
     */
    private OptionsPickerView typesOptionsPickerView;
    private TimePickerView timeOptionsPickerView;
    /**
     * Filled once in buildData and handed to the options picker as its only wheel.
     */
    private List<PlanBo> typeList = new ArrayList<>();
    @Override
    protected int loadLayResId() {
        return R.layout.activity_add_plan;
    }

    @Override
    protected void buildConvertView() {
        setTitle("填写工作计划", R.mipmap.img_back, R.id.tv_title);
        relay_name = findViewById(R.id.relay_name);
        tv_name_content =  findViewById(R.id.tv_name_content);
        relay_type =  findViewById(R.id.relay_type);
        tv_type_content = findViewById(R.id.tv_type_content);
        relay_time =  findViewById(R.id.relay_time);
        tv_time_content =  findViewById(R.id.tv_time_content);
        relay_plan =  findViewById(R.id.relay_plan);
        tv_plan_content =  findViewById(R.id.tv_plan_content);
        btn_save = findViewById(R.id.btn_save);
        btn_rubbish = findViewById(R.id.btn_rubbish);
        btn_go =  findViewById(R.id.btn_go);

    }

    /**
     * Passes the current text as "defaultContent" so the editor opens with it. The edited text
     * comes back under "name" with the same requestCode.
     */
    private void startEditActivity(int requestCode, String str){
        Intent intent = new Intent();
        intent.putExtra("defaultContent",str);
        intent.setClass(this, EditActivity.class);
        this.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void buildListeners() {
        btn_save.setOnClickListener(this);
        btn_rubbish.setOnClickListener(this);
        btn_go.setOnClickListener(this);

        relay_name.setOnClickListener(this);
        relay_type.setOnClickListener(this);
        relay_time.setOnClickListener(this);
        relay_plan.setOnClickListener(this);
    }

    @Override
    protected void buildData() {

        for(int i=0;i<typeStr.length;i++){
            PlanBo bo = new PlanBo();
            bo.setContent(typeStr[i]);
            typeList.add(bo);
        }
        // Calendar.getInstance() gives the current date and time, which becomes the fixed
        // reference for the time picker's range.
        calendar = Calendar.getInstance();
    }

    @Override
    public void DodynamicReceiver(int opType, Intent intent) {

    }

    @Override
    public void DoHandleMsg(Message msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_save:
                // The checks run customer, then category, then time, then text. The first one
                // missing shows a toast and returns, so only one prompt appears per tap.
                if(userBo == null){
                    StringUtils.toast(getApplicationContext(),"请选择客户");
                    return;
                }
                if(StringUtils.isEmpty(selectType)){
                    StringUtils.toast(getApplicationContext(),"请选择分类");
                    return;
                }
                if(planDate == null){
                    StringUtils.toast(getApplicationContext(),"请选择计划时间");
                    return;
                }
                if(StringUtils.isEmpty(content)){
                    StringUtils.toast(getApplicationContext(),"请选择计划内容");
                    return;
                }
                break;
            case R.id.btn_rubbish:
                finish();
                break;
            case R.id.btn_go:
                // Uses BaseActivity's startActivity(Class) helper with no extras.
                startActivity(AddSummaryActivity.class);
                break;
            case R.id.relay_name:
                Intent intent = new Intent();
                intent.setClass(this, ChooseUserActivity.class);
                // The request code 1001 must match the case in onActivityResult that reads the
                // "userBo" extra.
                this.startActivityForResult(intent,1001);
                break;
            case R.id.relay_type:
                showTypeDialog();
                break;
            case R.id.relay_time:
                showTimeialog();
                break;
            case R.id.relay_plan:
                // The label's current text is sent as the editor's starting content, so editing
                // again continues from the last result.
                startEditActivity(1002,tv_plan_content.getText().toString());
                break;
        }
    }

    /**
     * 分类对话框
     */
    private void showTypeDialog() {
        // The picker is built only on first use. Later taps reuse the same instance and keep its
        // wheel position.
        if(typesOptionsPickerView==null){
            typesOptionsPickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // options1 indexes the single wheel. options2 and options3 are ignored because
                    // only one list is set.
                    tv_type_content.setText(typeList.get(options1).getContent());
                    selectType = typeList.get(options1).getContent();
                }
            }).setLayoutRes(R.layout.add_type_dialog_lay, new CustomListener() {
                @Override
                public void customLayout(View v) {
                    ((TextView)v.findViewById(R.id.tv_title)).setText("请选择分类");
                    TextView tv_dismiss = v.findViewById(R.id.tv_dismiss);
                    tv_dismiss.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            typesOptionsPickerView.dismiss();
                        }
                    });
                    TextView tv_commit = v.findViewById(R.id.tv_commit);
                    tv_commit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // returnData reports the current wheel position through the
                            // OnOptionsSelectListener above. dismiss on the other button closes
                            // the dialog without reporting.
                            typesOptionsPickerView.returnData();
                        }
                    });
                }
            }).setContentTextSize(20).build();
            typesOptionsPickerView.setPicker(typeList);
            // Starts the wheel at index 4, the last of the five entries.
            typesOptionsPickerView.setSelectOptions(4);
        }
        typesOptionsPickerView.show();
    }

    private void showTimeialog(){
        // Built only once. calendar must already be set by buildData, or the range and date calls
        // would fail.
        if(timeOptionsPickerView==null){
            timeOptionsPickerView = new TimePickerView.Builder(this, new TimePickerView
                    .OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    planDate = date;
                    // planDate keeps the full Date. Only the label is formatted to minutes.
                    tv_time_content.setText(DateUtil.format(date.getTime(),"yyyy-MM-dd HH:mm"));
                }
            })
                    .setType(TimePickerView.Type.YEAR_MONTH_DAY_HOUR_MIN)
                    .setCancelText("取消")
                    .setSubmitText("确定")
                    .setTitleText("计划时间")
                    .setContentSize(15)
                    .setTitleSize(15)
                    .setTitleColor(getResources().getColor(R.color.black_666))
                    .setSubmitColor(getResources().getColor(R.color.app_main_style))
                    .setCancelColor(getResources().getColor(R.color.app_main_style))
                    .setOutSideCancelable(false)
                    .setRange(calendar.get(Calendar.YEAR),calendar.get(Calendar.YEAR)+20)
                    .setDate(calendar)
                    .setLabel("年","月","日","时","分",null)
                    .build();
        }
        timeOptionsPickerView.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results or results without data are ignored, so earlier choices stay as they
        // were.
        if(resultCode == Activity.RESULT_OK && data!=null){
            // The "name" extra is read for every request but used only by the text editor case.
            String name = data.getStringExtra("name");
            switch (requestCode) {
                case 1001:
                    // The customer object arrives as a Serializable extra under "userBo" and is
                    // cast back to RemoteCustomerBo.
                    userBo = (RemoteCustomerBo)data.getSerializableExtra("userBo");
                    tv_name_content.setText(userBo.getUserName());
                    break;
                case 1002:
                    content = name;
                    tv_plan_content.setText(content);
                    break;
            }

        }
    }
}
