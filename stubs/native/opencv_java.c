/*
 * Stand-in for OpenCV 4.9.0's libopencv_java.so, used by StreamRTSP: the JNI
 * natives behind new Mat(rows, cols, type), Mat's finalizer and
 * Utils.matToBitmap(Mat, Bitmap). A Mat is the plain struct of mat.h; the
 * Bitmap is filled through its Java method setPixels, so it works on any
 * android.graphics.Bitmap (also Robolectric's).
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

#include "mat.h"

/* Bytes per element for each CvType depth: 8U 8S 16U 16S 32S 32F 64F 16F. */
static const int depth_size[8] = { 1, 1, 2, 2, 4, 4, 8, 2 };

/* Mat(int rows, int cols, int type) */
JNIEXPORT jlong JNICALL
Java_org_opencv_core_Mat_n_1Mat__III(JNIEnv *env, jclass cls, jint rows, jint cols, jint type)
{
	Mat *m = calloc(1, sizeof(Mat));

	m->rows = rows;
	m->cols = cols;
	m->type = type;
	m->channels = MAT_CHANNELS(type);
	m->data = calloc((size_t) rows * cols * m->channels, depth_size[MAT_DEPTH(type)]);
	return (jlong) (intptr_t) m;
}

/* Mat.finalize() */
JNIEXPORT void JNICALL
Java_org_opencv_core_Mat_n_1delete(JNIEnv *env, jclass cls, jlong self)
{
	Mat *m = (Mat *) (intptr_t) self;

	if (m == NULL)
		return;
	free(m->data);
	free(m);
}

/*
 * Utils.matToBitmap(Mat, Bitmap[, premultiplyAlpha]): 8-bit Mats only, gray,
 * BGR or RGBA. setPixels takes unpremultiplied colours, so premultiplyAlpha
 * changes nothing here.
 */
JNIEXPORT void JNICALL
Java_org_opencv_android_Utils_nMatToBitmap2(JNIEnv *env, jclass cls, jlong matAddr, jobject bitmap,
		jboolean premultiplyAlpha)
{
	Mat *m = (Mat *) (intptr_t) matAddr;
	int n = m->rows * m->cols;
	const unsigned char *s = m->data;
	jint *argb;
	jintArray pixels;
	jclass bitmapClass;
	jmethodID setPixels;
	int i;

	if (MAT_DEPTH(m->type) != MAT_CV_8U
			|| (m->channels != 1 && m->channels != 3 && m->channels != 4)) {
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"),
				"matToBitmap: only CV_8UC1, CV_8UC3 and CV_8UC4 are supported");
		return;
	}

	argb = malloc((size_t) n * sizeof(jint));
	for (i = 0; i < n; i++, s += m->channels) {
		unsigned int a = 0xff, r, g, b;

		if (m->channels == 1) {
			r = g = b = s[0];
		} else if (m->channels == 3) {	/* BGR */
			b = s[0]; g = s[1]; r = s[2];
		} else {			/* RGBA */
			r = s[0]; g = s[1]; b = s[2]; a = s[3];
		}
		argb[i] = (jint) (a << 24 | r << 16 | g << 8 | b);
	}

	pixels = (*env)->NewIntArray(env, n);
	if (pixels != NULL) {
		(*env)->SetIntArrayRegion(env, pixels, 0, n, argb);
		bitmapClass = (*env)->GetObjectClass(env, bitmap);
		setPixels = (*env)->GetMethodID(env, bitmapClass, "setPixels", "([IIIIIII)V");
		if (setPixels != NULL)
			(*env)->CallVoidMethod(env, bitmap, setPixels, pixels, 0, m->cols, 0, 0, m->cols, m->rows);
		(*env)->DeleteLocalRef(env, bitmapClass);
		(*env)->DeleteLocalRef(env, pixels);
	}
	free(argb);
}
