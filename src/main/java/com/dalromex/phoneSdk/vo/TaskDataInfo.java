/*
 * Holds a call task's summary parsed from a JSON object: id, name, counters, status, a send-time
 * string, and two settings for the send interval and for pausing on hang-up. The color field is
 * never read from JSON and is changed only through its setter.
 */
package com.dalromex.phoneSdk.vo;

import java.io.Serializable;

import org.json.JSONObject;

public class TaskDataInfo implements Serializable {
    private long id;
    private String taskName;
    private int allNum;
    private int YESNum;
    private int NotNum;
    private String CreateTime;
    private int status;
    private int color;
    private int cflSendInterval;
    private int cflIsHangupPause;


    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    /**
     * The optX calls do not throw on missing keys. Absent numbers become 0 and absent strings
     * become an empty string, so a partial object still yields an instance.
     */
    public TaskDataInfo(JSONObject obj) {
        id = obj.optLong("ctkId");
        taskName = obj.optString("ctkName");
        allNum = obj.optInt("ctkNum");
        // The JSON keys map to fields with different names: ctkTransferNum fills YESNum and
        // ctkSendNum fills NotNum.
        YESNum = obj.optInt("ctkTransferNum");
        NotNum = obj.optInt("ctkSendNum");
        status = obj.optInt("ctkStatus");
        CreateTime = obj.optString("ctkSendTime");
        cflSendInterval = obj.optInt("cflSendInterval");
        cflIsHangupPause = obj.optInt("cflIsHangupPause");
    }

    /**
     * The raw int from JSON is returned with no range check.
     */
    public int getHangupPause() {
        return cflIsHangupPause;
    }
    public int getSendInterval() { return  cflSendInterval; }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getAllNum() {
        return allNum;
    }

    public void setAllNum(int allNum) {
        this.allNum = allNum;
    }

    public int getYESNum() {
        return YESNum;
    }

    public void setYESNum(int YESNum) {
        this.YESNum = YESNum;
    }

    public int getNotNum() {
        return NotNum;
    }

    public void setNotNum(int notNum) {
        NotNum = notNum;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
