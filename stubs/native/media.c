/*
 * Stand-in for the device's media library (ivemmapi11_24): the natives of com.ibm.media
 * (NativePlayer, NativeVolumeControl, PlayerManager, midi.MIDIPlayer, midi.MIDIVolumeControl,
 * tone.TonePlayer, rtsp.RtspConnection) on a plain audio device. The device takes a file, reads
 * its length from the data (WAV, MIDI, tone sequences as MIDI), plays it silently in real time,
 * keeps its volume and media time and signals its end; the work is done by the Java class
 * device.AudioDevice, which these functions call. The device has no media types of its own
 * beyond those the Java side registers (so MIDI goes to the Java MIDIPlayer), no video and no
 * RTSP stack: an RtspConnection cannot be opened.
 */
#include <stdarg.h>
#include "device.h"

static jclass gAudio;

static jmethodID method(JNIEnv *env, const char *name, const char *sig)
{
	return helperMethod(env, &gAudio, "device/AudioDevice", name, sig);
}

static jlong callLong(JNIEnv *env, const char *name, const char *sig, ...)
{
	va_list args;
	jlong result;
	jmethodID m = method(env, name, sig);
	va_start(args, sig);
	result = (*env)->CallStaticLongMethodV(env, gAudio, m, args);
	va_end(args);
	return result;
}

static jint callInt(JNIEnv *env, const char *name, const char *sig, ...)
{
	va_list args;
	jint result;
	jmethodID m = method(env, name, sig);
	va_start(args, sig);
	result = (*env)->CallStaticIntMethodV(env, gAudio, m, args);
	va_end(args);
	return result;
}

static void callVoid(JNIEnv *env, const char *name, const char *sig, ...)
{
	va_list args;
	jmethodID m = method(env, name, sig);
	va_start(args, sig);
	(*env)->CallStaticVoidMethodV(env, gAudio, m, args);
	va_end(args);
}

#define OPEN(path) callLong(env, "open", "(Ljava/lang/String;)J", path)
#define CLOSE(h) callVoid(env, "close", "(J)V", (jlong) (h))
#define START(h, resume) callInt(env, "start", "(JZ)I", (jlong) (h), (jboolean) (resume))
#define PAUSE(h, rewind) callInt(env, "pause", "(JZ)I", (jlong) (h), (jboolean) (rewind))
#define SIGNAL_HANDLE(h) callLong(env, "signalHandle", "(J)J", (jlong) (h))
#define LEVEL(h, level) callInt(env, "level", "(JI)I", (jlong) (h), (jint) (level))

/* com.ibm.media.NativePlayer */

JNIEXPORT void JNICALL Java_com_ibm_media_NativePlayer_nativeRegisterTypes(JNIEnv *env, jclass c, jobject mgr, jstring cls, jstring app, jstring api, jboolean impl)
{
}

JNIEXPORT jlong JNICALL Java_com_ibm_media_NativePlayer_nativeRealize__Ljava_lang_String_2(JNIEnv *env, jobject self, jstring path)
{
	return OPEN(path);
}

