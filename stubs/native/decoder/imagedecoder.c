/*
 * Stand-in for the device vendor's libdecoder (video part). The real library wraps an
 * H.264/H.265 decoder; this one decodes nothing: InitFFMPEG does nothing and decodeVideo only
 * reports that a frame of len bytes was taken (1 picture for a non-empty frame, 0 otherwise), so
 * ImageDecoder shows its placeholder picture for it.
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_pelvania_MyCCTV_ImageDecoder_InitFFMPEG(JNIEnv *env, jclass cls)
{
}

JNIEXPORT jint JNICALL
Java_com_pelvania_MyCCTV_ImageDecoder_decodeVideo(JNIEnv *env, jobject obj, jint encType, jbyteArray data, jint len)
{
	return len > 0 ? 1 : 0;
}
