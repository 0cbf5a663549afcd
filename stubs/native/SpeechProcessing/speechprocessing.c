/*
 * Stand-in for the device vendor's libSpeechProcessing (noise suppression of the mic samples).
 * It does no processing: SpeechProcessing.processFrame returns a copy of the samples unchanged.
 */
#include <jni.h>

JNIEXPORT jshortArray JNICALL
Java_com_pelvania_MyCCTV_SpeechProcessing_processFrame(JNIEnv *env, jobject obj, jshortArray input)
{
	jsize len = (*env)->GetArrayLength(env, input);
	jshort *in = (*env)->GetShortArrayElements(env, input, NULL);
	jshortArray result = (*env)->NewShortArray(env, len);

	(*env)->SetShortArrayRegion(env, result, 0, len, in);
	(*env)->ReleaseShortArrayElements(env, input, in, JNI_ABORT);
	return result;
}
