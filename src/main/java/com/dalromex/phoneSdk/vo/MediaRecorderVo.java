/*
 * Describes one recorded call: the audio file name, start and end times in milliseconds, phone
 * number, direction, upload state and related ids. Instances come either from a database cursor
 * row, read by column position, or from a phone number alone. Every path that sets the phone
 * number strips its spaces. Besides the accessors, the class formats the start for display as a
 * time or a date, renders the duration in minutes and seconds with Chinese unit characters, and
 * sorts by start time with the latest first.
 */
package com.dalromex.phoneSdk.vo;

import android.database.Cursor;
import android.support.annotation.NonNull;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MediaRecorderVo implements Comparable<MediaRecorderVo>, Serializable {
    private long id;  // sql id
    private String userName;
    private String thirdCustName;
    private String iccId;
    private String imei;
    private String filename;  // 文件名字
    private long startTime;
    private long endTime;
    private String phoneNum;
    private int direction;
    private int sendNum;
    private int filestatus;
    private int updateType;
    private long upfileSize;
    private long ctdId = 0;
    private int MobileOutCall;


    /**
     * Columns are read by position, so the query must select id, filename, start, end, phone,
     * direction, sendNum, filestatus, ctdId, upfileSize and MobileOutCall in exactly this order.
     * updateType is not read from the row and is reset to 0.
     */
    public MediaRecorderVo(Cursor cur) {
        setId(cur.getLong(0));
        setFilename(cur.getString(1));
        setStartTime(cur.getLong(2));
        setEndTime(cur.getLong(3));
        setPhoneNum(cur.getString(4)); // 去掉空格
        setDirection(cur.getInt(5));
        setSendNum(cur.getInt(6)); // sendNum
        setFilestatus(cur.getInt(7)); // file status
        ctdId = cur.getLong(8);
        upfileSize = cur.getLong(9);
        MobileOutCall = cur.getInt(10);
        updateType = 0;
    }

    /**
     * A null number leaves phoneNum null, and times, ids and counters keep their zero defaults.
     */
    public MediaRecorderVo(String phoneNum) {
        if (phoneNum != null) {
            this.phoneNum = phoneNum.replaceAll(" ", "");
        }
        filestatus = 0;
        updateType = 0;
    }

    public String getIccId() {
        return iccId;
    }

    public void setIccId(String value) {
        iccId = value;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String value) {
        imei = value;
    }

    public void setThirdCustName(String value) {
        thirdCustName = value;
    }

    public String getThirdCustName() {
        return thirdCustName;
    }

    public long getCtdId() {
        return ctdId;
    }

    public void setCtdId(long ctdId) {
        this.ctdId = ctdId;
    }

    public void setUserName(String aUserName) {
        userName = aUserName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUpdateType(int type) {
        updateType = type;
    }

    public int getUpdateType() {
        return updateType;
    }

    public void setUpfileSize(long aSize) {
        upfileSize = aSize;
    }

    public long getUpfileSize() {
        return upfileSize;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getFilestatus() {
        return filestatus;
    }

    public void setFilestatus(int filestatus) {
        this.filestatus = filestatus;
    }

    public int getSendNum() {
        return sendNum;
    }

    public void setSendNum(int sendNum) {
        this.sendNum = sendNum;
    }

    public int getMobileOutCall() {
        return MobileOutCall;
    }

    public void setMobileOutCall(int val) {
        MobileOutCall = val;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    /**
     * Returns HH:mm:ss when the start falls on today's date in the default time zone, and
     * yyyy-MM-dd otherwise; for example, a start yesterday gives only the date.
     */
    public String getDate() {
        Date nowDate = new Date(System.currentTimeMillis());
        SimpleDateFormat formatDay = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss");
        String nowStr = formatDay.format(nowDate);
        String thisDayStr = formatDay.format(new Date(startTime));
        if (nowStr.equals(thisDayStr)) {
            return formatTime.format(new Date(startTime));
        }

        return formatDay.format(new Date(startTime));
    }

    public String getTimeLength() {
        // The cast applies before the division: the millisecond difference is narrowed to int
        // first and then divided by 1000, so 125000 ms gives 125.
        int aTime = (int) (endTime - startTime) / 1000;
        String sTimeLength = "";
        // Durations of 60 s or more show minutes and the remaining seconds, so 125 becomes 2分5秒;
        // shorter ones show seconds only, such as 45秒.
        if (aTime > 59) {
            int mm = aTime / 60;
            sTimeLength = mm + "分" + (aTime % 60) + "秒";
        } else {
            sTimeLength = aTime + "秒";
        }

        return sTimeLength;

    }

    public int getTime_sec() {
        return (int) (endTime - startTime) / 1000;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    /**
     * A null argument is ignored, which keeps the previous number instead of clearing it.
     */
    public void setPhoneNum(String phoneNum) {
        if (phoneNum != null) {
            this.phoneNum = phoneNum.replaceAll(" ", "");
        }
    }

    @Override
    public int compareTo(@NonNull MediaRecorderVo another) {
        // The difference is taken in reverse, which gives descending start-time order so the
        // latest recording sorts first.
        long rt = another.getStartTime() - getStartTime();
        if (rt > 0) {
            return 1;
        } else if (rt < 0) {
            return -1;
        } else {
            return 0;
        }
    }
}
