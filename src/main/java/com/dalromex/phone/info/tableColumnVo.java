/*
 * Describes one custom field column read from a JSON object: its id, display and field names,
 * field type, list values, and whether and where it appears on mobile and PC forms. The
 * constructor maps the cf-prefixed keys to fields and normalises type and visibility; setters
 * afterwards store values as given. A null object leaves all fields at their defaults.
 */
package com.dalromex.phone.info;

import com.dalromex.phone.util.baseUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class tableColumnVo implements Serializable {
	/**
	 * id,NBR标识
	 */
	private long id;
	/**
	 * 字段描述中文名
	 */
	private String chineseName;

	/**
	 * 字段类型 text = 0; date = 1; listbox = 2; twoValue = 3;大于3时按0处理
	 */
	private int fieldType;

	/**
	 * 字段名
	 */
	private String FieldName;

	/**
	 * 自定义显示字段，即手机客户是否显示
	 */
	private boolean isShow;
	/**
	 * listbox的值
	 */
	private String listparavalue;
	/**
	 * 手机客户显示的顺序
	 */
	private int showIndex;

	/**
	 * PC端自定义字段显示的顺序
	 */
	private int cfFormShowIndex;

	public tableColumnVo(JSONObject obj) {
		if (obj != null) {
			id = obj.optLong("cfId");
			chineseName = obj.optString("cfChineseName");
			FieldName = obj.optString("cfFieldName");
			fieldType = obj.optInt("cfFormFieldType");
			cfFormShowIndex = obj.optInt("cfFormShowIndex");
			// Only types above 3 are clamped: 5 becomes 0, while 2 stays 2 and a negative value is
			// kept; setFieldType skips this clamp.
			if (fieldType > 3) {
				fieldType = 0;
			}
			isShow = obj.optBoolean("cfMobileIsShow");
			// Visibility comes from the key's text form: "0" means shown, any other non-empty text
			// such as "1" or "true" means hidden, and a value baseUtil.isNullString treats as
			// empty means shown.
			String s = obj.optString("cfMobileIsShow");
			if (!baseUtil.isNullString(s)) {
				if ("0".equals(s)) {
					isShow = true;
				} else {
					isShow = false;
				}
			} else {
				isShow = true;
			}
			if ("custName".equals(FieldName)) {
				obj.optInt("cfModbileIndex");
			}
			// The mobile order comes from the key spelled cfModbileIndex; a missing key gives 0.
			showIndex = obj.optInt("cfModbileIndex");
			// A missing listparavalue gives an empty string.
			listparavalue = obj.optString("listparavalue");
		}
	}

	/**
	 * 获取唯一标识
	 * 
	 * @return
	 */
	public long getId() {
		return id;
	}

	/**
	 * 设置NBR标识
	 * 
	 * @param id
	 *            NBR标识
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * 获取字段类型
	 * 
	 * @return Int类型的字段类型， text=0；date=1；list=2
	 */
	public int getFieldType() {
		return fieldType;
	}

	/**
	 * 设置字段类型
	 * 
	 * @param fieldType
	 *            Int类型的字段类型， text=0；date=1；list=2
	 */
	public void setFieldType(int fieldType) {
		this.fieldType = fieldType;
	}

	/**
	 * 获取字段名，必须是字段名，而不是被描述
	 * 
	 * @return
	 */
	public String getFieldName() {
		return FieldName;
	}

	/**
	 * 设置字段名，不是被描述
	 * 
	 * @param fieldName
	 *            字段名
	 */
	public void setFieldName(String fieldName) {
		FieldName = fieldName;
	}

	/**
	 * 获取中文或者其他被描述性文字
	 * 
	 * @return
	 */
	public String getChineseName() {
		return chineseName;
	}

	/**
	 * 设置中文或者其他被描述性文字
	 * 
	 * @param chineseName
	 */
	public void setChineseName(String chineseName) {
		this.chineseName = chineseName;
	}

	/**
	 * 是否显示该字段
	 */
	public boolean isShow() {
		return isShow;
	}

	/**
	 * 设置是否显示该字段
	 */
	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	/**
	 * 获取显示顺序
	 * 
	 * @return
	 */
	public int getShowIndex() {
		return showIndex;
	}

	public int getcfFormShowIndex() {
		return cfFormShowIndex;
	}

	/**
	 * 设置显示顺序
	 * 
	 * @param showIndex
	 *            显示顺序
	 */
	public void setShowIndex(int showIndex) {
		this.showIndex = showIndex;
	}

	/**
	 * 获取listbox的值
	 * 
	 * @return
	 */
	public String getListparavalue() {
		return listparavalue;
	}

	/**
	 * 设置listbox的值
	 * 
	 * @param listparavalue
	 *            listbox的值
	 */
	public void setListparavalue(String listparavalue) {
		this.listparavalue = listparavalue;
	}

}
