/*
 * Form that adds a named phone number to a remote customer record. buildData looks the customer up
 * in MYSP by the intent's "id" extra and shows its details; the save button posts the customer id,
 * a fixed type, the name and the phone to the server. The HTTP callback does not touch views
 * directly: it passes outcomes to SendLocaMsg, and DoHandleMsg turns them into toasts.
 */
package com.dalromex.phone.ui.activity.call;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalromex.phone.MyPhone.MYSP;
import com.dalromex.phone.MyPhone.MyJson;
import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseActivity;
import com.dalromex.phone.logic.httpInterface.CallHttpBack;
import com.dalromex.phone.logic.httpInterface.HttpManager;
import com.dalromex.phone.model.bo.RemoteCustomerBo;
import com.dalromex.phone.util.StringUtils;

import java.util.Map;

public class RemoteAddPhone extends BaseActivity {


    private TextView tv_content;
    private EditText tv_phone,tv_name;
    private RemoteCustomerBo remoteCustomerBo;
	@Override
	protected int loadLayResId() {
		return R.layout.activity_add_phone;
	}

	@Override
	protected void buildConvertView() {
		setTitle("添加联系人", R.mipmap.img_back, R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_phone = (EditText) findViewById(R.id.tv_phone);
		tv_name= (EditText) findViewById(R.id.tv_name);
	}

	@Override
	protected void buildListeners() {
		findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(remoteCustomerBo!=null) {
					// Concatenating with "" turns each Editable into a String; empty fields are
					// sent as empty strings without validation.
					String userName = tv_name.getText() + "";
					String phone = tv_phone.getText() + "";
					// The trailing arguments after 0 are key/value pairs: o.customerId, o.type
					// (always "其它"), o.linkMan and o.phone.
					HttpManager.getInstance(mContext).CallHttpInterface_Url("/manage/customer/insert_phone_data.json", new CallHttpBack() {
						@Override
						public void CallHttpResult(int errorType, String rest, Map<String, Object> param) {
							// errorType 0 means the request completed; the JSON code then decides
							// between success and a server error message.
							if (errorType == 0) {
								MyJson js = new MyJson(rest);
								if (js.getCode() == 0) {
									SendLocaMsg(1, null);
								} else {
									SendLocaMsg(0, "错误:" + js.getErrorMsg());
								}
							} else {
								SendLocaMsg(0,"网络错误，保存失败");
							}
						}
					}, 0
							, "o.customerId", remoteCustomerBo.getId(), "o.type", "其它"
							, "o.linkMan",userName, "o.phone",phone);
				}else{
					StringUtils.toast(mContext,"没有找到客户资料，不能保存");
				}

			}
		});
	}

	@Override
	protected void buildData() {
		// A missing "id" extra gives 0; if MYSP returns null, the form still opens, but saving is
		// refused.
		long aId=getIntent().getLongExtra("id",0);
		remoteCustomerBo=MYSP.getInstance().getRemotebo(aId);
        if (remoteCustomerBo!=null){
            tv_content.setText(remoteCustomerBo.getUserCorp(1));
        }
		tv_name.setText("");
		tv_phone.setText("");
	}

	@Override
	public void DodynamicReceiver(int opType, Intent intent) {

	}
	@Override
	public void DoHandleMsg(Message msg) {
		// what 0 carries an error text in obj; what 1 is success and schedules message 201 to be
		// handled three seconds later.
		switch (msg.what){
			case 0:
				StringUtils.toast(mContext,""+msg.obj);
				break;
			case 1:
				StringUtils.toast(mContext,"保存成功，马上将关闭");
				msgHandle.sendEmptyMessageDelayed(201,3000);
				break;
		}
	}
}
