/*
 * Plain mutable holder for audio capture settings: source, sample rate, sample bit size and
 * channel setting. Setters store values unchecked, and every field reads 0 until set.
 */
package com.dalromex.phone.info;

public class AutoParam {

	/**
	 * 音频源
	 */
	private int audioSource;

	/**
	 * 采样率
	 */
	private int rate;

	/**
	 * 采样位数
	 */
	private short aFormat;

	/**
	 * 声道
	 */
	private short cConf;

	public int getAudioSource() {
		return audioSource;
	}

	public void setAudioSource(int audioSource) {
		this.audioSource = audioSource;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public short getaFormat() {
		return aFormat;
	}

	public void setaFormat(short aFormat) {
		this.aFormat = aFormat;
	}

	public short getcConf() {
		return cConf;
	}

	public void setcConf(short cConf) {
		this.cConf = cConf;
	}
}
