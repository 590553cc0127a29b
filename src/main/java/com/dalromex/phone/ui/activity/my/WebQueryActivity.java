/*
 * Collects query filters and returns them to the calling screen: start date, end date, agent,
 * department and duration. Fields are prefilled from intent extras. The date rows open date
 * pickers, and the agent and department rows open SelectUserDialog. Each selection shows the name
 * as text and keeps the id in the view's tag. QueryData packs the values into a result intent with
 * code 0 and closes the screen.
 */
package com.dalromex.phone.ui.activity.my;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseActivity;
import com.dalromex.phone.util.DateUtil;
import com.dalromex.phone.util.InterfaceDialog;
import com.dalromex.phone.util.baseUtil;
import com.dalromex.phone.util.dialog.DialogInfoVo;
import com.dalromex.phone.util.dialog.SelectUserDialog;

import java.util.Calendar;

public class WebQueryActivity extends BaseActivity {

	private TextView tv_startdate_content,tv_enddate_content,tv_usercode_content,tv_dept_content;
	private EditText  tv_duration_content;
	/**
	 * Read from the intent. 0 picks a single agent from a DialogInfoVo; any other value uses
	 * dialog mode 2, where res carries the ids and obj the display text.
	 */
	private int Multiselect = 0; //是否允许多选

	@Override
	protected int loadLayResId() {

		return R.layout.activity_query_custom_details;
	}

	@Override
	protected void buildConvertView() {

		tv_startdate_content = (TextView) findViewById(R.id.tv_startdate_content);
		tv_enddate_content = (TextView) findViewById(R.id.tv_enddate_content);
		tv_usercode_content = (TextView) findViewById(R.id.tv_usercode_content);
		tv_dept_content = (TextView) findViewById(R.id.tv_dept_content);
		tv_duration_content = (EditText) findViewById(R.id.tv_duration_content);


	}

	@Override
	protected void buildListeners() {

		findViewById(R.id.relay_startdate).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Calendar ca = Calendar.getInstance();
				// The picker opens on the date parsed from the current text by
				// DateUtil.getNowDateTime.
				ca.setTimeInMillis(DateUtil.getNowDateTime(""+tv_startdate_content.getText()));
				int mYear= ca.get(Calendar.YEAR);
				int mMonth = ca.get(Calendar.MONTH);
				int mDay= ca.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog dl = new DatePickerDialog(view.getContext(), new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
						// DatePicker months are zero-based, so 1 is added; day and month are not
						// zero-padded.
						tv_startdate_content.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
					}}, mYear, mMonth, mDay);
				dl.show();
			}
		});

		findViewById(R.id.relay_enddate).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {


				Calendar ca = Calendar.getInstance();
				ca.setTimeInMillis(DateUtil.getNowDateTime(""+tv_enddate_content.getText()));
				int mYear= ca.get(Calendar.YEAR);
				int mMonth = ca.get(Calendar.MONTH);
				int mDay= ca.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog dl = new DatePickerDialog(view.getContext(), new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
						tv_enddate_content.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
					}}, mYear, mMonth, mDay);
				dl.show();
			}
		});
		findViewById(R.id.relay_usercode).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				selectUser();
			}
		});

		findViewById(R.id.relay_dept).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				selectDept();
			}
		});

		findViewById(R.id.btn_query).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				QueryData();
			}
		});
	}

	private void selectUser() {
		if(Multiselect==0) {
			// Single selection: obj is cast to DialogInfoVo, its name becomes the text and its id,
			// as a string, becomes the tag.
			new SelectUserDialog(mContext, "选择座席", 1, 1, new InterfaceDialog() {
				@Override
				public void CallDialog(String res, Object obj) {
					DialogInfoVo vo = (DialogInfoVo) obj;
					tv_usercode_content.setText(vo.getName());
					tv_usercode_content.setTag("" + vo.getId());

				}
			});
		}else{
			// Multiple selection: the text is obj's string form, and res is stored as the tag.
			new SelectUserDialog(mContext, "选择座席", 1, 2, new InterfaceDialog() {
				@Override
				public void CallDialog(String res, Object obj) {
					tv_usercode_content.setText("" + obj);
					tv_usercode_content.setTag(res);
				}
			});
		}
	}

	private void selectDept() {
		// Department selection uses dialog type 2 in single mode and stores the department id in
		// the tag.
		new SelectUserDialog(mContext, "选择部门", 2,1,new InterfaceDialog() {
			@Override
			public void CallDialog(String res, Object obj) {
				DialogInfoVo vo = (DialogInfoVo) obj;
				tv_dept_content.setText(vo.getName());
				tv_dept_content.setTag(""+vo.getId());
			}
		});
	}

	@Override
	protected void buildData() {

		setTitle("查询",R.mipmap.img_back, R.id.tv_title);

		tv_startdate_content.setText(getIntent().getStringExtra("startdate"));
		tv_enddate_content.setText(getIntent().getStringExtra("enddate"));
		tv_usercode_content.setText(getIntent().getStringExtra("usercode"));
		tv_dept_content.setText(getIntent().getStringExtra("dept"));
		tv_duration_content.setText(getIntent().getStringExtra("duration"));
		Multiselect = getIntent().getIntExtra("Multiselect",0);
		// The tags are restored from the id extras, so an unchanged selection still returns its
		// id.
		tv_usercode_content.setTag(getIntent().getStringExtra("usercodeId"));
		tv_dept_content.setTag(getIntent().getStringExtra("deptId"));
	}

	@Override
	public void DodynamicReceiver(int opType, Intent intent) {

	}

	@Override
	public void DoHandleMsg(Message msg) {

	}

	/**
	 * Dates and duration are always returned; agent and department go in only when their text is
	 * not empty, each with the id from the view's tag.
	 */
	private void QueryData()
	{
		Intent intent = new Intent();
		intent.putExtra("startdate",""+tv_startdate_content.getText());
		intent.putExtra("enddate",""+tv_enddate_content.getText());
		if (!baseUtil.isNullString(""+tv_usercode_content.getText())) {
			String usercodeId = (String) tv_usercode_content.getTag();
			intent.putExtra("usercodeId", usercodeId);
			intent.putExtra("usercode",""+tv_usercode_content.getText());
		}

		if (!baseUtil.isNullString(""+tv_dept_content.getText())) {
			intent.putExtra("dept", "" + tv_dept_content.getText());
			intent.putExtra("deptId", "" + tv_dept_content.getTag());
		}
		intent.putExtra("duration",""+tv_duration_content.getText());

		// The result code is 0, so callers must test for 0; RESULT_OK is -1.
		setResult(0,intent);
		finish();
	}
}
