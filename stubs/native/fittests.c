/*
 * Stand-in for libFitTests.so, the app's own native library: every native
 * method that the Java code declares. Used by MTraitementBackground (the movie
 * analyses, through AlgoSprint, AlgoCellules, AlgoChronoAuto and
 * AlgoChronoManuel), DefaultActivity (the cancels, calculSpeedForCMJ),
 * TestRunSetPlots (computeConesZone) and StreamRTSP (the live picture decoder).
 *
 * Movie format, shared with the stand-ins of the phone's recorder and of the
 * Wi-Fi camera: a text file holding a line "duration_ms=<N>", how long the
 * recording ran in milliseconds; other key=value lines are ignored. The
 * analyses work from that length and from the values given to init*Value.
 *
 * Live picture: the stand-in Wi-Fi camera sends, as the picture NAL unit of its
 * H.264 Annex-B stream (after SPS and PPS), a "plain picture": the byte 'P',
 * width w and height h (one byte each), then w * h * 3 bytes BGR, row-major.
 */
#include <jni.h>
#include <math.h>
#include <stdatomic.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#include "mat.h"

#define MTB(name)   Java_com_jalsalio_lloyd_fittests_run_controllers_manager_MTraitementBackground_##name
#define ACT(name)   Java_com_jalsalio_lloyd_fittests_run_controllers_DefaultActivity_##name
#define PLOTS(name) Java_com_jalsalio_lloyd_fittests_run_controllers_tests_TestRunSetPlots_##name
#define RTSP(name)  Java_com_jalsalio_lloyd_fittests_run_controllers_camera_StreamRTSP_##name

/* ------------------------------------------------------------------------ */
/* Analyses: shared parts                                                   */
/* ------------------------------------------------------------------------ */

/* Statuses read by the Algo* classes. */
#define STATUS_OK          0
#define STATUS_CANCEL      1
#define STATUS_EXCEPTION   2	/* no readable movie: "runErrorException" */
#define STATUS_NO_MOVEMENT 3	/* no run in the movie: sprint's eReturn_NoMovement, a generic error elsewhere */

/* An analysis works in this many steps, reporting progress after each. */
#define ANALYSIS_STEPS   20
#define ANALYSIS_STEP_MS 25

#define MAX_PARAMS 32		/* the cells send the most: 5 + 2 * 10 pins */

typedef struct {
	double v[MAX_PARAMS];
	int n;
} Params;

/* Process-global, as the Java side calls init on one thread and get on another. */
static Params sprint_params, cellules_params, chrono_auto_params, chrono_manuel_params;

/* Set by DefaultActivity's cancels (UI thread), read by the running analysis (worker thread). */
static atomic_int cancel_sprint, cancel_chrono_auto, cancel_chrono_manuel;

static void store_params(JNIEnv *env, jdoubleArray values, Params *p)
{
	memset(p, 0, sizeof *p);
	p->n = (*env)->GetArrayLength(env, values);
	if (p->n > MAX_PARAMS)
		p->n = MAX_PARAMS;
	(*env)->GetDoubleArrayRegion(env, values, 0, p->n, p->v);
}

/* The movie's recorded length in seconds, or -1 when it can't be read. */
static double movie_duration_s(JNIEnv *env, jstring path)
{
	const char *name;
	char line[256];
	double ms = -1;
	FILE *f;

	if (path == NULL)
		return -1;
	name = (*env)->GetStringUTFChars(env, path, NULL);
	f = fopen(name, "r");
	(*env)->ReleaseStringUTFChars(env, path, name);
	if (f == NULL)
		return -1;
	while (fgets(line, sizeof line, f) != NULL) {
		if (strncmp(line, "duration_ms=", 12) == 0) {
			char *end;
			double v = strtod(line + 12, &end);

			if (end != line + 12)
				ms = v;
			break;
		}
	}
	fclose(f);
	return ms < 0 ? -1 : ms / 1000.0;
}

