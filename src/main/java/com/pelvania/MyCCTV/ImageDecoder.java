/*
 * Decoder of one channel's video frames. The network thread hands each frame over with addPacket,
 * which reads exactly len bytes of it from the socket stream into a queue; a decode thread, started
 * by initCodec, takes the frames off the queue (in playback spaced out by their timestamps divided
 * by pb_speed) and passes each picture to the screen's displayImage. JPEG frames are decoded with
 * BitmapFactory, H.264 frames with jcodec's H264Decoder, and each picture is, when a Surface was
 * given, also drawn on it. H.265 has no decoder here: the screen is given a plain black placeholder
 * picture for each such frame (nothing is drawn on a Surface).
 */
package com.pelvania.MyCCTV;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.io.model.SeqParameterSet;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ImageDecoder {
	static {
		System.loadLibrary("decoder");
	}

	public byte enc_type;
	public byte res;
	public int is_Nal_analysis;
	public boolean bForceSWCodec;
	// the play speed of the session; static so that it outlasts the decoder re-creation at each stream start
	public static int pb_speed = 1;
	public boolean preserveQueue;

	private MonitorInterface monitor;
	private PlaybackInterface playback;
	private Surface surface;
	private LinkedBlockingQueue<Frame> queue = new LinkedBlockingQueue<Frame>(30);
	private Thread thread;
	private volatile boolean running = false;
	private boolean bFirstFrame = true;
	private Bitmap placeholder;
	private H264Decoder h264 = new H264Decoder();
	private byte[][] yuv;	// the H.264 picture's planes, sized by the last SPS

	private static class Frame {
		byte[] data;
		long pts;
		int channel;
		boolean jpeg;
	}

	public static native void InitFFMPEG();

	public ImageDecoder(MonitorInterface monitor, int channel, boolean isChannelPicker, Surface surface) {
		this.monitor = monitor;
		this.surface = surface;
	}

	public ImageDecoder(PlaybackInterface playback, int channel, boolean isChannelPicker, Surface surface) {
		this.playback = playback;
		this.surface = surface;
	}

	public void initCodec(JWebEyeParm parm) {
		enc_type = (byte) parm.getEncType();
		running = true;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				decodeLoop();
			}
		}, "ImageDecoder");
		thread.start();
	}

	public boolean isRunning() {
		return running;
	}

	public void close() {
		running = false;
		if (thread != null)
			thread.interrupt();
		queue.clear();
	}

	public int QueueSize() {
		return queue.size();
	}

	public void clearQueue() {
		queue.clear();
	}

	// live: the frame's payload, len bytes, is still in the socket stream
	public void addPacket(DataInputStream in, int len, boolean iFrame, long pts, byte channel, boolean jpeg) throws IOException {
		Frame frame = new Frame();
		frame.data = new byte[len];
		in.readFully(frame.data);
		frame.pts = pts;
		frame.channel = channel & 0xff;
		frame.jpeg = jpeg || enc_type == IEncType.ENC_JPEG;
		try {
			while (running && !queue.offer(frame, 100, TimeUnit.MILLISECONDS));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	// playback: the last flag marks a frame of a multi-channel (grid) stream; the encoding alone tells JPEG
	public void addPacket(DataInputStream in, int len, boolean iFrame, long pts, long frameIndex, boolean mark, boolean flag20, byte channel, boolean multi) throws IOException {
		addPacket(in, len, iFrame, pts, channel, false);
	}

	private void decodeLoop() {
		long lastPts = 0;
		while (running) {
			Frame frame;
			try {
				frame = queue.take();
				if (playback != null && pb_speed > 0 && lastPts != 0) {
					long wait = Math.abs(frame.pts - lastPts) / pb_speed;
					if (wait < 1000)
						Thread.sleep(wait);
				}
			} catch (InterruptedException e) {
				break;
			}
			lastPts = frame.pts;

			Bitmap bmp;
			if (frame.jpeg || enc_type == IEncType.ENC_H264) {
				bmp = frame.jpeg ? BitmapFactory.decodeByteArray(frame.data, 0, frame.data.length) : decodeH264(frame.data);
				if (bmp == null)
					continue;
				if (surface != null)
					drawOnSurface(bmp);
			} else {
				if (frame.data.length == 0)
					continue;
				if (placeholder == null)
					placeholder = Bitmap.createBitmap(640, 360, Bitmap.Config.RGB_565);
				bmp = placeholder;
			}
			if (!running)
				break;

			if (monitor != null) {
				monitor.displayImage(bmp, true, frame.channel, false);
				if (bFirstFrame) {
					bFirstFrame = false;
					monitor.onFrameStart();
				}
			} else {
				playback.displayImage(bmp, true, frame.channel, frame.pts, 0L, false);
			}
		}
	}

	// the frame's picture as an RGB Bitmap, or null when it doesn't decode
	private Bitmap decodeH264(byte[] data) {
		try {
			List<ByteBuffer> sps = H264Utils.getRawSPS(ByteBuffer.wrap(data));
			if (!sps.isEmpty()) {
				SeqParameterSet s = SeqParameterSet.read(sps.get(0));
				yuv = Picture.create((s.picWidthInMbsMinus1 + 1) << 4, SeqParameterSet.getPicHeightInMbs(s) << 4, ColorSpace.YUV420).getData();
			}
			Picture pic = yuv == null ? null : h264.decodeFrame(ByteBuffer.wrap(data), yuv);
			if (pic == null)
				return null;
			pic = pic.cropped();
			int w = pic.getWidth(), h = pic.getHeight();
			Picture rgb = Picture.create(w, h, ColorSpace.RGB);
			ColorUtil.getTransform(pic.getColor(), ColorSpace.RGB).transform(pic, rgb);
			byte[] b = rgb.getPlaneData(0);
			int[] argb = new int[w * h];
			for (int i = 0; i < argb.length; i++)
				argb[i] = 0xFF000000 | (b[3 * i] + 128) << 16 | (b[3 * i + 1] + 128) << 8 | (b[3 * i + 2] + 128);
			return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	private void drawOnSurface(Bitmap bmp) {
		try {
			Canvas canvas = surface.lockCanvas(null);
			canvas.drawBitmap(bmp, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
			surface.unlockCanvasAndPost(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
