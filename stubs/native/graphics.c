/*
 * Stand-in for the device's graphics (the "display" stand-in, with display.c and screen.c): fonts
 * (javax.microedition.lcdui.Font, fixed metrics by size), images (Image: ARGB buffers; PNG and
 * JPEG data decode through device.ImageCodec), graphics contexts (Graphics: colour, stroke, clip
 * and font kept) and the Canvas/CanvasPeer accessors of GameCanvas. Headless: no pixel is drawn;
 * the strings drawn on an image are kept, move with the image when it is drawn elsewhere, and go
 * to the screen log (screen.c) when a window's context is flushed.
 */
#include "display.h"
#include <stdio.h>

/* ---- fonts ---- */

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
	if (handleKind(handle) == HANDLE_FONT)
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

/* The device has no font files: a font file spec resolves to nothing. */
JNIEXPORT jstring JNICALL Java_javax_microedition_lcdui_Font_resolveFontFile(JNIEnv *env, jclass c, jstring spec)
{
	return NULL;
}

JNIEXPORT void JNICALL Java_javax_microedition_lcdui_Font_displayFontError(JNIEnv *env, jclass c, jstring title, jstring message)
{
	const char *t = (*env)->GetStringUTFChars(env, title, NULL), *m = (*env)->GetStringUTFChars(env, message, NULL);
	fprintf(stderr, "%s: %s\n", t, m);
	(*env)->ReleaseStringUTFChars(env, title, t);
	(*env)->ReleaseStringUTFChars(env, message, m);
}

/* ---- images ---- */

typedef struct {
	int width, height;
	jint *pixels;
	Strings drawn;
} Picture;

/* A new image of ARGB pixels (copied), or white when pixels is NULL; 0 when out of memory. */
static jint newImage(int width, int height, const jint *pixels)
{
	Picture *p = calloc(1, sizeof(Picture));
	jint handle = 0;
	long i, count = (long) width * height;
	if (p != NULL && width > 0 && height > 0 && (p->pixels = malloc(count * sizeof(jint))) != NULL) {
		for (i = 0; i < count; i++)
			p->pixels[i] = pixels == NULL ? (jint) 0xFFFFFFFF : pixels[i];
		p->width = width;
		p->height = height;
		handle = handleNew(HANDLE_IMAGE, p);
	}
	if (handle == 0 && p != NULL) {
		free(p->pixels);
		free(p);
	}
	return handle;
}

static jint intField(JNIEnv *env, jobject o, const char *name)
{
	return (*env)->GetIntField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "I"));
}

/* image.fData.fHandle */
static jint imageHandle(JNIEnv *env, jobject image)
{
	jobject data = (*env)->GetObjectField(env, image, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, image), "fData", "Ljavax/microedition/lcdui/ImageData;"));
	return data == NULL ? 0 : intField(env, data, "fHandle");
}

JNIEXPORT jint JNICALL Java_javax_microedition_lcdui_Image_createImageWithSize(JNIEnv *env, jobject self, jint width, jint height)
{
	return newImage(width, height, NULL);
}

JNIEXPORT jint JNICALL Java_javax_microedition_lcdui_Image_createImageFromImage(JNIEnv *env, jobject self, jint handle)
{
	Picture *p;
	jint copy = 0;
	pthread_mutex_lock(&gDisplayLock);
	if ((p = handleData(handle, HANDLE_IMAGE)) != NULL)
		copy = newImage(p->width, p->height, p->pixels);
	pthread_mutex_unlock(&gDisplayLock);
	return copy;
}

/* Without processAlpha every pixel is opaque. */
JNIEXPORT jint JNICALL Java_javax_microedition_lcdui_Image_createImageFromRGBs(JNIEnv *env, jobject self, jintArray rgb, jint width, jint height, jboolean processAlpha)
{
	long i, count = (long) width * height;
	jint *pixels, handle;
	if (width <= 0 || height <= 0 || (*env)->GetArrayLength(env, rgb) < count || (pixels = malloc(count * sizeof(jint))) == NULL)
		return 0;
	(*env)->GetIntArrayRegion(env, rgb, 0, count, pixels);
	for (i = 0; !processAlpha && i < count; i++)
		pixels[i] |= 0xFF000000;
	handle = newImage(width, height, pixels);
	free(pixels);
	return handle;
}

