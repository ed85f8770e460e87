/*
 * Stand-in for the device's window system core: the natives of com.ibm.ive.midp.Device (its
 * screen, message windows and event loop), the window events that DisplayPeer's open, bring to
 * top, hide and minimize cause, the accessors DisplayAccess and AmsMidlet.hideDisplayPeer, and
 * the message boxes of widgets.MessageWindow (device.MessageBox prints them). It also holds the
 * handle table and the message queue that device.h declares for the other device natives.
 *
 * The device has a 240x320 colour screen with a pointer and none of the extras (no phone,
 * browser, vibrator, backlight, sounds, notifications or shortcuts): those natives answer so.
 */
#include "display.h"
#include <pthread.h>
#include <time.h>

/* ---- handle table ---- */

typedef struct {
	int kind;
	void *data;
} Slot;

static pthread_mutex_t gHandleLock = PTHREAD_MUTEX_INITIALIZER;
static Slot *gSlots;
static int gSlotCount, gNextSlot;

jint handleNew(int kind, void *data)
{
	int i, slot = -1;
	pthread_mutex_lock(&gHandleLock);
	/* round-robin from the last handle given, so a freed handle is not given again at once */
	for (i = 0; i < gSlotCount && slot < 0; i++)
		if (gSlots[(gNextSlot + i) % gSlotCount].kind == 0)
			slot = (gNextSlot + i) % gSlotCount;
	if (slot < 0) {
		int count = gSlotCount == 0 ? 64 : gSlotCount * 2;
		Slot *slots = realloc(gSlots, count * sizeof(Slot));
		if (slots != NULL) {
			memset(slots + gSlotCount, 0, (count - gSlotCount) * sizeof(Slot));
			slot = gSlotCount;
			gSlots = slots;
			gSlotCount = count;
		}
	}
	if (slot >= 0) {
		gSlots[slot].kind = kind;
		gSlots[slot].data = data;
		gNextSlot = slot + 1;
	}
	pthread_mutex_unlock(&gHandleLock);
	return slot + 1;
}

int handleKind(jint handle)
{
	int kind = 0;
	pthread_mutex_lock(&gHandleLock);
	if (handle > 0 && handle <= gSlotCount)
		kind = gSlots[handle - 1].kind;
	pthread_mutex_unlock(&gHandleLock);
	return kind;
}

void *handleData(jint handle, int kind)
{
	void *data = NULL;
	pthread_mutex_lock(&gHandleLock);
	if (handle > 0 && handle <= gSlotCount && gSlots[handle - 1].kind == kind)
		data = gSlots[handle - 1].data;
	pthread_mutex_unlock(&gHandleLock);
	return data;
}

void *handleFree(jint handle)
{
	void *data = NULL;
	pthread_mutex_lock(&gHandleLock);
	if (handle > 0 && handle <= gSlotCount) {
		data = gSlots[handle - 1].data;
		gSlots[handle - 1].kind = 0;
		gSlots[handle - 1].data = NULL;
	}
	pthread_mutex_unlock(&gHandleLock);
	return data;
}

/* ---- message queue ---- */

typedef struct {
	jint handle, message, wParam, lParam;
} Message;

static pthread_mutex_t gQueueLock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t gQueueWake;
static pthread_once_t gQueueOnce = PTHREAD_ONCE_INIT;
static Message *gQueue;
static int gQueueSize, gQueueHead, gQueueCount;

static void initQueue(void)
{
	pthread_condattr_t attr;
	pthread_condattr_init(&attr);
	pthread_condattr_setclock(&attr, CLOCK_MONOTONIC);
	pthread_cond_init(&gQueueWake, &attr);
}

int devicePost(jint handle, jint message, jint wParam, jint lParam)
{
	Message m = { handle, message, wParam, lParam };
	int posted = 0;
	if (handleKind(handle) == 0)
		return 0;
	pthread_once(&gQueueOnce, initQueue);
	pthread_mutex_lock(&gQueueLock);
	if (gQueueCount == gQueueSize) {
		int i, size = gQueueSize == 0 ? 64 : gQueueSize * 2;
		Message *queue = malloc(size * sizeof(Message));
		if (queue != NULL) {
			for (i = 0; i < gQueueCount; i++)
				queue[i] = gQueue[(gQueueHead + i) % gQueueSize];
			free(gQueue);
			gQueue = queue;
			gQueueSize = size;
			gQueueHead = 0;
		}
	}
	if (gQueueCount < gQueueSize) {
		gQueue[(gQueueHead + gQueueCount++) % gQueueSize] = m;
		pthread_cond_broadcast(&gQueueWake);
		posted = 1;
	}
	pthread_mutex_unlock(&gQueueLock);
	return posted;
}

