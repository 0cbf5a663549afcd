/*
 * Processing of the mic samples before they are encoded and sent to the device, done by the
 * native libSpeechProcessing: process hands it one buffer and getOutput returns the processed
 * samples. The library in this build is a stand-in that returns the samples unchanged.
 */
package com.pelvania.MyCCTV;

public class SpeechProcessing {
	static {
		System.loadLibrary("SpeechProcessing");
	}

	private short[] output;

	private native short[] processFrame(short[] input);

	public void process(short[] input) {
		output = processFrame(input);
	}

	public short[] getOutput() {
		return output;
	}

	public void release() {
		output = null;
	}
}
