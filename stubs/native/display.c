/*
 * Stand-in for the device's display (the "display" stand-in, with graphics.c): its windows, menus
 * and native controls (com.ibm.ive.midp.OS, DisplayPeer, TextPeer, DateFieldPeer,
 * widgets.FileDialog), its screen and its keypad. Headless: nothing is drawn. The device is a
 * desktop-style one (OS type 0): menus in a menu bar, no soft keys.
 *
 * Screen: at each flush of a window (Graphics.flushImpl) a block goes to the file named by the
 * property device.screen (standard output when unset): "== TITLE" of its display window, the
 * strings drawn since the last flush, "[TEXT]" for each visible edit control, "menu LABEL" for
 * each menu item, then an empty line. A flush that draws nothing new and changes nothing writes
 * nothing.
 * Keypad: each line of the file or pipe named by device.input becomes the events the device
 * posts to the display window flushed last: "key N" (key down and up, N a key code as Canvas
 * sees it), "menu LABEL" (the command of the menu item with that label, or else a tap on the
 * command button, a string drawn there, with that label), "text STRING" (typed into the focused
 * edit control), "tap X Y" (pointer down and up), "sleep MS". A line waits up to 10 s for its
 * window, menu item or button, or edit control.
 */
#include "display.h"
#include <stdio.h>
#include <time.h>
#include <unistd.h>

pthread_mutex_t gDisplayLock = PTHREAD_MUTEX_INITIALIZER;

enum { WINDOW_PLAIN, WINDOW_TEXT, WINDOW_DATE };

/* A display window (HANDLE_DISPLAY) or a child window or control (HANDLE_WINDOW). */
typedef struct {
	int type;
	jint parent;
	int x, y, width, height, visible;
	jchar *text;
	int length, selStart, selEnd, limit;
	short time[8];			/* a date control's SYSTEMTIME; year 0 until set */
	jint menuBar;
	char *lastFrame, *lastBlock;	/* a display window's last screen block, and it without the strings */
	Strings labels;			/* the strings flushed to the window that are not drawn over */
} Window;

typedef struct {
	jint id, submenu;
	char *label;
} MenuItem;

typedef struct {
	jint window;			/* the window of a menu bar, 0 for a popup menu */
	MenuItem *items;
	int count;
} Menu;

static FILE *gScreen;
static jint gTopWindow;		/* the display window flushed last */
static jint gFocus;
static jint *gWindows;		/* all windows and controls, in creation order */
static int gWindowCount;

/* ---- strings and text ---- */

void stringsAdd(Strings *strings, char *text, int x, int y, int width, int height)
{
	Drawn *d;
	if (strings->count == strings->size) {
		int size = strings->size == 0 ? 16 : strings->size * 2;
		Drawn *items = realloc(strings->items, size * sizeof(Drawn));
		if (items == NULL) {
			free(text);
			return;
		}
		strings->items = items;
		strings->size = size;
	}
	d = &strings->items[strings->count++];
	d->text = text;
	d->x = x;
	d->y = y;
	d->width = width;
	d->height = height;
}

void stringsMove(Strings *to, Strings *from, int dx, int dy)
{
	int i;
	if (to != from) {
		for (i = 0; i < from->count; i++) {
			Drawn *d = &from->items[i];
			stringsAdd(to, d->text, d->x + dx, d->y + dy, d->width, d->height);
		}
		from->count = 0;
	}
}

void stringsClear(Strings *strings)
{
	while (strings->count > 0)
		free(strings->items[--strings->count].text);
}

char *utf8(const jchar *chars, int length)
{
	char *s = malloc(length * 3 + 1), *p = s;
	int i;
	if (s == NULL)
		return NULL;
	for (i = 0; i < length; i++) {
		unsigned c = chars[i];
		if (c >= 0xD800 && c < 0xDC00 && i + 1 < length && chars[i + 1] >= 0xDC00 && chars[i + 1] < 0xE000)
			c = 0x10000 + ((c - 0xD800) << 10) + (chars[++i] - 0xDC00);
		if (c < 0x80)
			*p++ = c;
		else if (c < 0x800) {
			*p++ = 0xC0 | c >> 6;
			*p++ = 0x80 | (c & 0x3F);
		} else if (c < 0x10000) {
			*p++ = 0xE0 | c >> 12;
			*p++ = 0x80 | (c >> 6 & 0x3F);
			*p++ = 0x80 | (c & 0x3F);
		} else {
			*p++ = 0xF0 | c >> 18;
			*p++ = 0x80 | (c >> 12 & 0x3F);
			*p++ = 0x80 | (c >> 6 & 0x3F);
			*p++ = 0x80 | (c & 0x3F);
		}
	}
	*p = 0;
	return s;
}

