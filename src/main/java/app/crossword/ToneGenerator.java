/*
 * Synthesises a short sine tone as 16-bit mono PCM and wraps it in a 44-byte WAV header, giving a
 * playable sound file without any asset.
 */
package app.crossword;

import java.io.ByteArrayOutputStream;

/** Generates a tiny mono WAV tone. */
public abstract class ToneGenerator {

	public static byte[] createTapWav() {
		// 980 Hz for 0.12 s at 85 percent of full scale gives 5292 samples. That is 10584 bytes of
		// PCM and 10628 bytes in all.
		return generateWav( 980f, 0.12f, 0.85f );
	}

	/** Creates mono 16-bit PCM WAV bytes for a sine tone with a short attack and release. */
	public static byte[] generateWav( float freqHz, float durationSec, float peakGain ) {
		int sampleRate = 44100;
		// Keeps at least one sample, so a zero or negative duration still gives a valid file.
		int samples = Math.max( 1, (int) ( sampleRate * durationSec ) );
		ByteArrayOutputStream pcm = new ByteArrayOutputStream( samples * 2 );

		for( int i = 0; i < samples; i++ ) {
			float t = i / (float) sampleRate;
			// The attack ramps to full over about 353 samples (8 ms), and the decay falls toward
			// zero over the last 1764 samples (40 ms). Each is capped at 1, and their product
			// shapes every sample.
			float attack = Math.min( 1f, i / (float) ( sampleRate * 0.008f ) );
			float decay = Math.min( 1f, ( samples - i ) / (float) ( sampleRate * 0.04f ) );
			float envelope = attack * decay;
			float sample = (float) Math.sin( 2.0 * Math.PI * freqHz * t ) * peakGain * envelope;
			// Scales to the 16-bit range and clamps, so the cast cannot wrap. Bytes are written
			// low first, as WAV expects.
			short value = (short) Math.max( Short.MIN_VALUE, Math.min( Short.MAX_VALUE, sample * Short.MAX_VALUE ) );
			pcm.write( value & 0xff );
			pcm.write( ( value >> 8 ) & 0xff );
		}

		return wrapWav( pcm.toByteArray(), sampleRate );
	}

	private static byte[] wrapWav( byte[] pcmData, int sampleRate ) {
		int channels = 1;
		int bitsPerSample = 16;
		int byteRate = sampleRate * channels * bitsPerSample / 8;
		int blockAlign = channels * bitsPerSample / 8;
		int dataChunkSize = pcmData.length;
		// The RIFF size counts everything after its first 8 bytes: the 36 header bytes that follow
		// plus the data.
		int riffChunkSize = 36 + dataChunkSize;

		ByteArrayOutputStream out = new ByteArrayOutputStream( 44 + pcmData.length );
		writeAscii( out, "RIFF" );
		writeInt( out, riffChunkSize );
		writeAscii( out, "WAVE" );
		writeAscii( out, "fmt " );
		// A 16-byte fmt chunk, where format 1 means uncompressed PCM.
		writeInt( out, 16 );
		writeShort( out, (short) 1 );
		writeShort( out, (short) channels );
		writeInt( out, sampleRate );
		// For 44100 Hz mono 16-bit audio, that is 88200 bytes per second and 2 bytes per frame.
		writeInt( out, byteRate );
		writeShort( out, (short) blockAlign );
		writeShort( out, (short) bitsPerSample );
		writeAscii( out, "data" );
		writeInt( out, dataChunkSize );
		out.write( pcmData, 0, pcmData.length );
		return out.toByteArray();
	}

	private static void writeInt( ByteArrayOutputStream out, int value ) {
		// Little-endian, low byte first.
		out.write( value & 0xff );
		out.write( ( value >> 8 ) & 0xff );
		out.write( ( value >> 16 ) & 0xff );
		out.write( ( value >> 24 ) & 0xff );
	}

	private static void writeShort( ByteArrayOutputStream out, short value ) {
		out.write( value & 0xff );
		out.write( ( value >> 8 ) & 0xff );
	}

	private static void writeAscii( ByteArrayOutputStream out, String s ) {
		for( int i = 0; i < s.length(); i++ ) {
			// Writes the low byte of each character, which is enough for these ASCII chunk tags.
			out.write( s.charAt( i ) );
		}
	}
}
