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

/* Strings drawn on an image since it was last flushed or drawn elsewhere: UTF-8, in order. */
typedef struct {
	char **items;
	int count, size;
} Strings;

/* Adds a string (malloc'd; the list takes it over). */
void stringsAdd(Strings *strings, char *text);
/* Moves all strings of from to the end of to. */
void stringsMove(Strings *to, Strings *from);
void stringsClear(Strings *strings);

/* A new UTF-8 copy of UTF-16 chars, NULL when out of memory. */
char *utf8(const jchar *chars, int length);

/*
 * A flush of the window `window`: writes the screen of its display window with the strings drawn
 * (then empties them), unless nothing changed. Called with gDisplayLock held.
 */
void screenFlush(jint window, Strings *drawn);
#endif
