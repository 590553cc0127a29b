/*
 * Shows an after-call text message prefilled from the "phone" and "content" extras and sends it
 * when btn_send is tapped. buildData fills both fields, takes focus off the edit box and hides the
 * soft keyboard so the screen opens without typing. onClick passes both texts to
 * CallPhone.sendSmsMessage. On a true result it toasts and closes the screen; on false the screen
 * stays open with no message.
 */
package com.dalromex.phone.ui.activity.sms;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseActivity;
import com.dalromex.phone.service.CallPhone;
import com.dalromex.phone.util.StringUtils;

/**
 * 短信界面：发送挂机短信
 * 
 */

public class SmsActivity extends BaseActivity implements View.OnClickListener
{
    private TextView tv_phone;
    private EditText tv_content;
    private Button btn_send;

    @Override
    protected int loadLayResId()
    {
        return R.layout.activity_sms;
    }

    @Override
    protected void buildConvertView()
    {
        setTitle(getString(R.string.app_name) + "挂机短信", R.mipmap.img_back, R.id.tv_title);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_content = (EditText) findViewById(R.id.tv_content);
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);
    }

    @Override
    protected void buildListeners()
    {
        btn_send.setOnClickListener(this);
    }

    @Override
    protected void buildData()
    {
        tv_phone.setText(getIntent().getStringExtra("phone"));
        // A missing extra gives null, which setText shows as empty text.
        tv_content.setText(getIntent().getStringExtra("content"));
        // 防止获取焦点
        tv_content.setFocusable(true);
        tv_content.setFocusableInTouchMode(true);
        // Requesting and then clearing focus leaves the edit box unfocused, so the keyboard is not
        // raised for it when the screen opens.
        tv_content.requestFocus();
        tv_content.clearFocus();

        // 关闭键盘
        closeKeyboard();
    }

    /**
     * 关闭键盘
     */

    public void closeKeyboard()
    {
        // peekDecorView returns null before the window's decor exists, and without a window token
        // there is no keyboard to hide.
        View view = getWindow().peekDecorView();
        if (view != null)
        {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Flag 0 hides the keyboard however it was shown, not only when it was shown
            // implicitly.
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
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
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.btn_send:
            // The activity finishes only when sendSmsMessage returns true, so the user can edit
            // and retry after a failure.
            if (CallPhone.sendSmsMessage(tv_phone.getText() + "", tv_content.getText() + ""))
            {
                StringUtils.toast(getApplicationContext(), "短信发送成功");
                finish();
            }
            break;
        default:
            break;
        }
    }
}
