/*
 * Stand-in for the device's display (the "display" stand-in, with screen.c and graphics.c): its
 * windows, menus and native controls (com.ibm.ive.midp.OS, DisplayPeer, TextPeer, DateFieldPeer,
 * widgets.FileDialog). Headless: nothing is drawn. The device is a desktop-style one (OS type 0):
 * menus in a menu bar, no soft keys. Edit controls keep their text, selection and limit, menus
 * their items' ids and labels.
 */
#include "display.h"
#include <time.h>

pthread_mutex_t gDisplayLock = PTHREAD_MUTEX_INITIALIZER;

jint gTopWindow, gFocus, *gWindows;
int gWindowCount;

/* ---- windows ---- */

Window *windowData(jint handle)
{
	Window *w = handleData(handle, HANDLE_DISPLAY);
	return w != NULL ? w : handleData(handle, HANDLE_WINDOW);
}

jint rootOf(jint handle)
{
	Window *w;
	int depth;
	for (depth = 0; depth < 16 && (w = handleData(handle, HANDLE_WINDOW)) != NULL; depth++)
		handle = w->parent;
	return handleKind(handle) == HANDLE_DISPLAY ? handle : 0;
}

void offsetOf(jint handle, int *x, int *y)
{
	Window *w;
	int depth;
	*x = *y = 0;
	for (depth = 0; depth < 16 && (w = handleData(handle, HANDLE_WINDOW)) != NULL; depth++) {
		*x += w->x;
		*y += w->y;
		handle = w->parent;
	}
}

/* A window's width (which 0) or height (1); 0 for no window. */
static jint sizeOf(jint handle, int which)
{
	Window *w;
	jint size;
	pthread_mutex_lock(&gDisplayLock);
	size = (w = windowData(handle)) == NULL ? 0 : which == 0 ? w->width : w->height;
	pthread_mutex_unlock(&gDisplayLock);
	return size;
}

static jint newWindow(int kind, int type, jint parent, int x, int y, int width, int height, int visible)
{
	Window *w = calloc(1, sizeof(Window));
	jint handle, *windows;
	if (w == NULL)
		return 0;
	w->type = type;
	w->parent = parent;
	w->x = x;
	w->y = y;
	w->width = width;
	w->height = height;
	w->visible = visible;
	w->limit = 30000;
	handle = handleNew(kind, w);
	pthread_mutex_lock(&gDisplayLock);
	if (handle != 0 && (windows = realloc(gWindows, (gWindowCount + 1) * sizeof(jint))) != NULL) {
		gWindows = windows;
		gWindows[gWindowCount++] = handle;
	}
	pthread_mutex_unlock(&gDisplayLock);
	if (handle == 0)
		free(w);
	return handle;
}

static void freeWindow(jint handle)
{
	Window *w;
	int i;
	pthread_mutex_lock(&gDisplayLock);
	if ((w = windowData(handle)) != NULL) {
		handleFree(handle);
		for (i = 0; i < gWindowCount; i++)
			if (gWindows[i] == handle)
				memmove(gWindows + i, gWindows + i + 1, (--gWindowCount - i) * sizeof(jint));
		if (gFocus == handle)
			gFocus = 0;
		if (gTopWindow == handle)
			gTopWindow = 0;
		free(w->text);
		free(w->lastFrame);
		free(w->lastBlock);
		stringsClear(&w->labels);
		free(w->labels.items);
		free(w);
	}
	pthread_mutex_unlock(&gDisplayLock);
}

static void setText(Window *w, const jchar *chars, int length)
{
	jchar *text = malloc((length + 1) * sizeof(jchar));
	if (text == NULL)
		return;
	memcpy(text, chars, length * sizeof(jchar));
	free(w->text);
	w->text = text;
	w->length = length;
	w->selStart = w->selEnd = 0;
}

static void setSelection(Window *w, int start, int end)
{
	w->selStart = start < 0 || start > w->length ? w->length : start;
	w->selEnd = end < 0 || end > w->length ? w->length : end;
}

/* Replaces the selection with chars, as typing does (not beyond the limit); the caret follows. */
static void replaceSelection(Window *w, const jchar *chars, int count)
{
	int start = w->selStart < w->selEnd ? w->selStart : w->selEnd;
	int end = w->selStart < w->selEnd ? w->selEnd : w->selStart;
	int length = w->length - (end - start) + count;
	jchar *text;
	if (count > 0 && length > w->limit)
		return;
	if ((text = malloc((length + 1) * sizeof(jchar))) == NULL)
		return;
	memcpy(text, w->text, start * sizeof(jchar));
	memcpy(text + start, chars, count * sizeof(jchar));
	memcpy(text + start + count, w->text + end, (w->length - end) * sizeof(jchar));
	free(w->text);
	w->text = text;
	w->length = length;
	w->selStart = w->selEnd = start + count;
}

