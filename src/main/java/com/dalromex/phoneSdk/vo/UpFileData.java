/*
 * A plain holder that UpFileWork reads for one upload: where to POST, which file under which field
 * name, the extra parameters and the callback.
 */
package com.dalromex.phoneSdk.vo;

import android.content.Context;

import com.dalromex.phoneSdk.pool.CallHttpBack;

import java.util.List;

/** 一个上传任务:文件(及其字段名)、键值交替的参数与回调 */
public class UpFileData {
	private long id;
	private String file;
	private String url;
	/**
	 * This name is used for the file part unless setFieldName replaces it.
	 */
	private String fieldName = "file";
	/**
	 * Alternating key and value items; UpFileWork.toMap ignores an odd last item.
	 */
	private List<?> params;
	private CallHttpBack onCallBack;

	public UpFileData(Context ctx) {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public List<?> getParams() {
		return params;
	}

	public void setParams(List<?> params) {
		this.params = params;
	}

	public CallHttpBack getOnCallBack() {
		return onCallBack;
	}

	public void setOnCallBack(CallHttpBack onCallBack) {
		this.onCallBack = onCallBack;
	}
}
