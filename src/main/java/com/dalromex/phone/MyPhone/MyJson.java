/*
 * Wraps a JSON response and derives a status code and error message from it, reading code and
 * message from a nested result object when present, else from the top level.
 */
package com.dalromex.phone.MyPhone;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJson {
    private JSONObject root = null;
    private int code; // 0: 正确 其他错误
    private String ErrorMsg = "";
    public MyJson(String s){
        try{
            root = new JSONObject(s);
            JSONObject pNode = null;
            if(root != null) {
                pNode = root.optJSONObject("result");
                if(pNode == null){
                    pNode = root;
                }
            }
            if(pNode != null) {
                String acd = pNode.optString("code");
                try {
                    // A missing or non-numeric code yields -1.
                    code = Integer.parseInt(acd);
                } catch (Exception ex) {
                    code = -1;
                }
                // A rows array marks success regardless of code, so {"code":"5","rows":[]} gives 0
                // and no error message.
                if(pNode.optJSONArray("rows") != null){
                    code = 0;
                }

                if (code != 0) {
                    ErrorMsg = pNode.optString("message");
                }
            }else{
                code = -1;
                ErrorMsg = "JSON错误";
            }
        }catch (JSONException e){
            code = -1;
            root = null;
            ErrorMsg ="未错误，可能是JSON解析错误";
        }
    }

    public int getCode(){
        return code;
    }
    public String getErrorMsg() {
        return ErrorMsg;
    }
    public JSONObject getRoot() {
        return root;
    }

}
