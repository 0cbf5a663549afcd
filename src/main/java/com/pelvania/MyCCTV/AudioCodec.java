/*
 * IMA/DVI ADPCM decoder for the audio the device sends. One block is 164 bytes: the predicted
 * value (16 bits, little-endian), the step index and a reserved byte, then 160 bytes holding 320
 * 4-bit samples, the first sample of each byte in its high nibble. The mic encoder of libdecoder
 * (MonitorNetCtrl_Mic.encodeFrame) writes the same layout.
 */
package com.pelvania.MyCCTV;

public class AudioCodec {
	private static final int[] indexTable = {
		-1, -1, -1, -1, 2, 4, 6, 8,
		-1, -1, -1, -1, 2, 4, 6, 8
	};

	private static final int[] stepsizeTable = {
		7, 8, 9, 10, 11, 12, 13, 14, 16, 17,
		19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
		50, 55, 60, 66, 73, 80, 88, 97, 107, 118,
		130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
		337, 371, 408, 449, 494, 544, 598, 658, 724, 796,
		876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066,
		2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358,
		5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899,
		15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767
	};

	public class AdpcmState {
		int valprev;
		int index;
	}

	// Decodes one block of len bytes at in[off] into out[outOff]; returns the number of samples.
	// The stream is mono, so channel does not change the decoding.
	public int decode_original(int channel, AdpcmState state, byte[] in, int off, int len, short[] out, int outOff) {
		state.valprev = (short) ((in[off] & 0xff) | (in[off + 1] << 8));
		state.index = in[off + 2] & 0xff;
		if (state.index > 88)
			state.index = 88;

		int valpred = state.valprev;
		int index = state.index;
		int step = stepsizeTable[index];
		int n = outOff;
		for (int i = off + 4; i < off + len; i++) {
			for (int shift = 4; shift >= 0; shift -= 4) {
				int delta = (in[i] >> shift) & 0x0f;

				index += indexTable[delta];
				if (index < 0)
					index = 0;
				if (index > 88)
					index = 88;

				int vpdiff = step >> 3;
				if ((delta & 4) != 0)
					vpdiff += step;
				if ((delta & 2) != 0)
					vpdiff += step >> 1;
				if ((delta & 1) != 0)
					vpdiff += step >> 2;

				if ((delta & 8) != 0)
					valpred -= vpdiff;
				else
					valpred += vpdiff;
				if (valpred > 32767)
					valpred = 32767;
				else if (valpred < -32768)
					valpred = -32768;

				step = stepsizeTable[index];
				out[n++] = (short) valpred;
			}
		}
		state.valprev = valpred;
		state.index = index;
		return n - outOff;
	}
}
