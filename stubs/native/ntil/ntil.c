/*
 * Stand-in for the P2P platform library "ntil" (libntil.so), loaded by System.loadLibrary("ntil")
 * in com.norvevia.app.core.C2CHandle and com.pelvania.MyCCTV.P2PService. The real library reaches a
 * recorder by its P2P ID through the vendor's P2P and relay servers; this one carries each call as
 * one plain TCP connection to a recorder on this machine (the WESP10 stand-in, stubs.Recorder).
 *
 * Which address a P2P ID maps to: the Java system property "ntil.peer.<P2P ID>" (host:port), else
 * "ntil.peer", else 127.0.0.1:9000 (run the stand-in recorder as: java stubs.Recorder 9000; an
 * in-process Recorder on another port is reached with System.setProperty("ntil.peer", "127.0.0.1:" + port)).
 *
 * C2CHandle:
 *  CPlatformInitial(acc, pwd, server)   nothing to register: 0.
 *  CPlatformCallOut(loc, remote, fmt)   connects to the recorder of P2P ID remote; returns its line
 *                                       0..15, or -1 (no such address / connection refused / 16 lines busy).
 *  CPlatformSendCommand(line, type, text, log)
 *                                       text is base64url (RFC 4648 §5, '=' padded; '+' '/' taken too):
 *                                       its bytes are written to the line. Returns their count, or -1.
 *  bytes from the recorder              C2CHandle.JRecvRtpStringCommand(line, 0, "wesp.", base64url of
 *                                       the bytes) then C2CHandle.C2CMessage(line, 20 C2C_COMMAND_MESSAGE,
 *                                       byte count), one chunk at a time, all lines one after the other.
 *  the recorder closes the line         C2CMessage(line, 12 CALL_EVENT_CALL_TERMINATED, 0).
 *  CPlatformCallStop(line)              closes the line (no more callbacks for it): 0, or -1 if not open.
 *  CPlatformRelease()                   closes every line: 0.
 *  CPlatformStartRegisterProcess        0.  CPlatformGetRegistrationId(prefix): prefix + "00000001".
 *  CPlatformGetRegistrationPassword     "".
 * P2PService (nothing starts it; its callbacks drop what they get, so what its lines receive is dropped):
 *  CPlatformInitial / CPlatformRelease  0 (Release closes its lines).
 *  CPlatformCallOut(url, uid, target, channel, key, userIP)   a line to the recorder of P2P ID target.
 *  CPlatformCallStop(line)              as above.
 *  CPlatformSendProtocolCommand(target, key, command, message)   message's bytes on target's line.
 *  CPlatformSendAudio(line, pcm, len, codec, bitrate, count)     len bytes of pcm on the line.
 */
#include <jni.h>
#include <netdb.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define LINES 16
#define DEFAULT_PEER "127.0.0.1:9000"
#define CHUNK 49152
#define C2C_COMMAND_MESSAGE 20
#define CALL_EVENT_CALL_TERMINATED 12

struct line {
	int busy;		/* taken until its reader thread ends */
	int fd;
	volatile int stopping;	/* closed from Java: no more callbacks */
	int c2c;		/* 1: a C2CHandle line, 0: a P2PService line */
	char remote[128];
	jobject handle;		/* the C2CHandle, for the callbacks */
	pthread_mutex_t send_lock;
};

static JavaVM *vm;
static struct line lines[LINES];
static pthread_mutex_t table_lock = PTHREAD_MUTEX_INITIALIZER;
/* C2CHandle joins message fragments in one static string, so its callbacks run one at a time */
static pthread_mutex_t callback_lock = PTHREAD_MUTEX_INITIALIZER;

static const char b64url[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved)
{
	int i;

	vm = jvm;
	for (i = 0; i < LINES; i++) {
		lines[i].fd = -1;
		pthread_mutex_init(&lines[i].send_lock, NULL);
	}
	return JNI_VERSION_1_6;
}

static void encode(const unsigned char *in, int len, char *out)
{
	int i, o = 0;

	for (i = 0; i + 2 < len; i += 3) {
		out[o++] = b64url[in[i] >> 2];
		out[o++] = b64url[((in[i] & 3) << 4) | (in[i + 1] >> 4)];
		out[o++] = b64url[((in[i + 1] & 15) << 2) | (in[i + 2] >> 6)];
		out[o++] = b64url[in[i + 2] & 63];
	}
	if (len - i == 1) {
		out[o++] = b64url[in[i] >> 2];
		out[o++] = b64url[(in[i] & 3) << 4];
		out[o++] = '=';
		out[o++] = '=';
	} else if (len - i == 2) {
		out[o++] = b64url[in[i] >> 2];
		out[o++] = b64url[((in[i] & 3) << 4) | (in[i + 1] >> 4)];
		out[o++] = b64url[(in[i + 1] & 15) << 2];
		out[o++] = '=';
	}
	out[o] = 0;
}

