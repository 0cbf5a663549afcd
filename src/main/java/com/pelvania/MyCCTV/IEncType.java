package com.pelvania.MyCCTV;

interface IEncType {
	/** Wavelet encoding */
	static final byte ENC_WAVLET = 1;

	/** Deferential encoding type */
	static final byte ENC_Deferential_WAVLET = 2;

	/** JPEG encoding type */
	static final byte ENC_JPEG = 3;

	/** MPEG4 encoding type */
	static final byte ENC_MPEG4 = 4;

	/** MPEG4 Plus encoding type */
	static final byte ENC_MPEG4P = 5;

	/** H.264 encoding type. */
	static final byte ENC_H264 = 6;
	static final byte ENC_H265 = 7;
}