/*
 * A region of an image under a Sprite transform: 0 none, 1 mirror+rot180, 2 mirror, 3 rot180,
 * 4 mirror+rot270, 5 rot90, 6 rot270, 7 mirror+rot90 (rotations clockwise); -1 on failure.
 */
JNIEXPORT jint JNICALL Java_javax_microedition_lcdui_Image_createImageWithTransform(JNIEnv *env, jobject self, jint handle, jint x, jint y, jint width, jint height, jint transform)
{
	Picture *p;
	jint *pixels, result = -1;
	int i, j, turned = transform >= 4, dw = turned ? height : width;
	pthread_mutex_lock(&gDisplayLock);
	p = handleData(handle, HANDLE_IMAGE);
	if (p != NULL && x >= 0 && y >= 0 && width > 0 && height > 0 && x + width <= p->width && y + height <= p->height
		&& transform >= 0 && transform <= 7 && (pixels = malloc((long) width * height * sizeof(jint))) != NULL) {
		for (j = 0; j < height; j++)
			for (i = 0; i < width; i++) {
				/* mirror first (1, 2, 4, 7), then rotate */
				int mi = transform == 1 || transform == 2 || transform == 4 || transform == 7 ? width - 1 - i : i;
				int dx, dy;
				switch (transform) {
				case 5: case 7: dx = height - 1 - j; dy = mi; break;
				case 6: case 4: dx = j; dy = width - 1 - mi; break;
				case 3: case 1: dx = width - 1 - mi; dy = height - 1 - j; break;
				default: dx = mi; dy = j; break;
				}
				pixels[dy * dw + dx] = p->pixels[(y + j) * p->width + x + i];
			}
		result = newImage(dw, turned ? width : height, pixels);
		free(pixels);
		if (result == 0)
			result = -1;
	}
	pthread_mutex_unlock(&gDisplayLock);
	return result;
}

JNIEXPORT void JNICALL Java_javax_microedition_lcdui_Image_getRGBImpl(JNIEnv *env, jobject self, jint handle, jintArray rgb, jint offset, jint scanlength, jint x, jint y, jint width, jint height)
{
	Picture *p;
	int j;
	pthread_mutex_lock(&gDisplayLock);
	if ((p = handleData(handle, HANDLE_IMAGE)) != NULL && x >= 0 && y >= 0 && x + width <= p->width && y + height <= p->height)
		for (j = 0; j < height; j++)
			(*env)->SetIntArrayRegion(env, rgb, offset + j * scanlength, width, p->pixels + (y + j) * p->width + x);
	pthread_mutex_unlock(&gDisplayLock);
}

JNIEXPORT void JNICALL Java_javax_microedition_lcdui_Image_disposeImage(JNIEnv *env, jclass c, jint handle)
{
	Picture *p;
	pthread_mutex_lock(&gDisplayLock);
	if (handleKind(handle) == HANDLE_IMAGE && (p = handleFree(handle)) != NULL) {
		stringsClear(&p->drawn);
		free(p->drawn.items);
		free(p->pixels);
		free(p);
	}
	pthread_mutex_unlock(&gDisplayLock);
}

JNIEXPORT jint JNICALL Java_javax_microedition_lcdui_Image_getWidth(JNIEnv *env, jobject self, jint handle)
{
	Picture *p = handleData(handle, HANDLE_IMAGE);
	return p == NULL ? 0 : p->width;
}

JNIEXPORT jint JNICALL Java_javax_microedition_lcdui_Image_getHeight(JNIEnv *env, jobject self, jint handle)
{
	Picture *p = handleData(handle, HANDLE_IMAGE);
	return p == NULL ? 0 : p->height;
}

