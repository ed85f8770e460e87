/*
 * Stand-in for the device's SMS modem: the j9sms11 natives of com.ibm.oti.connection.sms.Connection
 * (send, the text and binary readers, open, close and reset of a port, and the segment count).
 * The modem is the Java class device.SmsModem, which these functions call: a message sent to
 * sms://<number>:<port> goes, whatever the number, to the sms://:<port> connection that listens on
 * that port on this machine (in this or another runtime process), through the folder named by the
 * property device.sms (default <java.home>/sms); the sender's own number is the property
 * device.sms.number. As the device library did, the readers call back into the connection: the
 * shared text reader calls signalInitCompleted and hands each text to receiveNewTextMessage; the
 * binary reader of a port sets the connection's senderAddress, senderPort and destinationPort.
 */
#include "device.h"

static jclass gModem;

static jclass modem(JNIEnv *env)
{
	if (gModem == NULL)
		gModem = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "device/SmsModem"));
	return gModem;
}

static jint sendMessage(JNIEnv *env, jobject self, jboolean text, jbyteArray msg, jstring address, jint port)
{
	jclass c = (*env)->GetObjectClass(env, self);
	jint senderPort = 0;
	if ((*env)->GetBooleanField(env, self, (*env)->GetFieldID(env, c, "bIsServerMode", "Z")))
		senderPort = (*env)->GetIntField(env, self, (*env)->GetFieldID(env, c, "iServerPort", "I"));
	(*env)->CallStaticVoidMethod(env, modem(env), (*env)->GetStaticMethodID(env, modem(env), "send", "(Z[BLjava/lang/String;II)V"),
		text, msg, address, port, senderPort);
	return (*env)->ExceptionCheck(env) ? -1 : 0;
}

JNIEXPORT jint JNICALL Java_com_ibm_oti_connection_sms_Connection_sendTextImpl(JNIEnv *env, jobject self, jint handle, jbyteArray msg, jstring address, jint port, jint mode)
{
	return sendMessage(env, self, JNI_TRUE, msg, address, port);
}

JNIEXPORT jint JNICALL Java_com_ibm_oti_connection_sms_Connection_sendBinaryImpl(JNIEnv *env, jobject self, jint handle, jbyteArray msg, jstring address, jint port, jint mode)
{
	return sendMessage(env, self, JNI_FALSE, msg, address, port);
}

static void callPort(JNIEnv *env, const char *name, jint port)
{
	(*env)->CallStaticVoidMethod(env, modem(env), (*env)->GetStaticMethodID(env, modem(env), name, "(I)V"), port);
}

JNIEXPORT void JNICALL Java_com_ibm_oti_connection_sms_Connection_openImpl(JNIEnv *env, jobject self, jint port)
{
	callPort(env, "open", port);
}

JNIEXPORT void JNICALL Java_com_ibm_oti_connection_sms_Connection_resetPortImpl(JNIEnv *env, jobject self, jint port)
{
	callPort(env, "reset", port);
}

JNIEXPORT void JNICALL Java_com_ibm_oti_connection_sms_Connection_closeBinaryImpl(JNIEnv *env, jobject self, jint port)
{
	callPort(env, "closeBinary", port);
}

JNIEXPORT void JNICALL Java_com_ibm_oti_connection_sms_Connection_closeTextImpl(JNIEnv *env, jobject self, jint port)
{
	(*env)->CallStaticVoidMethod(env, modem(env), (*env)->GetStaticMethodID(env, modem(env), "closeText", "()V"));
}

/* The int value of element i of a message array { payload, sender, senderPort, destPort }. */
static jint intAt(JNIEnv *env, jobjectArray message, jint i)
{
	jobject n = (*env)->GetObjectArrayElement(env, message, i);
	return (*env)->CallIntMethod(env, n, (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Integer"), "intValue", "()I"));
}

/* Waits for one text message to any open port and hands it to receiveNewTextMessage; returns when closed. */
JNIEXPORT void JNICALL Java_com_ibm_oti_connection_sms_Connection_readTextImpl(JNIEnv *env, jobject self)
{
	jclass c = (*env)->GetObjectClass(env, self);
	jobjectArray message;
	(*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, c, "signalInitCompleted", "()V"));
	message = (*env)->CallStaticObjectMethod(env, modem(env), (*env)->GetStaticMethodID(env, modem(env), "readText", "()[Ljava/lang/Object;"));
	if (message == NULL)
		return;
	(*env)->CallStaticVoidMethod(env, c, (*env)->GetStaticMethodID(env, c, "receiveNewTextMessage", "(Ljava/lang/String;Ljava/lang/String;II)V"),
		(*env)->GetObjectArrayElement(env, message, 0), (*env)->GetObjectArrayElement(env, message, 1), intAt(env, message, 2), intAt(env, message, 3));
}

/* Waits for one binary message to the port and returns its payload; IOException when the port is closed. */
JNIEXPORT jbyteArray JNICALL Java_com_ibm_oti_connection_sms_Connection_readBinaryImpl(JNIEnv *env, jobject self, jint port)
{
	jclass c = (*env)->GetObjectClass(env, self);
	jobjectArray message = (*env)->CallStaticObjectMethod(env, modem(env), (*env)->GetStaticMethodID(env, modem(env), "readBinary", "(I)[Ljava/lang/Object;"), port);
	if ((*env)->ExceptionCheck(env))
		return NULL;
	if (message == NULL) {
		throwNew(env, "java/io/IOException", "closed");
		return NULL;
	}
	(*env)->SetObjectField(env, self, (*env)->GetFieldID(env, c, "senderAddress", "Ljava/lang/String;"), (*env)->GetObjectArrayElement(env, message, 1));
	(*env)->SetIntField(env, self, (*env)->GetFieldID(env, c, "senderPort", "I"), intAt(env, message, 2));
	(*env)->SetIntField(env, self, (*env)->GetFieldID(env, c, "destinationPort", "I"), intAt(env, message, 3));
	return (*env)->GetObjectArrayElement(env, message, 0);
}

JNIEXPORT jint JNICALL Java_com_ibm_oti_connection_sms_Connection_calcNumberOfSegmentsImpl(JNIEnv *env, jobject self, jbyteArray msg)
{
	return (*env)->CallStaticIntMethod(env, modem(env), (*env)->GetStaticMethodID(env, modem(env), "encoding", "([B)I"), msg);
}
