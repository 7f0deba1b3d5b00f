/*
 * Pairs a display time with a picture path, printable through toString.
 */
package com.rd.veuisdk.model;

public class FrameInfo2 {
	// 显示时间
	public int time;
	// 图片路径
	public String pic;

	@Override
	public String toString() {
		return "FrameInfo [time=" + time + ", pic=" + pic + "]";
	}

}