/* UTF-8 to UTF-16 into out (room for strlen(s) chars); returns the number of chars. */
static int utf16(const char *s, jchar *out)
{
	const unsigned char *p = (const unsigned char *) s;
	int n = 0;
	while (*p) {
		unsigned c = *p++;
		int more = c >= 0xF0 ? 3 : c >= 0xE0 ? 2 : c >= 0xC0 ? 1 : 0;
		if (more)
			c &= 0x3F >> more;
		for (; more > 0 && (*p & 0xC0) == 0x80; more--)
			c = c << 6 | (*p++ & 0x3F);
		if (c >= 0x10000) {
			out[n++] = 0xD800 + ((c - 0x10000) >> 10);
			c = 0xDC00 + ((c - 0x10000) & 0x3FF);
		}
		out[n++] = c;
	}
	return n;
}

/* ---- windows ---- */

static Window *windowData(jint handle)
{
	Window *w = handleData(handle, HANDLE_DISPLAY);
	return w != NULL ? w : handleData(handle, HANDLE_WINDOW);
}

/* The display window that a window belongs to, 0 if none. */
static jint rootOf(jint handle)
{
	Window *w;
	int depth;
	for (depth = 0; depth < 16 && (w = handleData(handle, HANDLE_WINDOW)) != NULL; depth++)
		handle = w->parent;
	return handleKind(handle) == HANDLE_DISPLAY ? handle : 0;
}

/* Where a window is in its display window. */
static void offsetOf(jint handle, int *x, int *y)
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

/* A character typed into an edit control (WM_CHAR): backspace deletes, other controls do nothing. */
static void typeChar(Window *w, jchar c)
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

/* Writes "menu LABEL" for each command item of a menu and its popups. */
static void menuList(Menu *m, void (*put)(void *, const char *, const char *, const char *), void *to, int depth)
{
	int i;
	for (i = 0; m != NULL && depth < 4 && i < m->count; i++)
		if (m->items[i].submenu != 0)
			menuList(handleData(m->items[i].submenu, HANDLE_MENU), put, to, depth + 1);
		else if (m->items[i].label != NULL)
			put(to, "menu ", m->items[i].label, "\n");
}

/* The command id of the item labelled label, in a menu or its popups. */
static int menuFind(Menu *m, const char *label, jint *id, int depth)
{
	int i;
	for (i = 0; m != NULL && depth < 4 && i < m->count; i++)
		if (m->items[i].submenu != 0) {
			if (menuFind(handleData(m->items[i].submenu, HANDLE_MENU), label, id, depth + 1))
				return 1;
		} else if (m->items[i].label != NULL && strcmp(m->items[i].label, label) == 0) {
			*id = m->items[i].id;
			return 1;
		}
	return 0;
}

/* ---- the screen ---- */

typedef struct {
	char *chars;
	int length, size;
} Buffer;

static void put(void *to, const char *a, const char *b, const char *c)
{
	Buffer *buffer = to;
	const char *parts[3];
	int i, n;
	parts[0] = a;
	parts[1] = b;
	parts[2] = c;
	for (i = 0; i < 3; i++) {
		n = strlen(parts[i]);
		if (buffer->length + n + 1 > buffer->size) {
			int size = (buffer->length + n + 1) * 2;
			char *chars = realloc(buffer->chars, size);
			if (chars == NULL)
				return;
			buffer->chars = chars;
			buffer->size = size;
		}
		memcpy(buffer->chars + buffer->length, parts[i], n + 1);
		buffer->length += n;
	}
}

