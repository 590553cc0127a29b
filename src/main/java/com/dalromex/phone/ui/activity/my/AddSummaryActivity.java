/*
 * Collects a work summary form made of a customer, a category, plan text and summary text. The
 * customer comes from ChooseUserActivity (request 1001). Both texts come from EditActivity, using
 * request 1002 for the plan and 1003 for the summary. The category comes from a lazily built
 * options picker over the labels in typeStr. onActivityResult copies each returned value into its
 * field, and the save button checks those fields in order.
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
import com.bigkoo.pickerview.listener.CustomListener;
import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseActivity;
import com.dalromex.phone.common.activity.EditActivity;
import com.dalromex.phone.model.bo.PlanBo;
import com.dalromex.phone.model.bo.RemoteCustomerBo;
import com.dalromex.phone.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AddSummaryActivity extends BaseActivity implements View.OnClickListener {
    //fenlei
    private static final String[] typeStr = {"见客户","分类2","分类3","分类4","分类5"};
    private RelativeLayout relay_name,relay_type,relay_plan,relay_summary;
    private TextView tv_name_content,tv_type_content,tv_plan_content,tv_summary_content;
    private Button btn_save;

    //选择用户
    private RemoteCustomerBo userBo;
    // 选择的类型
    private String selectType;
    // 计划的内容
    private String plan_content;
    // 总结的内容
    private String summary_content;
    /**
     * 分类的筛选器
     */
    private OptionsPickerView typesOptionsPickerView;

    /**
     * Filled once in buildData and used both as the picker data and to map the chosen index back
     * to a label.
     */
    private List<PlanBo> typeList = new ArrayList<>();
    @Override
    protected int loadLayResId() {
        return R.layout.activity_add_summary;
    }

    @Override
    protected void buildConvertView() {
        setTitle("填写工作总结", R.mipmap.img_back, R.id.tv_title);
        relay_name = findViewById(R.id.relay_name);
        tv_name_content =  findViewById(R.id.tv_name_content);
        relay_type =  findViewById(R.id.relay_type);
        tv_type_content = findViewById(R.id.tv_type_content);
        relay_plan =  findViewById(R.id.relay_plan);
        tv_plan_content = findViewById(R.id.tv_plan_content);
        relay_summary = findViewById(R.id.relay_summary);
        tv_summary_content = findViewById(R.id.tv_summary_content);
        btn_save = findViewById(R.id.btn_save);
    }

    @Override
    protected void buildListeners() {
        relay_name.setOnClickListener(this);
        relay_type.setOnClickListener(this);
        relay_summary.setOnClickListener(this);
        relay_plan.setOnClickListener(this);
        btn_save.setOnClickListener(this);
    }

    @Override
    protected void buildData() {
        // Builds one PlanBo per label, with only its content set. The picker shows that content on
        // its wheel.
        for(int i=0;i<typeStr.length;i++){
            PlanBo bo = new PlanBo();
            bo.setContent(typeStr[i]);
            typeList.add(bo);
        }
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
                // Checks run customer, then category, then plan text, then summary text. The first
                // missing value shows a toast and returns.
                if(userBo == null){
                    StringUtils.toast(getApplicationContext(),"请选择客户");
                    return;
                }
                if(StringUtils.isEmpty(selectType)){
                    StringUtils.toast(getApplicationContext(),"请选择分类");
                    return;
                }
                if(StringUtils.isEmpty(plan_content)){
                    StringUtils.toast(getApplicationContext(),"请选择计划内容");
                    return;
                }
                if(StringUtils.isEmpty(summary_content)){
                    StringUtils.toast(getApplicationContext(),"请选择总结内容");
                    return;
                }
                break;
            case R.id.relay_name:
                Intent intent = new Intent();
                intent.setClass(this, ChooseUserActivity.class);
                // Request code 1001 routes the result to the case that reads the "userBo" extra.
                this.startActivityForResult(intent,1001);
                break;
            case R.id.relay_type:
                showTypeDialog();
                break;
            case R.id.relay_plan:
                // Both text rows open the same editor. The request code alone decides whether the
                // result fills the plan (1002) or the summary (1003).
                startEditActivity(1002,tv_plan_content.getText().toString());
                break;
            case R.id.relay_summary:
                startEditActivity(1003,tv_summary_content.getText().toString());
                break;
        }
    }

    /**
     * 分类对话框
     */
    private void showTypeDialog() {
        // Built only on first use and reused afterwards, so the wheel keeps its last position
        // between openings.
        if(typesOptionsPickerView==null){
            typesOptionsPickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // options1 indexes the single wheel. The other two indices are ignored because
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
                            // returnData reports the current wheel position through the selection
                            // listener above. The dismiss button closes the dialog without
                            // reporting.
                            typesOptionsPickerView.returnData();
                        }
                    });
                }
            }).setContentTextSize(20).build();
            typesOptionsPickerView.setPicker(typeList);
            // Opens with the wheel on index 4, the fifth and last label.
            typesOptionsPickerView.setSelectOptions(4);
        }
        typesOptionsPickerView.show();
    }

    /**
     * The current label text is sent as "defaultContent" so the editor starts from it. The result
     * comes back under "name".
     */
    private void startEditActivity(int requestCode, String str){
        Intent intent = new Intent();
        intent.putExtra("defaultContent",str);
        intent.setClass(this, EditActivity.class);
        this.startActivityForResult(intent,requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with a non-null Intent is handled. Cancelling an editor keeps the
        // previous text.
        if(resultCode == Activity.RESULT_OK && data!=null){
            String name = data.getStringExtra("name");
            switch (requestCode) {
                case 1001:
                    // The customer object is passed back as a Serializable extra and cast to
                    // RemoteCustomerBo.
                    userBo = (RemoteCustomerBo)data.getSerializableExtra("userBo");
                    tv_name_content.setText(userBo.getUserName());
                    break;
                case 1002:
                    plan_content = name;
                    tv_plan_content.setText(name);
                    break;
                case 1003:
                    // The same "name" extra carries the text for both editor requests. Which field
                    // it fills depends only on the request code.
                    summary_content = name;
                    tv_summary_content.setText(name);
                    break;

            }

        }
    }
}