/* Takes the next message, waiting up to waitMs for one; returns the number queued before, 0 if none. */
static int takeMessage(Message *m, int waitMs)
{
	int queued;
	pthread_once(&gQueueOnce, initQueue);
	pthread_mutex_lock(&gQueueLock);
	if (gQueueCount == 0 && waitMs > 0) {
		struct timespec until;
		clock_gettime(CLOCK_MONOTONIC, &until);
		until.tv_nsec += waitMs * 1000000L;
		until.tv_sec += until.tv_nsec / 1000000000L;
		until.tv_nsec %= 1000000000L;
		while (gQueueCount == 0 && pthread_cond_timedwait(&gQueueWake, &gQueueLock, &until) == 0)
			;
	}
	queued = gQueueCount;
	if (queued > 0) {
		*m = gQueue[gQueueHead];
		gQueueHead = (gQueueHead + 1) % gQueueSize;
		gQueueCount--;
	}
	pthread_mutex_unlock(&gQueueLock);
	return queued;
}

/* ---- Device: screen, message windows, event loop ---- */

static void setStaticInt(JNIEnv *env, jclass c, const char *name, jint value)
{
	(*env)->SetStaticIntField(env, c, (*env)->GetStaticFieldID(env, c, name, "I"), value);
}

static void setStaticBoolean(JNIEnv *env, jclass c, const char *name, jboolean value)
{
	(*env)->SetStaticBooleanField(env, c, (*env)->GetStaticFieldID(env, c, name, "Z"), value);
}

JNIEXPORT void JNICALL Java_com_ibm_ive_midp_Device_initImpl(JNIEnv *env, jclass c, jstring className)
{
	setStaticInt(env, c, "gDisplayTotalWidth", SCREEN_WIDTH);
	setStaticInt(env, c, "gDisplayTotalHeight", SCREEN_HEIGHT);
	setStaticInt(env, c, "gDisplayClientAreaWidth", SCREEN_WIDTH);
	setStaticInt(env, c, "gDisplayClientAreaHeight", SCREEN_HEIGHT - MENU_BAR_HEIGHT);
	setStaticInt(env, c, "gNumColors", 65536);
	setStaticInt(env, c, "gNumAlphaLevels", 256);
	setStaticBoolean(env, c, "gIsColor", JNI_TRUE);
	setStaticBoolean(env, c, "gHasPointerEvents", JNI_TRUE);
	setStaticBoolean(env, c, "gHasPointerMotionEvents", JNI_TRUE);
}

JNIEXPORT jint JNICALL Java_com_ibm_ive_midp_Device_createMessageWindow(JNIEnv *env, jclass c, jstring className)
{
	return handleNew(HANDLE_MESSAGE_WINDOW, NULL);
}

JNIEXPORT void JNICALL Java_com_ibm_ive_midp_Device_disposeImpl(JNIEnv *env, jclass c, jint window)
{
	handleFree(window);
}

JNIEXPORT void JNICALL Java_com_ibm_ive_midp_Device_postMessage(JNIEnv *env, jclass c, jint window, jint message)
{
	devicePost(window, message, 0, 0);
}

/*
 * Waits up to 100 ms for a message, then delivers the messages queued by then to Device.event on
 * this thread. Re-entrant: Device.event may run a nested loop. Returns 1 if it delivered any.
 */
JNIEXPORT jint JNICALL Java_com_ibm_ive_midp_Device_readAndDispatch(JNIEnv *env, jclass c)
{
	jmethodID event = (*env)->GetStaticMethodID(env, c, "event", "(IIII)Z");
	Message m;
	int queued = takeMessage(&m, 100);
	if (queued == 0)
		return 0;
	do {
		(*env)->CallStaticBooleanMethod(env, c, event, m.handle, m.message, m.wParam, m.lParam);
		if ((*env)->ExceptionCheck(env))
			(*env)->ExceptionDescribe(env);
	} while (--queued > 0 && takeMessage(&m, 0) > 0);
	return 1;
}

/* ---- Device: features this device does not have ---- */

