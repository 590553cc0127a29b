/*
 * Serializable wrapper around one string. toString returns it unchanged, so a picker shows the
 * content, and a null content yields null.
 */
package com.dalromex.phone.model.bo;

import java.io.Serializable;

/** 一个选项(代码值) */
public class PlanBo implements Serializable {
	private String content;

	public PlanBo() {
	}

	public PlanBo(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/** 选择器显示的文字 */
	@Override
	public String toString() {
		return content;
	}
}
