/*
 * Turns numeric event codes into display text, building most messages from localized string
 * resources of the Context given to setContext. translate switches on the code and, for events
 * tied to one channel, adds the number ch to the message. isValidEventCode lists the same set of
 * codes that translate handles by name, so a code added to one switch must also be added to the
 * other. If it is not, the code is either rendered as "Unknown Code" or rejected. Without a
 * Context, translate gives only empty strings.
 */
package com.pelvania.MyCCTV;

import android.content.Context;

public class EventTranslator {

    /**
     * Each constant is a distinct event code and a case label in the switches below. Codes from
     * 0x10 to 0x77 mostly build text that includes ch. Codes from 0x100 up mostly ignore ch.
     */
    static final int WESPEVT_SENSOR_ON = 0x10;
    static final int WESPEVT_SENSOR_OFF = 0x11;
    static final int WESPEVT_MOTION_DETECT_ON = 0x12;
    static final int WESPEVT_MOTION_DETECT_OFF = 0x13;
    static final int WESPEVT_TEXT_INPUT = 0x60;
    static final int WESPEVT_NET_EVENT_ON = 0x16;
    static final int WESPEVT_NET_EVENT_OFF = 0x17;
    static final int WESPEVT_NO_VIDEO = 0x30;
    static final int WESPEVT_PREALARM_START = 0x20;
    static final int WESPEVT_POSTALARM_STOP = 0x22;

    static final int WESPEVT_POWER_ON = 0x300;
    static final int WESPEVT_PASS_FAIL = 0x302;
    static final int WESPEVT_WRS_FAIL = 0x304;

    static final int WESPEVT_REC_START = 0x100;
    static final int WESPEVT_REC_STOP = 0x101;

    static final int WESPEVT_HDD_NOT_FOUND = 0x316;
    static final int WESPEVT_HDD_FULL = 0x31E;

    static final int WESPEVT_SITE_CONNECTED = 0x18;
    static final int WESPEVT_SITE_DISCONNECTED = 0x19;

    static final int WESPEVT_FTP_ERROR = 0x324;
    static final int WESPEVT_FTP_UPLOAD_ERROR = 0x37B;
    static final int WESPEVT_DISK_TEMPERATURE = 0x37C;
    static final int WESPEVT_HDD_NOT_RESPONSE = 0x37D;
    static final int WESPEVT_HDD_DISABLED = 0x37E;
    static final int WESPEVT_HDD_FAIL = 0x37F;
    static final int WESPEVT_RAID_FAIL = 0x380;
    static final int WESPEVT_MIRROR_DISK_FULL = 0x37A;
    static final int WESPEVT_NTP_SYNC_FAIL = 0x381;

    static final int WESPEVT_MANUAL_REC_START = 0x70;
    static final int WESPEVT_MANUAL_REC_STOP = 0x71;

    static final int WESPEVT_BOOKMARK = 0x72;

    static final int WESPEVT_NO_VIDEO_CONTINUE = 0x64;
    static final int WESPEVT_SITE_DISCONNECTED_CONT = 0x1A;
    static final int WESPEVT_VIDEO_DETECTED = 0x32;
    static final int WESPEVT_RECORDING_FAIL = 0x379;

    static final int WESPEVT_FIREALARM = 0x73;
    static final int WESPEVT_FIREALARM_OFF = 0x74;

    static final int WESPEVT_FAN_FAIL = 0x333;
    static final int WESPEVT_THERMAL_DETECT_ON = 0x76;
    static final int WESPEVT_THERMAL_DETECT_OFF = 0x77;
    static final int WESPEVT_THERMAL_DETECTION_PASS = 0x383;
    static final int WESPEVT_THERMAL_DETECTION_FAIL = 0x384;

    static final int WESPEVT_IOT_COMMUNICATION_ERROR = 0x385;
    static final int WESPEVT_IOT_ZONE_STATUS_ERROR = 0x386;
    static final int WESPEVT_IOT_EMERGENCY_BELL = 0x387;
    static final int WESPEVT_IOT_FIRE_DETECTED = 0x388;
    static final int WESPEVT_IOT_ZONE_BATTERY_ERROR = 0x38A;