/* "[TEXT]" for each visible edit control of a display window, then its menu items. */
static void screenControls(Buffer *to, jint root, Window *display)
{
	int i;
	for (i = 0; i < gWindowCount; i++) {
		Window *edit = handleData(gWindows[i], HANDLE_WINDOW);
		char *text;
		if (edit != NULL && edit->type == WINDOW_TEXT && edit->visible && rootOf(gWindows[i]) == root
			&& (text = utf8(edit->text, edit->length)) != NULL) {
			put(to, "[", text, "]\n");
			free(text);
		}
	}
	menuList(handleData(display->menuBar, HANDLE_MENU), put, to, 0);
}

/* The strings flushed to a window become its labels; one drawn over another's box replaces it. */
static void addLabels(Window *w, Strings *drawn)
{
	int i, j;
	for (i = 0; i < drawn->count; i++) {
		Drawn *d = &drawn->items[i];
		for (j = 0; j < w->labels.count; j++) {
			Drawn *l = &w->labels.items[j];
			if (l->x < d->x + d->width && d->x < l->x + l->width && l->y < d->y + d->height && d->y < l->y + l->height) {
				free(l->text);
				memmove(l, l + 1, (--w->labels.count - j--) * sizeof(Drawn));
			}
		}
		stringsAdd(&w->labels, d->text, d->x, d->y, d->width, d->height);
	}
	drawn->count = 0;
}

static int same(const char *a, const char *b)
{
	return a != NULL && b != NULL && strcmp(a, b) == 0;
}

void screenFlush(jint window, Strings *drawn)
{
	jint root = rootOf(window);
	Window *display = handleData(root, HANDLE_DISPLAY);
	Buffer frame = { NULL, 0, 0 }, block = { NULL, 0, 0 };
	char *title;
	int i;
	if (display == NULL || (title = utf8(display->text, display->length)) == NULL) {
		stringsClear(drawn);
		return;
	}
	gTopWindow = root;
	put(&frame, "== ", title, "\n");
	put(&block, "== ", title, "\n");
	free(title);
	for (i = 0; i < drawn->count; i++)
		put(&block, drawn->items[i].text, "\n", "");
	addLabels(windowData(window), drawn);
	screenControls(&frame, root, display);
	screenControls(&block, root, display);
	put(&block, "\n", "", "");
	if (block.chars != NULL && !same(block.chars, display->lastBlock) && !(i == 0 && same(frame.chars, display->lastFrame))) {
		fputs(block.chars, gScreen != NULL ? gScreen : stdout);
		fflush(gScreen != NULL ? gScreen : stdout);
		free(display->lastBlock);
		free(display->lastFrame);
		display->lastBlock = block.chars;
		display->lastFrame = frame.chars;
	} else {
		free(block.chars);
		free(frame.chars);
	}
}

/* ---- the keypad ---- */

/* What a keypad line waits for, with gDisplayLock held: yes or no, and result[0..2]. */
static int topReady(const char *argument, jint *result)
{
	result[0] = gTopWindow;
	return gTopWindow != 0;
}

static int editReady(const char *argument, jint *result)
{
	Window *w = handleData(gFocus, HANDLE_WINDOW);
	result[0] = gFocus;
	return w != NULL && w->type == WINDOW_TEXT;
}

/*
 * The menu item labelled label (result: 1, its command id), else a label of the display window
 * (a command button; result: 2, the middle of the label).
 */
static int chooseReady(const char *label, jint *result)
{
	Window *top = handleData(gTopWindow, HANDLE_DISPLAY), *w;
	int i, j;
	result[0] = 1;
	if (top == NULL || menuFind(handleData(top->menuBar, HANDLE_MENU), label, result + 1, 0))
		return top != NULL;
	result[0] = 2;
	for (i = gWindowCount - 1; i >= 0; i--)
		if ((w = windowData(gWindows[i])) != NULL && rootOf(gWindows[i]) == gTopWindow)
			for (j = 0; j < w->labels.count; j++)
				if (strcmp(w->labels.items[j].text, label) == 0) {
					offsetOf(gWindows[i], &result[1], &result[2]);
					result[1] += w->labels.items[j].x + w->labels.items[j].width / 2;
					result[2] += w->labels.items[j].y + w->labels.items[j].height / 2;
					return 1;
				}
	return 0;
}

