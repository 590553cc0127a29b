/*
 * Edit form whose rows in ll_content match the DynamicBo entries in list by index. A row's value
 * is changed by a child activity started with request code 1000 plus the row index; its returned
 * "name" extra is written into that row's tv_content. Saving copies every row's text into the
 * matching item's content2 and prints each title and content to standard output.
 */
package com.dalromex.phone.ui.activity.call;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseActivity;
import com.dalromex.phone.model.bo.DynamicBo;
import com.dalromex.phone.util.DynamicUtils;

import java.util.List;

public class RemoteCallEditActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout ll_content;
	private Button btn_save;
	private List<DynamicBo> list;
	private DynamicUtils dynamicUtils=new DynamicUtils();
	@Override
	protected int loadLayResId() {
		return R.layout.activity_remote_call_edit;
	}

	@Override
	protected void buildConvertView() {
		setTitle("编辑资料", R.mipmap.img_back, R.id.tv_title);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		btn_save = (Button) findViewById(R.id.btn_save);
	}
	
	@Override
	protected void buildListeners() {
		btn_save.setOnClickListener(this);
	}

	@Override
	protected void buildData() {

	}

	@Override
	public void DodynamicReceiver(int opType, Intent intent) {
	}
	@Override
	public void DoHandleMsg(Message msg) {
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK && data!=null){
			// Only request codes from 1000 to 999 plus list size belong to rows. Example: with 5
			// items, code 1003 updates row 3, while 1005 is ignored.
			if(requestCode>=1000 && requestCode<(list.size()+1000)){
				int index=requestCode-1000;
				// Each child of ll_content must be a RelativeLayout holding an R.id.tv_content
				// view, otherwise the cast fails.
				TextView tv_content=(TextView) ((RelativeLayout)ll_content.getChildAt(index)).findViewById(R.id.tv_content);
				String name=data.getStringExtra("name");
				tv_content.setText(name);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			// Rows and list entries must line up one to one; a list longer than the child count
			// makes getChildAt return null.
			for (int i = 0; i< list.size(); i++) {
				TextView tv_content=(TextView) ((RelativeLayout)ll_content.getChildAt(i)).findViewById(R.id.tv_content);
				DynamicBo bo=list.get(i);
				bo.setContent2(tv_content.getText().toString());
			}
			for (int i = 0; i< list.size(); i++) {
				DynamicBo bo=list.get(i);
				System.out.println(bo.getTitle()+":"+bo.getContent());
			}
			break;
		default:
			break;
		}
	}
}