JNIEXPORT jint JNICALL Java_javax_microedition_lcdui_Image_getDepth(JNIEnv *env, jobject self, jint handle)
{
	return 32;
}

/* ---- decoders: 0 not this format, -1 bad data, else the image ---- */

static jint decode(JNIEnv *env, jbyteArray data, jint offset, jint length, const unsigned char *magic, int magicLength)
{
	jclass codec = (*env)->FindClass(env, "device/ImageCodec");
	jintArray decoded;
	jint *pixels, handle, size[2];
	unsigned char head[8];
	if (offset < 0 || length < magicLength || offset + length > (*env)->GetArrayLength(env, data))
		return 0;
	(*env)->GetByteArrayRegion(env, data, offset, magicLength, (jbyte *) head);
	if (memcmp(head, magic, magicLength) != 0)
		return 0;
	decoded = (*env)->CallStaticObjectMethod(env, codec, (*env)->GetStaticMethodID(env, codec, "decode", "([BII)[I"), data, offset, length);
	if (decoded == NULL)
		return -1;
	(*env)->GetIntArrayRegion(env, decoded, 0, 2, size);
	if ((pixels = (*env)->GetIntArrayElements(env, decoded, NULL)) == NULL)
		return -1;
	handle = newImage(size[0], size[1], pixels + 2);
	(*env)->ReleaseIntArrayElements(env, decoded, pixels, JNI_ABORT);
	return handle == 0 ? -1 : handle;
}

JNIEXPORT jint JNICALL Java_javax_microedition_lcdui_CustomPNGDecoder_decodeImage(JNIEnv *env, jobject self, jbyteArray data, jint offset, jint length)
{
	static const unsigned char png[] = { 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' };
	return decode(env, data, offset, length, png, 8);
}

JNIEXPORT jint JNICALL Java_javax_microedition_lcdui_JPEGDecoder_decodeImage(JNIEnv *env, jobject self, jbyteArray data, jint offset, jint length)
{
	static const unsigned char jpeg[] = { 0xFF, 0xD8 };
	return decode(env, data, offset, length, jpeg, 2);
}

/* The device has no image format of its own. */
JNIEXPORT jint JNICALL Java_javax_microedition_lcdui_PlatformDecoder_decodeImage(JNIEnv *env, jobject self, jbyteArray data, jint offset, jint length)
{
	return 0;
}

/* ---- graphics contexts ---- */

typedef struct {
	jint image, window;	/* an image's context, or a window's (createDisplayGraphics) */
	jint color, stroke, font;
	int clipX, clipY, clipWidth, clipHeight;
} Context;

/* this.fData */
static jobject graphicsData(JNIEnv *env, jobject self)
{
	return (*env)->GetObjectField(env, self, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "fData", "Ljavax/microedition/lcdui/GraphicsData;"));
}

/* this.fData.<name> = value, and the same in the native context, if any. */
static void setState(JNIEnv *env, jobject self, const char *name, jint value)
{
	jobject data = graphicsData(env, self);
	Context *c;
	(*env)->SetIntField(env, data, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, data), name, "I"), value);
	pthread_mutex_lock(&gDisplayLock);
	if ((c = handleData(intField(env, data, "fHandle"), HANDLE_GC)) != NULL) {
		if (name[1] == 'C')
			c->color = value;
		else
			c->stroke = value;
	}
	pthread_mutex_unlock(&gDisplayLock);
}

static jint newContext(jint image, jint window)
{
	Context *c = calloc(1, sizeof(Context));
	Picture *p = handleData(image, HANDLE_IMAGE);
	jint handle;
	if (c == NULL)
		return 0;
	c->image = image;
	c->window = window;
	c->clipWidth = p == NULL ? 0 : p->width;
	c->clipHeight = p == NULL ? 0 : p->height;
	handle = handleNew(HANDLE_GC, c);
	if (handle == 0)
		free(c);
	return handle;
}

JNIEXPORT jint JNICALL Java_javax_microedition_lcdui_Graphics_createGC(JNIEnv *env, jobject self, jint image)
{
	return newContext(image, 0);
}

