/*
 * Stand-in for the device VM's core natives: com.ibm.oti.lang.Entity, MemoryController,
 * ThreadGroup, ThreadLocal and ClassLoader, and MidletClassLoader.closeJarsImpl. The bindings
 * live in the Java class device.VMCore, which these functions call.
 */
#include "device.h"

static jclass gCore;

static jclass core(JNIEnv *env)
{
	if (gCore == NULL)
		gCore = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "device/VMCore"));
	return gCore;
}

static jobject getBinding(JNIEnv *env, jobject thread, jint kind)
{
	jmethodID m = (*env)->GetStaticMethodID(env, core(env), "get", "(Ljava/lang/Thread;I)Ljava/lang/Object;");
	return (*env)->CallStaticObjectMethod(env, core(env), m, thread, kind);
}

static void setBinding(JNIEnv *env, jobject thread, jint kind, jobject value)
{
	jmethodID m = (*env)->GetStaticMethodID(env, core(env), "set", "(Ljava/lang/Thread;ILjava/lang/Object;)V");
	(*env)->CallStaticVoidMethod(env, core(env), m, thread, kind, value);
}

/* The thread that loads a core class gets its inherited bindings ready for the threads it creates. */
static void prime(JNIEnv *env)
{
	(*env)->CallStaticVoidMethod(env, core(env), (*env)->GetStaticMethodID(env, core(env), "prime", "()V"));
}

JNIEXPORT void JNICALL Java_com_ibm_oti_lang_Entity_initJNICacheImpl(JNIEnv *env, jclass c) { prime(env); }
JNIEXPORT void JNICALL Java_com_ibm_oti_lang_MemoryController_initJNICacheImpl(JNIEnv *env, jclass c) { prime(env); }
JNIEXPORT void JNICALL Java_com_ibm_oti_lang_ThreadLocal_initJNICacheImpl(JNIEnv *env, jclass c) { prime(env); }

/*
 * device.VMCore.inheritedOf: the value of the inheritable thread-local `local` in another thread,
 * read from that thread's table without changing it.
 */
JNIEXPORT jobject JNICALL Java_device_VMCore_inheritedOf(JNIEnv *env, jclass c, jobject thread, jobject local)
{
	jclass tc = (*env)->FindClass(env, "java/lang/Thread");
	jclass mc = (*env)->FindClass(env, "java/lang/ThreadLocal$ThreadLocalMap");
	jclass ec = (*env)->FindClass(env, "java/lang/ThreadLocal$ThreadLocalMap$Entry");
	jmethodID refersTo = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/ref/Reference"), "refersTo", "(Ljava/lang/Object;)Z");
	jobject map = (*env)->GetObjectField(env, thread, (*env)->GetFieldID(env, tc, "inheritableThreadLocals", "Ljava/lang/ThreadLocal$ThreadLocalMap;"));
	jobjectArray table;
	jsize i, n;
	if (map == NULL)
		return NULL;
	table = (*env)->GetObjectField(env, map, (*env)->GetFieldID(env, mc, "table", "[Ljava/lang/ThreadLocal$ThreadLocalMap$Entry;"));
	n = table == NULL ? 0 : (*env)->GetArrayLength(env, table);
	for (i = 0; i < n; i++) {
		jobject entry = (*env)->GetObjectArrayElement(env, table, i);
		if (entry != NULL && (*env)->CallBooleanMethod(env, entry, refersTo, local))
			return (*env)->GetObjectField(env, entry, (*env)->GetFieldID(env, ec, "value", "Ljava/lang/Object;"));
		(*env)->DeleteLocalRef(env, entry);
	}
	return NULL;
}

JNIEXPORT jobject JNICALL Java_com_ibm_oti_lang_Entity_getCurrentEntityImpl(JNIEnv *env, jclass c, jobject thread)
{
	return getBinding(env, thread, 0);
}

JNIEXPORT void JNICALL Java_com_ibm_oti_lang_Entity_setThreadsEntityImpl(JNIEnv *env, jclass c, jobject thread, jobject entity)
{
	setBinding(env, thread, 0, entity);
}

JNIEXPORT void JNICALL Java_com_ibm_oti_lang_Entity_setThreadsGroupImpl(JNIEnv *env, jclass c, jobject thread, jobject group)
{
	setBinding(env, thread, 1, group);
}

JNIEXPORT jobject JNICALL Java_com_ibm_oti_lang_ThreadGroup_getThreadGroupImpl(JNIEnv *env, jclass c, jobject thread)
{
	return getBinding(env, thread, 1);
}

