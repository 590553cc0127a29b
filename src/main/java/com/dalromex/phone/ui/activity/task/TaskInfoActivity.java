/*
 * Task detail screen that reads a TaskDataInfo from the "taskInfo" extra and pairs each DynamicBo
 * in list with the child view at the same index in ll_content. Child activities return results
 * under request code 1000 plus a row index, and the returned "name" text is written into that
 * row's tv_content. Tapping tv_call first copies every row's text into its DynamicBo, then prints
 * each entry's title and content to standard output.
 */
package com.dalromex.phone.ui.activity.task;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseActivity;
import com.dalromex.phone.model.bo.DynamicBo;
import com.dalromex.phoneSdk.vo.TaskDataInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务详情
 * 
 */
public class TaskInfoActivity extends BaseActivity implements View.OnClickListener
{
    private LinearLayout ll_content;
    private TextView tv_stop;
    private TextView tv_call;
    /**
     * Entry i must match child i of ll_content, and each child must be a RelativeLayout holding a
     * tv_content view, because onActivityResult and onClick cast and index on that basis.
     */
    private List<DynamicBo> list = new ArrayList<>();
    private TaskDataInfo taskDataInfo;// 任务对象

    @Override
    protected int loadLayResId()
    {
        return R.layout.activity_task_info;
    }

    @Override
    protected void buildConvertView()
    {
        setTitle("任务", R.mipmap.img_back, R.id.tv_title);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        tv_stop = (TextView) findViewById(R.id.tv_stop);
        tv_call = (TextView) findViewById(R.id.tv_call);
    }

    @Override
    protected void buildListeners()
    {
        tv_stop.setOnClickListener(this);
        tv_call.setOnClickListener(this);
    }

    @Override
    protected void buildData()
    {
        // 接收任务信息
        taskDataInfo = (TaskDataInfo) getIntent().getSerializableExtra("taskInfo");
    }

    @Override
    public void DodynamicReceiver(int opType, Intent intent)
    {
    }

    @Override
    public void DoHandleMsg(Message msg)
    {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            // Codes from 1000 to 999 plus list.size() map to rows; for example, with 3 entries the
            // codes 1000 to 1002 are accepted and 1002 updates row 2. Other codes and a null data
            // intent are ignored.
            if (data != null && requestCode >= 1000 && requestCode < list.size() + 1000)
            {
                int i = requestCode - 1000;
                RelativeLayout linearLayout = (RelativeLayout) ll_content.getChildAt(i);
                TextView contentView = (TextView) linearLayout.findViewById(R.id.tv_content);
                String name = data.getStringExtra("name");
                contentView.setText(name);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.tv_call:
            // The first pass stores each row's current text as content2 of its entry, before the
            // second pass prints the entries.
            for (int i = 0; i < list.size(); i++)
            {
                RelativeLayout linearLayout = (RelativeLayout) ll_content.getChildAt(i);
                TextView contentView = (TextView) linearLayout.findViewById(R.id.tv_content);
                DynamicBo bo = list.get(i);
                bo.setContent2(contentView.getText().toString());
            }
            for (int i = 0; i < list.size(); i++)
            {
                DynamicBo bo = list.get(i);
                // Prints each entry's title and getContent value to standard output.
                System.out.println(bo.getTitle() + ":" + bo.getContent());
            }

            break;
        default:
            break;
        }
    }
}
