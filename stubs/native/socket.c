/*
 * Stand-in for the device VM's TCP socket natives: com.ibm.oti.connection.socket.Socket and
 * Connection (host lookup, options, connect, send, receive, available, shutdown, close) and
 * com.ibm.oti.connection.serversocket.Connection (listen, accept), on POSIX sockets over IPv4.
 * The native socket is kept in Socket.fHandle; the natives fill in the local (address,
 * localport) and remote (remoteaddress, remoteport) ends as the device VM did. Server sockets
 * listen on the loopback interface only.
 */
#include "device.h"
#include <errno.h>
#include <netdb.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <poll.h>
#include <sys/ioctl.h>
#include <sys/socket.h>
#include <unistd.h>

#define CHUNK 65536

static jint getHandle(JNIEnv *env, jobject socket)
{
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, socket), "fHandle", "I");
	return (*env)->GetIntField(env, socket, f);
}

static void setHandle(JNIEnv *env, jobject socket, jint fd)
{
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, socket), "fHandle", "I");
	(*env)->SetIntField(env, socket, f, fd);
}

/* Throws an IOException (or the named class) with the text of errno. */
static void throwErrno(JNIEnv *env, const char *className)
{
	throwNew(env, className == NULL ? "java/io/IOException" : className, strerror(errno));
}

/* The open socket of the object, or -1 with an IOException thrown. */
static int openHandle(JNIEnv *env, jobject socket)
{
	int fd = getHandle(env, socket);
	if (fd < 0)
		throwNew(env, "java/io/IOException", "The socket is closed");
	return fd;
}

/* Stores an IPv4 address and port into the byte[] and int fields of the object. */
static void setEnd(JNIEnv *env, jobject obj, const char *addressField, const char *portField, struct sockaddr_in *sa)
{
	jclass c = (*env)->GetObjectClass(env, obj);
	jbyteArray bytes = (*env)->NewByteArray(env, 4);
	(*env)->SetByteArrayRegion(env, bytes, 0, 4, (jbyte *) &sa->sin_addr.s_addr);
	(*env)->SetObjectField(env, obj, (*env)->GetFieldID(env, c, addressField, "[B"), bytes);
	(*env)->SetIntField(env, obj, (*env)->GetFieldID(env, c, portField, "I"), ntohs(sa->sin_port));
}

JNIEXPORT jbyteArray JNICALL Java_com_ibm_oti_connection_socket_Socket_resolveHost(JNIEnv *env, jclass c, jstring host)
{
	struct addrinfo hints, *result;
	const char *name = (*env)->GetStringUTFChars(env, host, NULL);
	int error;
	jbyteArray bytes = NULL;
	memset(&hints, 0, sizeof(hints));
	hints.ai_family = AF_INET;
	hints.ai_socktype = SOCK_STREAM;
	error = getaddrinfo(name, NULL, &hints, &result);
	(*env)->ReleaseStringUTFChars(env, host, name);
	if (error != 0) {
		throwNew(env, "java/io/IOException", gai_strerror(error));
		return NULL;
	}
	bytes = (*env)->NewByteArray(env, 4);
	(*env)->SetByteArrayRegion(env, bytes, 0, 4, (jbyte *) &((struct sockaddr_in *) result->ai_addr)->sin_addr.s_addr);
	freeaddrinfo(result);
	return bytes;
}

/* The option numbers of the Java side as a level and a name. */
static int optionName(jint option, int *level)
{
	*level = SOL_SOCKET;
	switch (option) {
	case 1: *level = IPPROTO_TCP; return TCP_NODELAY;
	case 8: return SO_KEEPALIVE;
	case 128: return SO_LINGER;
	case 4097: return SO_SNDBUF;
	case 4098: return SO_RCVBUF;
	}
	return -1;
}

JNIEXPORT jint JNICALL Java_com_ibm_oti_connection_socket_Socket_getSocketOptionImpl(JNIEnv *env, jobject self, jint option)
{
	int fd = openHandle(env, self), level, name = optionName(option, &level), value = 0;
	struct linger linger;
	socklen_t size = sizeof(value);
	if (fd < 0)
		return -1;
	if (name == SO_LINGER) {
		size = sizeof(linger);
		if (getsockopt(fd, level, name, &linger, &size) == 0)
			return linger.l_onoff ? linger.l_linger : 0;
	} else if (getsockopt(fd, level, name, &value, &size) == 0) {
		return value;
	}
	throwErrno(env, NULL);
	return -1;
}

JNIEXPORT void JNICALL Java_com_ibm_oti_connection_socket_Socket_setSocketOptionImpl(JNIEnv *env, jobject self, jint option, jint value)
{
	int fd = openHandle(env, self), level, name = optionName(option, &level), result;
	struct linger linger;
	if (fd < 0)
		return;
	if (name == SO_LINGER) {
		linger.l_onoff = value != 0;
		linger.l_linger = value;
		result = setsockopt(fd, level, name, &linger, sizeof(linger));
	} else {
		result = setsockopt(fd, level, name, &value, sizeof(value));
	}
	if (result != 0)
		throwErrno(env, NULL);
}

JNIEXPORT void JNICALL Java_com_ibm_oti_connection_socket_Socket_socketOpen(JNIEnv *env, jobject self)
{
	struct sockaddr_in sa;
	socklen_t size = sizeof(sa);
	if (getsockname(getHandle(env, self), (struct sockaddr *) &sa, &size) == 0)
		setEnd(env, self, "address", "localport", &sa);
}

JNIEXPORT void JNICALL Java_com_ibm_oti_connection_socket_Socket_socketClose(JNIEnv *env, jobject self)
{
	int fd = getHandle(env, self);
	if (fd >= 0) {
		setHandle(env, self, -1);
		shutdown(fd, SHUT_RDWR);
		close(fd);
	}
}

