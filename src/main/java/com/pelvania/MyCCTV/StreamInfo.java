/*
 * Holds one stream's settings: stream number, normal and alarm encoding type, frame rate,
 * resolution and quality, signal type, a recording byte, three reserved bytes and a name. It moves
 * this record between components as a Parcelable. writeToParcel and readFromParcel must read and
 * write the same fields in the same order with the same widths, or every later field is read
 * misaligned. CREATOR rebuilds an instance through the Parcel constructor.
 */
package com.pelvania.MyCCTV;

import android.os.Parcel;
import android.os.Parcelable;

public class StreamInfo implements Parcelable {
	private static final String TAG = "WebEye_StreamInfo";

	byte stream_no;
	byte encoding_type;
	int frame_rate;
	byte resolution;
	byte quality;

	byte alarm_encoding_type;
	int alarm_frame_rate;
	byte alarm_resolution;
	byte alarm_quality;

	byte signal_type;
	byte for_recording;
	/**
	 * Always three bytes, allocated here, so both constructors can index 0 to 2 without a length
	 * check.
	 */
	byte[] reserved = new byte[3];
	String stream_name;

	StreamInfo(byte stream_no, byte encoding_type, int frame_rate,
			byte resolution, byte quality, byte alarm_encoding_type,
			int alarm_frame_rate, byte alarm_resolution, byte alarm_quality,
			byte signal_type, byte for_recording, byte reserved1,
			byte reserved2, byte reserved3, String stream_name) {
		this.stream_no = stream_no;
		this.encoding_type = encoding_type;
		this.frame_rate = frame_rate;
		this.resolution = resolution;
		this.quality = quality;
		this.alarm_encoding_type = alarm_encoding_type;
		this.alarm_frame_rate = alarm_frame_rate;
		this.alarm_resolution = alarm_resolution;
		this.alarm_quality = alarm_quality;

		this.signal_type = signal_type;
		this.for_recording = for_recording;
		this.reserved[0] = reserved1;
		this.reserved[1] = reserved2;
		this.reserved[2] = reserved3;
		this.stream_name = stream_name;
	}

	StreamInfo(Parcel in) {
		// Relies on the field initializer having already allocated reserved before readFromParcel
		// writes into it.
		readFromParcel(in);
	}

	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	public void writeToParcel(Parcel dest, int arg1) {
		// Order: three bytes, an int, two bytes, then the alarm set in the same shape, then five
		// bytes and the name. readFromParcel mirrors it exactly.
		dest.writeByte(stream_no);
		dest.writeByte(encoding_type);
		dest.writeInt(frame_rate);
		dest.writeByte(resolution);
		dest.writeByte(quality);
		dest.writeByte(alarm_encoding_type);
		dest.writeInt(alarm_frame_rate);
		dest.writeByte(alarm_resolution);
		dest.writeByte(alarm_quality);

		dest.writeByte(signal_type);
		dest.writeByte(for_recording);
		dest.writeByte(reserved[0]);
		dest.writeByte(reserved[1]);
		dest.writeByte(reserved[2]);
		dest.writeString(stream_name);

	}

	public static final Parcelable.Creator<StreamInfo> CREATOR = new Parcelable.Creator<StreamInfo>() {
		public StreamInfo createFromParcel(Parcel in) {
			return new StreamInfo(in);
		}

		public StreamInfo[] newArray(int size) {
			return new StreamInfo[size];
		}
	};

	public void readFromParcel(Parcel in) {
		stream_no = in.readByte();
		encoding_type = in.readByte();
		frame_rate = in.readInt();
		resolution = in.readByte();
		quality = in.readByte();
		alarm_encoding_type = in.readByte();
		alarm_frame_rate = in.readInt();
		alarm_resolution = in.readByte();
		alarm_quality = in.readByte();

		signal_type = in.readByte();
		for_recording = in.readByte();
		reserved[0] = in.readByte();
		reserved[1] = in.readByte();
		reserved[2] = in.readByte();
		stream_name = in.readString();
	}

	public void PrintLog() {
	}
}
