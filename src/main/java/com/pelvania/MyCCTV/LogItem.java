/*
 * One system or event log entry of a unit: time in seconds plus milliseconds, category, channel
 * and code, or a text message shown instead of the entry (e.g. "no search results").
 */
package com.pelvania.MyCCTV;

public class LogItem {
	public int time;
	public short mtime;
	public byte category;
	public short channel;
	public int code;
	public String msg;
}