/*
 * Works through the analysis steps, calling back self.onProgressAlgo(fraction)
 * after each. Returns 1 when cancelled (cancel may be NULL: no cancel), 0 when
 * done, -1 when the callback threw (the exception is left pending).
 */
static int run_steps(JNIEnv *env, jobject self, atomic_int *cancel)
{
	struct timespec pause = { 0, ANALYSIS_STEP_MS * 1000000L };
	jclass cls = (*env)->GetObjectClass(env, self);
	jmethodID progress = (*env)->GetMethodID(env, cls, "onProgressAlgo", "(D)Ljava/lang/String;");
	int i;

	(*env)->DeleteLocalRef(env, cls);
	if (progress == NULL)
		return -1;
	for (i = 1; i <= ANALYSIS_STEPS; i++) {
		jobject ret;

		if (cancel != NULL && atomic_load(cancel))
			return 1;
		nanosleep(&pause, NULL);
		ret = (*env)->CallObjectMethod(env, self, progress, (jdouble) i / ANALYSIS_STEPS);
		if ((*env)->ExceptionCheck(env))
			return -1;
		if (ret != NULL)
			(*env)->DeleteLocalRef(env, ret);
	}
	return cancel != NULL && atomic_load(cancel);
}

static jdoubleArray to_java(JNIEnv *env, const double *v, int n)
{
	jdoubleArray a = (*env)->NewDoubleArray(env, n);

	if (a != NULL)
		(*env)->SetDoubleArrayRegion(env, a, 0, n, v);
	return a;
}

/* ------------------------------------------------------------------------ */
/* Sprint                                                                   */
/* ------------------------------------------------------------------------ */

/*
 * Model: after the go beep the athlete waits SPRINT_REACTION_S, then runs from
 * the 0 m line with v(t) = VMax (1 - e^(-t/tau)), so that
 * x(t) = VMax (t - tau (1 - e^(-t/tau))), and reaches the end cone
 * (distanceFirstCone + distanceCones) when the recording stops. Sprint.java's
 * countdown gives the go beep at SPRINT_GO_BEEP_S and starts recording at
 * (3 + T1) s, T1 = -0.8 + 0.1 min(start, 10) + start / 12.
 * Result: [0] AMax (m/s2, = a(0) = VMax / tau), [1] VMax (m/s), [2] the
 * acceleration when passing the start cone (m/s2, "A0"), [3..7] T0..T40: the
 * time from the go beep to the 0, 10, .. 40 m marks (s), 0 for a mark outside
 * [start, end], [8] status.
 */
#define SPRINT_TAU_S      1.2	/* time constant of the speed curve */
#define SPRINT_REACTION_S 0.2	/* go beep to first movement */
#define SPRINT_GO_BEEP_S  3.05	/* countdown start to the go beep (fourth beep) */
#define SPRINT_VMAX_HUMAN 12.5	/* m/s; a faster result means the movie holds no run */

enum { SP_AMAX, SP_VMAX, SP_A_START, SP_T0, SP_STATUS = SP_T0 + 5, SP_COUNT };

static double sprint_x(double vmax, double t)
{
	return vmax * (t - SPRINT_TAU_S * (1 - exp(-t / SPRINT_TAU_S)));
}

/* Running time at which the model covers d metres, d in [0, x(tmax)]. */
static double sprint_time_at(double vmax, double d, double tmax)
{
	double lo = 0, hi = tmax;
	int i;

	for (i = 0; i < 60; i++) {
		double mid = (lo + hi) / 2;

		if (sprint_x(vmax, mid) < d)
			lo = mid;
		else
			hi = mid;
	}
	return (lo + hi) / 2;
}