static int sextet(char c)
{
	if (c >= 'A' && c <= 'Z') return c - 'A';
	if (c >= 'a' && c <= 'z') return c - 'a' + 26;
	if (c >= '0' && c <= '9') return c - '0' + 52;
	if (c == '-' || c == '+') return 62;
	if (c == '_' || c == '/') return 63;
	return -1;
}

/* decodes into out (at least 3/4 of strlen(in)); returns the byte count */
static int decode(const char *in, unsigned char *out)
{
	unsigned int bits = 0;
	int n = 0, o = 0, v;

	for (; *in; in++) {
		v = sextet(*in);
		if (v < 0)
			continue;
		bits = (bits << 6) | v;
		if (++n == 4) {
			out[o++] = bits >> 16;
			out[o++] = bits >> 8;
			out[o++] = bits;
			bits = 0;
			n = 0;
		}
	}
	if (n == 2) {
		out[o++] = bits >> 4;
	} else if (n == 3) {
		out[o++] = bits >> 10;
		out[o++] = bits >> 2;
	}
	return o;
}

static jstring property(JNIEnv *env, const char *key)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");

	return (jstring) (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, key));
}

/* the recorder address of a P2P ID, as a connected socket, or -1 */
static int dial(JNIEnv *env, const char *id)
{
	char key[200], peer[200], *colon;
	jstring value;
	struct addrinfo hints, *res, *ai;
	int fd = -1, one = 1;

	snprintf(key, sizeof key, "ntil.peer.%s", id);
	value = property(env, key);
	if (value == NULL)
		value = property(env, "ntil.peer");
	if (value != NULL) {
		const char *s = (*env)->GetStringUTFChars(env, value, NULL);
		snprintf(peer, sizeof peer, "%s", s);
		(*env)->ReleaseStringUTFChars(env, value, s);
	} else {
		snprintf(peer, sizeof peer, "%s", DEFAULT_PEER);
	}
	colon = strrchr(peer, ':');
	if (colon == NULL)
		return -1;
	*colon = 0;

	memset(&hints, 0, sizeof hints);
	hints.ai_family = AF_UNSPEC;
	hints.ai_socktype = SOCK_STREAM;
	if (getaddrinfo(peer, colon + 1, &hints, &res) != 0)
		return -1;
	for (ai = res; ai != NULL; ai = ai->ai_next) {
		fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
		if (fd < 0)
			continue;
		if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0)
			break;
		close(fd);
		fd = -1;
	}
	freeaddrinfo(res);
	if (fd >= 0)
		setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof one);
	return fd;
}

static void *reader(void *arg)
{
	int n = (int) (intptr_t) arg;
	struct line *l = &lines[n];
	unsigned char *buf = malloc(CHUNK);
	char *text = malloc(CHUNK / 3 * 4 + 8);
	JNIEnv *env = NULL;
	jmethodID recvString = NULL, message = NULL;
	jstring tag = NULL;
	ssize_t r;

	if (l->c2c) {
		jclass cls;

		(*vm)->AttachCurrentThread(vm, (void **) &env, NULL);
		cls = (*env)->GetObjectClass(env, l->handle);
		recvString = (*env)->GetMethodID(env, cls, "JRecvRtpStringCommand", "(IILjava/lang/String;Ljava/lang/String;)I");
		message = (*env)->GetMethodID(env, cls, "C2CMessage", "(III)V");
		tag = (*env)->NewStringUTF(env, "wesp.");
	}

	while ((r = recv(l->fd, buf, CHUNK, 0)) > 0) {
		if (!l->c2c)
			continue;
		encode(buf, (int) r, text);
		pthread_mutex_lock(&callback_lock);
		if (!l->stopping) {
			jstring data = (*env)->NewStringUTF(env, text);
			(*env)->CallIntMethod(env, l->handle, recvString, n, 0, tag, data);
			if ((*env)->ExceptionCheck(env)) {
				(*env)->ExceptionDescribe(env);
				(*env)->ExceptionClear(env);
			}
			(*env)->CallVoidMethod(env, l->handle, message, n, C2C_COMMAND_MESSAGE, (jint) r);
			if ((*env)->ExceptionCheck(env)) {
				(*env)->ExceptionDescribe(env);
				(*env)->ExceptionClear(env);
			}
			(*env)->DeleteLocalRef(env, data);
		}
		pthread_mutex_unlock(&callback_lock);
	}

	if (l->c2c) {
		pthread_mutex_lock(&callback_lock);
		if (!l->stopping) {
			(*env)->CallVoidMethod(env, l->handle, message, n, CALL_EVENT_CALL_TERMINATED, 0);
			if ((*env)->ExceptionCheck(env)) {
				(*env)->ExceptionDescribe(env);
				(*env)->ExceptionClear(env);
			}
		}
		pthread_mutex_unlock(&callback_lock);
		(*env)->DeleteGlobalRef(env, l->handle);
		(*vm)->DetachCurrentThread(vm);
	}
	free(buf);
	free(text);

	pthread_mutex_lock(&table_lock);
	close(l->fd);
	l->fd = -1;
	l->handle = NULL;
	l->busy = 0;
	pthread_mutex_unlock(&table_lock);
	return NULL;
}

