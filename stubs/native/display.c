/*
 * Stand-in for the device's display natives (the "display" stand-in; work in progress): fonts
 * (javax.microedition.lcdui.Font, fixed metrics by size), the display window (DisplayPeer: the
 * whole screen of device.h) and image buffers (Image).
 */
#include "device.h"

typedef struct {
	int width, height;
} Size;

/* Font sizes of MIDP: SIZE_SMALL 8, SIZE_MEDIUM 0, SIZE_LARGE 16. */
static int fontHeight(int size)
{
	return size == 8 ? 12 : size == 16 ? 18 : 14;
}

static jint fontHandle(JNIEnv *env, jobject font)
{
	jclass c = (*env)->GetObjectClass(env, font);
	jobject data = (*env)->GetObjectField(env, font, (*env)->GetFieldID(env, c, "fData", "Ljavax/microedition/lcdui/FontData;"));
	if (data == NULL)
		return 0;
	return (*env)->GetIntField(env, data, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, data), "fHandle", "I"));
}

static jint fontHeightOf(JNIEnv *env, jobject font)
{
	Size *s = handleData(fontHandle(env, font), HANDLE_FONT);
	return s == NULL ? 14 : s->height;
}

JNIEXPORT jint JNICALL Java_javax_microedition_lcdui_Font_createNewFont(JNIEnv *env, jclass c, jstring path, jint face, jint style, jint size)
{
	Size *s = malloc(sizeof(Size));
	jint handle;
	if (s == NULL)
		return -1;
	s->height = fontHeight(size);
	s->width = s->height / 2;
	handle = handleNew(HANDLE_FONT, s);
	if (handle == 0)
		free(s);
	return handle == 0 ? -1 : handle;
}

JNIEXPORT void JNICALL Java_javax_microedition_lcdui_Font_disposeImpl(JNIEnv *env, jobject self, jint handle)
{
	free(handleFree(handle));
}

JNIEXPORT jint JNICALL Java_javax_microedition_lcdui_Font_getHeightImpl(JNIEnv *env, jobject self)
{
	return fontHeightOf(env, self);
}

JNIEXPORT jint JNICALL Java_javax_microedition_lcdui_Font_getBaselinePositionImpl(JNIEnv *env, jobject self)
{
	return fontHeightOf(env, self) * 4 / 5;
}

JNIEXPORT jint JNICALL Java_javax_microedition_lcdui_Font_getStringWidthImpl(JNIEnv *env, jobject self, jstring s)
{
	return s == NULL ? 0 : (*env)->GetStringLength(env, s) * (fontHeightOf(env, self) / 2);
}

/* How many of the chars from offset fit in maxWidth: at least 1, -1 when none are left. */
JNIEXPORT jint JNICALL Java_javax_microedition_lcdui_Font_getCharsInLineImpl(JNIEnv *env, jobject self, jcharArray chars, jint offset, jint maxWidth, jint handle)
{
	Size *s = handleData(handle, HANDLE_FONT);
	jint left = (*env)->GetArrayLength(env, chars) - offset;
	jint fit = maxWidth / (s == NULL ? 7 : s->width);
	if (left <= 0)
		return -1;
	return fit < 1 ? 1 : fit < left ? fit : left;
}

JNIEXPORT void JNICALL Java_javax_microedition_lcdui_Font_closeFontLibrary(JNIEnv *env, jclass c)
{
}

/* The widget colours (DisplayPeer.COLOR_*) stay 0: nothing is drawn. */
JNIEXPORT void JNICALL Java_javax_microedition_lcdui_DisplayPeer_initImpl(JNIEnv *env, jclass c)
{
}

JNIEXPORT jint JNICALL Java_javax_microedition_lcdui_DisplayPeer_createImpl(JNIEnv *env, jobject self, jstring className, jint x, jint y, jint width, jint height)
{
	Size *s = malloc(sizeof(Size));
	if (s == NULL)
		return 0;
	s->width = width;
	s->height = height;
	return handleNew(HANDLE_DISPLAY, s);
}

JNIEXPORT void JNICALL Java_javax_microedition_lcdui_DisplayPeer_disposeImpl(JNIEnv *env, jobject self, jint handle)
{
	free(handleFree(handle));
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
	Size *s = handleData(handle, HANDLE_DISPLAY);
	return s == NULL ? SCREEN_WIDTH : s->width;
}

JNIEXPORT jint JNICALL Java_javax_microedition_lcdui_DisplayPeer_getHeightImpl(JNIEnv *env, jobject self, jint handle)
{
	Size *s = handleData(handle, HANDLE_DISPLAY);
	return s == NULL ? SCREEN_HEIGHT : s->height;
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

JNIEXPORT jint JNICALL Java_javax_microedition_lcdui_Image_createImageWithSize(JNIEnv *env, jobject self, jint width, jint height)
{
	Size *s = malloc(sizeof(Size));
	if (s == NULL)
		return 0;
	s->width = width;
	s->height = height;
	return handleNew(HANDLE_IMAGE, s);
}

JNIEXPORT void JNICALL Java_javax_microedition_lcdui_Image_disposeImage(JNIEnv *env, jclass c, jint handle)
{
	free(handleFree(handle));
}

JNIEXPORT jint JNICALL Java_javax_microedition_lcdui_Image_getWidth(JNIEnv *env, jobject self, jint handle)
{
	Size *s = handleData(handle, HANDLE_IMAGE);
	return s == NULL ? 0 : s->width;
}

JNIEXPORT jint JNICALL Java_javax_microedition_lcdui_Image_getHeight(JNIEnv *env, jobject self, jint handle)
{
	Size *s = handleData(handle, HANDLE_IMAGE);
	return s == NULL ? 0 : s->height;
}

JNIEXPORT jint JNICALL Java_javax_microedition_lcdui_Image_getDepth(JNIEnv *env, jobject self, jint handle)
{
	return 32;
}

JNIEXPORT jint JNICALL Java_com_ibm_ive_midp_OS_getOsType(JNIEnv *env, jclass c)
{
	return 0;
}