/* WM_CHAR: backspace deletes, other control characters do nothing. */
void typeChar(Window *w, jchar c)
{
	if (c == 8) {
		if (w->selStart == w->selEnd && w->selStart > 0)
			w->selStart--;
		replaceSelection(w, NULL, 0);
	} else if (c >= 32)
		replaceSelection(w, &c, 1);
}

/* ---- menus ---- */

static jint newMenu(jint window)
{
	Menu *m = calloc(1, sizeof(Menu));
	jint handle;
	if (m == NULL)
		return 0;
	m->window = window;
	handle = handleNew(HANDLE_MENU, m);
	if (handle == 0)
		free(m);
	return handle;
}

static void menuInsert(JNIEnv *env, Menu *m, int at, jint id, jint submenu, jstring label)
{
	MenuItem *items = realloc(m->items, (m->count + 1) * sizeof(MenuItem));
	const jchar *chars;
	if (items == NULL)
		return;
	m->items = items;
	if (at < 0 || at > m->count)
		at = m->count;
	memmove(items + at + 1, items + at, (m->count - at) * sizeof(MenuItem));
	items[at].id = id;
	items[at].submenu = submenu;
	items[at].label = NULL;
	if (label != NULL && (chars = (*env)->GetStringChars(env, label, NULL)) != NULL) {
		items[at].label = utf8(chars, (*env)->GetStringLength(env, label));
		(*env)->ReleaseStringChars(env, label, chars);
	}
	m->count++;
}

/* The index of an item: by position, or by command id; -1 if there is none. */
static int menuIndex(Menu *m, jint item, jint flags)
{
	int i;
	if (flags & 0x400) /* MF_BYPOSITION */
		return item >= 0 && item < m->count ? item : -1;
	for (i = 0; i < m->count; i++)
		if (m->items[i].id == item)
			return i;
	return -1;
}

/* ---- DisplayPeer ---- */

/* The widget colours of the device. */
static const struct {
	const char *name;
	jint rgb;
} gColors[] = {
	{ "COLOR_BACKGROUND_RGB", 0xFFFFFF }, { "COLOR_BORDER_RGB", 0x808080 },
	{ "COLOR_FOREGROUND_RGB", 0x000000 }, { "COLOR_FOREGROUND_UNEDITABLE_TEXT_RGB", 0x808080 },
	{ "COLOR_HIGHLIGHTED_BACKGROUND_RGB", 0x000080 }, { "COLOR_HIGHLIGHTED_BORDER_RGB", 0x000000 },
	{ "COLOR_HIGHLIGHTED_FOREGROUND_RGB", 0xFFFFFF }, { "COLOR_TITLE_BACKGROUND_RGB", 0x000080 },
	{ "COLOR_TITLE_FOREGROUND_RGB", 0xFFFFFF }, { "COLOR_HYPERLINK_RGB", 0x0000FF },
	{ "COLOR_HIGHLIGHTED_HYPERLINK_RGB", 0xFFFFFF }, { "COLOR_TEXT_HIGHLIGHT_RGB", 0x000080 },
	{ "COLOR_TEXT_HIGHLIGHT_FOREGROUND_RGB", 0xFFFFFF }, { "COLOR_DISPLAYABLE_BACKGROUND_RGB", 0xFFFFFF },
	{ "COLOR_DISPLAYABLE_BORDER_RGB", 0x808080 }, { "COLOR_TICKER_BACKGROUND_RGB", 0xFFFFFF },
	{ "COLOR_TICKER_FOREGROUND_RGB", 0x000000 }, { "COLOR_MENU_BACKGROUND_RGB", 0xC0C0C0 },
	{ "COLOR_MENU_FOREGROUND_RGB", 0x000000 }, { "COLOR_MENU_HIGHLIGHTED_BACKGROUND_RGB", 0x000080 },
	{ "COLOR_MENU_HIGHLIGHTED_FOREGROUND_RGB", 0xFFFFFF }, { "COLOR_MENU_SHADOW_RGB", 0x808080 },
	{ "COLOR_MENU_DISABLED_TEXT", 0x808080 }, { "COLOR_MENU_DISABLED_BORDER", 0x808080 },
	{ "COLOR_LIST_SOFT_HIGHLIGHTED_BACKGROUND_RGB", 0xC0C0C0 }, { "COLOR_LIST_SOFT_HIGHLIGHTED_FOREGROUND_RGB", 0x000000 },
};