/* a new line to the recorder of P2P ID id; handle is the C2CHandle or NULL for P2PService */
static int call_out(JNIEnv *env, jstring id, jobject handle)
{
	const char *s = (*env)->GetStringUTFChars(env, id, NULL);
	int fd = dial(env, s), n;
	pthread_t thread;
	pthread_attr_t attr;

	if (fd < 0) {
		(*env)->ReleaseStringUTFChars(env, id, s);
		return -1;
	}
	pthread_mutex_lock(&table_lock);
	for (n = 0; n < LINES && lines[n].busy; n++)
		;
	if (n == LINES) {
		pthread_mutex_unlock(&table_lock);
		(*env)->ReleaseStringUTFChars(env, id, s);
		close(fd);
		return -1;
	}
	lines[n].busy = 1;
	lines[n].fd = fd;
	lines[n].stopping = 0;
	lines[n].c2c = handle != NULL;
	lines[n].handle = handle != NULL ? (*env)->NewGlobalRef(env, handle) : NULL;
	snprintf(lines[n].remote, sizeof lines[n].remote, "%s", s);
	pthread_mutex_unlock(&table_lock);
	(*env)->ReleaseStringUTFChars(env, id, s);

	pthread_attr_init(&attr);
	pthread_attr_setdetachstate(&attr, PTHREAD_CREATE_DETACHED);
	pthread_create(&thread, &attr, reader, (void *) (intptr_t) n);
	pthread_attr_destroy(&attr);
	return n;
}

static int call_stop(int n)
{
	int ret = -1;

	if (n < 0 || n >= LINES)
		return -1;
	pthread_mutex_lock(&table_lock);
	if (lines[n].busy && !lines[n].stopping) {
		lines[n].stopping = 1;
		shutdown(lines[n].fd, SHUT_RDWR);
		ret = 0;
	}
	pthread_mutex_unlock(&table_lock);
	return ret;
}

static void stop_all(int c2c)
{
	int n;

	for (n = 0; n < LINES; n++)
		if (lines[n].busy && lines[n].c2c == c2c)
			call_stop(n);
}

static int send_bytes(int n, const unsigned char *data, int len)
{
	int done = 0, w;

	if (n < 0 || n >= LINES || !lines[n].busy || lines[n].stopping)
		return -1;
	pthread_mutex_lock(&lines[n].send_lock);
	while (done < len) {
		w = send(lines[n].fd, data + done, len - done, MSG_NOSIGNAL);
		if (w <= 0)
			break;
		done += w;
	}
	pthread_mutex_unlock(&lines[n].send_lock);
	return done == len ? len : -1;
}

/* ---------------------------------------------------------------- C2CHandle */

JNIEXPORT jint JNICALL
Java_com_norvevia_app_core_C2CHandle_CPlatformInitial(JNIEnv *env, jobject obj, jstring acc, jstring pwd, jstring svrAddr)
{
	return 0;
}

JNIEXPORT jint JNICALL
Java_com_norvevia_app_core_C2CHandle_CPlatformCallOut(JNIEnv *env, jobject obj, jstring locId, jstring remId, jstring mediaFmt)
{
	return call_out(env, remId, obj);
}

