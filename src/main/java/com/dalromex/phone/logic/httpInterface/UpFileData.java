package com.dalromex.phone.logic.httpInterface;

import android.content.Context;

import java.util.List;

/** 一个上传任务:文件、文件字段名、键值交替的参数与回调 */
public class UpFileData {
    private long id;
    private String file;
    private String url;
    private String fieldName = "file";
    private List<String> params;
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

    public List<String> getParams() {
        return params;
    }

    public void setParams(List<String> params) {
        this.params = params;
    }

    public CallHttpBack getOnCallBack() {
        return onCallBack;
    }

    public void setOnCallBack(CallHttpBack onCallBack) {
        this.onCallBack = onCallBack;
    }
}