/* Sets the widget colours, opens the screen log and starts the keypad. */
JNIEXPORT void JNICALL Java_javax_microedition_lcdui_DisplayPeer_initImpl(JNIEnv *env, jclass c)
{
	unsigned i;
	for (i = 0; i < sizeof(gColors) / sizeof(gColors[0]); i++)
		(*env)->SetStaticIntField(env, c, (*env)->GetStaticFieldID(env, c, gColors[i].name, "I"), gColors[i].rgb);
	screenStart(env);
}

JNIEXPORT jint JNICALL Java_javax_microedition_lcdui_DisplayPeer_createImpl(JNIEnv *env, jobject self, jstring className, jint x, jint y, jint width, jint height)
{
	return newWindow(HANDLE_DISPLAY, WINDOW_PLAIN, 0, 0, 0, width, height, 1);
}

JNIEXPORT void JNICALL Java_javax_microedition_lcdui_DisplayPeer_disposeImpl(JNIEnv *env, jobject self, jint handle)
{
	displayGone(handle);
	freeWindow(handle);
}

JNIEXPORT jint JNICALL Java_javax_microedition_lcdui_DisplayPeer_getXImpl(JNIEnv *env, jobject self, jint handle)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_javax_microedition_lcdui_DisplayPeer_getYImpl(JNIEnv *env, jobject self, jint handle)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_javax_microedition_lcdui_DisplayPeer_getWidthImpl(JNIEnv *env, jobject self, jint handle)
{
	return handleKind(handle) == HANDLE_DISPLAY ? sizeOf(handle, 0) : SCREEN_WIDTH;
}

JNIEXPORT jint JNICALL Java_javax_microedition_lcdui_DisplayPeer_getHeightImpl(JNIEnv *env, jobject self, jint handle)
{
	return handleKind(handle) == HANDLE_DISPLAY ? sizeOf(handle, 1) : SCREEN_HEIGHT;
}

JNIEXPORT void JNICALL Java_javax_microedition_lcdui_DisplayPeer_getWindowDimensionsImpl(JNIEnv *env, jobject self, jint handle, jintArray out)
{
	jint size[2];
	size[0] = Java_javax_microedition_lcdui_DisplayPeer_getWidthImpl(env, self, handle);
	size[1] = Java_javax_microedition_lcdui_DisplayPeer_getHeightImpl(env, self, handle);
	(*env)->SetIntArrayRegion(env, out, 0, 2, size);
}

/* The client area of a window of that size: all but the menu bar. */
JNIEXPORT void JNICALL Java_javax_microedition_lcdui_DisplayPeer_getDisplayAreaImpl(JNIEnv *env, jobject self, jintArray out, jint width, jint height)
{
	jint size[2];
	size[0] = width;
	size[1] = height - MENU_BAR_HEIGHT;
	(*env)->SetIntArrayRegion(env, out, 0, 2, size);
}

JNIEXPORT void JNICALL Java_javax_microedition_lcdui_DisplayPeer_navigateBackImpl(JNIEnv *env, jobject self)
{
}

/* ---- OS: windows ---- */

JNIEXPORT jint JNICALL Java_com_ibm_ive_midp_OS_getOsType(JNIEnv *env, jclass c)
{
	return 0;
}

/* Called as (parent, x, y, width, height, style); CW_USEDEFAULT (MIN_VALUE) is 0, or the parent's size. */
JNIEXPORT jint JNICALL Java_com_ibm_ive_midp_OS_CreateChildWindow(JNIEnv *env, jclass c, jint parent, jint x, jint y, jint width, jint height, jint style)
{
	Window *p;
	pthread_mutex_lock(&gDisplayLock);
	if ((p = windowData(parent)) != NULL) {
		width = width == (jint) 0x80000000 ? p->width : width;
		height = height == (jint) 0x80000000 ? p->height : height;
	}
	pthread_mutex_unlock(&gDisplayLock);
	return newWindow(HANDLE_WINDOW, WINDOW_PLAIN, parent, x < 0 ? 0 : x, y < 0 ? 0 : y, width < 0 ? 0 : width, height < 0 ? 0 : height,
		(style & 0x10000000) != 0);
}

