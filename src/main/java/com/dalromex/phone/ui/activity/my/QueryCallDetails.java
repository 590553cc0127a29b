/*
 * Edits five query filters: two dates chosen with a date picker, a seat chosen in
 * SelectUserDialog, a number typed in an edit dialog and a duration typed in place. buildData
 * fills the fields from the starting intent and needs the views looked up in buildConvertView
 * first. Pressing the query button copies every field's current text into the result, even when
 * empty, and closes the screen.
 */
package com.dalromex.phone.ui.activity.my;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseActivity;
import com.dalromex.phone.util.DateUtil;
import com.dalromex.phone.util.InterfaceDialog;
import com.dalromex.phone.util.dialog.DialogInfoVo;
import com.dalromex.phone.util.dialog.MyDialog;
import com.dalromex.phone.util.dialog.SelectUserDialog;

import java.util.Calendar;

/**
 * Call-detail filter form, prefilled from the extras startdate, enddate, seat, call and duration,
 * and returning them with result code 0.
 */
public class QueryCallDetails extends BaseActivity {
	/**
	 * tv_usercode_content shows the seat and tv_dept_content shows the number, as buildData and
	 * the query button show.
	 */
	private TextView tv_startdate_content, tv_enddate_content, tv_usercode_content, tv_dept_content;
	private EditText tv_duration_content;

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
		// the second row holds the called number here
		((TextView) ((ViewGroup) findViewById(R.id.relay_usercode)).getChildAt(0)).setText("座席");
		((TextView) ((ViewGroup) findViewById(R.id.relay_dept)).getChildAt(0)).setText("号码");
	}

	@Override
	protected void buildListeners() {
		findViewById(R.id.relay_startdate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pickDate(tv_startdate_content);
			}
		});
		findViewById(R.id.relay_enddate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pickDate(tv_enddate_content);
			}
		});
		findViewById(R.id.relay_usercode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog's result object is cast to DialogInfoVo, and only its name is shown.
				new SelectUserDialog(mContext, "选择座席", 1, 1, new InterfaceDialog() {
					@Override
					public void CallDialog(String res, Object obj) {
						tv_usercode_content.setText(((DialogInfoVo) obj).getName());
					}
				});
			}
		});
		findViewById(R.id.relay_dept).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog starts from the current number and its result is trimmed, so ' 8001 '
				// is stored as '8001'.
				MyDialog.showDialogEditText(mContext, "号码", new InterfaceDialog() {
					@Override
					public void CallDialog(String res, Object obj) {
						tv_dept_content.setText(res.trim());
					}
				}, null, "" + tv_dept_content.getText());
			}
		});
		findViewById(R.id.btn_query).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				// Concatenating with "" turns each CharSequence into a String; an empty field
				// yields an empty extra, never a missing one.
				intent.putExtra("startdate", "" + tv_startdate_content.getText());
				intent.putExtra("enddate", "" + tv_enddate_content.getText());
				intent.putExtra("seat", "" + tv_usercode_content.getText());
				intent.putExtra("call", "" + tv_dept_content.getText());
				intent.putExtra("duration", "" + tv_duration_content.getText());
				// the caller reads result code 0
				setResult(0, intent);
				finish();
			}
		});
	}

	private void pickDate(final TextView target) {
		Calendar ca = Calendar.getInstance();
		// The picker opens at the date that DateUtil.getNowDateTime derives from the field's
		// current text.
		ca.setTimeInMillis(DateUtil.getNowDateTime("" + target.getText()));
		new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
				// DatePicker months are 0-based, hence the +1, and there is no zero padding, so
				// month index 2 and day 5 give year-3-5.
				target.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
			}
		}, ca.get(Calendar.YEAR), ca.get(Calendar.MONTH), ca.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	protected void buildData() {
		setTitle("查询", R.mipmap.img_back, R.id.tv_title);
		// An absent extra gives null, which TextView shows as empty text.
		tv_startdate_content.setText(getIntent().getStringExtra("startdate"));
		tv_enddate_content.setText(getIntent().getStringExtra("enddate"));
		tv_usercode_content.setText(getIntent().getStringExtra("seat"));
		tv_dept_content.setText(getIntent().getStringExtra("call"));
		tv_duration_content.setText(getIntent().getStringExtra("duration"));
	}

	@Override
	public void DodynamicReceiver(int opType, Intent intent) {
	}

	@Override
	public void DoHandleMsg(Message msg) {
	}
}
