/*
 * Holds one call-recording record: phone number, direction, start and end times in milliseconds,
 * file name and status counters. A record is built either from a database cursor row or from a
 * phone number, and both paths strip spaces from the number. getDate and getTimeLength turn the
 * stored times into display text, and compareTo orders records newest first.
 */
package com.dalromex.phone.sipvoip;

import android.database.Cursor;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MediaRecorderVo implements Comparable<MediaRecorderVo>,Serializable{
	private int DURATION;
	private long id;
	private int direction;
	private String filename;
	private long startTime;
	private long endTime;
	private String phoneNum;
	private int sendNum;//发送次数
	private int filestatus;
	private String userName;
	private long ctdId =0;
	private int updateType;
	public long getCtdId() {
		return ctdId;
	}
	
	public void setCtdId(long ctdId) {
		this.ctdId = ctdId;
	}
	

	public void setUserName(String aUserName){
		userName = aUserName;
	}
	
	public String getUserName(){
		return userName;
	}
	public void setUpdateType(int type){
		this.updateType = type;
	}
	public int getUpdateType(){
		return updateType;
	}
	public void setDURATION(int aDURATION){
		this.DURATION = aDURATION;
	}
	public int getDURATION(){
		return DURATION;
	}
		
	/**
	 * Reads columns by position, so the query must return id, filename, start, end, phone,
	 * direction, send count, file status and ctdId in that order; updateType starts at 0.
	 */
	public MediaRecorderVo(Cursor cur){
		setId(cur.getLong(0));
		setFilename(cur.getString(1));
		setStartTime(cur.getLong(2));
		setEndTime(cur.getLong(3));
		setPhoneNum(cur.getString(4));
		int n = cur.getInt(5);
		setDirection(n);
		
		setSendNum(cur.getInt(6));
		setFilestatus(cur.getInt(7));
		ctdId=cur.getLong(8);
		updateType = 0;
	}
	
	/**
	 * A null number leaves phoneNum null; otherwise every space is removed, so "12 34" becomes
	 * "1234".
	 */
	public MediaRecorderVo(String phoneNum){
		if(phoneNum!=null){
			this.phoneNum = phoneNum.replaceAll(" ", "");
		}
		filestatus = 0;
		updateType = 0;
	}
	
	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}
	
	/**
	 * Shows only the time of day when startTime falls on today's date, and shows the yyyy-MM-dd
	 * date for any earlier or later day.
	 */
	public String getDate(){
		long longDate = System.currentTimeMillis();
		Date nowDate = new Date(longDate);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat tdf = new SimpleDateFormat("HH:mm:ss");
		
		return sdf.format(nowDate).equals(sdf.format(new Date(startTime)))?tdf.format(new Date(startTime)):sdf.format(new Date(startTime));
	}
	
	public String getTimeLength(){
		// Whole seconds between start and end, truncated; 125000 ms gives 125, shown as "2分5秒",
		// while 59 seconds stays "59秒".
		int aTime = (int)(endTime - startTime)/1000;
		String str = "";
		if(aTime>59){
			int mm = aTime/60;
			int mss = aTime % 60;
			str = str + mm + "分" + mss + "秒";
		}else{
			str = aTime + "秒";
		}
		return str;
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
	 * A null argument is ignored and the earlier number is kept.
	 */
	public void setPhoneNum(String phoneNum) {
		if(phoneNum!=null){
			this.phoneNum = phoneNum.replaceAll(" ", "");
		}
	}
	//排序方法，开始时间晚的排在前面
	@Override
	public int compareTo(MediaRecorderVo vo) {
		// Subtracts this start from the other record's start, so a record started at 2000 sorts
		// before one started at 1000.
		long rt = vo.getStartTime()-this.getStartTime();
		if(rt>0)
            return 1;  
        else if(rt<0)  
            return -1;  
        else             
            return 0;    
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

}