static void sprint_analyse(double duration, const Params *p, double *r)
{
	double start = p->v[1], end = p->v[1] + p->v[0];
	double t1 = -0.8 + 0.1 * fmin(start, 10) + start / 12;
	double run = duration + 3 + t1 - SPRINT_GO_BEEP_S - SPRINT_REACTION_S;
	double vmax;
	int k;

	if (end <= 0) {
		r[SP_STATUS] = STATUS_EXCEPTION;
		return;
	}
	if (run <= 0) {
		r[SP_STATUS] = STATUS_NO_MOVEMENT;
		return;
	}
	vmax = end / sprint_x(1, run);
	if (vmax > SPRINT_VMAX_HUMAN) {
		r[SP_STATUS] = STATUS_NO_MOVEMENT;
		return;
	}
	r[SP_VMAX] = vmax;
	r[SP_AMAX] = vmax / SPRINT_TAU_S;
	r[SP_A_START] = r[SP_AMAX] * exp(-sprint_time_at(vmax, start, run) / SPRINT_TAU_S);
	for (k = 0; k < 5; k++) {
		double mark = 10.0 * k;

		if (mark >= start && mark <= end)
			r[SP_T0 + k] = SPRINT_REACTION_S + sprint_time_at(vmax, mark, run);
	}
	r[SP_STATUS] = STATUS_OK;
}

JNIEXPORT void JNICALL MTB(initSprintValue)(JNIEnv *env, jobject self, jdoubleArray values)
{
	store_params(env, values, &sprint_params);
	atomic_store(&cancel_sprint, 0);
}

JNIEXPORT jdoubleArray JNICALL MTB(getSprintValue)(JNIEnv *env, jobject self, jstring moviePath)
{
	double r[SP_COUNT] = { 0 };
	double duration = movie_duration_s(env, moviePath);
	int steps;

	if (duration < 0) {
		r[SP_STATUS] = STATUS_EXCEPTION;
		return to_java(env, r, SP_COUNT);
	}
	steps = run_steps(env, self, &cancel_sprint);
	if (steps < 0)
		return NULL;
	if (steps > 0)
		r[SP_STATUS] = STATUS_CANCEL;
	else
		sprint_analyse(duration, &sprint_params, r);
	return to_java(env, r, SP_COUNT);
}

/* ------------------------------------------------------------------------ */
/* Cells                                                                    */
/* ------------------------------------------------------------------------ */

/*
 * Cellules.java starts recording on the countdown tick that shows "1", one
 * second before the go beep; the athlete runs from the go beep to the last pin.
 * Each pin's passage time is the share of the path covered when passing it:
 * the path runs through the pins in order (normalised picture coordinates),
 * after a run-up to the first pin as long as the mean gap between pins.
 * Result: [0] status, [1] total time (s), [2 + i] passage time at pin i + 1
 * (s, from the go beep; the last one equals the total).
 */
#define CELLULES_GO_AFTER_S 1.0
#define MAX_PINS ((MAX_PARAMS - 5) / 2)

static void cellules_analyse(double duration, const Params *p, int pins, double *r)
{
	double total = duration - CELLULES_GO_AFTER_S;
	double along[MAX_PINS], length = 0, runup;
	int i;

	if (total <= 0) {
		r[0] = STATUS_NO_MOVEMENT;
		return;
	}
	for (i = 0; i < pins; i++) {
		if (i > 0)
			length += hypot(p->v[5 + 2 * i] - p->v[3 + 2 * i], p->v[6 + 2 * i] - p->v[4 + 2 * i]);
		along[i] = length;
	}
	if (length <= 0) {	/* all pins on one spot: equal shares */
		for (i = 0; i < pins; i++)
			along[i] = i;
		length = pins - 1;
	}
	runup = pins > 1 ? length / (pins - 1) : 1;
	for (i = 0; i < pins; i++)
		r[2 + i] = total * (runup + along[i]) / (runup + length);
	r[0] = STATUS_OK;
	r[1] = total;
}

JNIEXPORT void JNICALL MTB(initCellulesValue)(JNIEnv *env, jobject self, jdoubleArray values)
{
	store_params(env, values, &cellules_params);
}

JNIEXPORT jdoubleArray JNICALL MTB(getCellulesValue)(JNIEnv *env, jobject self, jstring moviePath)
{
	int pins = cellules_params.n > 5 ? (cellules_params.n - 5) / 2 : 0;
	double r[2 + MAX_PINS] = { 0 };
	double duration = movie_duration_s(env, moviePath);

	if (duration < 0)
		r[0] = STATUS_EXCEPTION;
	else if (run_steps(env, self, NULL) < 0)
		return NULL;
	else
		cellules_analyse(duration, &cellules_params, pins, r);
	return to_java(env, r, 2 + pins);
}

