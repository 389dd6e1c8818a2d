package com.jalsalio.lloyd.tools;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

import com.jalsalio.lloyd.fittests.run.App;

/**
 * Builds a sine-tone beep as 16-bit mono PCM and plays it through a static AudioTrack on the main
 * thread.
 */
public class Bip
{	
	AudioTrack audioTrack;

	/**
	 * App.c must be set before any Bip is created, because this handler binds to its main looper
	 * during field initialisation.
	 */
	Handler handler = new Handler(App.c.getMainLooper());

	// the duration in seconds of the tone
	private float 		duration;
	// the number of samples of the tone, there are two bytes per sample
	private float 		numSamples;
	// the sample we will create
	private double[] 	sample;
	// the tone frequency to generate
	private double 		freqOfTone;
	// convert a tone to this many samples
	private float 		sampleRate;
	// array to hold the sound information
	private byte[] 		generatedSnd;


	/**
	 * Generate a sinusoidal tone
	 */
	public void genTone()
	{
		// fill out the array
		for(int i = 0; i < numSamples; i++)
			// fill the value with a double that represents a sin tone at the correct frequency
			sample[i] = Math.sin(2 * Math.PI * i / (sampleRate / freqOfTone));

		// convert to 16 bit pcm sound array
		// assumes the sample buffer is normalised.
		int idx = 0;
		// the pcm sound array for 16 bits
		for (double dVal : sample)
		{
			// Samples in [-1, 1] scale to [-32767, 32767]; for example, 0.5 becomes 16383.
			final short val = (short) (dVal * Short.MAX_VALUE);
			// in 16 bit wave PCM, first byte is the low order byte
			generatedSnd[idx++] = (byte) (val & 0x00ff);
			// The low byte goes first (little-endian). For val -2 (0xFFFE) this writes 0xFE, then
			// 0xFF. The mask keeps bits 8 to 15 after sign extension to int.
			generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);
		}
	}

	// lire le son
	void playSound()
	{
		// Release the audioplayer if already used
		if (this.audioTrack != null)
			this.audioTrack.release();

		// create an audioplayer
		this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, (int) sampleRate,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
				this.generatedSnd.length, AudioTrack.MODE_STATIC);

		// set the volume
		this.audioTrack.setStereoVolume(1, 1);

		// In MODE_STATIC the whole buffer must be written before play(); the track size equals
		// generatedSnd.length.
		audioTrack.write(generatedSnd, 0, generatedSnd.length);

		try
		{
			// play sound
			audioTrack.play();
		}
		catch (IllegalStateException e)
		{
			Tools.Log("Erreur audio : " + e.getMessage());
			audioTrack.release();
		}
	}

	// generer le buffer d'un bip pour pouvoir le lire
	public void generateBip(float _duration, int _sampleRate, int _freq)
	{
		// If the "sound" preference is false, nothing is generated or played. The tone plays when
		// the preference is unset.
		if(App.c.getSharedPreferences("parametrage", Context.MODE_PRIVATE).getBoolean("sound", true))
		{
			// initialisation des parametres audio
			this.duration = _duration;
			this.sampleRate = _sampleRate;
			this.freqOfTone = _freq;

			// initialisation des buffer
			this.numSamples = (int)(this.duration * this.sampleRate);
			// The sample count is truncated from duration times rate. For example, 0.1 s at 44100
			// Hz gives 4410 samples and 8820 bytes.
			this.sample = new double[(int)this.numSamples];
			this.generatedSnd = new byte[2 * (int)this.numSamples];

			// pouvoir mettre le son
			genTone();

			// lancement du son sur le thread principal
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// The buffer fields are replaced on each call, so a second generateBip before
					// this runs changes what gets played.
					playSound();
				}
			});
		}
	}

	// lecture d'un bip a volume nul pour initialiser l'audio
	public static void initBip()
	{
		// Builds one second of 440 Hz at 44100 Hz (88200 bytes) and plays it at zero volume to
		// start the audio output early.
		float duration = 1;

		float sampleRate = 44100;

		double freqOfTone = 440.0;

		float numSamples = (int)(duration * sampleRate);

		double[] sample = new double[(int)numSamples];

		byte[] generatedSnd = new byte[2 * (int)numSamples];

		for(int i = 0; i < numSamples; i++)
			// fill the value with a double that represents a sin tone at the correct frequency
			sample[i] = Math.sin(2 * Math.PI * i / (sampleRate / freqOfTone));

		// convert to 16 bit pcm sound array
		// assumes the sample buffer is normalised.
		// the index into the sound buffer
		int idx = 0;

		// the pcm sound array for 16 bits
		for (double dVal : sample)
		{
			final short val = (short) (dVal * Short.MAX_VALUE);
			// in 16 bit wave PCM, first byte is the low order byte
			generatedSnd[idx++] = (byte) (val & 0x00ff);
			generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);
		}

		final AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, (int) sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, generatedSnd.length, AudioTrack.MODE_STATIC);

		// set the volume
		audioTrack.setStereoVolume(0,0);

		// load the sound array into the audio track
		audioTrack.write(generatedSnd, 0, generatedSnd.length);

		try
		{
			// play sound
			audioTrack.play();
			// released once its second has played
			new Handler(App.c.getMainLooper()).postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					audioTrack.release();
				}
			}, 1000);
		}
		catch (IllegalStateException e)
		{
			Tools.Log("Erreur audio : " + e.getMessage());
			audioTrack.release();
		}
	}
}
