package cn.gardario.asr;

import static org.junit.Assert.*;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioRecord;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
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

	/** Level of a 16-bit square wave: 1000 is about 60 dB (room hum), 8000 about 78 dB (speech). */
	static final int HUM = 1000, VOICE = 8000;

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
			long ms = byteAt / 32;
			for (int i = 0; i < script.length; i += 2) {
				if (ms < script[i])
					return script[i + 1];
				ms -= script[i];
			}
			return script[script.length - 1];
		}

		@Override
		public int readInByteArray(byte[] buf, int off, int size, boolean blocking) {
			if (pos + size > failAt)
				throw new IllegalStateException("microphone gone");
			for (int i = 0; i < size; i += 2, pos += 2) {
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

		boolean ended() {
			return events.size() > 0 && events.get(events.size() - 1).startsWith("end");
		}
	}

	static void runUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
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

	/** A1: oral evaluations through the SDK's entry: stopped, ended by the VAD, cancelled. */
	@Test
	public void oralEvaluationRecordsAndEnds() throws Exception {
		USCRecognizer oral = new USCRecognizer(RuntimeEnvironment.getApplication());
		oral.setServerAddress("127.0.0.1", (short) 8080);
		oral.setOralText("good morning");
		Heard heard = new Heard();
		oral.setListener(heard);

		new Mic(200, 0, 600, VOICE, 10, 0);
		oral.start();
		runUntil(() -> heard.bytes >= 32 * 900);
		oral.stop();
		runUntil(heard::ended);
		assertEquals("[begin, result '' true, end]", heard.events.toString());
		assertTrue(heard.volumes.contains(0));
		assertTrue(heard.volumes.contains(86));

		heard.events.clear();
		new Mic(200, 0, 300, VOICE, 10, 0);
		oral.start();
		runUntil(heard::ended);
		assertEquals("[begin, timeout, result '' true, end]", heard.events.toString());

		heard.events.clear();
		heard.bytes = 0;
		new Mic(0, VOICE);
		oral.start();
		runUntil(() -> heard.events.contains("begin") && heard.bytes >= 32 * 100);
		oral.cancel();
		Thread.sleep(100);
		ShadowLooper.idleMainLooper();
		assertEquals("[begin]", heard.events.toString());
	}

	/** The SDK's engine wrapper, seen through its hooks. */
	static class Engine extends RecognizerInterface {
		final StringBuilder flags = new StringBuilder();
		final List<String> events = new ArrayList<String>();

		Engine() {
			super(RuntimeEnvironment.getApplication(), "key");
		}

		@Override
		protected void doRecordingData(boolean speech, byte[] buf, int offset, int size) {
			super.doRecordingData(speech, buf, offset, size);
			// One mark a 20 ms frame: + inside speech, . outside.
			flags.append(speech ? '+' : '.');
		}

		@Override
		protected void doSpeakBegin() {
			events.add("speech");
		}

		@Override
		protected void doVADTimeout() {
			events.add("timeout");
		}

		@Override
		protected void doEnd(int error) {
			events.add("end " + error);
		}
	}

	/**
	 * The VAD's decisions: a steady hum sets the noise floor and is not speech, 100 ms of voice
	 * begins speech (a 60 ms knock does not), a pause shorter than the back silence keeps it, and
	 * the back silence ends it. The saved recording gets its WAV header.
	 */
	@Test
	public void vadFindsSpeechAndSilenceAndTheRecordingGetsAWavHeader() throws Exception {
		Engine e = new Engine();
		e.setVADTimeout(3000, 400);
		e.setRecordingDataEnable(true);
		new Mic(300, HUM, 60, VOICE, 200, HUM, 200, VOICE, 300, HUM, 100, VOICE, 10, HUM);
		e.start();
		runUntil(() -> e.events.contains("end 0"));
		assertEquals("[speech, timeout, end 0]", e.events.toString());
		// Frames 0-14 hum, 15-17 knock, 18-27 hum, 28-37 voice, 38-52 pause, 53-57 voice, then hum
		// for 20 frames (400 ms).
		String f = e.flags.toString();
		assertEquals(32, f.indexOf('+'));
		assertEquals(76, f.lastIndexOf('+'));
		assertEquals(-1, f.substring(32, 77).indexOf('.'));

		List<byte[]> data = e.recordingData;
		int size = 0;
		for (byte[] b : data.subList(1, data.size()))
			size += b.length;
		ByteBuffer h = ByteBuffer.wrap(data.get(0)).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(44, h.capacity());
		assertEquals("RIFF", new String(data.get(0), 0, 4, "ASCII"));
		assertEquals(36 + size, h.getInt(4));
		assertEquals("WAVEfmt ", new String(data.get(0), 8, 8, "ASCII"));
		assertEquals(16, h.getInt(16));
		assertEquals(1, h.getShort(20));
		assertEquals(1, h.getShort(22));
		assertEquals(16000, h.getInt(24));
		assertEquals(32000, h.getInt(28));
		assertEquals(2, h.getShort(32));
		assertEquals(16, h.getShort(34));
		assertEquals("data", new String(data.get(0), 36, 4, "ASCII"));
		assertEquals(size, h.getInt(40));
	}

	/** With front VAD on, silence without speech times out; it is off by default. */
	@Test
	public void frontSilenceTimesOutOnlyWhenEnabled() throws Exception {
		Engine e = new Engine();
		e.setVADTimeout(500, 400);
		e.setTimeout(2000);
		new Mic(0, HUM);
		e.start();
		runUntil(() -> e.events.contains("end 0"));
		assertEquals("[end 0]", e.events.toString());

		Engine front = new Engine();
		front.setVADTimeout(500, 400);
		front.setFrontVADEnabled(true);
		new Mic(0, HUM);
		front.start();
		runUntil(() -> front.events.contains("end 0"));
		assertEquals("[timeout, end 0]", front.events.toString());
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