JNIEXPORT jint JNICALL Java_javax_microedition_lcdui_Graphics_createDisplayGraphics(JNIEnv *env, jclass c, jint window)
{
	return newContext(0, window);
}

JNIEXPORT void JNICALL Java_javax_microedition_lcdui_Graphics_disposeImpl(JNIEnv *env, jclass c, jint displayHandle, jint handle)
{
	if (handleKind(displayHandle) == HANDLE_GC)
		free(handleFree(displayHandle));
	if (handleKind(handle) == HANDLE_GC)
		free(handleFree(handle));
}

JNIEXPORT void JNICALL Java_javax_microedition_lcdui_Graphics_activateImpl(JNIEnv *env, jobject self, jint handle, jint font)
{
	Context *c;
	pthread_mutex_lock(&gDisplayLock);
	if ((c = handleData(handle, HANDLE_GC)) != NULL)
		c->font = font;
	pthread_mutex_unlock(&gDisplayLock);
}

JNIEXPORT void JNICALL Java_javax_microedition_lcdui_Graphics_setFontImpl(JNIEnv *env, jobject self, jint font)
{
	Java_javax_microedition_lcdui_Graphics_activateImpl(env, self, intField(env, graphicsData(env, self), "fHandle"), font);
}

JNIEXPORT void JNICALL Java_javax_microedition_lcdui_Graphics_setClipRectImpl(JNIEnv *env, jobject self, jint x, jint y, jint width, jint height)
{
	Context *c;
	pthread_mutex_lock(&gDisplayLock);
	if ((c = handleData(intField(env, graphicsData(env, self), "fHandle"), HANDLE_GC)) != NULL) {
		c->clipX = x;
		c->clipY = y;
		c->clipWidth = width;
		c->clipHeight = height;
	}
	pthread_mutex_unlock(&gDisplayLock);
}

JNIEXPORT void JNICALL Java_javax_microedition_lcdui_Graphics_setColor__I(JNIEnv *env, jobject self, jint rgb)
{
	setState(env, self, "fColor", rgb & 0xFFFFFF);
}

JNIEXPORT void JNICALL Java_javax_microedition_lcdui_Graphics_setColor__III(JNIEnv *env, jobject self, jint red, jint green, jint blue)
{
	if ((red | green | blue) & ~0xFF)
		throwNew(env, "java/lang/IllegalArgumentException", NULL);
	else
		setState(env, self, "fColor", red << 16 | green << 8 | blue);
}

JNIEXPORT void JNICALL Java_javax_microedition_lcdui_Graphics_setGrayScale(JNIEnv *env, jobject self, jint value)
{
	if (value & ~0xFF)
		throwNew(env, "java/lang/IllegalArgumentException", NULL);
	else
		setState(env, self, "fColor", value * 0x010101);
}

JNIEXPORT void JNICALL Java_javax_microedition_lcdui_Graphics_setStrokeStyle(JNIEnv *env, jobject self, jint style)
{
	if (style != 0 && style != 1)
		throwNew(env, "java/lang/IllegalArgumentException", NULL);
	else
		setState(env, self, "fStrokeStyle", style);
}

JNIEXPORT jint JNICALL Java_javax_microedition_lcdui_Graphics_getDisplayColor(JNIEnv *env, jobject self, jint color)
{
	return color & 0xFFFFFF;
}

/* The image this context draws on, with gDisplayLock held. */
static Picture *target(JNIEnv *env, jobject self)
{
	Context *c = handleData(intField(env, graphicsData(env, self), "fHandle"), HANDLE_GC);
	return c == NULL ? NULL : handleData(c->image, HANDLE_IMAGE);
}

