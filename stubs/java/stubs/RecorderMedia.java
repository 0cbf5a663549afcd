/*
 * Stand-in for the recorder device: the pictures and sound it serves. Made once per channel at
 * start: a plain picture (solid colour, the channel number in seven-segment bars, no fonts needed)
 * as JPEG (CIF 352x240, stream type 3) and as H.264 (stream type 6: CIF main stream, QCIF 176x120
 * sub stream). The H.264 is Annex-B Baseline made of I_PCM macroblocks only: a key frame is
 * SPS + PPS + IDR slice (idr_pic_id 0), the frame between two key frames a lone IDR slice
 * (idr_pic_id 1); any H.264 decoder takes it.
 * Sound is G.711 mu-law, 8000 Hz mono, a 1 kHz tone, 100 ms (800 bytes) per packet.
 */
package stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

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
			h264Main[i] = new byte[][] { h264(img, true), h264(img, false) };
			h264Sub[i] = new byte[][] { h264(small, true), h264(small, false) };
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

	// ---- H.264 (I_PCM) ----

	private static final class Bits {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		int cur, n;

		void bit(int b) {
			cur = (cur << 1) | (b & 1);
			if (++n == 8) {
				out.write(cur);
				cur = 0;
				n = 0;
			}
		}

		void u(int bits, int v) {
			for (int i = bits - 1; i >= 0; i--) bit(v >> i);
		}

		void ue(int v) {
			int x = v + 1;
			int len = 32 - Integer.numberOfLeadingZeros(x);
			u(len - 1, 0);
			u(len, x);
		}

		void align() {
			while (n != 0) bit(0);
		}

		void trailing() {
			bit(1);
			align();
		}
	}

	private static void nal(ByteArrayOutputStream o, int header, Bits rbsp) {
		byte[] b = rbsp.out.toByteArray();
		o.write(0);
		o.write(0);
		o.write(0);
		o.write(1);
		o.write(header);
		int zeros = 0;
		for (byte x : b) {
			if (zeros == 2 && (x & 0xFF) <= 3) {
				o.write(3);
				zeros = 0;
			}
			o.write(x);
			zeros = x == 0 ? zeros + 1 : 0;
		}
	}

	private static byte[] h264(BufferedImage img, boolean key) {
		int w = img.getWidth(), h = img.getHeight();
		int mbw = (w + 15) / 16, mbh = (h + 15) / 16;
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		if (key) {
			Bits sps = new Bits();
			sps.u(8, 66);           // Baseline
			sps.u(8, 0xC0);         // constraint_set0/1
			sps.u(8, 30);           // level 3.0
			sps.ue(0);              // sps id
			sps.ue(0);              // log2_max_frame_num - 4
			sps.ue(2);              // pic_order_cnt_type
			sps.ue(1);              // max_num_ref_frames
			sps.u(1, 0);
			sps.ue(mbw - 1);
			sps.ue(mbh - 1);
			sps.u(1, 1);            // frame_mbs_only
			sps.u(1, 1);            // direct_8x8_inference
			int crop = mbh * 16 - h;
			sps.u(1, crop > 0 ? 1 : 0);
			if (crop > 0) {
				sps.ue(0);
				sps.ue(0);
				sps.ue(0);
				sps.ue(crop / 2);
			}
			sps.u(1, 0);            // no VUI
			sps.trailing();
			nal(o, 0x67, sps);
			Bits pps = new Bits();
			pps.ue(0);
			pps.ue(0);
			pps.u(1, 0);            // CAVLC
			pps.u(1, 0);
			pps.ue(0);              // one slice group
			pps.ue(0);
			pps.ue(0);
			pps.u(1, 0);
			pps.u(2, 0);
			pps.ue(0);              // pic_init_qp - 26 (se 0)
			pps.ue(0);
			pps.ue(0);
			pps.u(1, 1);            // deblocking control present
			pps.u(1, 0);
			pps.u(1, 0);
			pps.trailing();
			nal(o, 0x68, pps);
		}
		Bits s = new Bits();
		s.ue(0);                    // first_mb_in_slice
		s.ue(7);                    // I slice (all)
		s.ue(0);                    // pps id
		s.u(4, 0);                  // frame_num
		s.ue(key ? 0 : 1);          // idr_pic_id, differs in consecutive IDRs
		s.u(1, 0);                  // no_output_of_prior_pics
		s.u(1, 0);                  // long_term_reference
		s.ue(0);                    // slice_qp_delta (se 0)
		s.ue(1);                    // deblocking off
		int[] rgb = new int[mbw * 16 * mbh * 16];
		for (int y = 0; y < mbh * 16; y++) {
			for (int x = 0; x < mbw * 16; x++) {
				rgb[y * mbw * 16 + x] = img.getRGB(Math.min(x, w - 1), Math.min(y, h - 1));
			}
		}
		int stride = mbw * 16;
		for (int my = 0; my < mbh; my++) {
			for (int mx = 0; mx < mbw; mx++) {
				s.ue(25);           // I_PCM
				s.align();
				for (int y = 0; y < 16; y++) {
					for (int x = 0; x < 16; x++) s.u(8, yuv(rgb[(my * 16 + y) * stride + mx * 16 + x], 0));
				}
				for (int c = 1; c <= 2; c++) {
					for (int y = 0; y < 8; y++) {
						for (int x = 0; x < 8; x++) s.u(8, yuv(rgb[(my * 16 + y * 2) * stride + mx * 16 + x * 2], c));
					}
				}
			}
		}
		s.trailing();
		nal(o, 0x65, s);
		return o.toByteArray();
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
