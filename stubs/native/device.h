/*
 * Shared declarations of the device stand-in: the JNI library that replaces the device's native
 * layer (see each .c file for the part it stands in for).
 */
#ifndef DEVICE_H
#define DEVICE_H
#include <jni.h>
#include <string.h>
#include <stdlib.h>

/* Throws a new exception of the named class. */
static inline void throwNew(JNIEnv *env, const char *className, const char *message)
{
	jclass c = (*env)->FindClass(env, className);
	if (c != NULL)
		(*env)->ThrowNew(env, c, message);
}

/* A system property of the VM as a new C string (free it), NULL when it is not set. */
static inline char *systemProperty(JNIEnv *env, const char *name)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring value = (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, name));
	const char *chars;
	char *copy = NULL;
	if (value != NULL && (chars = (*env)->GetStringUTFChars(env, value, NULL)) != NULL) {
		copy = strdup(chars);
		(*env)->ReleaseStringUTFChars(env, value, chars);
	}
	return copy;
}

/*
 * A static method of a Java half of the stand-in (a class of stubs/java/device); the class is
 * looked up once and kept in *helper.
 */
static inline jmethodID helperMethod(JNIEnv *env, jclass *helper, const char *className, const char *name, const char *signature)
{
	if (*helper == NULL)
		*helper = (*env)->NewGlobalRef(env, (*env)->FindClass(env, className));
	return *helper == NULL ? NULL : (*env)->GetStaticMethodID(env, *helper, name, signature);
}

/*
 * The screen of the device (device.c: Device.initImpl): the shell, and its client area below
 * the menu bar.
 */
#define SCREEN_WIDTH 240
#define SCREEN_HEIGHT 320
#define MENU_BAR_HEIGHT 26

/*
 * One table of device handles, shared by every native that creates a device object (message
 * windows, windows, menus, controls, GCs, fonts, images): handles are positive 32-bit ints, as
 * the Java side keeps them. Thread-safe; freed handles are reused round-robin, not at once.
 * Defined in device.c; each area adds its own kind here.
 */
enum { HANDLE_MESSAGE_WINDOW = 1, HANDLE_MESSAGE_BOX, HANDLE_FONT, HANDLE_DISPLAY, HANDLE_IMAGE,
	HANDLE_WINDOW, HANDLE_MENU, HANDLE_GC };
/* A new handle of that kind (> 0) for data, or 0 when out of memory. */
jint handleNew(int kind, void *data);
/* The kind of a live handle, 0 if the handle is not live. */
int handleKind(jint handle);
/* The data of a live handle of that kind, NULL otherwise. */
void *handleData(jint handle, int kind);
/* Frees a handle; returns its data (NULL if it was not live). */
void *handleFree(jint handle);

/*
 * Queues a message for the window `handle`, which Device.readAndDispatch delivers to
 * Device.event(handle, message, wParam, lParam) on the event-loop thread. Any thread may post
 * (a keypad reader too). Returns 0 and drops the message when the handle is not live.
 */
int devicePost(jint handle, jint message, jint wParam, jint lParam);

/* A display window is gone (DisplayPeer.disposeImpl): the display it covered is uncovered (device.c). */
void displayGone(jint handle);
#endif
