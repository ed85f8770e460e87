/*
 * Stand-in for the device's location natives (the "lapi" library): the GPS receiver of
 * com.ibm.weme.location.ri.wm5gps.GPSDevice, the distance and azimuth maths of
 * javax.microedition.location.Coordinates (on the WGS84 ellipsoid), and the landmark storage of
 * LandmarkStore and com.ibm.weme.location.StorageAdapter, which the Java class
 * device.LandmarkFiles keeps in files under java.home.
 *
 * The receiver reads its fixes from the file named by the property device.gps, one
 * "latitude,longitude,altitude,time" a line, and reports one line a second (none when the
 * property is unset; nothing more after the last line). A line with a time is a fix seen by 4
 * satellites with a dilution of precision of 1; a line without one is no fix.
 */
#include "device.h"
#include <math.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <time.h>

#define RAD (M_PI / 180.0)

/* ---- GPS receiver ---- */

static pthread_mutex_t gGpsLock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t gGpsWake = PTHREAD_COND_INITIALIZER;
static FILE *gTrack;
static int gCancelled;

JNIEXPORT jint JNICALL Java_com_ibm_weme_location_ri_wm5gps_GPSDevice_openGpsDevice(JNIEnv *env, jobject self)
{
	char *path = systemProperty(env, "device.gps");
	FILE *track = NULL;
	if (path != NULL) {
		track = fopen(path, "r");
		free(path);
		if (track == NULL)
			return 0;
	}
	pthread_mutex_lock(&gGpsLock);
	gTrack = track;
	gCancelled = 0;
	pthread_mutex_unlock(&gGpsLock);
	return 1;
}

JNIEXPORT jint JNICALL Java_com_ibm_weme_location_ri_wm5gps_GPSDevice_closeGpsDevice(JNIEnv *env, jobject self, jint handle)
{
	pthread_mutex_lock(&gGpsLock);
	if (gTrack != NULL)
		fclose(gTrack);
	gTrack = NULL;
	pthread_mutex_unlock(&gGpsLock);
	return 0;
}

JNIEXPORT void JNICALL Java_com_ibm_weme_location_ri_wm5gps_GPSDevice_stopWaitingEvent(JNIEnv *env, jobject self, jint handle)
{
	pthread_mutex_lock(&gGpsLock);
	gCancelled = 1;
	pthread_cond_broadcast(&gGpsWake);
	pthread_mutex_unlock(&gGpsLock);
}

/* The next field of a comma-separated line, trimmed; *rest moves past it. */
static char *nextField(char **rest)
{
	char *field = *rest, *end;
	char *comma = strchr(field, ',');
	if (comma != NULL) {
		*comma = 0;
		*rest = comma + 1;
	} else {
		*rest = field + strlen(field);
	}
	while (*field == ' ' || *field == '\t')
		field++;
	end = field + strlen(field);
	while (end > field && strchr(" \t\r\n", end[-1]) != NULL)
		*--end = 0;
	return field;
}

static void setFloat(JNIEnv *env, jobject data, const char *name, float value)
{
	(*env)->SetFloatField(env, data, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, data), name, "F"), value);
}

static void setDouble(JNIEnv *env, jobject data, const char *name, const char *text)
{
	double value = *text ? strtod(text, NULL) : NAN;
	(*env)->SetDoubleField(env, data, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, data), name, "D"), value);
}

