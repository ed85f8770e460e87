/*
 * Shared by the display stand-in's files: display.c (windows, menus, controls), screen.c (the
 * screen log and the keypad) and graphics.c (Graphics, Font, Image). All their device objects
 * are guarded by gDisplayLock.
 */
#ifndef DISPLAY_H
#define DISPLAY_H
#include "device.h"
#include <pthread.h>

extern pthread_mutex_t gDisplayLock;

/* A string drawn on an image: UTF-8, and its box in the image. */
typedef struct {
	char *text;
	int x, y, width, height;
} Drawn;

/* The strings drawn on an image since it was last flushed or drawn elsewhere, in order. */
typedef struct {
	Drawn *items;
	int count, size;
} Strings;

/* Adds a string (malloc'd; the list takes it over). */
void stringsAdd(Strings *strings, char *text, int x, int y, int width, int height);
/* Moves all strings of from to the end of to, their boxes moved by dx, dy. */
void stringsMove(Strings *to, Strings *from, int dx, int dy);
void stringsClear(Strings *strings);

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

/* The display window flushed last, the focused window, and all windows in creation order. */
extern jint gTopWindow, gFocus, *gWindows;
extern int gWindowCount;

/* A display window or a child window or control, NULL if the handle is none. */
Window *windowData(jint handle);
/* The display window that a window belongs to, 0 if none. */
jint rootOf(jint handle);
/* Where a window is in its display window. */
void offsetOf(jint handle, int *x, int *y);
/* A character typed into an edit control (WM_CHAR). */
void typeChar(Window *w, jchar c);

/* A new UTF-8 copy of UTF-16 chars, NULL when out of memory. */
char *utf8(const jchar *chars, int length);

/*
 * A flush of the window `window`: writes the screen of its display window with the strings drawn
 * (which then become the window's labels), unless nothing changed. Called with gDisplayLock held.
 */
void screenFlush(jint window, Strings *drawn);
/* A display window hidden: its next flush is written even if nothing changed. */
void screenHidden(jint display);
/* Opens the screen log (property device.screen) and starts the keypad (device.input). */
void screenStart(JNIEnv *env);
#endif
