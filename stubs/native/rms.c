/*
 * Stand-in for the device's record-store natives (javax.microedition.rms.RecordStore): one file
 * per store, at the path that MidletLoader.getStorePath gives. The file, big-endian:
 *   0 magic "RMS1"   4 flags (written by MidletLoader.setFlags only)   8 version   12 next ID
 *   16 last-modified ms (8 bytes)   24 record count   28 records: ID, length, bytes.
 * An open store is read into memory (dbHeaderPtr) and the file (sourceFD, kept open) is rewritten
 * from offset 8 after every change, so the flags stay as MidletLoader wrote them.
 */
#include "device.h"
#include <errno.h>
#include <fcntl.h>
#include <stdint.h>
#include <sys/stat.h>
#include <sys/time.h>
#include <unistd.h>

#define HEADER 28

typedef struct {
	jint id, length;
	jbyte *data;
} Record;

typedef struct {
	jint version, nextId, count, capacity;
	jlong modified;
	Record *records;
} Store;

static const char *NOT_OPEN = "javax/microedition/rms/RecordStoreNotOpenException";
static const char *FAILED = "javax/microedition/rms/RecordStoreException";
static const char *INVALID_ID = "javax/microedition/rms/InvalidRecordIDException";

static void putInt(unsigned char *p, uint32_t v) { p[0] = v >> 24; p[1] = v >> 16; p[2] = v >> 8; p[3] = v; }
static uint32_t getInt(const unsigned char *p) { return (uint32_t) p[0] << 24 | p[1] << 16 | p[2] << 8 | p[3]; }

