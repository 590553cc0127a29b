/*
 * Holds an id and a name fixed at construction and returns them through the accessors it overrides
 * from baseDialogInfo.
 */
package com.dalromex.phone.util.dialog;

/** 选择对话框的一项:编号与名字 */
public class DialogInfoVo extends baseDialogInfo {
	private long id;
	private String name;

	public DialogInfoVo(long id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}
}
