/*
 * Stand-in for OpenCV's cv::Mat as seen from the Java side: the struct that
 * org.opencv.core.Mat.nativeObj points to. Made by libopencv_java.so's stand-in
 * (opencv_java.c) and filled by libFitTests' stand-in decoder (fittests.c).
 */
#ifndef FITTESTS_STUB_MAT_H
#define FITTESTS_STUB_MAT_H

/* CvType: depth in the low 3 bits, channels - 1 above them. */
#define MAT_DEPTH(type)    ((type) & 7)
#define MAT_CHANNELS(type) (((type) >> 3) + 1)
#define MAT_CV_8U          0

typedef struct {
	int rows;
	int cols;
	int type;
	int channels;
	unsigned char *data;	/* rows * cols * channels elements, row-major, no padding */
} Mat;

#endif