JNIEXPORT jobject JNICALL Java_com_ibm_oti_lang_MemoryController_getMemoryControllerImpl(JNIEnv *env, jclass c, jobject thread)
{
	jobject controller = getBinding(env, thread, 2);
	if (controller == NULL) {
		jfieldID f = (*env)->GetStaticFieldID(env, c, "noLimitController", "Lcom/ibm/oti/lang/MemoryController;");
		controller = (*env)->GetStaticObjectField(env, c, f);
	}
	return controller;
}

JNIEXPORT void JNICALL Java_com_ibm_oti_lang_MemoryController_setMemoryControllerImpl(JNIEnv *env, jobject self, jobject thread, jobject controller)
{
	setBinding(env, thread, 2, controller);
}

JNIEXPORT void JNICALL Java_com_ibm_oti_lang_MemoryController_setMemoryControllerInternalImpl(JNIEnv *env, jclass c, jobject thread, jobject controller)
{
	setBinding(env, thread, 2, controller);
}

/* No per-object accounting: every object belongs to the no-limit controller. */
JNIEXPORT jobject JNICALL Java_com_ibm_oti_lang_MemoryController_controllerForImpl(JNIEnv *env, jclass c, jobject obj)
{
	return NULL;
}

JNIEXPORT jint JNICALL Java_com_ibm_oti_lang_MemoryController_allObjectsInImpl(JNIEnv *env, jclass c, jobject controller, jobjectArray objects)
{
	return 0;
}

/* Also ends the threads that inherited the group: a suite's threads may start threads of their own. */
static void terminateGroup(JNIEnv *env, jobject group, jboolean force)
{
	jmethodID m = (*env)->GetStaticMethodID(env, core(env), "terminateGroup", "(Ljava/lang/Object;Z)V");
	(*env)->CallStaticVoidMethod(env, core(env), m, group, force);
}

JNIEXPORT void JNICALL Java_com_ibm_oti_lang_ThreadGroup_terminateImpl(JNIEnv *env, jobject self, jobject thread, jobject throwable)
{
	jmethodID m = (*env)->GetStaticMethodID(env, core(env), "terminate", "(Ljava/lang/Thread;Z)V");
	(*env)->CallStaticVoidMethod(env, core(env), m, thread, JNI_FALSE);
	terminateGroup(env, self, JNI_FALSE);
}

JNIEXPORT void JNICALL Java_com_ibm_oti_lang_ThreadGroup_terminateDeadlockedThreadsImpl(JNIEnv *env, jobject self, jobjectArray threads, jobject throwable)
{
	jmethodID m = (*env)->GetStaticMethodID(env, core(env), "terminate", "(Ljava/lang/Thread;Z)V");
	jsize i, n = (*env)->GetArrayLength(env, threads);
	for (i = 0; i < n; i++) {
		jobject thread = (*env)->GetObjectArrayElement(env, threads, i);
		(*env)->CallStaticVoidMethod(env, core(env), m, thread, JNI_TRUE);
		(*env)->DeleteLocalRef(env, thread);
	}
	terminateGroup(env, self, JNI_TRUE);
}

JNIEXPORT jobject JNICALL Java_com_ibm_oti_lang_ThreadLocal_getThreadLocalImpl(JNIEnv *env, jobject self, jobject thread, jobject local)
{
	jmethodID m = (*env)->GetStaticMethodID(env, core(env), "getLocal", "(Ljava/lang/Thread;Ljava/lang/Object;)Ljava/lang/Object;");
	return (*env)->CallStaticObjectMethod(env, core(env), m, thread, local);
}

JNIEXPORT void JNICALL Java_com_ibm_oti_lang_ThreadLocal_setThreadLocalImpl(JNIEnv *env, jobject self, jobject thread, jobject local, jobject value)
{
	jmethodID m = (*env)->GetStaticMethodID(env, core(env), "setLocal", "(Ljava/lang/Thread;Ljava/lang/Object;Ljava/lang/Object;)V");
	(*env)->CallStaticVoidMethod(env, core(env), m, thread, local, value);
}

JNIEXPORT jclass JNICALL Java_com_ibm_oti_lang_ClassLoader_forNameImpl(JNIEnv *env, jobject self, jstring name)
{
	jmethodID m = (*env)->GetStaticMethodID(env, core(env), "forName", "(Lcom/ibm/oti/lang/ClassLoader;Ljava/lang/String;)Ljava/lang/Class;");
	return (*env)->CallStaticObjectMethod(env, core(env), m, self, name);
}

JNIEXPORT void JNICALL Java_com_ibm_oti_vm_MidletClassLoader_closeJarsImpl(JNIEnv *env, jobject self)
{
	jclass vm = (*env)->FindClass(env, "com/ibm/oti/vm/VM");
	jmethodID m = (*env)->GetStaticMethodID(env, vm, "closeSuiteLoader", "(Lcom/ibm/oti/vm/AbstractClassLoader;)V");
	(*env)->CallStaticVoidMethod(env, vm, m, self);
}
