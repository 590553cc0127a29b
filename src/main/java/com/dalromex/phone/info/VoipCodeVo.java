/*
 * Reads one code entry from a JSONObject into fields that have only getters, so values are fixed
 * once built. The json argument must not be null.
 */
package com.dalromex.phone.info;

import org.json.JSONObject;

public class VoipCodeVo {
	public VoipCodeVo(JSONObject json) {
		// The opt getters never throw on a missing key: absent numbers become 0, an absent
		// codeName or codeFieldName becomes an empty string, and an absent codeValue becomes NaN.
		this.codeParentId = json.optLong("codeParentId");
		this.codeOrder = json.optInt("codeOrder");
		this.codeId = json.optLong("codeId");
		this.codeFieldName = json.optString("codeFieldName");
		this.codeCode = json.optInt("codeCode");
		this.code_compId = json.optLong("code_compId");
		this.codeName = json.optString("codeName");
		this.codeValue = json.optDouble("codeValue");
	}

	/**
	 * 编码父类的id
	 */
	private long codeParentId;

	/**
	 * 编码的顺序
	 */
	private int codeOrder;

	/**
	 * 编码的标识NBR
	 */
	private long codeId;

	/**
	 * 字段
	 */
	private String codeFieldName;

	/**
	 * NBR Code
	 */
	private int codeCode;

	/**
	 * Comp_Id
	 */
	private long code_compId;

	/**
	 * 名字
	 */
	private String codeName;

	/**
	 * 普通值
	 */
	private double codeValue;

	public long getCodeParentId() {
		return codeParentId;
	}

	public int getCodeOrder() {
		return codeOrder;
	}

	public long getCodeId() {
		return codeId;
	}

	public String getCodeFieldName() {
		return codeFieldName;
	}

	public int getCodeCode() {
		return codeCode;
	}

	public long getCode_compId() {
		return code_compId;
	}

	public String getCodeName() {
		return codeName;
	}

	public double getCodeValue() {
		return codeValue;
	}

}
