/*
 * Stores the context, title, callback and items passed in; the varargs let callers list the
 * options inline or pass an array.
 */
package com.dalromex.phone.util.dialog;

import android.content.Context;

import com.dalromex.phone.util.InterfaceDialog;

/** 单选对话框的内容(标题、选项与回调);构造时不显示 */
public class DialogSelect {
	private Context context;
	private String title;
	private InterfaceDialog callDialog;
	private String[] items;

	public DialogSelect(Context context, String title, InterfaceDialog callDialog, String... items) {
		this.context = context;
		this.title = title;
		this.callDialog = callDialog;
		this.items = items;
	}
}