static jlong now(void)
{
	struct timeval tv;
	gettimeofday(&tv, NULL);
	return (jlong) tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

/* The open store, or NULL after throwing RecordStoreNotOpenException. */
static Store *store(JNIEnv *env, jlong fd, jlong ptr)
{
	if (fd == -1 || ptr == -1 || ptr == 0) {
		throwNew(env, NOT_OPEN, NULL);
		return NULL;
	}
	return (Store *) (intptr_t) ptr;
}

/* The index of a record, or -1 after throwing InvalidRecordIDException. */
static int find(JNIEnv *env, Store *s, jint id)
{
	for (int i = 0; i < s->count; i++)
		if (s->records[i].id == id)
			return i;
	throwNew(env, INVALID_ID, NULL);
	return -1;
}

/* Rewrites everything after the magic and flags; 0 after throwing RecordStoreException. */
static int flush(JNIEnv *env, jlong fd, Store *s)
{
	size_t size = HEADER;
	for (int i = 0; i < s->count; i++)
		size += 8 + s->records[i].length;
	unsigned char *buf = malloc(size), *p = buf + HEADER;
	putInt(buf + 8, s->version);
	putInt(buf + 12, s->nextId);
	putInt(buf + 16, (uint32_t) ((uint64_t) s->modified >> 32));
	putInt(buf + 20, (uint32_t) s->modified);
	putInt(buf + 24, s->count);
	for (int i = 0; i < s->count; i++) {
		putInt(p, s->records[i].id);
		putInt(p + 4, s->records[i].length);
		memcpy(p + 8, s->records[i].data, s->records[i].length);
		p += 8 + s->records[i].length;
	}
	int ok = pwrite((int) fd, buf + 8, size - 8, 8) == (ssize_t) (size - 8) && ftruncate((int) fd, size) == 0;
	free(buf);
	if (!ok)
		throwNew(env, FAILED, strerror(errno));
	return ok;
}

/* Marks a change: a new version and modification time, written out. */
static int changed(JNIEnv *env, jlong fd, Store *s)
{
	s->version++;
	s->modified = now();
	return flush(env, fd, s);
}

static void freeStore(Store *s)
{
	for (int i = 0; i < s->count; i++)
		free(s->records[i].data);
	free(s->records);
	free(s);
}

/* Copies numBytes of data from offset; NULL (with an exception pending) if out of bounds. */
static jbyte *copyIn(JNIEnv *env, jbyteArray data, jint offset, jint numBytes)
{
	jbyte *copy = malloc(numBytes > 0 ? numBytes : 1);
	if (data != NULL)
		(*env)->GetByteArrayRegion(env, data, offset, numBytes, copy);
	else if (numBytes != 0)
		throwNew(env, "java/lang/NullPointerException", NULL);
	if ((*env)->ExceptionCheck(env)) {
		free(copy);
		return NULL;
	}
	return copy;
}

JNIEXPORT void JNICALL Java_javax_microedition_rms_RecordStore_openRecordStoreImpl(JNIEnv *env, jobject this, jbyteArray pathBytes, jboolean create)
{
	jsize len = (*env)->GetArrayLength(env, pathBytes);
	char *path = malloc(len + 1);
	(*env)->GetByteArrayRegion(env, pathBytes, 0, len, (jbyte *) path);
	path[len] = 0;
	int fd = open(path, O_RDWR | (create ? O_CREAT : 0), 0644);
	free(path);
	if (fd < 0) {
		throwNew(env, errno == ENOENT ? "javax/microedition/rms/RecordStoreNotFoundException" : FAILED, strerror(errno));
		return;
	}
	Store *s = calloc(1, sizeof(Store));
	struct stat st;
	unsigned char *buf = NULL;
	int ok = fstat(fd, &st) == 0;
	if (ok && st.st_size == 0) {
		/* a new store: private, not writable, until MidletLoader.setFlags says otherwise */
		unsigned char head[8] = { 'R', 'M', 'S', '1', 0, 0, 0, 0 };
		s->nextId = 1;
		s->modified = now();
		ok = pwrite(fd, head, 8, 0) == 8 && flush(env, fd, s);
	} else if (ok) {
		buf = malloc(st.st_size);
		ok = st.st_size >= HEADER && pread(fd, buf, st.st_size, 0) == st.st_size && memcmp(buf, "RMS1", 4) == 0;
		if (ok) {
			s->version = getInt(buf + 8);
			s->nextId = getInt(buf + 12);
			s->modified = (jlong) ((uint64_t) getInt(buf + 16) << 32 | getInt(buf + 20));
			s->count = getInt(buf + 24);
			if (s->count < 0 || s->count > (st.st_size - HEADER) / 8)
				s->count = 0, ok = 0;
			s->capacity = s->count;
			s->records = calloc(s->count > 0 ? s->count : 1, sizeof(Record));
			off_t at = HEADER;
			for (int i = 0; ok && i < s->count; i++) {
				Record *r = &s->records[i];
				ok = at + 8 <= st.st_size;
				if (ok) {
					r->id = getInt(buf + at);
					r->length = getInt(buf + at + 4);
					ok = r->length >= 0 && at + 8 + r->length <= st.st_size;
				}
				if (ok) {
					r->data = malloc(r->length > 0 ? r->length : 1);
					memcpy(r->data, buf + at + 8, r->length);
					at += 8 + r->length;
				} else {
					s->count = i;
				}
			}
		}
	}
	free(buf);
	if (!ok) {
		if (!(*env)->ExceptionCheck(env))
			throwNew(env, FAILED, "corrupt record store");
		freeStore(s);
		close(fd);
		return;
	}
	jclass c = (*env)->GetObjectClass(env, this);
	(*env)->SetLongField(env, this, (*env)->GetFieldID(env, c, "sourceFD", "J"), fd);
	(*env)->SetLongField(env, this, (*env)->GetFieldID(env, c, "dbHeaderPtr", "J"), (jlong) (intptr_t) s);
	(*env)->SetIntField(env, this, (*env)->GetFieldID(env, c, "storeVersion", "I"), s->version);
	(*env)->SetIntField(env, this, (*env)->GetFieldID(env, c, "storeNumRecords", "I"), s->count);
	(*env)->SetIntField(env, this, (*env)->GetFieldID(env, c, "nextRecordID", "I"), s->nextId);
}

JNIEXPORT void JNICALL Java_javax_microedition_rms_RecordStore_closeRecordStoreImpl(JNIEnv *env, jobject this, jlong fd, jlong ptr)
{
	Store *s = store(env, fd, ptr);
	if (s == NULL)
		return;
	freeStore(s);
	(*env)->SetLongField(env, this, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, this), "dbHeaderPtr", "J"), -1);
	if (close((int) fd) != 0)
		throwNew(env, FAILED, strerror(errno));
}

