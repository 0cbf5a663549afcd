/*
 * Callback contract a live screen implements on top of JWebEyeInterface: decoded frames, errors,
 * PTZ availability, stream transitions, service stop and the first frame, plus its Handler.
 */
package com.pelvania.MyCCTV;

import android.graphics.Bitmap;
import android.os.Handler;

public interface MonitorInterface extends JWebEyeInterface {

	public void onCPmode();
	public Handler getHandler();
	public void setStreamTransition(JWebEyeParm param);
	public void displayError(int channel, int error);
	public void displayImage(Bitmap image, boolean flag, int channel, boolean live);
	public void onPTZEnable(int index, boolean enable);
	public void onServiceStop(JWebEyeParm param);
	public void onFrameStart();
}