JNIEXPORT void JNICALL Java_com_ibm_oti_connection_socket_Connection_connectStreamImpl2(JNIEnv *env, jobject self, jint localPort, jint remotePort, jbyteArray remoteAddr)
{
	struct sockaddr_in sa;
	int fd = socket(AF_INET, SOCK_STREAM, 0);
	if (fd < 0) {
		throwErrno(env, NULL);
		return;
	}
	setHandle(env, self, fd);
	memset(&sa, 0, sizeof(sa));
	sa.sin_family = AF_INET;
	if (localPort != 0) {
		sa.sin_port = htons(localPort);
		if (bind(fd, (struct sockaddr *) &sa, sizeof(sa)) != 0) {
			throwErrno(env, NULL);
			return;
		}
	}
	sa.sin_port = htons(remotePort);
	(*env)->GetByteArrayRegion(env, remoteAddr, 0, 4, (jbyte *) &sa.sin_addr.s_addr);
	if (connect(fd, (struct sockaddr *) &sa, sizeof(sa)) != 0) {
		throwErrno(env, "javax/microedition/io/ConnectionNotFoundException");
		return;
	}
	setEnd(env, self, "remoteaddress", "remoteport", &sa);
}

/* Up to length bytes; -1 at the end of the stream. A timeout (ms) above 0 bounds the wait. */
JNIEXPORT jint JNICALL Java_com_ibm_oti_connection_socket_Connection_receiveStreamImpl(JNIEnv *env, jobject self, jbyteArray data, jint offset, jint length, jint timeout)
{
	int fd = openHandle(env, self);
	struct pollfd p;
	char *buffer;
	ssize_t n;
	if (fd < 0)
		return -1;
	if (timeout > 0) {
		p.fd = fd;
		p.events = POLLIN;
		n = poll(&p, 1, timeout);
		if (n == 0) {
			throwNew(env, "java/io/InterruptedIOException", "Read timed out");
			return -1;
		}
	}
	if (length > CHUNK)
		length = CHUNK;
	buffer = malloc(length);
	do
		n = recv(fd, buffer, length, 0);
	while (n < 0 && errno == EINTR);
	if (n > 0)
		(*env)->SetByteArrayRegion(env, data, offset, n, (jbyte *) buffer);
	free(buffer);
	if (n < 0) {
		throwErrno(env, NULL);
		return -1;
	}
	return n == 0 ? -1 : n;
}

JNIEXPORT jint JNICALL Java_com_ibm_oti_connection_socket_Connection_sendStreamImpl(JNIEnv *env, jobject self, jbyteArray data, jint offset, jint length)
{
	int fd = openHandle(env, self);
	char *buffer;
	jint sent = 0;
	ssize_t n;
	if (fd < 0)
		return -1;
	buffer = malloc(length < CHUNK ? length : CHUNK);
	while (sent < length) {
		jint part = length - sent < CHUNK ? length - sent : CHUNK, done = 0;
		(*env)->GetByteArrayRegion(env, data, offset + sent, part, (jbyte *) buffer);
		while (done < part) {
			n = send(fd, buffer + done, part - done, MSG_NOSIGNAL);
			if (n < 0 && errno == EINTR)
				continue;
			if (n < 0) {
				free(buffer);
				throwErrno(env, NULL);
				return -1;
			}
			done += n;
		}
		sent += part;
	}
	free(buffer);
	return sent;
}

JNIEXPORT jint JNICALL Java_com_ibm_oti_connection_socket_Connection_availableStreamImpl(JNIEnv *env, jobject self)
{
	int fd = openHandle(env, self), count = 0;
	if (fd >= 0 && ioctl(fd, FIONREAD, &count) != 0)
		throwErrno(env, NULL);
	return count;
}

JNIEXPORT jint JNICALL Java_com_ibm_oti_connection_socket_Connection_shutdownSideImpl(JNIEnv *env, jobject self, jboolean in)
{
	int fd = openHandle(env, self);
	if (fd >= 0 && shutdown(fd, in ? SHUT_RD : SHUT_WR) != 0)
		throwErrno(env, NULL);
	return 0;
}

JNIEXPORT void JNICALL Java_com_ibm_oti_connection_serversocket_Connection_listenStreamImpl(JNIEnv *env, jobject self, jint port)
{
	struct sockaddr_in sa;
	int one = 1, fd = socket(AF_INET, SOCK_STREAM, 0);
	if (fd < 0) {
		throwErrno(env, NULL);
		return;
	}
	setHandle(env, self, fd);
	setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &one, sizeof(one));
	memset(&sa, 0, sizeof(sa));
	sa.sin_family = AF_INET;
	sa.sin_port = htons(port);
	sa.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
	if (bind(fd, (struct sockaddr *) &sa, sizeof(sa)) != 0 || listen(fd, 16) != 0)
		throwErrno(env, NULL);
}

JNIEXPORT void JNICALL Java_com_ibm_oti_connection_serversocket_Connection_acceptStreamImpl(JNIEnv *env, jobject self, jobject client)
{
	struct sockaddr_in sa;
	socklen_t size = sizeof(sa);
	int fd = openHandle(env, self), accepted;
	if (fd < 0)
		return;
	do
		accepted = accept(fd, (struct sockaddr *) &sa, &size);
	while (accepted < 0 && errno == EINTR);
	if (accepted < 0) {
		throwErrno(env, NULL);
		return;
	}
	setHandle(env, client, accepted);
	setEnd(env, client, "remoteaddress", "remoteport", &sa);
}