/* 0: cancelled, 2: nothing to report, 1: gpsData holds the next line of the track. */
JNIEXPORT jint JNICALL Java_com_ibm_weme_location_ri_wm5gps_GPSDevice_waitForGpsEvents(JNIEnv *env, jobject self, jint handle, jobject data, jint timeout)
{
	char line[256], *rest, *alt, *time;
	struct timespec until;
	jclass c = (*env)->GetObjectClass(env, data);
	pthread_mutex_lock(&gGpsLock);
	clock_gettime(CLOCK_REALTIME, &until);
	until.tv_sec += 1;
	while (!gCancelled && pthread_cond_timedwait(&gGpsWake, &gGpsLock, &until) == 0)
		;
	if (gCancelled) {
		pthread_mutex_unlock(&gGpsLock);
		return 0;
	}
	do {
		if (gTrack == NULL || fgets(line, sizeof(line), gTrack) == NULL) {
			pthread_mutex_unlock(&gGpsLock);
			return 2;
		}
	} while (strspn(line, " \t\r\n") == strlen(line));
	pthread_mutex_unlock(&gGpsLock);

	rest = line;
	setDouble(env, data, "latitude", nextField(&rest));
	setDouble(env, data, "longitude", nextField(&rest));
	alt = nextField(&rest);
	setFloat(env, data, "altitude", *alt ? strtof(alt, NULL) : NAN);
	time = nextField(&rest);
	if (*time) {
		(*env)->SetObjectField(env, data, (*env)->GetFieldID(env, c, "time", "Ljava/lang/String;"), (*env)->NewStringUTF(env, time));
		(*env)->SetBooleanField(env, data, (*env)->GetFieldID(env, c, "status", "Z"), JNI_TRUE);
		(*env)->SetIntField(env, data, (*env)->GetFieldID(env, c, "satellitesUsed", "I"), 4);
		setFloat(env, data, "positionPrecision", 1);
		setFloat(env, data, "horizontalPrecision", 1);
		setFloat(env, data, "verticalPrecision", 1);
	}
	return 1;
}

/* ---- Coordinates: Vincenty's inverse solution on WGS84 ---- */

static void inverse(double lat1, double lon1, double lat2, double lon2, double *distance, double *azimuth)
{
	const double a = 6378137.0, f = 1 / 298.257223563, b = a * (1 - f);
	double L = (lon2 - lon1) * RAD;
	double U1 = atan((1 - f) * tan(lat1 * RAD)), U2 = atan((1 - f) * tan(lat2 * RAD));
	double sinU1 = sin(U1), cosU1 = cos(U1), sinU2 = sin(U2), cosU2 = cos(U2);
	double lambda = L, previous, sinLambda, cosLambda, sinSigma, cosSigma, sigma;
	double sinAlpha, cos2Alpha, cos2SigmaM, C, u2, A, B, deltaSigma;
	int i = 0;
	do {
		sinLambda = sin(lambda);
		cosLambda = cos(lambda);
		sinSigma = hypot(cosU2 * sinLambda, cosU1 * sinU2 - sinU1 * cosU2 * cosLambda);
		if (sinSigma == 0) {
			*distance = 0;
			*azimuth = 0;
			return;
		}
		cosSigma = sinU1 * sinU2 + cosU1 * cosU2 * cosLambda;
		sigma = atan2(sinSigma, cosSigma);
		sinAlpha = cosU1 * cosU2 * sinLambda / sinSigma;
		cos2Alpha = 1 - sinAlpha * sinAlpha;
		cos2SigmaM = cos2Alpha != 0 ? cosSigma - 2 * sinU1 * sinU2 / cos2Alpha : 0;
		C = f / 16 * cos2Alpha * (4 + f * (4 - 3 * cos2Alpha));
		previous = lambda;
		lambda = L + (1 - C) * f * sinAlpha
			* (sigma + C * sinSigma * (cos2SigmaM + C * cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)));
	} while (fabs(lambda - previous) > 1e-12 && ++i < 200);
	u2 = cos2Alpha * (a * a - b * b) / (b * b);
	A = 1 + u2 / 16384 * (4096 + u2 * (-768 + u2 * (320 - 175 * u2)));
	B = u2 / 1024 * (256 + u2 * (-128 + u2 * (74 - 47 * u2)));
	deltaSigma = B * sinSigma * (cos2SigmaM + B / 4 * (cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)
		- B / 6 * cos2SigmaM * (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * cos2SigmaM * cos2SigmaM)));
	*distance = b * A * (sigma - deltaSigma);
	*azimuth = atan2(cosU2 * sinLambda, cosU1 * sinU2 - sinU1 * cosU2 * cosLambda) / RAD;
	if (*azimuth < 0)
		*azimuth += 360;
}