JNIEXPORT void JNICALL Java_com_ibm_ive_midp_OS_DestroyWindow(JNIEnv *env, jclass c, jint handle)
{
	freeWindow(handle);
}

JNIEXPORT void JNICALL Java_com_ibm_ive_midp_OS_SetWindowPos(JNIEnv *env, jclass c, jint handle, jint place, jint x, jint y, jint width, jint height, jint flags)
{
	Window *w;
	pthread_mutex_lock(&gDisplayLock);
	if ((w = windowData(handle)) != NULL && !(flags & 2)) { /* SWP_NOMOVE */
		w->x = x;
		w->y = y;
	}
	if (w != NULL && !(flags & 1)) { /* SWP_NOSIZE */
		w->width = width;
		w->height = height;
	}
	pthread_mutex_unlock(&gDisplayLock);
}

JNIEXPORT void JNICALL Java_com_ibm_ive_midp_OS_ShowWindow(JNIEnv *env, jclass c, jint handle, jint mode)
{
	Window *w;
	pthread_mutex_lock(&gDisplayLock);
	if ((w = windowData(handle)) != NULL)
		w->visible = mode != 0;
	pthread_mutex_unlock(&gDisplayLock);
}

JNIEXPORT jint JNICALL Java_com_ibm_ive_midp_OS_GetClientWidth(JNIEnv *env, jclass c, jint handle)
{
	return sizeOf(handle, 0);
}

JNIEXPORT jint JNICALL Java_com_ibm_ive_midp_OS_GetClientHeight(JNIEnv *env, jclass c, jint handle)
{
	return sizeOf(handle, 1);
}

JNIEXPORT void JNICALL Java_com_ibm_ive_midp_OS_SetWindowText(JNIEnv *env, jclass c, jint handle, jstring text)
{
	const jchar *chars = text == NULL ? NULL : (*env)->GetStringChars(env, text, NULL);
	Window *w;
	pthread_mutex_lock(&gDisplayLock);
	if ((w = windowData(handle)) != NULL)
		setText(w, chars, chars == NULL ? 0 : (*env)->GetStringLength(env, text));
	pthread_mutex_unlock(&gDisplayLock);
	if (chars != NULL)
		(*env)->ReleaseStringChars(env, text, chars);
}

/* The text of a window, "" when it has none. */
JNIEXPORT jstring JNICALL Java_com_ibm_ive_midp_OS_GetWindowText(JNIEnv *env, jclass c, jint handle)
{
	jchar *copy = NULL;
	int length = 0;
	Window *w;
	jstring text;
	pthread_mutex_lock(&gDisplayLock);
	if ((w = windowData(handle)) != NULL && w->length > 0 && (copy = malloc(w->length * sizeof(jchar))) != NULL) {
		memcpy(copy, w->text, w->length * sizeof(jchar));
		length = w->length;
	}
	pthread_mutex_unlock(&gDisplayLock);
	text = (*env)->NewString(env, copy, length);
	free(copy);
	return text;
}

JNIEXPORT void JNICALL Java_com_ibm_ive_midp_OS_SetFocus(JNIEnv *env, jclass c, jint handle)
{
	pthread_mutex_lock(&gDisplayLock);
	gFocus = handle;
	pthread_mutex_unlock(&gDisplayLock);
}

JNIEXPORT jint JNICALL Java_com_ibm_ive_midp_OS_GetFocus(JNIEnv *env, jclass c)
{
	return gFocus;
}

JNIEXPORT void JNICALL Java_com_ibm_ive_midp_OS_EnableWindow(JNIEnv *env, jclass c, jint handle, jboolean enable) {}
JNIEXPORT void JNICALL Java_com_ibm_ive_midp_OS_InvalidateRect(JNIEnv *env, jclass c, jint handle, jboolean eraseFirst) {}
JNIEXPORT void JNICALL Java_com_ibm_ive_midp_OS_SHSendBackToFocusWindow(JNIEnv *env, jclass c, jint msgType, jint param, jint param2) {}

/* SendMessageW(h, msg, int, int): the edit control's selection, limit and typed characters. */
JNIEXPORT jint JNICALL Java_com_ibm_ive_midp_OS_SendMessageW__IIII(JNIEnv *env, jclass c, jint handle, jint msg, jint wParam, jint lParam)
{
	Window *w;
	pthread_mutex_lock(&gDisplayLock);
	if ((w = handleData(handle, HANDLE_WINDOW)) != NULL && w->type == WINDOW_TEXT) {
		if (msg == 0xB1) /* EM_SETSEL */
			setSelection(w, wParam, lParam);
		else if (msg == 0xC5) /* EM_SETLIMITTEXT */
			w->limit = wParam <= 0 ? 30000 : wParam;
		else if (msg == 0x102) /* WM_CHAR */
			typeChar(w, (jchar) wParam);
	}
	pthread_mutex_unlock(&gDisplayLock);
	return 0;
}