/* ------------------------------------------------------------------------ */
/* Automatic chrono                                                         */
/* ------------------------------------------------------------------------ */

/*
 * ChronoAuto.java starts recording on the countdown's second tick (1 s) and
 * gives the go beep on the fourth (3 s): the beep is 2 s into the movie and the
 * run lasts from it to the end of the recording.
 * Result: [0] status, [1] time (s).
 */
#define CHRONO_AUTO_GO_AFTER_S 2.0

JNIEXPORT void JNICALL MTB(initChronoAutoValue)(JNIEnv *env, jobject self, jdoubleArray values)
{
	store_params(env, values, &chrono_auto_params);
	atomic_store(&cancel_chrono_auto, 0);
}

JNIEXPORT jdoubleArray JNICALL MTB(getChronoAutoValue)(JNIEnv *env, jobject self, jstring moviePath)
{
	double r[2] = { 0 };
	double duration = movie_duration_s(env, moviePath);
	int steps;

	if (duration < 0) {
		r[0] = STATUS_EXCEPTION;
		return to_java(env, r, 2);
	}
	steps = run_steps(env, self, &cancel_chrono_auto);
	if (steps < 0)
		return NULL;
	if (steps > 0) {
		r[0] = STATUS_CANCEL;
	} else if (duration - CHRONO_AUTO_GO_AFTER_S <= 0) {
		r[0] = STATUS_NO_MOVEMENT;
	} else {
		r[0] = STATUS_OK;
		r[1] = duration - CHRONO_AUTO_GO_AFTER_S;
	}
	return to_java(env, r, 2);
}

/* ------------------------------------------------------------------------ */
/* Manual chrono (the Java code stores its value and never asks back)      */
/* ------------------------------------------------------------------------ */

JNIEXPORT void JNICALL MTB(initChronoManuelValue)(JNIEnv *env, jobject self, jdoubleArray values)
{
	store_params(env, values, &chrono_manuel_params);
	atomic_store(&cancel_chrono_manuel, 0);
}

/* [0] status, [1] the movie's length (s). */
JNIEXPORT jdoubleArray JNICALL MTB(getChronoManuelValue)(JNIEnv *env, jobject self, jstring moviePath)
{
	double r[2] = { 0 };
	double duration = movie_duration_s(env, moviePath);

	if (duration < 0) {
		r[0] = STATUS_EXCEPTION;
	} else if (atomic_load(&cancel_chrono_manuel)) {
		r[0] = STATUS_CANCEL;
	} else {
		r[0] = STATUS_OK;
		r[1] = duration;
	}
	return to_java(env, r, 2);
}

/* ------------------------------------------------------------------------ */
/* DefaultActivity                                                          */
/* ------------------------------------------------------------------------ */

JNIEXPORT void JNICALL ACT(cancelSprint)(JNIEnv *env, jobject self)
{
	atomic_store(&cancel_sprint, 1);
}

JNIEXPORT void JNICALL ACT(cancelChronoAuto)(JNIEnv *env, jobject self)
{
	atomic_store(&cancel_chrono_auto, 1);
}

JNIEXPORT void JNICALL ACT(cancelChronoManuel)(JNIEnv *env, jobject self)
{
	atomic_store(&cancel_chrono_manuel, 1);
}

/*
 * A jump of `length` frames in the air filmed at frameRate: {flight time (s),
 * take-off speed (m/s), height (m), take-off momentum (kg m/s)}.
 */
#define GRAVITY 9.81

JNIEXPORT jdoubleArray JNICALL ACT(calculSpeedForCMJ)(JNIEnv *env, jobject self, jint length,
		jdouble masseKG, jdouble frameRate, jstring filePath)
{
	double flight = frameRate > 0 ? length / frameRate : 0;
	double r[4] = { flight, GRAVITY * flight / 2, GRAVITY * flight * flight / 8, 0 };

	r[3] = masseKG * r[1];
	return to_java(env, r, 4);
}

