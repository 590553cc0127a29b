/*
 * Parses a JSON string carrying appDialPhone and axbPhone into the dialled number, an optional
 * cancelled number and an AXB number, and marks the call as AXB only when both numbers are
 * present. On a JSON error the stack trace is printed and isAxbCall stays false.
 */
package com.dalromex.phone.info;

import com.dalromex.phone.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtUserInfo {

	/** 原始的APP发送过来的电话号码 */
	private String dialPhone;
	/** 取消的电话 */
	private String cancePhone;

	public String getAppDialPhone() {
		return dialPhone;
	}

	/** AXB外呼电话 */
	private String axbPhone;
	/** 是否AXB外呼 */
	private boolean isAxbCall;

	public boolean getAxbCall() {
		return isAxbCall;
	}

	public String getCancePhone() {
		return cancePhone;
	}

	public String getAxbPhone() {
		return axbPhone;
	}

	public ExtUserInfo(String json) {
		try {
			JSONObject jsonObj = new JSONObject(json);
			dialPhone = jsonObj.getString("appDialPhone");
			if (!Utils.CheckStringIsNull(dialPhone)) {
				// An input like 111__222 gives dialPhone 111 and cancePhone 222; without __ only
				// dialPhone is set.
				String[] str = dialPhone.split("__");
				dialPhone = str[0];
				if (str.length > 1) {
					cancePhone = str[1];
				}
			}
			axbPhone = jsonObj.getString("axbPhone");
			if ("null".equals(axbPhone) || !Utils.IsNumBer(axbPhone)) {
				// 不是数字的情况设置无值
				axbPhone = "";
			}
			// 判断真实的电话和AXB电话是否有值,如果都有值就说明是AXB
			// 逻辑建立在两个电话都是数字情况下，不做其他验证
			isAxbCall = (null != dialPhone && !"".equals(dialPhone)
					&& null != axbPhone && !"".equals(axbPhone));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
