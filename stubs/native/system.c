/*
 * Stand-in for the device's operating-system natives of the AMS: files (DefaultFileAccess),
 * processes as execution contexts (ExecutionContextUtil: a context is a process, its id the
 * process id), the launch configuration (LaunchConfiguration), starting a program
 * (ProgramLauncher.NativeLaunch, done by device.Programs), starting a suite in this VM
 * (MidletSuiteProxy) and the IPC queues, which this device has not (IPC.isSupported is false,
 * so the AMS talks over its socket transport).
 */
#include "device.h"
#include <errno.h>
#include <fcntl.h>
#include <signal.h>
#include <stdio.h>
#include <sys/stat.h>
#include <sys/statvfs.h>
#include <unistd.h>

/* ---- DefaultFileAccess ---- */

static const char *utf(JNIEnv *env, jstring s)
{
	return s == NULL ? NULL : (*env)->GetStringUTFChars(env, s, NULL);
}

static void release(JNIEnv *env, jstring s, const char *chars)
{
	if (chars != NULL)
		(*env)->ReleaseStringUTFChars(env, s, chars);
}

JNIEXPORT jboolean JNICALL Java_com_ibm_ive_midp_ams_util_DefaultFileAccess_existsImpl(JNIEnv *env, jclass c, jstring path)
{
	struct stat st;
	const char *p = utf(env, path);
	int result = p != NULL && stat(p, &st) == 0;
	release(env, path, p);
	return result;
}

JNIEXPORT jboolean JNICALL Java_com_ibm_ive_midp_ams_util_DefaultFileAccess_deleteImpl(JNIEnv *env, jclass c, jstring path)
{
	const char *p = utf(env, path);
	int result = p != NULL && unlink(p) == 0;
	release(env, path, p);
	return result;
}

/* 1 on success, 0 on failure */
JNIEXPORT jint JNICALL Java_com_ibm_ive_midp_ams_util_DefaultFileAccess_renameImpl(JNIEnv *env, jclass c, jstring oldName, jstring newName)
{
	const char *from = utf(env, oldName), *to = utf(env, newName);
	int result = from != NULL && to != NULL && rename(from, to) == 0;
	release(env, oldName, from);
	release(env, newName, to);
	return result;
}

/* mkdir -p */
static int makeDirs(const char *path)
{
	char *copy = strdup(path), *p;
	int result;
	for (p = copy + 1; *p; p++) {
		if (*p == '/') {
			*p = 0;
			mkdir(copy, 0777);
			*p = '/';
		}
	}
	result = mkdir(copy, 0777) == 0 || errno == EEXIST ? 0 : -1;
	free(copy);
	return result;
}

static int copyFile(const char *from, const char *to)
{
	char buffer[8192];
	ssize_t n = 0;
	int in = open(from, O_RDONLY), out = -1, result = -1;
	if (in >= 0 && (out = open(to, O_WRONLY | O_CREAT | O_TRUNC, 0666)) >= 0) {
		while ((n = read(in, buffer, sizeof buffer)) > 0 && write(out, buffer, n) == n)
			;
		result = n == 0 ? 0 : -1;
	}
	if (in >= 0)
		close(in);
	if (out >= 0 && close(out) != 0)
		result = -1;
	return result;
}

/* Copies path/fileName to toPath/fileName, making toPath; true only if every byte was copied. */
JNIEXPORT jboolean JNICALL Java_com_ibm_ive_midp_ams_util_DefaultFileAccess_copyImpl(JNIEnv *env, jclass c, jstring path, jstring toPath, jstring fileName)
{
	const char *dir = utf(env, path), *toDir = utf(env, toPath), *name = utf(env, fileName);
	int result = 0;
	if (dir != NULL && toDir != NULL && name != NULL) {
		char *from = malloc(strlen(dir) + strlen(name) + 2), *to = malloc(strlen(toDir) + strlen(name) + 2);
		sprintf(from, "%s/%s", dir, name);
		sprintf(to, "%s/%s", toDir, name);
		result = makeDirs(toDir) == 0 && copyFile(from, to) == 0;
		free(from);
		free(to);
	}
	release(env, path, dir);
	release(env, toPath, toDir);
	release(env, fileName, name);
	return result;
}