/* ------------------------------------------------------------------------ */
/* TestRunSetPlots: where the start, middle and end guides go               */
/* ------------------------------------------------------------------------ */

/*
 * The camera stands CONES_STANDOFF_M from the track, square to it; the run of
 * `distance` metres, centred in the frame, spans w = distance /
 * (2 standoff tan(fov / 2)) of the picture's width. lensType 0 is the phone's
 * camera, 1 the Wi-Fi action camera (wide-angle, the horizon a little lower).
 * Result: {x0, y0, x1, y1, x2, y2}, fractions of the overlay.
 */
#define CONES_STANDOFF_M 20.0
#define PHONE_HFOV_DEG   63.0
#define WIFI_HFOV_DEG    120.0
#define CONES_MAX_SPAN   0.95
#define PHONE_HORIZON_Y  0.5
#define WIFI_HORIZON_Y   0.55

JNIEXPORT jdoubleArray JNICALL PLOTS(computeConesZone)(JNIEnv *env, jobject self, jdouble distance,
		jdouble lensType)
{
	int wide = lensType >= 0.5;
	double fov = (wide ? WIFI_HFOV_DEG : PHONE_HFOV_DEG) * M_PI / 180;
	double w = fmax(0, distance) / (2 * CONES_STANDOFF_M * tan(fov / 2));
	double y = wide ? WIFI_HORIZON_Y : PHONE_HORIZON_Y;
	double r[6];

	if (w > CONES_MAX_SPAN)
		w = CONES_MAX_SPAN;
	r[0] = 0.5 - w / 2;
	r[1] = y;
	r[2] = 0.5;
	r[3] = y;
	r[4] = 0.5 + w / 2;
	r[5] = y;
	return to_java(env, r, 6);
}

/* ------------------------------------------------------------------------ */
/* StreamRTSP: the live picture decoder                                     */
/* ------------------------------------------------------------------------ */

/*
 * StreamRTSP hands over each reassembled access unit (Annex-B, in a direct
 * ByteBuffer), asks isFrameReady(), then decodeFrameToDirectBuffer(null); the
 * decoder has already drawn the picture into the Mat given to nativeInit and
 * calls back onGetFrameCamera(fps), which turns the Mat into the Bitmap.
 */
#define OUT_WIDTH       432
#define OUT_HEIGHT      240
#define RTP_CLOCK_HZ    90000.0
#define NAL_SPS         7
#define NAL_PPS         8
#define PLAIN_PICTURE   'P'

static Mat *decoder_mat;
static int sps_seen, pps_seen, frame_ready;
static jlong last_picture_ts = -1;
static double decoder_fps;

/* Position of the next 00 00 00 01 at or after from, or n. */
static long find_start_code(const unsigned char *p, long n, long from)
{
	long i;

	for (i = from; i + 4 <= n; i++)
		if (p[i] == 0 && p[i + 1] == 0 && p[i + 2] == 0 && p[i + 3] == 1)
			return i;
	return n;
}

/* Scales a w x h BGR picture into the Mat (nearest neighbour). */
static void draw_picture(const unsigned char *bgr, int w, int h)
{
	Mat *m = decoder_mat;
	int x, y, c;

	for (y = 0; y < m->rows; y++) {
		const unsigned char *src_row = bgr + (long) (y * h / m->rows) * w * 3;
		unsigned char *dst = m->data + (long) y * m->cols * m->channels;

		for (x = 0; x < m->cols; x++, dst += m->channels) {
			const unsigned char *src = src_row + (x * w / m->cols) * 3;

			for (c = 0; c < 3 && c < m->channels; c++)
				dst[c] = src[c];
		}
	}
}

JNIEXPORT void JNICALL RTSP(nativeInit)(JNIEnv *env, jobject self, jint colorFormat, jlong matNativeObj)
{
	decoder_mat = (Mat *) (intptr_t) matNativeObj;
	sps_seen = pps_seen = frame_ready = 0;
	last_picture_ts = -1;
	decoder_fps = 0;
}

