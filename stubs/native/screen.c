/*
 * Stand-in for the device's screen and keypad (the "display" stand-in, with display.c and
 * graphics.c).
 * Screen: at each flush of a window (Graphics.flushImpl) a block goes to the file named by the
 * property device.screen (standard output when unset): "== TITLE" of its display window, the
 * strings drawn since the last flush, "[TEXT]" for each visible edit control, "menu LABEL" for
 * each menu item, then an empty line. A flush that draws nothing new and changes nothing writes
 * nothing, unless the display window was hidden (DisplayPeer.hide) since.
 * Keypad: each line of the file or pipe named by device.input becomes the events the device
 * posts to the display window flushed last: "key N" (key down and up, N a key code as Canvas
 * sees it; to the window's focused edit control, if any, as the device does), "menu LABEL" (the
 * command of the menu item with that label, or else a tap on the command button, a string drawn
 * there, with that label), "text STRING" (typed into the focused edit control), "tap X Y"
 * (pointer down and up), "sleep MS". A line waits up to 10 s for its window, menu item or
 * button, or edit control.
 */
#include "display.h"
#include <stdio.h>
#include <unistd.h>

static FILE *gScreen;

/* ---- strings ---- */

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

/* ---- the screen ---- */

typedef struct {
	char *chars;
	int length, size;
} Buffer;

static void put(Buffer *buffer, const char *a, const char *b, const char *c)
{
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

/* Writes "menu LABEL" for each command item of a menu and its popups. */
static void menuList(Menu *m, Buffer *to, int depth)
{
	int i;
	for (i = 0; m != NULL && depth < 4 && i < m->count; i++)
		if (m->items[i].submenu != 0)
			menuList(handleData(m->items[i].submenu, HANDLE_MENU), to, depth + 1);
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
	menuList(handleData(display->menuBar, HANDLE_MENU), to, 0);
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

void screenHidden(jint handle)
{
	Window *display;
	pthread_mutex_lock(&gDisplayLock);
	if ((display = handleData(handle, HANDLE_DISPLAY)) != NULL) {
		free(display->lastBlock);
		free(display->lastFrame);
		display->lastBlock = display->lastFrame = NULL;
	}
	pthread_mutex_unlock(&gDisplayLock);
}

/* ---- the keypad ---- */

/* What a keypad line waits for, with gDisplayLock held: yes or no, and result[0..2]. */
static int topReady(const char *argument, jint *result)
{
	result[0] = gTopWindow;
	return gTopWindow != 0;
}

/* Keys go to the focused window: an edit control of the top display, else the display. */
static int keyReady(const char *argument, jint *result)
{
	Window *w = handleData(gFocus, HANDLE_WINDOW);
	result[0] = w != NULL && w->type == WINDOW_TEXT && rootOf(gFocus) == gTopWindow ? gFocus : gTopWindow;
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
 * (a command button), else one of its child windows (an item, a popup's button) (result: 2, the
 * middle of the label in the window that drew it, that window).
 */
static int chooseReady(const char *label, jint *result)
{
	Window *top = handleData(gTopWindow, HANDLE_DISPLAY), *w;
	int i, j, child;
	result[0] = 1;
	if (top == NULL || menuFind(handleData(top->menuBar, HANDLE_MENU), label, result + 1, 0))
		return top != NULL;
	result[0] = 2;
	for (child = 0; child < 2; child++)
	for (i = gWindowCount - 1; i >= 0; i--)
		if ((w = windowData(gWindows[i])) != NULL && rootOf(gWindows[i]) == gTopWindow && (gWindows[i] != gTopWindow) == child)
			for (j = w->labels.count - 1; j >= 0; j--)	/* the label drawn last first */
				if (strcmp(w->labels.items[j].text, label) == 0) {
					result[1] = w->labels.items[j].x + w->labels.items[j].width / 2;
					result[2] = w->labels.items[j].y + w->labels.items[j].height / 2;
					result[3] = gWindows[i];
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
	jint found[4];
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
			devicePost(found[3], -4, found[1], found[2]);
			devicePost(found[3], -5, found[1], found[2]);
		}
	} else if (sscanf(line, "key %d", &key) == 1 || sscanf(line, "tap %d %d", &x, &y) == 2) {
		if (!waitUntil(line[0] == 'k' ? keyReady : topReady, NULL, found))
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

void screenStart(JNIEnv *env)
{
	char *screen = systemProperty(env, "device.screen"), *input = systemProperty(env, "device.input");
	pthread_t reader;
	if (screen != NULL && (gScreen = fopen(screen, "a")) == NULL)
		perror(screen);
	free(screen);
	if (input != NULL && pthread_create(&reader, NULL, keypad, input) == 0)
		pthread_detach(reader);
	else
		free(input);
}