JNIEXPORT jfloat JNICALL Java_javax_microedition_location_Coordinates_distanceImpl(JNIEnv *env, jclass c, jdouble lat1, jdouble lon1, jdouble lat2, jdouble lon2)
{
	double distance, azimuth;
	inverse(lat1, lon1, lat2, lon2, &distance, &azimuth);
	return (jfloat) distance;
}

JNIEXPORT jfloat JNICALL Java_javax_microedition_location_Coordinates_azimuthToImpl(JNIEnv *env, jclass c, jdouble lat1, jdouble lon1, jdouble lat2, jdouble lon2)
{
	double distance, azimuth;
	inverse(lat1, lon1, lat2, lon2, &distance, &azimuth);
	return (jfloat) azimuth;
}

/* ---- Landmark stores: calls into device.LandmarkFiles ---- */

static jclass gFiles;

static jmethodID method(JNIEnv *env, const char *name, const char *signature)
{
	return helperMethod(env, &gFiles, "device/LandmarkFiles", name, signature);
}

static jobject callObject(JNIEnv *env, const char *name, const char *signature, ...)
{
	jobject result;
	va_list args;
	jmethodID m = method(env, name, signature);
	if (m == NULL)
		return NULL;
	va_start(args, signature);
	result = (*env)->CallStaticObjectMethodV(env, gFiles, m, args);
	va_end(args);
	return result;
}

static void callVoid(JNIEnv *env, const char *name, const char *signature, ...)
{
	va_list args;
	jmethodID m = method(env, name, signature);
	if (m == NULL)
		return;
	va_start(args, signature);
	(*env)->CallStaticVoidMethodV(env, gFiles, m, args);
	va_end(args);
}

static jstring storeOf(JNIEnv *env, jobject adapter)
{
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, adapter), "fStoreID", "Ljava/lang/String;");
	return (*env)->GetObjectField(env, adapter, f);
}

#define S "Ljava/lang/String;"
#define SA "[Ljava/lang/String;"
#define LM "Ljavax/microedition/location/Landmark;"

JNIEXPORT jstring JNICALL Java_javax_microedition_location_LandmarkStore_createLandmarkStoreImpl(JNIEnv *env, jclass c, jstring name)
{
	return callObject(env, "createStore", "(" S ")" S, name);
}

JNIEXPORT void JNICALL Java_javax_microedition_location_LandmarkStore_deleteLandmarkStoreImpl(JNIEnv *env, jclass c, jstring name)
{
	callVoid(env, "deleteStore", "(" S ")V", name);
}

JNIEXPORT jobjectArray JNICALL Java_javax_microedition_location_LandmarkStore_listLandmarkStoresImpl(JNIEnv *env, jclass c)
{
	return callObject(env, "listStores", "()" SA);
}

JNIEXPORT jstring JNICALL Java_javax_microedition_location_LandmarkStore_existLandmarkStoreImpl(JNIEnv *env, jclass c, jstring name)
{
	return callObject(env, "existStore", "(" S ")" S, name);
}

JNIEXPORT jstring JNICALL Java_com_ibm_weme_location_StorageAdapter_addLandmarkImpl(JNIEnv *env, jobject self, jobject landmark, jstring category)
{
	return callObject(env, "addLandmark", "(" S LM S ")" S, storeOf(env, self), landmark, category);
}

JNIEXPORT void JNICALL Java_com_ibm_weme_location_StorageAdapter_addLandmarkToCategoryImpl(JNIEnv *env, jobject self, jstring id, jstring category)
{
	callVoid(env, "setInCategory", "(" S S S "Z)V", storeOf(env, self), id, category, JNI_TRUE);
}

JNIEXPORT void JNICALL Java_com_ibm_weme_location_StorageAdapter_removeLandmarkFromCategoryImpl(JNIEnv *env, jobject self, jstring id, jstring category)
{
	callVoid(env, "setInCategory", "(" S S S "Z)V", storeOf(env, self), id, category, JNI_FALSE);
}

