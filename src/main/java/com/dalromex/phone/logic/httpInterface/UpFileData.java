/*
 * SDK upload job that also carries an app-level CallHttpBack: setOnCallBack stores it and
 * getAppCallBack returns it, and that is where UpFileWork looks for its callback.
 */
package com.dalromex.phone.logic.httpInterface;

import android.content.Context;

/** 一个上传任务,与SDK的相同,只是回调是应用的 CallHttpBack */
public class UpFileData extends com.dalromex.phoneSdk.vo.UpFileData {
    private CallHttpBack callBack;

    public UpFileData(Context ctx) {
        super(ctx);
    }

    public void setOnCallBack(CallHttpBack onCallBack) {
        callBack = onCallBack;
    }

    public CallHttpBack getAppCallBack() {
        return callBack;
    }
}
