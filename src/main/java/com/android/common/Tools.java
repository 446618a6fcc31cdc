/*
 * Small string helpers for formatting time values.
 */
package com.android.common;

/**
 * 一些通用的方法和变量
 */
public class Tools {
	/**
	 * 数字转为2位的字母,主要用与时间
	 */
	public static String addTo2(int i) {
		String str=String.valueOf(i);
		// Pads only a single character: 5 gives "05", 12 stays "12", and -5 stays "-5" because it
		// already has two characters.
		if(str.length()==1){
			str="0"+str;
		}
		return str;
	}
	
	/**
	 * 数字转为2位的字母,主要用与时间
	 */
	public static String addTo2(String str) {
		if(str.length()==1){
			str="0"+str;
		}
		return str;
	}
	
	/**
	 * String转小时，分钟的数组
	 */
	public static String[] str2HourAndMin(String str){
		// "08:30" gives ["08","30"]; input without a colon gives a one-element array.
		String[] times= str.split(":");
		return times;
	}
	
}