/* The free bytes of the file system that holds the device home (java.home). */
JNIEXPORT jlong JNICALL Java_com_ibm_ive_midp_ams_util_DefaultFileAccess_getAvailableStorageSpace(JNIEnv *env, jobject self)
{
	char *home = systemProperty(env, "java.home");
	struct statvfs fs;
	int result = home != NULL ? statvfs(home, &fs) : -1;
	free(home);
	if (result != 0) {
		throwNew(env, "java/io/IOException", "no storage information");
		return 0;
	}
	return (jlong) fs.f_bavail * fs.f_frsize;
}

/* ---- ExecutionContextUtil: execution contexts are processes ---- */

JNIEXPORT jint JNICALL Java_com_ibm_ive_midp_ams_core_ExecutionContextUtil_getContextID(JNIEnv *env, jclass c)
{
	return getpid();
}

JNIEXPORT jboolean JNICALL Java_com_ibm_ive_midp_ams_core_ExecutionContextUtil_isContextRunningImpl(JNIEnv *env, jclass c, jint pid)
{
	return pid > 0 && (kill(pid, 0) == 0 || errno == EPERM);
}

JNIEXPORT void JNICALL Java_com_ibm_ive_midp_ams_core_ExecutionContextUtil_waitForContextShutdownImpl(JNIEnv *env, jclass c, jint pid)
{
	while (Java_com_ibm_ive_midp_ams_core_ExecutionContextUtil_isContextRunningImpl(env, c, pid))
		usleep(100000);
}

/* ---- LaunchConfiguration ---- */

/* A Hashtable copy of the system properties */
JNIEXPORT jobject JNICALL Java_com_ibm_ive_midp_ams_util_LaunchConfiguration_getSystemProperties(JNIEnv *env, jclass c)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jclass table = (*env)->FindClass(env, "java/util/Hashtable");
	jobject properties = (*env)->CallStaticObjectMethod(env, system, (*env)->GetStaticMethodID(env, system, "getProperties", "()Ljava/util/Properties;"));
	return (*env)->NewObject(env, table, (*env)->GetMethodID(env, table, "<init>", "(Ljava/util/Map;)V"), properties);
}

/* No jxe: the class library is on the class path. */
JNIEXPORT jstring JNICALL Java_com_ibm_ive_midp_ams_util_LaunchConfiguration_NativeGetJxeLocation(JNIEnv *env, jclass c)
{
	return (*env)->NewStringUTF(env, "");
}

/* ---- ProgramLauncher: device.Programs starts the program; with ensure it waits for its exit code ---- */

JNIEXPORT jint JNICALL Java_com_ibm_ive_midp_ams_util_ProgramLauncher_NativeLaunch(JNIEnv *env, jclass c, jstring program, jstring arguments, jstring storageName, jboolean indirectly, jint ensure)
{
	jclass programs = (*env)->FindClass(env, "device/Programs");
	jmethodID launch = (*env)->GetStaticMethodID(env, programs, "launch", "(Ljava/lang/String;Ljava/lang/String;Z)I");
	return (*env)->CallStaticIntMethod(env, programs, launch, program, arguments, ensure != 0);
}

/* ---- MidletSuiteProxy: a suite in this VM runs on the calling thread ---- */

JNIEXPORT void JNICALL Java_com_ibm_ive_midp_ams_server_MidletSuiteProxy_initMidletSuiteExecutionContext(JNIEnv *env, jclass c, jstring jadFile, jstring jarFile, jstring midletClassName, jstring extraArgs, jstring name, jboolean amsMode)
{
	jclass context = (*env)->FindClass(env, "javax/microedition/lcdui/MidletSuiteExecutionContext");
	jmethodID init;
	if (context == NULL)
		return;
	init = (*env)->GetMethodID(env, context, "<init>", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V");
	(*env)->NewObject(env, context, init, jadFile, jarFile, midletClassName, extraArgs, name, amsMode);
}

/* ---- IPC: none on this device ---- */

JNIEXPORT jboolean JNICALL Java_com_ibm_ive_midp_ams_communications_ipc_IPC_isSupported(JNIEnv *env, jclass c)
{
	return JNI_FALSE;
}