/* Keeps a string drawn at x, y (Graphics anchors; 0 is TOP|LEFT) in font, with its box on the image. */
static void drawString(JNIEnv *env, jobject self, jstring s, jint x, jint y, jint anchor, jint font)
{
	const jchar *chars = (*env)->GetStringChars(env, s, NULL);
	jobject data = graphicsData(env, self);
	Size *f = handleData(font, HANDLE_FONT);
	int length = (*env)->GetStringLength(env, s), height = f == NULL ? 14 : f->height, width = length * (height / 2);
	char *text;
	Picture *p;
	if (chars == NULL)
		return;
	text = utf8(chars, length);
	(*env)->ReleaseStringChars(env, s, chars);
	x += intField(env, data, "fTranslateX") - (anchor & 1 ? width / 2 : anchor & 8 ? width : 0);
	y += intField(env, data, "fTranslateY") - (anchor & 32 ? height : anchor & 64 ? height * 4 / 5 : 0);
	pthread_mutex_lock(&gDisplayLock);
	if (text != NULL && (p = target(env, self)) != NULL) {
		/* an image never flushed keeps only its last 256 strings */
		if (p->drawn.count == 256) {
			free(p->drawn.items[0].text);
			memmove(p->drawn.items, p->drawn.items + 1, --p->drawn.count * sizeof(Drawn));
		}
		stringsAdd(&p->drawn, text, x, y, width, height);
	} else
		free(text);
	pthread_mutex_unlock(&gDisplayLock);
}

JNIEXPORT void JNICALL Java_javax_microedition_lcdui_Graphics_drawStringImpl(JNIEnv *env, jobject self, jstring s, jint x, jint y, jint anchor, jint font, jboolean underlined)
{
	drawString(env, self, s, x, y, anchor, font);
}

JNIEXPORT void JNICALL Java_javax_microedition_lcdui_Graphics_drawStringWithTabExpansionImpl(JNIEnv *env, jobject self, jstring s, jint x, jint y, jint anchor, jint font, jboolean underlined)
{
	drawString(env, self, s, x, y, anchor, font);
}

/* The strings drawn on the image are now on this context's image, where the image is drawn. */
JNIEXPORT void JNICALL Java_javax_microedition_lcdui_Graphics_drawImage(JNIEnv *env, jobject self, jobject image, jint x, jint y, jint anchor)
{
	jobject data = graphicsData(env, self);
	jint source;
	Picture *from, *to;
	if (image == NULL) {
		throwNew(env, "java/lang/NullPointerException", NULL);
		return;
	}
	source = imageHandle(env, image);
	x += intField(env, data, "fTranslateX");
	y += intField(env, data, "fTranslateY");
	pthread_mutex_lock(&gDisplayLock);
	if ((from = handleData(source, HANDLE_IMAGE)) != NULL && (to = target(env, self)) != NULL) {
		x -= anchor & 1 ? from->width / 2 : anchor & 8 ? from->width : 0;
		y -= anchor & 2 ? from->height / 2 : anchor & 32 ? from->height : 0;
		stringsMove(&to->drawn, &from->drawn, x, y);
	}
	pthread_mutex_unlock(&gDisplayLock);
}

/* A flush of a window's context shows the strings drawn on its image. */
JNIEXPORT void JNICALL Java_javax_microedition_lcdui_Graphics_flushImpl(JNIEnv *env, jobject self, jint displayHandle, jint handle, jint x, jint y, jint width, jint height)
{
	Context *display, *c;
	Picture *p;
	pthread_mutex_lock(&gDisplayLock);
	display = handleData(displayHandle, HANDLE_GC);
	c = handleData(handle, HANDLE_GC);
	if (display != NULL && c != NULL && (p = handleData(c->image, HANDLE_IMAGE)) != NULL)
		screenFlush(display->window, &p->drawn);
	pthread_mutex_unlock(&gDisplayLock);
}

