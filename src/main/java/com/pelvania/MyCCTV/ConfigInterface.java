/*
 * Callback contract a log screen implements on top of JWebEyeInterface: the time range of the
 * system log and the received system log entries.
 */
package com.pelvania.MyCCTV;

import java.util.ArrayList;

public interface ConfigInterface extends JWebEyeInterface {

	public void onSystemLogRange(int first, int last);
	public void onSystemLog(ArrayList<LogItem> items);
}
