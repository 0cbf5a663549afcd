/*
 * Groups parsed H.264 NAL, parameter-set, SEI and slice structures for one stream.
 */
package com.pelvania.MyCCTV;

class h264Stream {
	NAL myNAL;
	SPS mySPS;
	PPS myPPS;
	AUD myAUD;
	SEI[] mySEIs;
	SEI mySEI;
	SLICE mySLICE;
	
	int num_seis;
}
