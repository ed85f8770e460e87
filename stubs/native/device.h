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
#endif