/* SendMessageW(h, WM_SETTEXT, 0, text) sets the text; other messages do nothing. */
JNIEXPORT jint JNICALL Java_com_ibm_ive_midp_OS_SendMessageW__IIILjava_lang_String_2(JNIEnv *env, jclass c, jint handle, jint msg, jint wParam, jstring text)
{
	if (msg != 0x0C)
		return 0;
	Java_com_ibm_ive_midp_OS_SetWindowText(env, c, handle, text);
	return 1;
}

/* SendMessageW(h, EM_GETSEL, start[], end[]) reports the selection. */
JNIEXPORT jint JNICALL Java_com_ibm_ive_midp_OS_SendMessageW__II_3I_3I(JNIEnv *env, jclass c, jint handle, jint msg, jintArray wParam, jintArray lParam)
{
	Window *w;
	jint start = 0, end = 0;
	if (msg != 0xB0)
		return 0;
	pthread_mutex_lock(&gDisplayLock);
	if ((w = handleData(handle, HANDLE_WINDOW)) != NULL) {
		start = w->selStart < w->selEnd ? w->selStart : w->selEnd;
		end = w->selStart < w->selEnd ? w->selEnd : w->selStart;
	}
	pthread_mutex_unlock(&gDisplayLock);
	if (wParam != NULL)
		(*env)->SetIntArrayRegion(env, wParam, 0, 1, &start);
	if (lParam != NULL)
		(*env)->SetIntArrayRegion(env, lParam, 0, 1, &end);
	return (end << 16) | (start & 0xFFFF);
}

/* SendMessageW(h, DTM_SETSYSTEMTIME, 0, SYSTEMTIME) sets a date control's time. */
JNIEXPORT jint JNICALL Java_com_ibm_ive_midp_OS_SendMessageW__III_3S(JNIEnv *env, jclass c, jint handle, jint msg, jint wParam, jshortArray time)
{
	Window *w;
	short copy[8];
	if (msg != 0x1002 || time == NULL || (*env)->GetArrayLength(env, time) < 8)
		return 0;
	(*env)->GetShortArrayRegion(env, time, 0, 8, copy);
	pthread_mutex_lock(&gDisplayLock);
	if ((w = handleData(handle, HANDLE_WINDOW)) != NULL)
		memcpy(w->time, copy, sizeof(copy));
	pthread_mutex_unlock(&gDisplayLock);
	return 1;
}

/* Fills year, month, day, hour and minute from the control's time, or the current time. */
JNIEXPORT jint JNICALL Java_com_ibm_ive_midp_OS_DateTime_1GetSystemTime(JNIEnv *env, jclass c, jint handle, jintArray out)
{
	Window *w;
	jint fields[5];
	time_t now = time(NULL);
	struct tm local;
	localtime_r(&now, &local);
	fields[0] = local.tm_year + 1900;
	fields[1] = local.tm_mon + 1;
	fields[2] = local.tm_mday;
	fields[3] = local.tm_hour;
	fields[4] = local.tm_min;
	pthread_mutex_lock(&gDisplayLock);
	if ((w = handleData(handle, HANDLE_WINDOW)) != NULL && w->time[0] != 0) {
		fields[0] = w->time[0];
		fields[1] = w->time[1];
		fields[2] = w->time[3];
		fields[3] = w->time[4];
		fields[4] = w->time[5];
	}
	pthread_mutex_unlock(&gDisplayLock);
	(*env)->SetIntArrayRegion(env, out, 0, (*env)->GetArrayLength(env, out) < 5 ? (*env)->GetArrayLength(env, out) : 5, fields);
	return 0;
}

/* ---- OS: menus ---- */

JNIEXPORT jint JNICALL Java_com_ibm_ive_midp_OS_createMenuBar(JNIEnv *env, jclass c, jint window, jint id)
{
	jint bar = newMenu(window);
	Window *w;
	pthread_mutex_lock(&gDisplayLock);
	if ((w = windowData(window)) != NULL)
		w->menuBar = bar;
	pthread_mutex_unlock(&gDisplayLock);
	return bar;
}

