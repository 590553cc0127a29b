/*
 * Lets the user pick any openable file with the system picker and upload it as an attachment to a
 * work order. buildData reads the work order id from the "woId" extra. Tapping select_file_but
 * starts the picker under rqCode, and onActivityResult turns the chosen Uri into a path shown in
 * tv_content. Tapping dial_but uploads that path with the memo text. The upload callback posts a
 * tip and closes the progress dialog, and messages with what 1 are shown as toasts.
 */
package com.dalromex.phone.ui.activity.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalromex.phone.MyPhone.MyJson;
import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseActivity;
import com.dalromex.phone.common.dialog.ProgressDialog;
import com.dalromex.phone.logic.httpInterface.CallHttpBack;
import com.dalromex.phone.logic.httpInterface.HttpManager;
import com.dalromex.phone.util.StringUtils;
import com.dalromex.phone.util.UtilFiles;

import java.util.Map;

/**
 * 工单添加文件页面
 */
public class WorkOrder_Select_Fild extends BaseActivity implements View.OnClickListener
{
    private TextView tv_content;
    private EditText tv_edit;
    private Button dial_but;
    private RelativeLayout select_file_but;

    private ProgressDialog progressDialog;

    /**
     * Request code that ties the picker started in onClick to the branch in onActivityResult, so
     * both places must use this same value.
     */
    private int rqCode = 678;
    /**
     * Work order id sent with the upload; it stays 0 when the launching intent has no "woId"
     * extra.
     */
    private long woId = 0;

    @Override
    public void DodynamicReceiver(int opType, Intent intent)
    {
    }

    @Override
    public void DoHandleMsg(Message msg)
    {
        switch (msg.what)
        {
        case 1:
        {
            // Appending "" turns the message object into text, so a null obj shows as the text
            // "null" instead of throwing.
            StringUtils.toast(mContext, msg.obj + "");
            break;
        }
        default:
            break;
        }
    }

    @Override
    protected int loadLayResId()
    {
        return R.layout.activity_select_file;
    }

    @Override
    protected void buildConvertView()
    {
        tv_edit = (EditText) findViewById(R.id.tv_edit);
        tv_content = (TextView) findViewById(R.id.tv_content);

        dial_but = (Button) findViewById(R.id.dial_but);
        select_file_but = (RelativeLayout) findViewById(R.id.select_file_but);

        dial_but.setOnClickListener(this);
        select_file_but.setOnClickListener(this);
    }

    @Override
    protected void buildListeners()
    {
        setTitle("选择文件", R.mipmap.img_back, R.id.tv_title);
        // The same listeners were already set in buildConvertView, and setOnClickListener replaces
        // the earlier one, so each click still fires once.
        select_file_but.setOnClickListener(this);
        dial_but.setOnClickListener(this);
    }

    @Override
    protected void buildData()
    {
        woId = getIntent().getLongExtra("woId", 0);
    }

    /**
     * 类 名 称：WorkOrder_Select_Fild 方法名称：onClick 功 能：多页面点击事件 参 数：@param v 返 回 值：void
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.dial_but:
        {
            upDataFile();
            break;
        }
        case R.id.select_file_but:
        {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, rqCode);
            break;
        }
        default:
            break;
        }
    }

    /**
     * 类 名 称：WorkOrder_Select_Fild 方法名称：upDataFile 功 能：上传文件 参 数：void 返 回 值：void
     */
    private void upDataFile()
    {
        // The uploaded path is whatever tv_content currently shows, which is the layout's initial
        // text if no file has been picked yet.
        String aFildName = tv_content.getText() + "";
        String aMemo = tv_edit.getText() + "";

        showProgressDialog();

        // Arguments are the endpoint path, the form field name "file", the local path and the
        // callback, followed by the woId and name fields with their values, where name carries the
        // memo.
        HttpManager.getInstance(mContext).AddUpFile_WorkOrder("/manage/workorderattachment/upload.json", "file", aFildName, new CallHttpBack()
        {

            @Override
            public void CallHttpResult(int errorType, String rest, Map<String, Object> param)
            {
                // errorType 0 means the request completed, and the body's own code is then
                // checked, so a server-side failure shows the server's error text while a
                // transport failure shows a network error.
                if (errorType == 0)
                {
                    MyJson js = new MyJson(rest);
                    if (js.getCode() == 0)
                    {
                        SendTipMsg("上传文件成功");
                        // On success, message 201 is queued on msgHandle to arrive one second
                        // after the tip.
                        msgHandle.sendEmptyMessageDelayed(201, 1000);
                    }
                    else
                    {
                        SendTipMsg("数据错误：" + js.getErrorMsg());
                    }
                }
                else
                {
                    SendTipMsg("网络错误");
                }
                // Reached after every outcome (success, server error or network error), so the
                // dialog never stays open after a reply.
                dismissProgressDialog("正在登录，请稍后...");
            }
        }, "woId", "" + woId, "name", aMemo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled picker returns a result other than OK, which leaves tv_content unchanged.
        if (resultCode == RESULT_OK)
        {
            // 接收选中的文件
            if (requestCode == rqCode)
            {
                Uri uri = data.getData();

                // UtilFiles converts the content Uri into a filesystem path, and that path is what
                // upDataFile sends.
                String aFileName = UtilFiles.getFileAbsolutePath(mContext, uri);
                tv_content.setText(aFileName);
            }
        }
    }

    /**
     * 类 名 称：WorkOrder_Select_Fild 方法名称：showProgressDialog 功 能：显示进度条 参 数：void 返 回 值：void
     */
    private void showProgressDialog()
    {
        // Any earlier dialog reference is dropped and a fresh dialog is built, so
        // dismissProgressDialog always acts on the latest one.
        if (progressDialog != null)
        {
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(this, "正在传文件，请稍后...");
    }

    /**
     * 类 名 称：WorkOrder_Select_Fild 方法名称：dismissProgressDialog 功 能：关闭进度条 参
     * 数：@param progressContent 返 回 值：void
     */
    private void dismissProgressDialog(String progressContent)
    {
        // Both checks make this a no-op when no dialog exists or it is already closed.
        if (progressDialog != null)
        {
            if (progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
    }
}