JNIEXPORT jint JNICALL Java_javax_microedition_rms_RecordStore_addRecordImpl(JNIEnv *env, jobject this, jbyteArray data, jint offset, jint numBytes, jlong fd, jlong ptr)
{
	Store *s = store(env, fd, ptr);
	jbyte *copy = s == NULL ? NULL : copyIn(env, data, offset, numBytes);
	if (copy == NULL)
		return 0;
	if (s->count == s->capacity) {
		s->capacity = s->capacity * 2 + 8;
		s->records = realloc(s->records, s->capacity * sizeof(Record));
	}
	Record *r = &s->records[s->count++];
	r->id = s->nextId++;
	r->length = numBytes;
	r->data = copy;
	changed(env, fd, s);
	return r->id;
}

JNIEXPORT void JNICALL Java_javax_microedition_rms_RecordStore_setRecordImpl(JNIEnv *env, jobject this, jint id, jbyteArray data, jint offset, jint numBytes, jlong fd, jlong ptr)
{
	Store *s = store(env, fd, ptr);
	int i = s == NULL ? -1 : find(env, s, id);
	jbyte *copy = i < 0 ? NULL : copyIn(env, data, offset, numBytes);
	if (copy == NULL)
		return;
	free(s->records[i].data);
	s->records[i].data = copy;
	s->records[i].length = numBytes;
	changed(env, fd, s);
}

JNIEXPORT void JNICALL Java_javax_microedition_rms_RecordStore_deleteRecordImpl(JNIEnv *env, jobject this, jint id, jlong fd, jlong ptr)
{
	Store *s = store(env, fd, ptr);
	int i = s == NULL ? -1 : find(env, s, id);
	if (i < 0)
		return;
	free(s->records[i].data);
	memmove(&s->records[i], &s->records[i + 1], (s->count - i - 1) * sizeof(Record));
	s->count--;
	changed(env, fd, s);
}

JNIEXPORT jbyteArray JNICALL Java_javax_microedition_rms_RecordStore_getRecordImpl__IJJ(JNIEnv *env, jobject this, jint id, jlong fd, jlong ptr)
{
	Store *s = store(env, fd, ptr);
	int i = s == NULL ? -1 : find(env, s, id);
	if (i < 0 || s->records[i].length == 0)
		return NULL;
	jbyteArray result = (*env)->NewByteArray(env, s->records[i].length);
	if (result != NULL)
		(*env)->SetByteArrayRegion(env, result, 0, s->records[i].length, s->records[i].data);
	return result;
}

JNIEXPORT jint JNICALL Java_javax_microedition_rms_RecordStore_getRecordImpl__I_3BIJJ(JNIEnv *env, jobject this, jint id, jbyteArray buffer, jint offset, jlong fd, jlong ptr)
{
	Store *s = store(env, fd, ptr);
	int i = s == NULL ? -1 : find(env, s, id);
	if (i < 0)
		return 0;
	if (buffer == NULL) {
		throwNew(env, "java/lang/NullPointerException", NULL);
		return 0;
	}
	(*env)->SetByteArrayRegion(env, buffer, offset, s->records[i].length, s->records[i].data);
	return s->records[i].length;
}

JNIEXPORT jint JNICALL Java_javax_microedition_rms_RecordStore_getRecordSizeImpl(JNIEnv *env, jobject this, jint id, jlong fd, jlong ptr)
{
	Store *s = store(env, fd, ptr);
	int i = s == NULL ? -1 : find(env, s, id);
	return i < 0 ? 0 : s->records[i].length;
}

JNIEXPORT jintArray JNICALL Java_javax_microedition_rms_RecordStore_getBaseRecordIndexImpl(JNIEnv *env, jobject this, jlong fd, jlong ptr)
{
	Store *s = store(env, fd, ptr);
	if (s == NULL)
		return NULL;
	jintArray result = (*env)->NewIntArray(env, s->count);
	for (int i = 0; result != NULL && i < s->count; i++)
		(*env)->SetIntArrayRegion(env, result, i, 1, &s->records[i].id);
	return result;
}

JNIEXPORT jlong JNICALL Java_javax_microedition_rms_RecordStore_getLastModifiedImpl(JNIEnv *env, jobject this, jlong fd, jlong ptr)
{
	Store *s = store(env, fd, ptr);
	return s == NULL ? 0 : s->modified;
}

JNIEXPORT jint JNICALL Java_javax_microedition_rms_RecordStore_getSizeImpl(JNIEnv *env, jobject this, jlong fd)
{
	struct stat st;
	if (fd == -1) {
		throwNew(env, NOT_OPEN, NULL);
		return 0;
	}
	return fstat((int) fd, &st) == 0 ? (jint) st.st_size : 0;
}