/* Nothing is rendered. */
JNIEXPORT void JNICALL Java_javax_microedition_lcdui_Graphics_drawArc(JNIEnv *env, jobject self, jint x, jint y, jint w, jint h, jint start, jint arc) {}
JNIEXPORT void JNICALL Java_javax_microedition_lcdui_Graphics_fillArc(JNIEnv *env, jobject self, jint x, jint y, jint w, jint h, jint start, jint arc) {}
JNIEXPORT void JNICALL Java_javax_microedition_lcdui_Graphics_drawLine(JNIEnv *env, jobject self, jint x1, jint y1, jint x2, jint y2) {}
JNIEXPORT void JNICALL Java_javax_microedition_lcdui_Graphics_drawRect(JNIEnv *env, jobject self, jint x, jint y, jint w, jint h) {}
JNIEXPORT void JNICALL Java_javax_microedition_lcdui_Graphics_fillRect(JNIEnv *env, jobject self, jint x, jint y, jint w, jint h) {}
JNIEXPORT void JNICALL Java_javax_microedition_lcdui_Graphics_drawRoundRect(JNIEnv *env, jobject self, jint x, jint y, jint w, jint h, jint aw, jint ah) {}
JNIEXPORT void JNICALL Java_javax_microedition_lcdui_Graphics_fillRoundRect(JNIEnv *env, jobject self, jint x, jint y, jint w, jint h, jint aw, jint ah) {}
JNIEXPORT void JNICALL Java_javax_microedition_lcdui_Graphics_fillTriangle(JNIEnv *env, jobject self, jint x1, jint y1, jint x2, jint y2, jint x3, jint y3) {}
JNIEXPORT void JNICALL Java_javax_microedition_lcdui_Graphics_drawRGBImpl(JNIEnv *env, jobject self, jintArray rgb, jint offset, jint scanlength, jint x, jint y, jint w, jint h, jboolean processAlpha) {}
JNIEXPORT void JNICALL Java_javax_microedition_lcdui_Graphics_copyAreaImpl(JNIEnv *env, jobject self, jint x, jint y, jint w, jint h, jint dx, jint dy) {}
JNIEXPORT void JNICALL Java_javax_microedition_lcdui_Graphics_resetImpl(JNIEnv *env, jclass c, jint displayHandle) {}

/* ---- the accessors of Canvas and CanvasPeer: GameCanvas's package-private members ---- */

static jmethodID gameCanvasMethod(JNIEnv *env, jobject canvas, const char *name, const char *signature)
{
	return (*env)->GetMethodID(env, (*env)->FindClass(env, "javax/microedition/lcdui/game/GameCanvas"), name, signature);
}

JNIEXPORT jboolean JNICALL Java_javax_microedition_lcdui_Canvas_isKeySuppressed(JNIEnv *env, jobject self, jobject canvas)
{
	return canvas != NULL && (*env)->CallBooleanMethod(env, canvas, gameCanvasMethod(env, canvas, "isKeySuppressed", "()Z"));
}

JNIEXPORT jboolean JNICALL Java_javax_microedition_lcdui_Canvas_callHiddenKeyDown(JNIEnv *env, jobject self, jobject canvas, jint keyCode)
{
	return canvas != NULL && (*env)->CallBooleanMethod(env, canvas, gameCanvasMethod(env, canvas, "hiddenKeyDown", "(I)Z"), keyCode);
}

JNIEXPORT void JNICALL Java_javax_microedition_lcdui_Canvas_callHiddenShowNotify(JNIEnv *env, jobject self, jobject canvas)
{
	if (canvas != NULL)
		(*env)->CallVoidMethod(env, canvas, gameCanvasMethod(env, canvas, "hiddenShowNotify", "()V"));
}

JNIEXPORT void JNICALL Java_javax_microedition_lcdui_Canvas_callHiddenHideNotify(JNIEnv *env, jobject self, jobject canvas)
{
	if (canvas != NULL)
		(*env)->CallVoidMethod(env, canvas, gameCanvasMethod(env, canvas, "hiddenHideNotify", "()V"));
}

JNIEXPORT jobject JNICALL Java_javax_microedition_lcdui_CanvasPeer_getDisplayGraphics(JNIEnv *env, jobject self, jobject canvas)
{
	if (canvas == NULL)
		return NULL;
	return (*env)->CallObjectMethod(env, canvas, gameCanvasMethod(env, canvas, "getDisplayGraphics", "()Ljavax/microedition/lcdui/Graphics;"));
}
