/*
 * Abstract base for list entries: subclasses must supply id, name and direction; the other getters
 * return empty, false or zero defaults.
 */
package com.dalromex.phone.info;

public abstract class BaseInfo {

	public abstract long getId();

	public abstract String getName();

	public String getPhoneNumber() {
		return "";
	}

	/**
	 * Does nothing here, so getIsSelect stays false unless a subclass overrides both.
	 */
	public void setSelect(boolean isSelect) { }

	public boolean getIsSelect() {
		return false;
	}

	public int getduration() {
		return 0;
	}

	public long getlastTime() {
		return 0;
	}

	/**
	 * 得到时间的毫秒值
	 */
	public long getWhenLongTime() {
		return 0;
	}

	public long getImageId() {
		return 0;
	}

	/**
	 * 定义打电话或接电话方向
	 */
	public abstract int getDirection();
	
}
