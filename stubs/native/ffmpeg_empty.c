/*
 * Stand-in for the FFmpeg libraries that App.onCreate System.loads
 * (libavutil-52, libavcodec-55, libavformat-55, libswresample-0, libswscale-2,
 * libavfilter-3). Nothing in the Java code calls into them: each is this one
 * empty source, built under its name, so that the loads succeed.
 */
