package com.dalromex.phone.logic.httpInterface;

import com.dalromex.phoneSdk.util.HttpRestData;

import java.util.Map;

import static com.dalromex.phoneSdk.pool.UpFileWork.toMap;
import static com.dalromex.phoneSdk.pool.UpFileWork.upload;

/** 文件上传任务,与SDK的上传共用 multipart 实现 */
public class UpFileWork extends AbstractWork {
    private UpFileData FData;
    private HttpRestData result = new HttpRestData();
    private Map<String, Object> sendParam;

    public UpFileWork(UpFileData aData) {
        FData = aData;
        sendParam = toMap(aData.getParams());
        sendParam.put("key", aData.getId());
        result.setCode(-1);
    }

    @Override
    public void doWork() {
        result = upload(FData.getUrl(), FData.getFieldName(), FData.getFile(), FData.getParams());
    }

    @Override
    public boolean TimeOut() {
        return false;
    }

    @Override
    public void stop() {
    }

    @Override
    public int getErrorType() {
        return result.getCode();
    }

    @Override
    public String getRest() {
        return result.getRest();
    }

    @Override
    public void WorkEnd(int ErrorType) {
    }

    @Override
    public CallHttpBack getOnCallHttpBack() {
        return FData.getOnCallBack();
    }

    @Override
    public Map<String, Object> getSendParam() {
        return sendParam;
    }
}