/* Asks ready every 20 ms, for up to 10 s, until it answers yes. */
static int waitUntil(int (*ready)(const char *, jint *), const char *argument, jint *result)
{
	int i, found = 0;
	for (i = 0; i < 500 && !found; i++) {
		pthread_mutex_lock(&gDisplayLock);
		found = ready(argument, result);
		pthread_mutex_unlock(&gDisplayLock);
		if (!found)
			usleep(20000);
	}
	return found;
}

static void typeText(const char *s)
{
	jchar *chars = malloc((strlen(s) + 1) * sizeof(jchar));
	jint edit[3];
	int i, n;
	if (chars == NULL)
		return;
	n = utf16(s, chars);
	if (!waitUntil(editReady, NULL, edit))
		fprintf(stderr, "device.input: no edit control has the focus for: text %s\n", s);
	else
		for (i = 0; i < n; i++) {
			Window *w;
			pthread_mutex_lock(&gDisplayLock);
			if ((w = handleData(edit[0], HANDLE_WINDOW)) != NULL)
				typeChar(w, chars[i]);
			pthread_mutex_unlock(&gDisplayLock);
			devicePost(edit[0], -18, chars[i], 0);
		}
	free(chars);
}

/* One line of device.input. */
static void keypadLine(char *line)
{
	jint found[3];
	int x, y, key;
	line[strcspn(line, "\r\n")] = 0;
	if (strncmp(line, "sleep ", 6) == 0)
		usleep(atoi(line + 6) * 1000);
	else if (strncmp(line, "text ", 5) == 0)
		typeText(line + 5);
	else if (strncmp(line, "menu ", 5) == 0) {
		if (!waitUntil(chooseReady, line + 5, found))
			fprintf(stderr, "device.input: no menu item or button %s\n", line + 5);
		else if (found[0] == 1)
			devicePost(gTopWindow, -10, found[1], 0);
		else {
			devicePost(gTopWindow, -4, found[1], found[2]);
			devicePost(gTopWindow, -5, found[1], found[2]);
		}
	} else if (sscanf(line, "key %d", &key) == 1 || sscanf(line, "tap %d %d", &x, &y) == 2) {
		if (!waitUntil(topReady, NULL, found))
			fprintf(stderr, "device.input: no window is shown for: %s\n", line);
		else if (line[0] == 'k') {
			devicePost(found[0], -1, key, 0);
			devicePost(found[0], -2, key, 0);
		} else {
			devicePost(found[0], -4, x, y);
			devicePost(found[0], -5, x, y);
		}
	} else if (line[0] != 0 && line[0] != '#')
		fprintf(stderr, "device.input: unknown line: %s\n", line);
}

static void *keypad(void *path)
{
	FILE *in = fopen(path, "r");
	char *line = NULL;
	size_t size = 0;
	if (in == NULL)
		perror(path);
	else {
		while (getline(&line, &size, in) > 0)
			keypadLine(line);
		fclose(in);
	}
	free(line);
	free(path);
	return NULL;
}

/* ---- DisplayPeer ---- */

static char *property(JNIEnv *env, const char *name)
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

/* Sets the widget colours, opens the screen log and starts the keypad reader. */
JNIEXPORT void JNICALL Java_javax_microedition_lcdui_DisplayPeer_initImpl(JNIEnv *env, jclass c)
{
	char *screen = property(env, "device.screen"), *input = property(env, "device.input");
	pthread_t reader;
	unsigned i;
	for (i = 0; i < sizeof(gColors) / sizeof(gColors[0]); i++)
		(*env)->SetStaticIntField(env, c, (*env)->GetStaticFieldID(env, c, gColors[i].name, "I"), gColors[i].rgb);
	if (screen != NULL && (gScreen = fopen(screen, "a")) == NULL)
		perror(screen);
	free(screen);
	if (input != NULL && pthread_create(&reader, NULL, keypad, input) == 0)
		pthread_detach(reader);
	else
		free(input);
}

JNIEXPORT jint JNICALL Java_javax_microedition_lcdui_DisplayPeer_createImpl(JNIEnv *env, jobject self, jstring className, jint x, jint y, jint width, jint height)
{
	return newWindow(HANDLE_DISPLAY, WINDOW_PLAIN, 0, 0, 0, width, height, 1);
}

JNIEXPORT void JNICALL Java_javax_microedition_lcdui_DisplayPeer_disposeImpl(JNIEnv *env, jobject self, jint handle)
{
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