JNIEXPORT void JNICALL RTSP(nativeDestroy)(JNIEnv *env, jobject self)
{
	decoder_mat = NULL;
	frame_ready = 0;
}

JNIEXPORT void JNICALL RTSP(consumeNalUnitsFromDirectBuffer)(JNIEnv *env, jobject self, jobject buf,
		jint byteCount, jlong timeStamp)
{
	const unsigned char *p = (*env)->GetDirectBufferAddress(env, buf);
	long n = (*env)->GetDirectBufferCapacity(env, buf);
	long pos;

	if (p == NULL || decoder_mat == NULL)
		return;
	if (byteCount < n)
		n = byteCount;
	pos = find_start_code(p, n, 0);
	while (pos < n) {
		long nal = pos + 4;		/* the NAL header byte */
		int type;

		if (nal >= n)
			break;
		type = p[nal] & 0x1f;
		if (type == NAL_SPS) {
			sps_seen = 1;
		} else if (type == NAL_PPS) {
			pps_seen = 1;
		} else if (sps_seen && pps_seen && nal + 4 <= n && p[nal + 1] == PLAIN_PICTURE) {
			int w = p[nal + 2], h = p[nal + 3];
			long end = nal + 4 + (long) w * h * 3;

			if (w > 0 && h > 0 && end <= n) {
				draw_picture(p + nal + 4, w, h);
				if (last_picture_ts >= 0 && timeStamp > last_picture_ts)
					decoder_fps = RTP_CLOCK_HZ / (timeStamp - last_picture_ts);
				last_picture_ts = timeStamp;
				frame_ready = 1;
				/* the picture's bytes may hold 00 00 00 01: skip them whole */
				pos = find_start_code(p, n, end);
				continue;
			}
		}
		pos = find_start_code(p, n, nal + 1);
	}
}

JNIEXPORT jboolean JNICALL RTSP(isFrameReady)(JNIEnv *env, jobject self)
{
	return frame_ready ? JNI_TRUE : JNI_FALSE;
}

/*
 * Hands the ready frame on: copies the Mat's BGR bytes into directBuf when one
 * is given, then calls back onGetFrameCamera(fps). Returns the frame's byte
 * size, 0 when no frame was ready.
 */
JNIEXPORT jlong JNICALL RTSP(decodeFrameToDirectBuffer)(JNIEnv *env, jobject self, jobject directBuf)
{
	long size;
	jclass cls;
	jmethodID onFrame;
	jobject ret;

	if (!frame_ready || decoder_mat == NULL)
		return 0;
	frame_ready = 0;
	size = (long) decoder_mat->rows * decoder_mat->cols * decoder_mat->channels;
	if (directBuf != NULL) {
		void *out = (*env)->GetDirectBufferAddress(env, directBuf);
		long cap = (*env)->GetDirectBufferCapacity(env, directBuf);

		if (out != NULL)
			memcpy(out, decoder_mat->data, cap < size ? cap : size);
	}
	cls = (*env)->GetObjectClass(env, self);
	onFrame = (*env)->GetMethodID(env, cls, "onGetFrameCamera", "(D)Ljava/lang/String;");
	(*env)->DeleteLocalRef(env, cls);
	if (onFrame == NULL)
		return 0;
	ret = (*env)->CallObjectMethod(env, self, onFrame, (jdouble) decoder_fps);
	if (ret != NULL)
		(*env)->DeleteLocalRef(env, ret);
	return size;
}

JNIEXPORT jint JNICALL RTSP(getWidth)(JNIEnv *env, jobject self)
{
	return OUT_WIDTH;
}

JNIEXPORT jint JNICALL RTSP(getHeight)(JNIEnv *env, jobject self)
{
	return OUT_HEIGHT;
}

JNIEXPORT jint JNICALL RTSP(getOutputByteSize)(JNIEnv *env, jobject self)
{
	return OUT_WIDTH * OUT_HEIGHT * 3;
}