JNIEXPORT void JNICALL Java_com_ibm_ive_midp_Device_addNetworkActivityIndicator(JNIEnv *env, jclass c, jint id, jstring name, jstring text) {}
JNIEXPORT void JNICALL Java_com_ibm_ive_midp_Device_removeNetworkActivityIndicator(JNIEnv *env, jclass c, jint id) {}
JNIEXPORT jboolean JNICALL Java_com_ibm_ive_midp_Device_bringMidletToFront(JNIEnv *env, jclass c, jstring midletClass) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_ibm_ive_midp_Device_bringMidletToForeground(JNIEnv *env, jclass c, jint pid) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_ibm_ive_midp_Device_sendMidletToBackground(JNIEnv *env, jclass c, jint pid) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_ibm_ive_midp_Device_disposeSplashScreen(JNIEnv *env, jclass c) {}
JNIEXPORT jboolean JNICALL Java_com_ibm_ive_midp_Device_flashBacklightStart(JNIEnv *env, jclass c) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_ibm_ive_midp_Device_flashBacklightStop(JNIEnv *env, jclass c) {}
JNIEXPORT jboolean JNICALL Java_com_ibm_ive_midp_Device_vibrateStart(JNIEnv *env, jclass c) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_ibm_ive_midp_Device_vibrateStop(JNIEnv *env, jclass c) {}
JNIEXPORT jboolean JNICALL Java_com_ibm_ive_midp_Device_playSoundImpl(JNIEnv *env, jclass c, jint sound) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_ibm_ive_midp_Device_midletSuiteClosing(JNIEnv *env, jclass c) {}
JNIEXPORT jboolean JNICALL Java_com_ibm_ive_midp_Device_platformRequest(JNIEnv *env, jclass c, jstring url) { return JNI_FALSE; }
JNIEXPORT jint JNICALL Java_com_ibm_ive_midp_Device_relaunchMidlet(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jboolean JNICALL Java_com_ibm_ive_midp_Device_requiresMidletRelaunch(JNIEnv *env, jclass c, jint pid, jstring midletClass, jstring midletCommandLine, jstring vmCommandLine) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_ibm_ive_midp_Device_closeMidletIdentifier(JNIEnv *env, jclass c) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_ibm_ive_midp_Device_openPlatformFileBrowser(JNIEnv *env, jclass c, jstring url) { return JNI_FALSE; }
JNIEXPORT jstring JNICALL Java_com_ibm_ive_midp_Device_getBootClassPathAndApisInfoImpl(JNIEnv *env, jclass c, jstring javaHome) { return NULL; }
JNIEXPORT void JNICALL Java_com_ibm_ive_midp_Device_showBusyCursor(JNIEnv *env, jclass c, jboolean visible) {}
JNIEXPORT jboolean JNICALL Java_com_ibm_ive_midp_Device_getSupportsShortcuts(JNIEnv *env, jclass c) { return JNI_FALSE; }
JNIEXPORT jstring JNICALL Java_com_ibm_ive_midp_Device_getShortcutFileExtension(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jstring JNICALL Java_com_ibm_ive_midp_Device_getShortcutPrefix(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jstring JNICALL Java_com_ibm_ive_midp_Device_getDefaultShortcutLocation(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jstring JNICALL Java_com_ibm_ive_midp_Device_getDefaultFileBrowserCommand(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jboolean JNICALL Java_com_ibm_ive_midp_Device_getSupportsFileDialogs(JNIEnv *env, jclass c) { return JNI_FALSE; }
JNIEXPORT jstring JNICALL Java_com_ibm_ive_midp_Device_getInstallFileFilter(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jboolean JNICALL Java_com_ibm_ive_midp_Device_getSupportsWebBrowser(JNIEnv *env, jclass c) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_ibm_ive_midp_Device_getSupportsFileBrowser(JNIEnv *env, jclass c) { return JNI_FALSE; }
JNIEXPORT jstring JNICALL Java_com_ibm_ive_midp_Device_getSearchPageURL(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jboolean JNICALL Java_com_ibm_ive_midp_Device_registerPlatformEvents(JNIEnv *env, jclass c, jint window) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_ibm_ive_midp_Device_unregisterPlatformEvents(JNIEnv *env, jclass c) {}
/* Not shown: UserAlert then shows the alert in a MessageWindow instead. */
JNIEXPORT jint JNICALL Java_com_ibm_ive_midp_Device_addNotification(JNIEnv *env, jclass c, jint id, jint iconType, jint notificationType, jstring jadIdentifier, jstring title, jstring body, jstring imagePath) { return -1; }
JNIEXPORT jint JNICALL Java_com_ibm_ive_midp_Device_removeNotification(JNIEnv *env, jclass c, jint id) { return 0; }
JNIEXPORT jint JNICALL Java_com_ibm_ive_midp_Device_registerForScheme(JNIEnv *env, jclass c, jstring scheme, jstring handler) { return -1; }

/* ---- window events of DisplayPeer: showing uncovers the display (-11), hiding covers it (-28) ---- */

JNIEXPORT void JNICALL Java_javax_microedition_lcdui_DisplayPeer_openImpl(JNIEnv *env, jobject self, jint handle, jint messageHandle)
{
	devicePost(handle, -11, 0, 0);
}

/*
 * The open displays (a MIDlet's or the AMS's), back to front: the one in front has the focus.
 * Bringing another to the top covers it (focus lost, -12); when the front one goes (hidden,
 * minimized, disposed), the one it covered is uncovered (-11). Only the event-loop thread calls.
 */
static jint gFront[64];
static int gFronts;

/* Takes the display out of the order; returns whether it was in front. */
static int frontRemove(jint handle)
{
	int i, j, front = gFronts > 0 && gFront[gFronts - 1] == handle;
	for (i = j = 0; i < gFronts; i++)
		if (gFront[i] != handle)
			gFront[j++] = gFront[i];
	gFronts = j;
	return front;
}

void displayGone(jint handle)
{
	if (frontRemove(handle) && gFronts > 0)
		devicePost(gFront[gFronts - 1], -11, 0, 0);
}

JNIEXPORT void JNICALL Java_javax_microedition_lcdui_DisplayPeer_bringToTopImpl(JNIEnv *env, jobject self, jint handle)
{
	if (gFronts > 0 && gFront[gFronts - 1] != handle)
		devicePost(gFront[gFronts - 1], -12, 0, 0);
	frontRemove(handle);
	if (gFronts == 64)
		frontRemove(gFront[0]);
	gFront[gFronts++] = handle;
	devicePost(handle, -11, 0, 0);
}

JNIEXPORT void JNICALL Java_javax_microedition_lcdui_DisplayPeer_hideImpl(JNIEnv *env, jobject self, jint handle)
{
	screenHidden(handle);
	devicePost(handle, -28, 0, 0);
	displayGone(handle);
}

JNIEXPORT void JNICALL Java_javax_microedition_lcdui_DisplayPeer_minimizeImpl(JNIEnv *env, jobject self, jint handle)
{
	devicePost(handle, -28, 0, 0);
	displayGone(handle);
}

/* ---- accessors: the package-private members of Display they stand for ---- */

static void callDisplay(JNIEnv *env, jobject display, const char *name, const char *signature, jobject argument)
{
	jclass c = (*env)->GetObjectClass(env, display);
	(*env)->CallVoidMethod(env, display, (*env)->GetMethodID(env, c, name, signature), argument);
}

JNIEXPORT void JNICALL Java_com_ibm_ive_midp_DisplayAccess_callSetCurrentImpl(JNIEnv *env, jclass c, jobject display, jobject displayable)
{
	callDisplay(env, display, "setCurrentImpl", "(Ljavax/microedition/lcdui/Displayable;)V", displayable);
}

JNIEXPORT void JNICALL Java_com_ibm_ive_midp_DisplayAccess_callPauseSetCurrent(JNIEnv *env, jclass c, jobject display)
{
	callDisplay(env, display, "pauseSetCurrent", "()V", NULL);
}

JNIEXPORT void JNICALL Java_com_ibm_ive_midp_DisplayAccess_callUnpauseSetCurrent(JNIEnv *env, jclass c, jobject display)
{
	callDisplay(env, display, "unpauseSetCurrent", "()V", NULL);
}

/* display.fPeer.hide() */
JNIEXPORT void JNICALL Java_com_ibm_ive_midp_ams_ui_AmsMidlet_hideDisplayPeer(JNIEnv *env, jobject self, jobject display)
{
	jclass c = (*env)->GetObjectClass(env, display);
	jobject peer = (*env)->GetObjectField(env, display, (*env)->GetFieldID(env, c, "fPeer", "Ljavax/microedition/lcdui/DisplayPeer;"));
	if (peer != NULL)
		(*env)->CallVoidMethod(env, peer, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, peer), "hide", "()V"));
}

/* ---- widgets.MessageWindow: device.MessageBox prints the text and picks the button ---- */

static jclass messageBox(JNIEnv *env)
{
	return (*env)->FindClass(env, "device/MessageBox");
}

JNIEXPORT jint JNICALL Java_com_ibm_ive_midp_widgets_MessageWindow_showModal(JNIEnv *env, jclass c, jint parent, jstring title, jstring message, jint style, jint modifier)
{
	jclass box = messageBox(env);
	jmethodID m = (*env)->GetStaticMethodID(env, box, "showModal", "(Ljava/lang/String;Ljava/lang/String;I)I");
	return (*env)->CallStaticIntMethod(env, box, m, title, message, style);
}

JNIEXPORT jint JNICALL Java_com_ibm_ive_midp_widgets_MessageWindow_show(JNIEnv *env, jclass c, jint parent, jstring title, jstring message)
{
	jclass box = messageBox(env);
	jmethodID m = (*env)->GetStaticMethodID(env, box, "show", "(Ljava/lang/String;Ljava/lang/String;)V");
	(*env)->CallStaticVoidMethod(env, box, m, title, message);
	return handleNew(HANDLE_MESSAGE_BOX, NULL);
}

JNIEXPORT void JNICALL Java_com_ibm_ive_midp_widgets_MessageWindow_hide(JNIEnv *env, jclass c, jint window)
{
	if (handleKind(window) == HANDLE_MESSAGE_BOX)
		handleFree(window);
}
