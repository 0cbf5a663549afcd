/*
 * Stand-in for the device vendor's libdecoder (video part). The real library wraps an
 * H.264/H.265 decoder; ImageDecoder decodes H.264 in Java and has none for H.265, so all that is
 * left here is InitFFMPEG, which the app calls once at start and which does nothing.
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_pelvania_MyCCTV_ImageDecoder_InitFFMPEG(JNIEnv *env, jclass cls)
{
}
