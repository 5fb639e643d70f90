/*
 * Stand-in for the speech engine and its cloud service (recognition, synthesis and data upload),
 * which can't be had here. It is not the real engine. Its synthesis half speaks a text as tones:
 * for each character, one tone per 4-bit group of its code (frequency (group + 2) / 40 of the
 * sample rate), then a pause of one tone's length. Its recognition half counts each tone's zero
 * crossings to get the text back; silence or noise gives "". Uploads are kept whole by name.
 */
package engine;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public final class SpeechEngine {
	/** A tone lasts 1/50 s. */
	private static final int TONES_PER_SECOND = 50;
	/** Samples below this amplitude are quiet. */
	private static final int QUIET = 400;

	private static final Map<String, ByteArrayOutputStream> gUploads = new HashMap<>();

	/**
	 * 16-bit little-endian mono PCM of the text at the rate; volume 0-100 scales the amplitude.
	 */
	public static byte[] synthesize(String text, int rate, int volume) {
		int tone = rate / TONES_PER_SECOND;
		double amplitude = Math.min(32000, volume * 300);
		ByteBuffer out = ByteBuffer.allocate(text.length() * 5 * tone * 2).order(ByteOrder.LITTLE_ENDIAN);
		for (char c : text.toCharArray()) {
			for (int shift = 12; shift >= 0; shift -= 4) {
				double step = Math.PI * (((c >> shift) & 15) + 2) / 20;
				for (int i = 0; i < tone; i++) {
					out.putShort((short) (amplitude * Math.cos(step * i)));
				}
			}
			out.position(out.position() + tone * 2);
		}
		return out.array();
	}

	/**
	 * The text in the first length bytes of 16-bit little-endian mono PCM at the rate.
	 */
	public static String recognize(byte[] pcm, int length, int rate) {
		short[] s = new short[length / 2];
		ByteBuffer.wrap(pcm, 0, length).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
		int tone = rate / TONES_PER_SECOND;
		StringBuilder text = new StringBuilder();
		int i = 0;
		while (true) {
			while (i < s.length && Math.abs(s[i]) < QUIET) {
				i++;
			}
			if (i + 4 * tone > s.length) {
				return text.toString();
			}
			int c = 0;
			for (int k = 0; k < 4; k++, i += tone) {
				int crossings = 0;
				for (int j = i + 1; j < i + tone; j++) {
					if ((s[j] >= 0) != (s[j - 1] >= 0)) {
						crossings++;
					}
				}
				int group = Math.round(crossings * 20f / tone) - 2;
				if (group < 0 || group > 15 || Math.abs(crossings - tone * (group + 2) / 20f) > 2) {
					return "";
				}
				c = c << 4 | group;
			}
			for (int j = i; j < Math.min(i + tone, s.length); j++) {
				if (Math.abs(s[j]) >= QUIET) {
					return "";
				}
			}
			text.append((char) c);
		}
	}

	/** Starts a new upload under the name. */
	public static synchronized void beginUpload(String name) {
		gUploads.put(name, new ByteArrayOutputStream());
	}

	public static synchronized void upload(String name, byte[] data, int offset, int length) {
		gUploads.get(name).write(data, offset, length);
	}

	/** What arrived under the name, or null. */
	public static synchronized byte[] getUpload(String name) {
		ByteArrayOutputStream data = gUploads.get(name);
		return data == null ? null : data.toByteArray();
	}
}
