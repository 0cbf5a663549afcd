/*
 * Callbacks through which network controllers report sensor state, disconnection and login success
 * or failure.
 */
package com.pelvania.MyCCTV;

public interface JWebEyeInterface {
	public void ptzSensorStatus(boolean[] sensor, short[] sensorDetect);

	public void ptzDisconnect(int device);

	public void loginOK(JWebEyeParm webeyeParm);

	public void loginOK(int index);

	public void loginFail(JWebEyeParm webeyeParm, int deviceID);
}
