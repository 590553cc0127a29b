/*
 * Builds AlertDialogs for single choice, multiple choice, confirmation, acknowledgement and text
 * entry, each shown at once. Every dialog reports through one callback shape: a result string plus
 * the caller's obj passed through unchanged. Cancel buttons have no listener, so cancelling never
 * calls back. Only the confirm and acknowledge dialogs check the callback for null.
 */
package com.dalromex.phone.util.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.dalromex.phone.util.InterfaceDialog;

import java.util.Arrays;
import java.util.List;

/** 常用对话框;结果通过 InterfaceDialog.CallDialog(结果文字, obj) 交回 */
public class MyDialog {

	/** 单选:回调选中项的序号 */
	public static void showDialogSelect(Context context, String title, final InterfaceDialog cb, final Object obj,
			int checkedIndex, String... items) {
		new AlertDialog.Builder(context).setTitle(title)
				.setSingleChoiceItems(items, checkedIndex, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Dismisses on the first tap, so a choice is final without a confirm
						// button; checkedIndex -1 starts with nothing selected.
						dialog.dismiss();
						cb.CallDialog(String.valueOf(which), obj);
					}
				}).setNegativeButton("取消", null).show();
	}

	/** 多选:确定时回调逗号连接的选中序号;没有选中时不回调。selected 是预先选中的文字 */
	public static void showDialogMultiselect(Context context, String title, final InterfaceDialog cb, final Object obj,
			String[] items, String... selected) {
		// Checked state lives in this array: the builder reads it for the initial ticks and the
		// listener updates it, so the OK button sees the final choices.
		final boolean[] checked = new boolean[items.length];
		List<String> pre = selected == null ? null : Arrays.asList(selected);
		for (int i = 0; i < items.length; i++) {
			// Pre-selection matches by item text, so duplicate labels are all ticked together.
			checked[i] = pre != null && pre.contains(items[i]);
		}
		new AlertDialog.Builder(context).setTitle(title)
				.setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						checked[which] = isChecked;
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						StringBuilder res = new StringBuilder();
						for (int i = 0; i < checked.length; i++) {
							if (checked[i]) {
								// Indexes join in list order; for example, ticking items 0 and 2
								// gives "0,2".
								res.append(res.length() > 0 ? "," : "").append(i);
							}
						}
						if (res.length() > 0) {
							cb.CallDialog(res.toString(), obj);
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	/** 确定/取消:确定时回调 "OK" */
	public static void showDialog(Context context, String title, String msg, InterfaceDialog cb, Object obj) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", okListener(cb, obj)).setNegativeButton("取消", null).show();
	}

	/** 只有确定:回调 "OK" */
	public static void showDialog_ok(Context context, String title, String msg, InterfaceDialog cb, Object obj) {
		// Not cancelable, so the only way out is the OK button, which dismisses the dialog after
		// its listener runs.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setCancelable(false)
				.setPositiveButton("确定", okListener(cb, obj)).show();
	}

	/**
	 * Shared by showDialog and showDialog_ok so both report the same "OK" result along with obj.
	 */
	private static DialogInterface.OnClickListener okListener(final InterfaceDialog cb, final Object obj) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (cb != null) {
					cb.CallDialog("OK", obj);
				}
			}
		};
	}

	/** 输入文字:确定时回调输入的文字 */
	public static void showDialogEditText(Context context, String title, final InterfaceDialog cb, final Object obj,
			String defaultText) {
		// The text is read when OK is pressed, so the user's edits are returned; an empty field
		// returns an empty string.
		final EditText edit = new EditText(context);
		edit.setText(defaultText);
		new AlertDialog.Builder(context).setTitle(title).setView(edit)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cb.CallDialog(edit.getText().toString(), obj);
					}
				}).setNegativeButton("取消", null).show();
	}
}
