/*
 * Stand-in for the device's content handlers that MIDlet.platformRequest reaches (Device:
 * openPlatformUrlHandler for http:, https:, tel: and the other schemes of the platform handler,
 * openPlatformMailClient for mailto:, openPlatformBrowser, dialPhone). This device has no
 * browser, mail client or phone: each handler says on standard output what it was asked
 * ("device: <handler>: <url>") and answers that it took the request.
 */
#include "device.h"
#include <stdio.h>

static jboolean say(JNIEnv *env, const char *handler, jstring url)
{
	const char *chars = url == NULL ? NULL : (*env)->GetStringUTFChars(env, url, NULL);
	printf("device: %s: %s\n", handler, chars == NULL ? "" : chars);
	fflush(stdout);
	if (chars != NULL)
		(*env)->ReleaseStringUTFChars(env, url, chars);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_ibm_ive_midp_Device_openPlatformUrlHandler(JNIEnv *env, jclass c, jstring url) { return say(env, "url handler", url); }
JNIEXPORT jboolean JNICALL Java_com_ibm_ive_midp_Device_openPlatformMailClient(JNIEnv *env, jclass c, jstring url) { return say(env, "mail client", url); }
JNIEXPORT jboolean JNICALL Java_com_ibm_ive_midp_Device_openPlatformBrowser(JNIEnv *env, jclass c, jstring url) { return say(env, "browser", url); }
JNIEXPORT jboolean JNICALL Java_com_ibm_ive_midp_Device_dialPhone(JNIEnv *env, jclass c, jstring number) { return say(env, "phone", number); }
