package com.welravia.SmsHelper.data;

/**
 * 定时短信，对应表 timing_sms
 */
public class SmsTimerData {

	private long id;
	private String numbers;
	private int frequency;
	private long timingDate;
	private String content;
	private int isOpen;
	private int timerIndex;

	public SmsTimerData() {
	}

	public SmsTimerData(long id, String numbers, int frequency, long timingDate, String content, int isOpen, int timerIndex) {
		this.id = id;
		this.numbers = numbers;
		this.frequency = frequency;
		this.timingDate = timingDate;
		this.content = content;
		this.isOpen = isOpen;
		this.timerIndex = timerIndex;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getNumbers() {
		return numbers;
	}

	public void setNumbers(String numbers) {
		this.numbers = numbers;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public long getTimingDate() {
		return timingDate;
	}

	public void setTimingDate(long timingDate) {
		this.timingDate = timingDate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(int isOpen) {
		this.isOpen = isOpen;
	}

	public int getTimerIndex() {
		return timerIndex;
	}

	public void setTimerIndex(int timerIndex) {
		this.timerIndex = timerIndex;
	}
}
