/*
 * Stand-in for the device vendor's libdecoder (audio part), with real codecs:
 * - G.711 mu-law (ITU-T G.711): AudioPlayer.decodeG711 expands one byte to a 16-bit sample,
 *   MonitorNetCtrl_Mic.encodeG711 compresses one sample to a byte.
 * - IMA/DVI ADPCM in 164-byte blocks: the predicted value (16 bits, little-endian), the step
 *   index and a reserved byte, then 160 bytes of 4-bit codes for 320 samples, the first sample of
 *   each byte in its high nibble (the layout AudioCodec.decode_original reads).
 *   MonitorNetCtrl_Mic.encodeFrame encodes one frame of samples into such a block, carrying the
 *   encoder state from frame to frame; MonitorNetCtrl_Mic's initAudioCodec/deInitAudioCodec reset it.
 * AudioPlayer's other natives are declared but never called, so they are not here.
 */
#include <jni.h>
#include <stdlib.h>

static const int indexTable[16] = {
	-1, -1, -1, -1, 2, 4, 6, 8,
	-1, -1, -1, -1, 2, 4, 6, 8
};

static const int stepsizeTable[89] = {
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

struct adpcm_state {
	int valprev;
	int index;
};

static struct adpcm_state enc_state;

/* ---- G.711 mu-law ---- */

static short ulaw_decode(unsigned char u)
{
	int t;

	u = ~u;
	t = ((u & 0x0f) << 3) + 0x84;
	t <<= (u & 0x70) >> 4;
	return (short) ((u & 0x80) ? (0x84 - t) : (t - 0x84));
}

static unsigned char ulaw_encode(int pcm)
{
	int mask, seg, v;

	if (pcm < 0) {
		pcm = -pcm;
		mask = 0x7f;
	} else {
		mask = 0xff;
	}
	if (pcm > 32635)
		pcm = 32635;
	pcm += 0x84;
	for (seg = 0, v = pcm >> 7; v > 1; v >>= 1)
		seg++;
	return (unsigned char) (((seg << 4) | ((pcm >> (seg + 3)) & 0x0f)) ^ mask);
}

/* ---- IMA/DVI ADPCM ---- */

static void adpcm_encode_block(struct adpcm_state *st, const short *in, int count, unsigned char *out)
{
	int valpred = st->valprev;
	int index = st->index;
	int step = stepsizeTable[index];
	int i;

	out[0] = valpred & 0xff;
	out[1] = (valpred >> 8) & 0xff;
	out[2] = index;
	out[3] = 0;
	out += 4;

	for (i = 0; i < count; i++) {
		int diff = in[i] - valpred;
		int sign = diff < 0 ? 8 : 0;
		int delta = 0;
		int vpdiff = step >> 3;

		if (sign)
			diff = -diff;
		if (diff >= step) {
			delta = 4;
			diff -= step;
			vpdiff += step;
		}
		if (diff >= step >> 1) {
			delta |= 2;
			diff -= step >> 1;
			vpdiff += step >> 1;
		}
		if (diff >= step >> 2) {
			delta |= 1;
			vpdiff += step >> 2;
		}
		if (sign)
			valpred -= vpdiff;
		else
			valpred += vpdiff;
		if (valpred > 32767)
			valpred = 32767;
		else if (valpred < -32768)
			valpred = -32768;

		delta |= sign;
		index += indexTable[delta];
		if (index < 0)
			index = 0;
		if (index > 88)
			index = 88;
		step = stepsizeTable[index];

		if ((i & 1) == 0)
			out[i >> 1] = delta << 4;
		else
			out[i >> 1] |= delta;
	}
	st->valprev = valpred;
	st->index = index;
}

/* ---- AudioPlayer ---- */

JNIEXPORT jshort JNICALL
Java_com_pelvania_MyCCTV_AudioPlayer_decodeG711(JNIEnv *env, jobject obj, jbyte g711)
{
	return ulaw_decode((unsigned char) g711);
}

/* ---- MonitorNetCtrl_Mic ---- */

JNIEXPORT void JNICALL
Java_com_pelvania_MyCCTV_MonitorNetCtrl_1Mic_initAudioCodec(JNIEnv *env, jobject obj)
{
	enc_state.valprev = 0;
	enc_state.index = 0;
}

JNIEXPORT void JNICALL
Java_com_pelvania_MyCCTV_MonitorNetCtrl_1Mic_deInitAudioCodec(JNIEnv *env, jobject obj)
{
	enc_state.valprev = 0;
	enc_state.index = 0;
}

JNIEXPORT jbyteArray JNICALL
Java_com_pelvania_MyCCTV_MonitorNetCtrl_1Mic_encodeFrame(JNIEnv *env, jobject obj, jshortArray buffer, jint frame)
{
	int size = 4 + (frame + 1) / 2;
	jshort *in = (*env)->GetShortArrayElements(env, buffer, NULL);
	unsigned char *out = malloc(size);
	jbyteArray result;

	adpcm_encode_block(&enc_state, in, frame, out);
	(*env)->ReleaseShortArrayElements(env, buffer, in, JNI_ABORT);

	result = (*env)->NewByteArray(env, size);
	(*env)->SetByteArrayRegion(env, result, 0, size, (const jbyte *) out);
	free(out);
	return result;
}

JNIEXPORT jbyte JNICALL
Java_com_pelvania_MyCCTV_MonitorNetCtrl_1Mic_encodeG711(JNIEnv *env, jobject obj, jshort buffer)
{
	return (jbyte) ulaw_encode(buffer);
}
