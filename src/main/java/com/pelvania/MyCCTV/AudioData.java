/*
 * Holds one audio packet: a Frame buffer sized to the packet, the count of valid bytes in
 * DataSize, time fields, a channel number and a reserved char buffer. clone() is Object's shallow
 * copy, so a clone shares the Frame and reserved arrays with the original.
 */
package com.pelvania.MyCCTV;

public class AudioData implements Cloneable {
    static String TAG = "AudioData";

    public boolean Enable;
    public byte[] Frame;
    public int DataSize;
    public int error_code;

    /* Time */
    public int CurrentTimeSec;
    public short CurrentTimeMSec;
    public byte DST;
    public int TimeZoneMin;
    public int channel_num;

    public char[] reserved;

    public AudioData(int packet_version, int packet_size) {

        // Version 0 gives 9 reserved chars and any version of 1 or above gives 21. A negative
        // version leaves the length at -1, so the array allocation throws.
        int reserved_len = -1;
        if (packet_version == 0)
            reserved_len = 9;
        else if (packet_version >= 1)
            reserved_len = 21;
        reserved = new char[reserved_len];

        Frame = new byte[packet_size];
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void printData() {
        System.out.println("=============");
        for (int i = 0; i < DataSize; i++) {

            // For a negative byte, toBinaryString gives the 32-bit sign-extended form, so the last
            // 8 bits are kept: -1 prints 11111111. Shorter results are zero-padded: 5 prints
            // 00000101.
            String str = Integer.toBinaryString(Frame[i]);

            if (str.length() < 8) {
                str = "000000000".substring(0, 8 - str.length()).concat(str);
            } else {
                str = str.substring(str.length() - 8);
            }
            System.out.print(str + " ");
        }
        System.out.println("=============");
    }

}
