/*
 * Parses one JSON line from the socket into its cmd and content strings; if the text is not valid
 * JSON or lacks a key, the fields not yet read stay null.
 */
package com.dalromex.phoneSdk.socket;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseMsg {
	private String cmd;
	private String content;
	
	public BaseMsg(String jsonText){
		try {
			JSONObject json = new JSONObject(jsonText);
			this.cmd=json.getString("cmd");
			this.content=json.getString("content");
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
	public String getCmd() {
		return cmd;
	}
	public String getContent() {
		return content;
	}

}