JNIEXPORT jint JNICALL Java_com_ibm_media_NativePlayer_nativeClose(JNIEnv *env, jobject self, jlong h)
{
	CLOSE(h);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_ibm_media_NativePlayer_nativePrefetch(JNIEnv *env, jobject self, jlong h)
{
	return callLong(env, "duration", "(J)J", h) < 0 ? -1 : 0;
}

JNIEXPORT jint JNICALL Java_com_ibm_media_NativePlayer_nativeStart(JNIEnv *env, jobject self, jlong h)
{
	return START(h, JNI_TRUE);
}

JNIEXPORT jint JNICALL Java_com_ibm_media_NativePlayer_nativePause(JNIEnv *env, jobject self, jlong h)
{
	return PAUSE(h, JNI_FALSE);
}

JNIEXPORT jlong JNICALL Java_com_ibm_media_NativePlayer_nativeGetEventHandle(JNIEnv *env, jobject self, jlong h)
{
	return SIGNAL_HANDLE(h);
}

JNIEXPORT jint JNICALL Java_com_ibm_media_NativePlayer_nativeGetEvent(JNIEnv *env, jobject self, jlong h)
{
	return callInt(env, "event", "(J)I", h);
}

JNIEXPORT jlong JNICALL Java_com_ibm_media_NativePlayer_nativeGetDuration(JNIEnv *env, jobject self, jlong h)
{
	return callLong(env, "duration", "(J)J", h);
}

JNIEXPORT jlong JNICALL Java_com_ibm_media_NativePlayer_nativeGetMediaTime(JNIEnv *env, jobject self, jlong h)
{
	return callLong(env, "mediaTime", "(J)J", h);
}

JNIEXPORT jlong JNICALL Java_com_ibm_media_NativePlayer_nativeSetMediaTime(JNIEnv *env, jobject self, jlong h, jlong time)
{
	return callLong(env, "seek", "(JJZ)J", h, time, (jboolean) JNI_FALSE);
}

JNIEXPORT jlong JNICALL Java_com_ibm_media_NativePlayer_nativeGetStopTime(JNIEnv *env, jobject self, jlong h)
{
	return callLong(env, "stopTime", "(J)J", h);
}

JNIEXPORT void JNICALL Java_com_ibm_media_NativePlayer_nativeSetStopTime(JNIEnv *env, jobject self, jlong h, jlong time)
{
	callLong(env, "seek", "(JJZ)J", h, time, (jboolean) JNI_TRUE);
}

JNIEXPORT jboolean JNICALL Java_com_ibm_media_NativePlayer_nativeHasAudio(JNIEnv *env, jobject self, jlong h)
{
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_ibm_media_NativePlayer_nativeHasVideo(JNIEnv *env, jobject self, jlong h)
{
	return JNI_FALSE;
}

/* com.ibm.media.NativeVolumeControl */

JNIEXPORT jint JNICALL Java_com_ibm_media_NativeVolumeControl_getLevel(JNIEnv *env, jobject self, jlong h)
{
	return LEVEL(h, -1);
}

JNIEXPORT jint JNICALL Java_com_ibm_media_NativeVolumeControl_setLevel(JNIEnv *env, jobject self, jlong h, jint level)
{
	return LEVEL(h, level);
}

/* com.ibm.media.PlayerManager: a context wakes for each signal and for each added signal set */

JNIEXPORT jlong JNICALL Java_com_ibm_media_PlayerManager_init(JNIEnv *env, jobject self)
{
	return callLong(env, "openContext", "()J");
}

JNIEXPORT void JNICALL Java_com_ibm_media_PlayerManager_close(JNIEnv *env, jobject self, jlong context)
{
	callVoid(env, "closeContext", "(J)V", context);
}

JNIEXPORT void JNICALL Java_com_ibm_media_PlayerManager_signal(JNIEnv *env, jobject self, jlong context)
{
	callVoid(env, "signal", "(J)V", context);
}

JNIEXPORT jobject JNICALL Java_com_ibm_media_PlayerManager_waitForSignal(JNIEnv *env, jobject self, jlong context)
{
	jmethodID m = method(env, "waitForSignal", "(J)Ljava/lang/Object;");
	return (*env)->CallStaticObjectMethod(env, gAudio, m, context);
}

JNIEXPORT void JNICALL Java_com_ibm_media_PlayerManager_addSignal(JNIEnv *env, jobject self, jlong context, jobject dispatcher, jlong signal)
{
	callVoid(env, "addSignal", "(JLjava/lang/Object;J)V", context, dispatcher, signal);
}

JNIEXPORT void JNICALL Java_com_ibm_media_PlayerManager_removeSignal(JNIEnv *env, jobject self, jlong context, jobject dispatcher)
{
	callVoid(env, "removeSignal", "(JLjava/lang/Object;)V", context, dispatcher);
}

/* com.ibm.media.midi.MIDIPlayer and MIDIVolumeControl: int handles, a stop rewinds */

JNIEXPORT jint JNICALL Java_com_ibm_media_midi_MIDIPlayer_nativePrefetch(JNIEnv *env, jclass c, jstring path)
{
	return (jint) OPEN(path);
}

JNIEXPORT jint JNICALL Java_com_ibm_media_midi_MIDIPlayer_nativeDeallocate(JNIEnv *env, jclass c, jint h)
{
	CLOSE(h);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_ibm_media_midi_MIDIPlayer_nativeStart(JNIEnv *env, jclass c, jint h, jboolean paused)
{
	return START(h, paused);
}

JNIEXPORT jint JNICALL Java_com_ibm_media_midi_MIDIPlayer_nativeStop(JNIEnv *env, jclass c, jint h)
{
	return PAUSE(h, JNI_TRUE);
}

JNIEXPORT jint JNICALL Java_com_ibm_media_midi_MIDIPlayer_nativePause(JNIEnv *env, jclass c, jint h)
{
	return PAUSE(h, JNI_FALSE);
}

JNIEXPORT jlong JNICALL Java_com_ibm_media_midi_MIDIPlayer_nativeGetEventHandle(JNIEnv *env, jclass c, jint h)
{
	return SIGNAL_HANDLE(h);
}

JNIEXPORT jint JNICALL Java_com_ibm_media_midi_MIDIVolumeControl_nativeGetLevel(JNIEnv *env, jclass c, jint h)
{
	return LEVEL(h, -1);
}

JNIEXPORT jint JNICALL Java_com_ibm_media_midi_MIDIVolumeControl_nativeSetLevel(JNIEnv *env, jclass c, jint h, jint level)
{
	return LEVEL(h, level);
}

/* com.ibm.media.tone.TonePlayer: a single tone, playing from the moment it is made */

JNIEXPORT jlong JNICALL Java_com_ibm_media_tone_TonePlayer_play(JNIEnv *env, jobject self, jint note, jint duration, jint volume)
{
	return callLong(env, "tone", "(III)J", note, duration, volume);
}

JNIEXPORT void JNICALL Java_com_ibm_media_tone_TonePlayer_close(JNIEnv *env, jobject self, jlong h)
{
	CLOSE(h);
}

JNIEXPORT jlong JNICALL Java_com_ibm_media_tone_TonePlayer_getEventHandle(JNIEnv *env, jobject self, jlong h)
{
	return SIGNAL_HANDLE(h);
}

/* com.ibm.media.rtsp.RtspConnection */

JNIEXPORT jlong JNICALL Java_com_ibm_media_rtsp_RtspConnection_init(JNIEnv *env, jobject self, jstring host, jint port)
{
	throwNew(env, "java/io/IOException", "no RTSP stack on this device");
	return 0;
}
