/*
 * Stand-in for the recorder device: the pictures and sound it serves. Made once per channel at
 * start: a plain picture (solid colour, the channel number in seven-segment bars, no fonts needed)
 * as JPEG (CIF 352x240, stream type 3) and as H.264 (stream type 6: CIF main stream, QCIF 176x120
 * sub stream). The H.264 is Annex-B Baseline from jcodec's encoder: a key frame is SPS + PPS + IDR
 * slice, the frame between two key frames a P slice predicted from it.
 * Sound is G.711 mu-law, 8000 Hz mono, a 1 kHz tone, 100 ms (800 bytes) per packet.
 */
package stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

final class RecorderMedia {
	static final int RES_QCIF = 1, RES_CIF = 2;
	static final int ENC_JPEG = 3, ENC_H264 = 6;

	final byte[][] jpeg;
	final byte[][][] h264Main;   // [channel-1][0 key, 1 other]
	final byte[][][] h264Sub;
	final byte[] tone = new byte[800];

	RecorderMedia(int channels) {
		System.setProperty("java.awt.headless", "true");
		jpeg = new byte[channels][];
		h264Main = new byte[channels][][];
		h264Sub = new byte[channels][][];
		for (int i = 0; i < channels; i++) {
			BufferedImage img = picture(i + 1, 352, 240);
			BufferedImage small = new BufferedImage(176, 120, BufferedImage.TYPE_INT_RGB);
			small.createGraphics().drawImage(img, 0, 0, 176, 120, null);
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			try {
				ImageIO.write(img, "jpg", o);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			jpeg[i] = o.toByteArray();
			h264Main[i] = h264(img);
			h264Sub[i] = h264(small);
		}
		for (int i = 0; i < tone.length; i++) {
			tone[i] = ulaw((int) (8000 * Math.sin(2 * Math.PI * 1000 * i / 8000.0)));
		}
	}

	/** Frame payload for a stream: JPEG, or H.264 main/sub key or non-key frame. */
	byte[] frame(int channel, int enc, int res, boolean key) {
		if (enc == ENC_JPEG) return jpeg[channel - 1];
		return (res == RES_QCIF ? h264Sub : h264Main)[channel - 1][key ? 0 : 1];
	}

	private static final int[][] SEGMENTS = {
		// a, b, c, d, e, f, g for 0..9
		{1,1,1,1,1,1,0}, {0,1,1,0,0,0,0}, {1,1,0,1,1,0,1}, {1,1,1,1,0,0,1}, {0,1,1,0,0,1,1},
		{1,0,1,1,0,1,1}, {1,0,1,1,1,1,1}, {1,1,1,0,0,0,0}, {1,1,1,1,1,1,1}, {1,1,1,1,0,1,1}
	};

	private static BufferedImage picture(int channel, int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor(((channel - 1) * 0.23f) % 1f, 0.7f, 0.8f));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		String digits = Integer.toString(channel);
		int dw = 60, dh = 120, t = 14, x = (w - digits.length() * (dw + 20)) / 2, y = (h - dh) / 2;
		for (char ch : digits.toCharArray()) {
			int[] s = SEGMENTS[ch - '0'];
			if (s[0] == 1) g.fillRect(x, y, dw, t);
			if (s[1] == 1) g.fillRect(x + dw - t, y, t, dh / 2);
			if (s[2] == 1) g.fillRect(x + dw - t, y + dh / 2, t, dh / 2);
			if (s[3] == 1) g.fillRect(x, y + dh - t, dw, t);
			if (s[4] == 1) g.fillRect(x, y + dh / 2, t, dh / 2);
			if (s[5] == 1) g.fillRect(x, y, t, dh / 2);
			if (s[6] == 1) g.fillRect(x, y + (dh - t) / 2, dw, t);
			x += dw + 20;
		}
		g.dispose();
		return img;
	}

	// ---- H.264 ----

	// A key frame (SPS + PPS + IDR) and the frame after it (P) of the still picture, by jcodec's encoder
	// (which takes only YUV420J-labelled pictures; the samples are yuv's studio-range ones, as usual in H.264).
	private static byte[][] h264(BufferedImage img) {
		int w = img.getWidth(), h = img.getHeight();
		Picture pic = Picture.create(w, h, ColorSpace.YUV420J);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int p = img.getRGB(x, y);
				pic.getPlaneData(0)[y * w + x] = (byte) (yuv(p, 0) - 128);
				if (x % 2 == 0 && y % 2 == 0) {
					pic.getPlaneData(1)[y / 2 * (w / 2) + x / 2] = (byte) (yuv(p, 1) - 128);
					pic.getPlaneData(2)[y / 2 * (w / 2) + x / 2] = (byte) (yuv(p, 2) - 128);
				}
			}
		}
		H264Encoder enc = H264Encoder.createH264Encoder();
		byte[][] frames = new byte[2][];
		for (int i = 0; i < 2; i++) {
			ByteBuffer b = enc.encodeFrame(pic, ByteBuffer.allocate(w * h * 3)).getData();
			frames[i] = new byte[b.remaining()];
			b.get(frames[i]);
		}
		return frames;
	}

	private static int yuv(int p, int plane) {
		int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
		double v;
		if (plane == 0) v = 16 + 0.257 * r + 0.504 * g + 0.098 * b;
		else if (plane == 1) v = 128 - 0.148 * r - 0.291 * g + 0.439 * b;
		else v = 128 + 0.439 * r - 0.368 * g - 0.071 * b;
		return Math.max(1, Math.min(255, (int) Math.round(v)));
	}

	// ---- G.711 mu-law ----

	private static byte ulaw(int pcm) {
		int sign = (pcm >> 8) & 0x80;
		if (sign != 0) pcm = -pcm;
		if (pcm > 32635) pcm = 32635;
		pcm += 0x84;
		int exp = 7;
		for (int mask = 0x4000; (pcm & mask) == 0 && exp > 0; mask >>= 1) exp--;
		int mant = (pcm >> (exp + 3)) & 0x0F;
		return (byte) ~(sign | (exp << 4) | mant);
	}
}