JNIEXPORT jint JNICALL
Java_com_norvevia_app_core_C2CHandle_CPlatformCallStop(JNIEnv *env, jobject obj, jint conId)
{
	return call_stop(conId);
}

JNIEXPORT jint JNICALL
Java_com_norvevia_app_core_C2CHandle_CPlatformRelease(JNIEnv *env, jobject obj)
{
	stop_all(1);
	return 0;
}

JNIEXPORT jint JNICALL
Java_com_norvevia_app_core_C2CHandle_CPlatformSendCommand(JNIEnv *env, jobject obj, jint conId, jstring cType, jstring cStr, jboolean cLog)
{
	const char *s = (*env)->GetStringUTFChars(env, cStr, NULL);
	unsigned char *data = malloc(strlen(s) / 4 * 3 + 3);
	int len = decode(s, data), ret;

	(*env)->ReleaseStringUTFChars(env, cStr, s);
	ret = send_bytes(conId, data, len);
	free(data);
	return ret;
}

JNIEXPORT jint JNICALL
Java_com_norvevia_app_core_C2CHandle_CPlatformStartRegisterProcess(JNIEnv *env, jobject obj, jstring userTag, jstring interfaceTag, jstring callIdTag)
{
	return 0;
}

JNIEXPORT jstring JNICALL
Java_com_norvevia_app_core_C2CHandle_CPlatformGetRegistrationId(JNIEnv *env, jobject obj, jstring prefix)
{
	const char *s = (*env)->GetStringUTFChars(env, prefix, NULL);
	char id[200];

	snprintf(id, sizeof id, "%s00000001", s);
	(*env)->ReleaseStringUTFChars(env, prefix, s);
	return (*env)->NewStringUTF(env, id);
}

JNIEXPORT jstring JNICALL
Java_com_norvevia_app_core_C2CHandle_CPlatformGetRegistrationPassword(JNIEnv *env, jobject obj)
{
	return (*env)->NewStringUTF(env, "");
}

/* ---------------------------------------------------------------- P2PService */

JNIEXPORT jint JNICALL
Java_com_pelvania_MyCCTV_P2PService_CPlatformInitial(JNIEnv *env, jobject obj)
{
	return 0;
}

JNIEXPORT jint JNICALL
Java_com_pelvania_MyCCTV_P2PService_CPlatformRelease(JNIEnv *env, jobject obj)
{
	stop_all(0);
	return 0;
}

JNIEXPORT jint JNICALL
Java_com_pelvania_MyCCTV_P2PService_CPlatformCallOut(JNIEnv *env, jobject obj, jstring sUrl, jstring sUid, jstring szTarget,
		jstring szChannel, jstring szKey, jstring szUserIP)
{
	return call_out(env, szTarget, NULL);
}

JNIEXPORT jint JNICALL
Java_com_pelvania_MyCCTV_P2PService_CPlatformCallStop(JNIEnv *env, jobject obj, jint nOpID)
{
	return call_stop(nOpID);
}

JNIEXPORT jint JNICALL
Java_com_pelvania_MyCCTV_P2PService_CPlatformSendProtocolCommand(JNIEnv *env, jobject obj, jstring szTarget, jstring szKey,
		jstring szCommand, jstring szMessage)
{
	const char *target = (*env)->GetStringUTFChars(env, szTarget, NULL);
	const char *msg = (*env)->GetStringUTFChars(env, szMessage, NULL);
	int n, ret = -1;

	for (n = 0; n < LINES; n++)
		if (lines[n].busy && !lines[n].c2c && strcmp(lines[n].remote, target) == 0)
			break;
	if (n < LINES)
		ret = send_bytes(n, (const unsigned char *) msg, (int) strlen(msg));
	(*env)->ReleaseStringUTFChars(env, szTarget, target);
	(*env)->ReleaseStringUTFChars(env, szMessage, msg);
	return ret;
}

JNIEXPORT jint JNICALL
Java_com_pelvania_MyCCTV_P2PService_CPlatformSendAudio(JNIEnv *env, jobject obj, jint nOpID, jbyteArray PcmAudio, jint AudioLength,
		jint nCodecID, jint nBitRate, jint nPlayCount)
{
	jbyte *pcm = (*env)->GetByteArrayElements(env, PcmAudio, NULL);
	int ret = send_bytes(nOpID, (const unsigned char *) pcm, AudioLength);

	(*env)->ReleaseByteArrayElements(env, PcmAudio, pcm, JNI_ABORT);
	return ret;
}
