/*
 * Adapts the SDK's upload job to the app's AbstractWork. Running, error type, result text and send
 * parameters all come from an SDK UpFileWork built on the same data, while the callback is the app
 * one stored in UpFileData.
 */
package com.dalromex.phone.logic.httpInterface;

import java.util.Map;

/** 文件上传任务:由SDK的上传任务完成,结果交给应用的回调 */
public class UpFileWork extends AbstractWork {
    private final UpFileData FData;
    private final com.dalromex.phoneSdk.pool.UpFileWork work;

    public UpFileWork(UpFileData aData) {
        FData = aData;
        // Built from the same object, so the SDK job uploads what FData describes.
        work = new com.dalromex.phoneSdk.pool.UpFileWork(aData);
    }

    @Override
    public void doWork() {
        work.doWork();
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
        return work.getErrorType();
    }

    @Override
    public String getRest() {
        return work.getRest();
    }

    @Override
    public void WorkEnd(int ErrorType) {
    }

    @Override
    public CallHttpBack getOnCallHttpBack() {
        return FData.getAppCallBack();
    }

    @Override
    public Map<String, Object> getSendParam() {
        return work.getSendParam();
    }
}
