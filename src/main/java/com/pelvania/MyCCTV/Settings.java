/*
 * Audio settings shared by the microphone path: the sample rate of the recorded speech.
 */
package com.pelvania.MyCCTV;

public class Settings {
	public static int Fs = 8000;
}
