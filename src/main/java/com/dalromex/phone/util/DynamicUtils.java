/*
 * Builds form rows inside a LinearLayout from DynamicBo descriptors. One of the init overloads
 * must run first, because every loader inflates through the inflater it stores. getDynamicBo turns
 * column metadata, another descriptor or plain strings into a descriptor. addLoad then picks a
 * loader by the descriptor's type code. Each loader inflates a row, shows the title and current
 * content, appends the row and stores its content view on the descriptor. The select, date, time
 * and multi-select rows open dialogs, and a picked value goes into content2 and the row's text.
 * The date and time pickers share currentBo to know which row they edit.
 */
package com.dalromex.phone.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bigkoo.pickerview.OptionsPickerView;
import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.EditActivity;
import com.dalromex.phone.info.tableColumnVo;
import com.dalromex.phone.model.bo.DynamicBo;
import com.dalromex.phone.model.bo.PlanBo;
import com.dalromex.phone.util.dialog.MyDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicUtils {
	List<DynamicBo> list = new ArrayList<DynamicBo>();
	/**
	 * Set only by init and used by every loader, so loading before init fails.
	 */
	private LayoutInflater inflate;
	private Activity context;
	/**
	 * Set only by the Fragment init. When it is non-null, loadMultiView starts the edit screen
	 * from the fragment, so the result goes to the fragment rather than the activity.
	 */
	private Fragment fragment;
	private OptionsPickerView typesOptionsPickerView;
	private Map<String, OptionsPickerView> typeMap = new HashMap<String, OptionsPickerView>();

	public void init(Activity context) {
		this.context = context;
		inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * The container is cleared first, so repeated calls replace the rows and do not stack them, in
	 * list order.
	 */
	public void loadList(LinearLayout ll_content, List<DynamicBo> list) {
		ll_content.removeAllViews();
		for (DynamicBo bo : list) {
			addLoad(ll_content, bo);
		}
	}

	public void init(Fragment fragment) {
		this.fragment = fragment;
		context = fragment.getActivity();
		inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * Builds a descriptor from column metadata. The options come from the column's ";"-separated
	 * list, and value becomes content1.
	 */
	public DynamicBo getDynamicBo(tableColumnVo vo, String value) {
		DynamicBo bo = new DynamicBo();
		bo.setFieldName(vo.getFieldName());
		bo.setType(vo.getFieldType());
		bo.setList(getPlanBoList(vo));
		bo.setTitle(vo.getChineseName());
		bo.setcfFormShowIndex(vo.getShowIndex());
		bo.setContent1(value);
		return bo;
	}

	/**
	 * Copies the metadata of vo with a new content1. The options list is the one vo returns,
	 * passed on as is.
	 */
	public DynamicBo getDynamicBo(DynamicBo vo, String value) {
		DynamicBo bo = new DynamicBo();
		bo.setFieldName(vo.getFieldName());
		bo.setType(vo.getType());
		bo.setList(vo.getList());
		bo.setTitle(vo.getTitle());
		bo.setcfFormShowIndex(vo.getcfFormShowIndex());
		bo.setContent1(value);
		return bo;
	}

	// 字段名,标题,当前值
	public DynamicBo getDynamicBo(String fieldName, String titel, String value) {
		DynamicBo bo = new DynamicBo();
		bo.setFieldName(fieldName);
		bo.setType(0);
		bo.setList(null);
		bo.setTitle(titel);
		bo.setcfFormShowIndex(0);
		bo.setContent1(value);
		return bo;
	}

	private List<PlanBo> getPlanBoList(tableColumnVo vo) {
		List<PlanBo> retlist = new ArrayList<PlanBo>();
		// A null list value, or one that baseUtil.isNullString rejects after trimming, gives an
		// empty list, never null.
		if (vo.getListparavalue() != null
				&& !baseUtil.isNullString(vo.getListparavalue().trim())) {
			// For "A;B;C" there are three PlanBo entries. String.split drops trailing empty
			// pieces, so "A;B;" gives two.
			String[] planlist = vo.getListparavalue().split(";");
			for (String pls : planlist) {
				retlist.add(new PlanBo(pls));
			}
		}
		return retlist;
	}

	/**
	 * 增加一个加载项
	 */
	public View addLoad(LinearLayout ll_content, DynamicBo bo) {
		// A null descriptor adds nothing and returns null.
		if (bo == null)
			return null;
		View ret = null;
		// Codes 2 and 5 both give a single-select row, 6 and 8 a plain row, and 9 and 10 a
		// multi-select row. Unknown codes fall back to the row used for 0.
		switch (bo.getType()) {
		case 0:// 普通字符串
			ret = LoadTextView_more(ll_content, bo);
			break;
		case 1:// 可编辑字符串
			ret = LoadEditView(ll_content, bo);
			break;
		case 2:// 单选
			ret = loadSelectView(ll_content, bo);
			break;
		case 3:// 日期
			ret = LoadDateView(ll_content, bo);
			break;
		case 4:// 时间
			ret = LoadTimeView(ll_content, bo);
			break;
		case 5:
			ret = loadSelectView(ll_content, bo);
			break;
		case 6:
			ret = LoadTextView(ll_content, bo);
			break;
		case 7:// 不加载视图
			// Code 7 adds no row, so the setView below stores null on the descriptor.
			break;
		case 8:
			ret = LoadTextView(ll_content, bo);
			break;
		case 9:// 多选对话框方式
			ret = loadMultiCheckBoxView(ll_content, bo);
			break;
		case 10:// 多选对话框方式
			ret = loadMultiCheckBoxView(ll_content, bo);
			break;
		default:
			ret = LoadTextView_more(ll_content, bo);
			break;
		}
		bo.setView(ret);
		return ret;
	}

	public View addLineView(LinearLayout ll_content) {
		RelativeLayout rl = (RelativeLayout) inflate.inflate(
				R.layout.custom_line_item, null);
		ll_content.addView(rl);
		return rl;
	}

	/**
	 * 加载文本项
	 */
	public View LoadTextView_more(LinearLayout ll_content, DynamicBo bo) {
		RelativeLayout rl = (RelativeLayout) inflate.inflate(
				R.layout.custom_simple_textview_item_more, null);
		TextView tv_name = (TextView) rl.findViewById(R.id.tv_name);
		tv_name.setText(bo.getTitle());
		TextView tv_content = (TextView) rl.findViewById(R.id.tv_content);
		tv_content.setText(bo.getContent());
		ll_content.addView(rl);
		bo.setView(tv_content);
		return tv_content;
	}

	/**
	 * 加载文本项
	 */
	public View LoadTextView(LinearLayout ll_content, DynamicBo bo) {
		RelativeLayout rl = (RelativeLayout) inflate.inflate(
				R.layout.custom_simple_textview_item, null);
		TextView tv_name = (TextView) rl.findViewById(R.id.tv_name);
		tv_name.setText(bo.getTitle());
		TextView tv_content = (TextView) rl.findViewById(R.id.tv_content);
		tv_content.setText(bo.getContent());
		ll_content.addView(rl);
		bo.setView(tv_content);
		return tv_content;
	}

	private View LoadEditView(LinearLayout ll_content, DynamicBo bo) {
		RelativeLayout rl = (RelativeLayout) inflate.inflate(
				R.layout.custom_edittext_item, null);
		TextView tv_name = (TextView) rl.findViewById(R.id.tv_name);
		tv_name.setText(bo.getTitle());
		EditText tv_content = (EditText) rl.findViewById(R.id.tv_content);
		tv_content.setText(bo.getContent());
		ll_content.addView(rl);
		// The tag lets the focus listener find the descriptor from the view it receives.
		tv_content.setTag(bo);
		bo.setView(tv_content);
		tv_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				DynamicBo bo = (DynamicBo) view.getTag();
				// Typed text reaches content2 only when the field loses focus. Text still in a
				// focused field is not recorded.
				if (!hasFocus) {
					if (bo != null) {
						EditText ve = (EditText) view;
						bo.setContent2("" + ve.getText());
					}
				}

			}
		});

		return tv_content;
	}

	private View LoadDateView(LinearLayout ll_content, DynamicBo bo) {
		RelativeLayout rl = (RelativeLayout) inflate.inflate(
				R.layout.custom_textview_item, null);
		TextView tv_name = (TextView) rl.findViewById(R.id.tv_name);
		tv_name.setText(bo.getTitle());
		TextView tv_content = (TextView) rl.findViewById(R.id.tv_content);
		tv_content.setText(bo.getContent());
		ll_content.addView(rl);
		bo.setView(tv_content);
		// The row's tag carries the descriptor so the click handler can record which row opened
		// the picker.
		rl.setTag(bo);
		rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The picker opens preset to today's date.
				Calendar ca = Calendar.getInstance();
				int mYear = ca.get(Calendar.YEAR);
				int mMonth = ca.get(Calendar.MONTH);
				int mDay = ca.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog dl = new DatePickerDialog(view.getContext(),
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker datePicker,
									int year, int monthOfYear, int dayOfMonth) {
								// The picker's month is zero-based, hence the +1. The parts are
								// not zero-padded, so month index 2 and day 7 give year + "-3-7".
								if (currentBo != null) {
									// monthOfYear 从0开始
									SetDynamicBoValue(currentBo, year + "-"
											+ (monthOfYear + 1) + "-" + dayOfMonth);
								}
							}
						}, mYear, mMonth, mDay);
				// currentBo is set before the dialog is shown, so the listener writes to the row
				// that was tapped.
				currentBo = (DynamicBo) view.getTag();
				dl.show();
			}
		});
		return tv_content;
	}

	private View LoadTimeView(LinearLayout ll_content, DynamicBo bo) {
		RelativeLayout rl = (RelativeLayout) inflate.inflate(
				R.layout.custom_textview_item, null);
		TextView tv_name = (TextView) rl.findViewById(R.id.tv_name);
		tv_name.setText(bo.getTitle());
		TextView tv_content = (TextView) rl.findViewById(R.id.tv_content);
		tv_content.setText(bo.getContent());
		ll_content.addView(rl);
		bo.setView(tv_content);
		rl.setTag(bo);
		rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				currentBo = (DynamicBo) view.getTag();
				ShowTimeDialog(view.getContext(), currentBo);
			}
		});
		return tv_content;
	}

	/**
	 * Shared by the date and time pickers. Only the most recently tapped row is tracked, so the
	 * dialog result goes to whichever row opened it last.
	 */
	private DynamicBo currentBo = null;

	private void ShowTimeDialog(Context ctx, DynamicBo bo) {
		Calendar ca = Calendar.getInstance();
		int mhour = ca.get(Calendar.HOUR_OF_DAY);
		int mMutim = ca.get(Calendar.MINUTE);
		TimePickerDialog dt = new TimePickerDialog(ctx,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker timePicker, int hourOfDay,
							int minute) {
						// A 24-hour value without padding, so 9 and 5 give "9:5:00".
						String aTime = hourOfDay + ":" + minute + ":00";
						SetDynamicBoValue(currentBo, aTime);
					}
				}, mhour, mMutim, true);
		dt.show();
	}

	/**
	 * Stores the value as content2 and shows it in the text view stored on currentBo. Both callers
	 * pass currentBo itself.
	 */
	private void SetDynamicBoValue(DynamicBo bo, String aValue) {
		bo.setContent2(aValue);
		if (currentBo.getView() != null) {
			View view = currentBo.getView();
			if (view instanceof TextView) {
				((TextView) view).setText(aValue);
			} else if (view instanceof EditText) {
				((EditText) view).setText(aValue);
			}
		}
	}

	private View loadMultiView(LinearLayout ll_content, DynamicBo bo) {
		RelativeLayout rl = (RelativeLayout) inflate.inflate(
				R.layout.custom_textview_item, null);
		TextView tv_name = (TextView) rl.findViewById(R.id.tv_name);
		tv_name.setText(bo.getTitle());
		final TextView tv_content = (TextView) rl.findViewById(R.id.tv_content);
		tv_content.setText(bo.getContent());
		// The show index is kept as the tag and later used as the request code for
		// startActivityForResult.
		tv_content.setTag(bo.getcfFormShowIndex());
		rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current text is passed as "defaultContent" to EditActivity. The result has
				// to be handled by whichever fragment or activity started it.
				Intent intent = new Intent();
				intent.putExtra("defaultContent", tv_content.getText()
						.toString());
				intent.setClass(context, EditActivity.class);
				if (fragment != null) {
					fragment.startActivityForResult(intent,
							(Integer) tv_content.getTag());
				} else {
					if (context != null)
						context.startActivityForResult(intent,
								(Integer) tv_content.getTag());
				}
			}
		});
		ll_content.addView(rl);
		return tv_content;
	}

	/**
	 * 加载选择项
	 */
	private View loadSelectView(LinearLayout ll_content, DynamicBo boo) {
		// A final copy is needed so the anonymous listener below can read the descriptor.
		final DynamicBo bo = boo;
		RelativeLayout rl = (RelativeLayout) inflate.inflate(
				R.layout.custom_textview_item, null);
		TextView tv_name = (TextView) rl.findViewById(R.id.tv_name);
		tv_name.setText(bo.getTitle());
		final TextView tv_content = (TextView) rl.findViewById(R.id.tv_content);
		tv_content.setText(bo.getContent());
		tv_content.setTag(bo.getcfFormShowIndex());
		bo.setView(tv_content);
		// With no options the row gets no click listener and stays read-only.
		if (bo.getList() != null && bo.getList().size() > 0) {
			rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyDialog.showDialogSelect(context, bo.getTitle(),
							new InterfaceDialog() {

								@Override
								public void CallDialog(String res, Object obj) {
									// Only a numeric reply is taken as an option index. Any other
									// reply leaves the row unchanged.
									if (baseUtil.isNumeric(res)) {
										int ns = Integer.parseInt(res);
										String ss = bo.getSelectValue(ns);
										tv_content.setText(ss);
										bo.setContent2(ss);
									}
								}
							}, bo, bo.getSelectIndex(), bo.getStringArray());
				}
			});
		}
		ll_content.addView(rl);
		return tv_content;
	}

	private void addNullView(LinearLayout ll_content) {
		RelativeLayout rl = (RelativeLayout) inflate.inflate(
				R.layout.custom_simple_nullview_item, null);
		TextView tv_name = (TextView) rl.findViewById(R.id.tv_name);
		tv_name.setText("");
		TextView tv_content = (TextView) rl.findViewById(R.id.tv_content);
		tv_content.setText("");
		ll_content.addView(rl);
	}

	/**
	 * 加载多选项(回调方式)
	 */
	private View loadMultiCheckBoxView(LinearLayout ll_content, DynamicBo bo) {

		RelativeLayout rl = (RelativeLayout) inflate.inflate(
				R.layout.custom_textview_item, null);
		TextView tv_name = (TextView) rl.findViewById(R.id.tv_name);
		tv_name.setText(bo.getTitle());
		TextView tv_content = (TextView) rl.findViewById(R.id.tv_content);
		tv_content.setText(bo.getContent());
		ll_content.addView(rl);
		bo.setView(tv_content);
		// The tag carries the descriptor, which the click handler reads and passes to the dialog,
		// and the dialog hands it back as obj.
		rl.setTag(bo);
		if (bo.getList() != null && bo.getList().size() > 0) {
			rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DynamicBo bo = (DynamicBo) v.getTag();
					MyDialog.showDialogMultiselect(v.getContext(),
							bo.getTitle(), new InterfaceDialog() {

								@Override
								public void CallDialog(String ss, Object obj) {
									// The descriptor comes back through obj, and its stored view
									// is the text view set a few lines above.
									DynamicBo bo = (DynamicBo) obj;
									TextView tv = (TextView) bo.getView();
									// The reply is a comma-separated list of option indices,
									// turned into option text before it is shown.
									setCheckValue(bo, ss);
									tv.setText(bo.getContent());
								}
							}, bo, bo.getStringArray(), bo.getSelectArray());
				}
			});
		}

		return tv_content;
	}

	/**
	 * Maps index text to option contents joined by commas. With options A, B, C, "0,2" stores
	 * "A,C" in content2. Every index must be an integer within the list, or parseInt or get
	 * throws.
	 */
	private void setCheckValue(DynamicBo bo, String val) {
		String[] items = val.split(",");
		String res = null;
		List<PlanBo> list = bo.getList();
		for (String ss : items) {
			int n = Integer.parseInt(ss);
			if (res == null) {
				res = list.get(n).getContent();
			} else {
				res += "," + list.get(n).getContent();
			}
		}
		bo.setContent2(res);
	}

	private boolean getSelectCheck(PlanBo po, DynamicBo bo) {
		boolean ret = false;
		String[] ar = bo.getContent().split("ar");
		for (String ss : ar) {
			if (!baseUtil.isNullString(ss) && ss.equals(po.getContent())) {
				ret = true;
				break;
			}
		}
		return ret;
	}

}