    /**
     * Supplies every getString call in translate. It stays null until setContext runs or the
     * public field is assigned.
     */
    public Context myContext;

	public void setContext(Context ctx) {
		myContext = ctx;
	}
	/**
	 * Returns the message for code. ch is read only by the cases that print it, so for the other
	 * codes any value works, and the same code always gives the same text for the same ch and
	 * Context.
	 */
	public String translate(int code, int ch) {

        String text = new String();
        // Returns early because every named case calls getString on the Context. With no Context
        // even unknown codes give "" rather than the "Unknown Code" text.
        if(myContext == null)
            return "";

		switch (code) {
			case WESPEVT_SENSOR_ON :
                // Sensor messages put the number after the word, such as event_Sensor + " 3 " +
                // event_on for ch 3. The camera events below instead use a "CH3 " prefix.
                text = myContext.getString(R.string.event_Sensor) + " " + Integer.toString(ch) + " " +
                        myContext.getString(R.string.event_on);
				break;
			case WESPEVT_SENSOR_OFF :
                text = myContext.getString(R.string.event_Sensor) + " " + Integer.toString(ch) + " " +
                        myContext.getString(R.string.event_off);
				break;
			case WESPEVT_MOTION_DETECT_ON :
                // Motion-on adds no on word after event_MD. Only the off case appends event_off.
                text = "CH" + Integer.toString(ch) + " " + myContext.getString(R.string.event_MD);
				break;
			case WESPEVT_MOTION_DETECT_OFF :
                text = "CH" + Integer.toString(ch) + " " + myContext.getString(R.string.event_MD) + " " +
                        myContext.getString(R.string.event_off);
				break;
			case WESPEVT_NET_EVENT_ON :
                // Network event texts are fixed English literals rather than resources, so they do
                // not follow the device locale.
                text = "CH" + Integer.toString(ch) + " Network Event On";
				break;
			case WESPEVT_NET_EVENT_OFF :
                text = "CH" + Integer.toString(ch) + " Network Event Off";
				break;
			case WESPEVT_NO_VIDEO :
                text = "CH" + Integer.toString(ch) + " "+ myContext.getString(R.string.event_No_Video);
				break;
			case WESPEVT_REC_START :
                // The leading "" only forces string concatenation, so the result equals the
                // resource text.
                text = "" + myContext.getString(R.string.event_Recording_Start);
				break;
			case WESPEVT_REC_STOP :
                text = "" + myContext.getString(R.string.event_Recording_Stop);
				break;
			case WESPEVT_TEXT_INPUT :
                // A ch of 0 or 255 leaves out the channel prefix. Any other value adds it, so 4
                // gives "CH4 " followed by event_Text_Input.
                if (ch == 0 || ch == 255) {
                    text = ""+ myContext.getString(R.string.event_Text_Input);
                }
                else {
                    text = "CH" + ch + " "+ myContext.getString(R.string.event_Text_Input);
                }
				break;
			case WESPEVT_POWER_ON :
                text = "" + myContext.getString(R.string.event_DVR_Power_is_on);
				break;
			case WESPEVT_MANUAL_REC_START :
                // Manual recording, like bookmark below, prints no channel even though its code is
                // in the low range.
                text = "" + myContext.getString(R.string.event_Post_Manual_Recording_Start);
				break;
			case WESPEVT_MANUAL_REC_STOP :
                text = "" + myContext.getString(R.string.event_Manual_Recording_Stop);
				break;
			case WESPEVT_VIDEO_DETECTED :
                text = "CH" + Integer.toString(ch) +" "+ myContext.getString(R.string.event_Video_Detected);
				break;
			case WESPEVT_PASS_FAIL :
                text = "" + myContext.getString(R.string.event_Password_is_not_correct);
				break;
			case WESPEVT_WRS_FAIL :
			    // Compares the app_staticname resource for an exact, case-sensitive match. Only
			    // that one value selects the cloud wording, and any other build gets the WRS
			    // registration message.
			    if (myContext.getString(R.string.app_staticname).equals("WG_KPS")) {
                    text = "" + myContext.getString(R.string.event_CLOUD_Registration_fails);
                }
			    else {
                    text = "" + myContext.getString(R.string.event_WRS_Registration_fails);
                }
				break;
			case WESPEVT_HDD_NOT_FOUND :
                text = "" + myContext.getString(R.string.event_HDD_is_not_found_Error);
				break;
			case WESPEVT_HDD_FULL :
                text = "" + myContext.getString(R.string.event_HDD_is_almost_full);
				break;
			case WESPEVT_SITE_CONNECTED :
                text = "CH" + Integer.toString(ch) +" "+ myContext.getString(R.string.event_Site_Connected);
				break;
			case WESPEVT_SITE_DISCONNECTED :
                text = "CH" + Integer.toString(ch) +" "+ myContext.getString(R.string.event_Site_Disconnected);
				break;
			case WESPEVT_SITE_DISCONNECTED_CONT :
                text = "CH" + Integer.toString(ch) +" "+ myContext.getString(R.string.event_Site_Disconnected_cont);
				break;
			case WESPEVT_PREALARM_START :
                text = "CH" + Integer.toString(ch) +" "+ myContext.getString(R.string.event_Pre_Alarm_Start);
				break;
			case WESPEVT_POSTALARM_STOP :
                text = "CH" + Integer.toString(ch) +" "+ myContext.getString(R.string.event_Post_Alarm_Stop);
				break;
			case WESPEVT_FTP_ERROR :
                text = "" + myContext.getString(R.string.event_FTP_Error);
				break;
			case WESPEVT_RECORDING_FAIL :
                text = "" + myContext.getString(R.string.event_Recording_Fail);
				break;
			case WESPEVT_FTP_UPLOAD_ERROR :
                text = "" + myContext.getString(R.string.event_FTP_Upload_Error);
				break;

			case WESPEVT_MIRROR_DISK_FULL :
                text = "" + myContext.getString(R.string.event_Mirror_Disk_Full);
				break;
			case WESPEVT_DISK_TEMPERATURE :
                text = "" + myContext.getString(R.string.event_Disk_Temperature);
				break;
			case WESPEVT_HDD_NOT_RESPONSE :
                text = "" + myContext.getString(R.string.event_HDD_Not_Response);
				break;
			case WESPEVT_HDD_DISABLED :
                text = "" + myContext.getString(R.string.event_HDD_Disabled);
				break;
			case WESPEVT_HDD_FAIL :
                text = "" + myContext.getString(R.string.event_HDD_Fail);
				break;
			case WESPEVT_RAID_FAIL :
                text = "" + myContext.getString(R.string.event_RAID_Fail);
				break;
			case WESPEVT_NTP_SYNC_FAIL :
                text = "" + myContext.getString(R.string.event_NTP_SYNC_Fail);
				break;
			case WESPEVT_BOOKMARK :
                text = "" + myContext.getString(R.string.event_Bookmark);
				break;
			case WESPEVT_FIREALARM :
                // Flame on and off share the "CHn event_Flame" start and differ only in the last
                // word, event_detection or event_off.
                text = "CH" + Integer.toString(ch) +" "+ myContext.getString(R.string.event_Flame) + " " +
                        myContext.getString(R.string.event_detection);
				break;
			case WESPEVT_FIREALARM_OFF :
                text = "CH" + Integer.toString(ch) +" "+ myContext.getString(R.string.event_Flame) + " " +
                        myContext.getString(R.string.event_off);
				break;
			case WESPEVT_THERMAL_DETECT_ON :
				text = "CH" + Integer.toString(ch) + " " + myContext.getString(R.string.event_Thermal) + " " +
                       myContext.getString(R.string.event_on);
				break;
			case WESPEVT_THERMAL_DETECT_OFF :
				text = "CH" + Integer.toString(ch) + " " + myContext.getString(R.string.event_Thermal) + " " +
                    myContext.getString(R.string.event_off);
				break;
			case WESPEVT_FAN_FAIL :
                text = "" + myContext.getString(R.string.event_FAN_does_not_working);
				break;
			case WESPEVT_IOT_COMMUNICATION_ERROR :
                text = "" + myContext.getString(R.string.event_Iot_Communication_Error);
				break;
			case WESPEVT_IOT_ZONE_STATUS_ERROR :
                text = "" + myContext.getString(R.string.event_Iot_Zone_Error);
				break;
			case WESPEVT_IOT_EMERGENCY_BELL :
                // Puts the number right before the resource text with no space. ch 2 gives "2"
                // joined directly to event_Iot_Emergency_Bell, so any spacing must come from the
                // resource.
                text = Integer.toString(ch)+ myContext.getString(R.string.event_Iot_Emergency_Bell);
				break;
			case WESPEVT_IOT_FIRE_DETECTED :
                text = ""+ myContext.getString(R.string.event_Iot_Fire_Detected);
				break;
			case WESPEVT_IOT_ZONE_BATTERY_ERROR :
                text = ""+ myContext.getString(R.string.event_Iot_Zone_Battery_Error);
				break;
			default  :
                // Shows the code in decimal, not hex. The declared constant 0x64
                // (NO_VIDEO_CONTINUE) has no case, so it yields "Unknown Code: 100".
                text = "Unknown Code: " + Integer.toString(code);
				break;
		}
		return text;
	}
	/**
	 * Returns true for the same codes that translate handles by name, and it needs no Context.
	 * NO_VIDEO_CONTINUE, THERMAL_DETECTION_PASS and THERMAL_DETECTION_FAIL are declared but listed
	 * in neither switch, so they return false here.
	 */
	public boolean isValidEventCode(int code) {
		switch (code) {
			case WESPEVT_SENSOR_ON :
			case WESPEVT_SENSOR_OFF :
			case WESPEVT_MOTION_DETECT_ON :
			case WESPEVT_MOTION_DETECT_OFF :
			case WESPEVT_NET_EVENT_ON :
			case WESPEVT_NET_EVENT_OFF :
			case WESPEVT_NO_VIDEO :
			case WESPEVT_REC_START :
			case WESPEVT_REC_STOP :
			case WESPEVT_TEXT_INPUT :
			case WESPEVT_POWER_ON :
			case WESPEVT_VIDEO_DETECTED :
			case WESPEVT_PASS_FAIL :
			case WESPEVT_WRS_FAIL :
			case WESPEVT_HDD_NOT_FOUND :
			case WESPEVT_HDD_FULL :
			case WESPEVT_PREALARM_START :
			case WESPEVT_POSTALARM_STOP :
			case WESPEVT_FTP_ERROR :
			case WESPEVT_MANUAL_REC_START :
			case WESPEVT_MANUAL_REC_STOP :
			case WESPEVT_BOOKMARK :
			case WESPEVT_FIREALARM :
			case WESPEVT_FIREALARM_OFF :
			case WESPEVT_THERMAL_DETECT_ON:
			case WESPEVT_THERMAL_DETECT_OFF:
			case WESPEVT_FAN_FAIL:
            case WESPEVT_IOT_COMMUNICATION_ERROR:
            case WESPEVT_IOT_ZONE_STATUS_ERROR:
            case WESPEVT_IOT_EMERGENCY_BELL:
            case WESPEVT_IOT_FIRE_DETECTED:
            case WESPEVT_IOT_ZONE_BATTERY_ERROR:
            case WESPEVT_SITE_CONNECTED:
            case WESPEVT_SITE_DISCONNECTED:
            case WESPEVT_SITE_DISCONNECTED_CONT:
            case WESPEVT_DISK_TEMPERATURE:
            case WESPEVT_FTP_UPLOAD_ERROR:
            case WESPEVT_MIRROR_DISK_FULL:
            case WESPEVT_HDD_NOT_RESPONSE:
            case WESPEVT_HDD_DISABLED:
            case WESPEVT_HDD_FAIL:
            case WESPEVT_RAID_FAIL:
            case WESPEVT_NTP_SYNC_FAIL:
            case WESPEVT_RECORDING_FAIL:
				return true;

			// Any other int, including those three declared constants, falls through to the final
			// return false.
			default  :
				break;
		}
		return false;
	}
}
