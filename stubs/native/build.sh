#!/bin/sh
# Builds the native stand-ins of stubs/native (see the top of each .c file) for
# the machine it runs on, as the libraries that App.onCreate System.loads.
# Called by the Maven build: sh stubs/native/build.sh <java.home> <outdir>
set -e

java_home=${1:?usage: build.sh <java.home> <outdir>}
out=${2:?usage: build.sh <java.home> <outdir>}
src=$(dirname "$0")

mkdir -p "$out"

build_lib() {
	gcc -shared -fPIC -O2 -Wall -I"$java_home/include" -I"$java_home/include/linux" -o "$out/$1" "$src/$2" -lm
}

build_lib libopencv_java.so opencv_java.c
for lib in libavutil-52 libavcodec-55 libavformat-55 libswresample-0 libswscale-2 libavfilter-3; do
	build_lib "$lib.so" ffmpeg_empty.c
done
build_lib libFitTests.so fittests.c
