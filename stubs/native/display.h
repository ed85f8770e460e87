/*
 * Shared by the display stand-in's two files: display.c (windows, menus, controls, the screen log
 * and the keypad) and graphics.c (Graphics, Font, Image). All their device objects are guarded by
 * gDisplayLock.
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

/* A new UTF-8 copy of UTF-16 chars, NULL when out of memory. */
char *utf8(const jchar *chars, int length);

/*
 * A flush of the window `window`: writes the screen of its display window with the strings drawn
 * (which then become the window's labels), unless nothing changed. Called with gDisplayLock held.
 */
void screenFlush(jint window, Strings *drawn);
#endif