JNIEXPORT void JNICALL Java_com_ibm_weme_location_StorageAdapter_deleteLandmarkImpl(JNIEnv *env, jobject self, jstring id)
{
	callVoid(env, "deleteLandmark", "(" S S ")V", storeOf(env, self), id);
}

JNIEXPORT void JNICALL Java_com_ibm_weme_location_StorageAdapter_updateLandmarkImpl(JNIEnv *env, jobject self, jstring id, jobject landmark)
{
	callVoid(env, "updateLandmark", "(" S S LM ")V", storeOf(env, self), id, landmark);
}

JNIEXPORT jobjectArray JNICALL Java_com_ibm_weme_location_StorageAdapter_getLandmarksImpl(JNIEnv *env, jobject self)
{
	return callObject(env, "getLandmarks", "(" S S S "[D)" SA, storeOf(env, self), NULL, NULL, NULL);
}

JNIEXPORT jobjectArray JNICALL Java_com_ibm_weme_location_StorageAdapter_getLandmarksByAreaImpl(JNIEnv *env, jobject self, jstring category, jdouble minLat, jdouble maxLat, jdouble minLon, jdouble maxLon)
{
	jdouble bounds[4] = { minLat, maxLat, minLon, maxLon };
	jdoubleArray area = (*env)->NewDoubleArray(env, 4);
	(*env)->SetDoubleArrayRegion(env, area, 0, 4, bounds);
	return callObject(env, "getLandmarks", "(" S S S "[D)" SA, storeOf(env, self), category, NULL, area);
}

JNIEXPORT jobjectArray JNICALL Java_com_ibm_weme_location_StorageAdapter_getLandmarksByNameImpl(JNIEnv *env, jobject self, jstring category, jstring name)
{
	return callObject(env, "getLandmarks", "(" S S S "[D)" SA, storeOf(env, self), category, name, NULL);
}

/* The landmark read back belongs to this store under its id. */
JNIEXPORT jobject JNICALL Java_com_ibm_weme_location_StorageAdapter_getLandmarkImpl(JNIEnv *env, jobject self, jstring id)
{
	jstring store = storeOf(env, self);
	jobject landmark = callObject(env, "getLandmark", "(" S S ")" LM, store, id);
	if (landmark != NULL) {
		jmethodID associate = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, landmark), "makeAssociation", "(" S S ")V");
		(*env)->CallVoidMethod(env, landmark, associate, store, id);
	}
	return landmark;
}

JNIEXPORT jboolean JNICALL Java_com_ibm_weme_location_StorageAdapter_existLandmarkImpl(JNIEnv *env, jobject self, jstring id)
{
	return callObject(env, "getLandmark", "(" S S ")" LM, storeOf(env, self), id) != NULL;
}

JNIEXPORT void JNICALL Java_com_ibm_weme_location_StorageAdapter_addCategoryImpl(JNIEnv *env, jobject self, jstring name)
{
	callVoid(env, "setCategory", "(" S S "Z)V", storeOf(env, self), name, JNI_TRUE);
}

JNIEXPORT void JNICALL Java_com_ibm_weme_location_StorageAdapter_deleteCategoryImpl(JNIEnv *env, jobject self, jstring name)
{
	callVoid(env, "setCategory", "(" S S "Z)V", storeOf(env, self), name, JNI_FALSE);
}

JNIEXPORT jobjectArray JNICALL Java_com_ibm_weme_location_StorageAdapter_getCategoriesImpl(JNIEnv *env, jobject self)
{
	return callObject(env, "getCategories", "(" S ")" SA, storeOf(env, self));
}

JNIEXPORT jstring JNICALL Java_com_ibm_weme_location_StorageAdapter_getCategoryImpl(JNIEnv *env, jobject self, jstring name)
{
	return callObject(env, "getCategory", "(" S S ")" S, storeOf(env, self), name);
}
