/*
 * Robolectric tests that drive USCRecognizer end to end against a scripted microphone.
 * Constructing a Mic installs it as the shadow AudioRecord's source and makes it synthesise 16-bit
 * samples from pairs of duration and amplitude. Heard records the listener's callbacks in order,
 * and runUntil pumps the main looper until a condition holds. Each test builds a recognizer,
 * supplies a Mic or shadows AudioRecord's constructor so that it fails, and checks the exact
 * sequence of events. micOff clears the source after every test so a Mic never carries over into
 * the next one.
 */
package cn.gardario.asr;

import static org.junit.Assert.*;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioRecord;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import cn.gardario.common.USCError;
import cn.gardario.oral.USCRecognizer;
import cn.gardario.oral.USCRecognizerListener;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {

	/** Level of a 16-bit square wave: 8000 is about 78 dB (speech). */
	static final int VOICE = 8000;

	/**
	 * The microphone: plays {ms, amplitude, ...} as a square wave, then the last amplitude on, a
	 * little faster than real time. failAt (bytes) makes a read fail there.
	 */
	static class Mic implements ShadowAudioRecord.AudioRecordSource {
		final int[] script;
		long pos, failAt = Long.MAX_VALUE;

		Mic(int... script) {
			this.script = script;
			ShadowAudioRecord.setSourceProvider(r -> this);
		}

		int level(long byteAt) {
			// Script times are converted at 32 bytes per millisecond. Example: with {200, 0, 600,
			// VOICE, 10, 0}, byte 9600 is 300 ms. That is past the first 200 ms, leaving 100 ms,
			// which falls inside the 600 ms segment, so the result is VOICE.
			long ms = byteAt / 32;
			for (int i = 0; i < script.length; i += 2) {
				if (ms < script[i])
					return script[i + 1];
				ms -= script[i];
			}
			// Past the end of the script the last amplitude holds. With {0, VOICE}, the 0 ms
			// segment is always skipped and VOICE plays forever.
			return script[script.length - 1];
		}

		@Override
		public int readInByteArray(byte[] buf, int off, int size, boolean blocking) {
			// The check runs before any byte is produced, so a read that would cross failAt throws
			// with nothing written. With failAt = 32 * 300, the recording fails at about 300 ms.
			if (pos + size > failAt)
				throw new IllegalStateException("microphone gone");
			for (int i = 0; i < size; i += 2, pos += 2) {
				// The sign flips on every 2-byte sample, giving a square wave of the full level,
				// written low byte first.
				int s = (pos / 2) % 2 == 0 ? level(pos) : -level(pos);
				buf[off + i] = (byte) s;
				buf[off + i + 1] = (byte) (s >> 8);
			}
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
			}
			return size;
		}
	}

	/** What the SDK's public listener hears, in order. */
	static class Heard implements USCRecognizerListener {
		final List<String> events = new ArrayList<String>();
		final List<Integer> volumes = new ArrayList<Integer>();
		/**
		 * runUntil's condition reads this while onRecordingBuffer adds to it; volatile makes each
		 * added length visible to that reader.
		 */
		volatile int bytes;

		public void onResult(String results, boolean isLast) {
			events.add("result '" + results + "' " + isLast);
		}

		public void onBeginOral() {
			events.add("begin");
		}

		public void onEndOral(USCError error) {
			events.add(error == null ? "end" : "end " + error.code + " " + error.msg);
		}

		public void onVADTimeout() {
			events.add("timeout");
		}

		public void onUpdateVolume(int volume) {
			volumes.add(volume);
		}

		public void onRecordingBuffer(byte[] buffer) {
			bytes += buffer.length;
		}

		/**
		 * True once the newest event is an end, whether or not it carries an error.
		 */
		boolean ended() {
			return events.size() > 0 && events.get(events.size() - 1).startsWith("end");
		}
	}

	static void runUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Up to 1000 rounds of 10 ms, about 10 s in all. Each round drains the main looper so that
		// callbacks posted there reach Heard.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	@After
	public void micOff() {
		ShadowAudioRecord.clearSource();
	}

	/** Oral evaluations through the SDK's entry: stopped, ended by the VAD, cancelled. */
	@Test
	public void oralEvaluationRecordsAndEnds() throws Exception {
		USCRecognizer oral = new USCRecognizer(RuntimeEnvironment.getApplication());
		oral.setServerAddress("127.0.0.1", (short) 8080);
		oral.setOralText("good morning");
		Heard heard = new Heard();
		oral.setListener(heard);

		new Mic(200, 0, 600, VOICE, 10, 0);
		oral.start();
		// 32 * 900 bytes is 900 ms of audio, which is past 200 ms of silence and 600 ms of voice
		// and into the trailing silence.
		runUntil(() -> heard.bytes >= 32 * 900);
		oral.stop();
		runUntil(heard::ended);
		assertEquals("[begin, result '' true, end]", heard.events.toString());
		// Both the silent and the voiced stretches must reach onUpdateVolume.
		assertTrue(heard.volumes.contains(0));
		assertTrue(heard.volumes.contains(86));

		heard.events.clear();
		// Only 300 ms of voice and no stop(), so the recognizer ends the session on its own and a
		// timeout event comes before the result.
		new Mic(200, 0, 300, VOICE, 10, 0);
		oral.start();
		runUntil(heard::ended);
		assertEquals("[begin, timeout, result '' true, end]", heard.events.toString());

		heard.events.clear();
		heard.bytes = 0;
		new Mic(0, VOICE);
		oral.start();
		// Voice starts at the first byte; waiting for begin and 100 ms of audio makes cancel land
		// in the middle of recording.
		runUntil(() -> heard.events.contains("begin") && heard.bytes >= 32 * 100);
		oral.cancel();
		Thread.sleep(100);
		ShadowLooper.idleMainLooper();
		// After cancel, neither a result nor an end reaches the listener, even once the looper has
		// been drained.
		assertEquals("[begin]", heard.events.toString());
	}

	/** A microphone that fails mid-recording ends the session with an error. */
	@Test
	public void microphoneFailureEndsWithAnError() throws Exception {
		USCRecognizer oral = new USCRecognizer(RuntimeEnvironment.getApplication());
		Heard heard = new Heard();
		oral.setListener(heard);
		new Mic(0, VOICE).failAt = 32 * 300;
		oral.start();
		runUntil(heard::ended);
		assertEquals("[begin, end -2 recording error]", heard.events.toString());
	}

	/** A microphone that cannot be opened. */
	@Implements(AudioRecord.class)
	public static class NoMic {
		@Implementation
		protected void __constructor__(AudioAttributes attributes, AudioFormat format, int bufferSize,
				int sessionId) {
			// Because the constructor throws, no AudioRecord ever exists, so the session ends with
			// an error and no begin event.
			throw new UnsupportedOperationException("no microphone");
		}
	}

	/** So does one that cannot be opened (the recording thread's cleanup must not trip on it). */
	@Test
	@Config(shadows = NoMic.class)
	public void microphoneThatCannotOpenEndsWithAnError() throws Exception {
		USCRecognizer oral = new USCRecognizer(RuntimeEnvironment.getApplication());
		Heard heard = new Heard();
		oral.setListener(heard);
		oral.start();
		runUntil(heard::ended);
		assertEquals("[end -2 recording error]", heard.events.toString());
	}
}
