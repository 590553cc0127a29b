/*
 * Holds SMS settings: a send type and four message texts for the call-in and call-out cases, each
 * with a Scs and an Ero variant. The JSON constructor parses these values, while the no-arg
 * constructor gives type 0 and null texts.
 */
package com.dalromex.phoneSdk.vo;

import org.json.JSONObject;

public class smsConfig {

    private int sendType;
    private String callInScsContent;
    private String callInEroContent;
    private String callOutScsContent;
    private String callOutEroContent;

    public smsConfig(JSONObject obj) {
        // Missing keys yield 0 and an empty string here, unlike the nulls from the no-arg
        // constructor, so a null check gives different results depending on which constructor
        // built the instance.
        sendType = obj.optInt("sendType");
        callInScsContent = obj.optString("callInScsContent");
        callInEroContent = obj.optString("callInEroContent");
        callOutScsContent = obj.optString("callOutScsContent");
        callOutEroContent = obj.optString("callOutEroContent");
    }

    public smsConfig() {
        sendType = 0;
        callInScsContent = null;
        callInEroContent = null;
        callOutScsContent = null;
        callOutEroContent = null;
    }

    public int getSendType() {
        return sendType;
    }

    public String getCallInScsContent() {
        return callInScsContent;
    }

    public String getCallInEroContent() {
        return callInEroContent;
    }

    public String getCallOutScsContent() { return callOutScsContent; }

    public String getCallOutEroContent() { return callOutEroContent; }

}