JNIEXPORT jint JNICALL Java_com_ibm_ive_midp_OS_CreatePopupMenu(JNIEnv *env, jclass c)
{
	return newMenu(0);
}

JNIEXPORT void JNICALL Java_com_ibm_ive_midp_OS_DestroyMenu(JNIEnv *env, jclass c, jint handle)
{
	Menu *m;
	Window *w;
	pthread_mutex_lock(&gDisplayLock);
	if ((m = handleData(handle, HANDLE_MENU)) != NULL) {
		handleFree(handle);
		if ((w = windowData(m->window)) != NULL && w->menuBar == handle)
			w->menuBar = 0;
		while (m->count > 0)
			free(m->items[--m->count].label);
		free(m->items);
		free(m);
	}
	pthread_mutex_unlock(&gDisplayLock);
}

/* flags: MF_BYPOSITION 0x400 (else before the item with command id position), MF_POPUP 16 (id is a menu). */
JNIEXPORT void JNICALL Java_com_ibm_ive_midp_OS_InsertMenu(JNIEnv *env, jclass c, jint handle, jint position, jint flags, jint id, jstring label)
{
	Menu *m;
	pthread_mutex_lock(&gDisplayLock);
	if ((m = handleData(handle, HANDLE_MENU)) != NULL)
		menuInsert(env, m, flags & 0x400 ? position : menuIndex(m, position, 0), flags & 16 ? 0 : id, flags & 16 ? id : 0, label);
	pthread_mutex_unlock(&gDisplayLock);
}

/* Returns 1 if the item was there. */
JNIEXPORT jint JNICALL Java_com_ibm_ive_midp_OS_RemoveMenu(JNIEnv *env, jclass c, jint handle, jint item, jint flags)
{
	Menu *m;
	int i = -1;
	pthread_mutex_lock(&gDisplayLock);
	if ((m = handleData(handle, HANDLE_MENU)) != NULL && (i = menuIndex(m, item, flags)) >= 0) {
		free(m->items[i].label);
		memmove(m->items + i, m->items + i + 1, (--m->count - i) * sizeof(MenuItem));
	}
	pthread_mutex_unlock(&gDisplayLock);
	return i >= 0;
}

JNIEXPORT void JNICALL Java_com_ibm_ive_midp_OS_DrawMenuBar(JNIEnv *env, jclass c, jint window) {}

JNIEXPORT jint JNICALL Java_com_ibm_ive_midp_OS_GetMenuBarSize(JNIEnv *env, jclass c)
{
	return MENU_BAR_HEIGHT;
}

/* ---- TextPeer, DateFieldPeer ---- */

JNIEXPORT jint JNICALL Java_javax_microedition_lcdui_TextPeer_createText(JNIEnv *env, jclass c, jint parent, jint flags)
{
	return newWindow(HANDLE_WINDOW, WINDOW_TEXT, parent, 0, 0, 0, 0, (flags & 0x10000000) != 0);
}

/* One line of the 14-pixel font and a border. */
JNIEXPORT jint JNICALL Java_javax_microedition_lcdui_TextPeer_getEditControlHeight(JNIEnv *env, jobject self, jint handle)
{
	return 22;
}

JNIEXPORT jint JNICALL Java_javax_microedition_lcdui_DateFieldPeer_createDate(JNIEnv *env, jclass c, jint parent, jint style)
{
	return newWindow(HANDLE_WINDOW, WINDOW_DATE, parent, 0, 0, 0, 0, (style & 0x10000000) != 0);
}

/* The size of a date or time text, e.g. "12/31/2024", in the 14-pixel font. */
JNIEXPORT void JNICALL Java_javax_microedition_lcdui_DateFieldPeer_getDateFieldTextSize(JNIEnv *env, jclass c, jint handle, jintArray out)
{
	jint size[2];
	size[0] = 70;
	size[1] = 14;
	(*env)->SetIntArrayRegion(env, out, 0, 2, size);
}

/* ---- widgets.FileDialog: no file dialogs on this device, so the user always cancels ---- */

JNIEXPORT jstring JNICALL Java_com_ibm_ive_midp_widgets_FileDialog_showFileDialog(JNIEnv *env, jclass c, jcharArray extensions, jstring initDir)
{
	return NULL;
}

JNIEXPORT jstring JNICALL Java_com_ibm_ive_midp_widgets_FileDialog_showFolderDialog(JNIEnv *env, jclass c, jstring title)
{
	return NULL;
}
