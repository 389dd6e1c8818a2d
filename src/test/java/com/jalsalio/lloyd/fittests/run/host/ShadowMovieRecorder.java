package com.jalsalio.lloyd.fittests.run.host;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileWriter;
import java.io.IOException;

/**
 * The phone's recorder under Robolectric: on stop it writes the movie to the output file as a
 * device would, in the plain form the analysis stand-in (stubs/native/fittests.c) reads: a line
 * "duration_ms=<N>", the time between start and stop.
 */
@Implements(MediaRecorder.class)
public class ShadowMovieRecorder extends ShadowMediaRecorder {

	private long startNanos;

	@Implementation
	@Override
	protected void start() {
		startNanos = System.nanoTime();
		super.start();
	}

	@Implementation
	@Override
	protected void stop() {
		long durationMs = (System.nanoTime() - startNanos) / 1000000L;
		try (FileWriter movie = new FileWriter(getOutputPath())) {
			movie.write("duration_ms=" + durationMs + "\n");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		super.stop();
	}
}
