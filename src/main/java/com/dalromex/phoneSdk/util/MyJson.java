/*
 * Parses a server JSON reply and decides whether it succeeded: fields are read from the result
 * object if present, else from the root, and code 0 means success.
 */
package com.dalromex.phoneSdk.util;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJson {

	private int code;
	private String ErrorMsg = "";
	private JSONObject root = null;

	public MyJson(String jsonText) {
		try {
			root = new JSONObject(jsonText);
			JSONObject pNode = null;
			if (root != null) {
				pNode = root.optJSONObject("result");
				if (pNode == null) {
					pNode = root; // 没有result节点时直接使用根节点
				}
			}
			if (pNode != null) {
				// A missing or non-numeric code reads as -1; an array named rows forces 0 whatever
				// the code says.
				String acd = pNode.optString("code");
				try {
					code = Integer.parseInt(acd);
				} catch (Exception e) {
					code = -1;
				}
				if (pNode.optJSONArray("rows") != null) {
					code = 0;
				}

				// The message is read only on failure, so ErrorMsg stays empty on success.
				if (code != 0) {
					ErrorMsg = pNode.optString("message");
				}
			} else {
				code = -1;
				ErrorMsg = "JSON错误";
			}
		} catch (JSONException e) {
			// After invalid JSON, getRoot() returns null.
			code = -1;
			root = null;
			ErrorMsg = "未错误，可能是JSON解析错误";
		}

	}

	public int getCode() {
		return code;
	}

	public String getErrorMsg() {
		return ErrorMsg;
	}

	public JSONObject getRoot() {
		return root;
	}
}
