/*
 * Groups static helpers used across the app. These cover zipping and unzipping a single entry, two
 * AES string ciphers (CBC with Base64 text, ECB with hex text), and turning a DVR's GMT clock into
 * formatted local time. They also cover byte packing for protocol buffers and saving connection
 * parameters. Parameters go from JWebEyeParm to JSON text, stored as a serialized String in a
 * private app file, and come back the same way into a new JWebEyeParm. One file holds playback
 * resume data and a second holds auto-connect data. Time formatting keeps static state (the last
 * DVR offset and dvrDateFormat) shared by every caller.
 */
package com.pelvania.MyCCTV;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.security.Key;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class Utility {

	public static class ZipUtils {
		/**
		 * Size in bytes of the copy buffer in zip; it bounds each read, not the size of the file.
		 */
		public static final int MAX_SIZE = 1024;

		/**
		 * 압축하기
		 *
		 * @param path         저장할 폴더 path
		 * @param filename     파일명
		 * @param saveFileName zip으로 압축될 파일명
		 */
		public static void zip(String path, String filename, String saveFileName) {
			ZipOutputStream zos = null;
			FileOutputStream fos = null;
			FileInputStream fis = null;
			try {
				byte[] buffer = new byte[MAX_SIZE];

				// path is joined to names by plain concatenation, so it must end with a separator,
				// e.g. "/data/x/" + "a.txt".
				fos = new FileOutputStream(path + saveFileName);

				// Older platforms use the default-charset constructor; newer ones pass UTF-8 for
				// entry names explicitly.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
					zos = new ZipOutputStream(fos);
				}else{
					zos = new ZipOutputStream(fos, Charset.forName("UTF-8"));
				}

				File file = new File(path+filename);
				fis = new FileInputStream(path + filename);
				// The entry gets only the last path element of filename, so the archive holds one
				// flat entry.
				zos.putNextEntry(new ZipEntry(file.getName()));

				int length;
				// Copies chunks of up to MAX_SIZE bytes until read returns -1; a 2500-byte file is
				// written as 1024, 1024 and 452 bytes.
				while ((length = fis.read(buffer)) > 0) {
					zos.write(buffer, 0, length);

				}

				zos.closeEntry();
				fis.close();
				// Closing here writes the end of the archive; the finally block closes again,
				// which closeQuietly tolerates.
				zos.close();
			} catch (IOException ioe) {
				// Errors are only printed, so a partly written file may be left at path +
				// saveFileName.
				System.out.println("Error creating zip file" + ioe);
			} finally {
				closeQuietly(zos);
				closeQuietly(fis);
				closeQuietly(fos);
			}
		}

		/**
		 * Reads only the first entry and returns its text with line breaks dropped, because each
		 * readLine result is appended without a separator; any failure returns what was read so
		 * far, possibly "".
		 */
		public static String unzip(InputStream is) {
			StringBuilder sb = new StringBuilder();
			try {
				ZipInputStream zis = new ZipInputStream(is);
				// Moves the stream to the first entry; later entries are never read.
				zis.getNextEntry();
				BufferedInputStream bis = new BufferedInputStream(zis);

				BufferedReader br = null;
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
					br = new BufferedReader(new InputStreamReader(Objects.requireNonNull(bis)));
				}else {
					br = new BufferedReader(new InputStreamReader(Objects.requireNonNull(bis), Charset.forName("UTF-8")));
				}

				String line;
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				zis.closeEntry();
				zis.close();
			} catch (Exception ignore) {
			}
			return sb.toString();
		}
	}

	public static class Encryption {

		/**
		 * Builds a 16-byte AES-128 key from a constant string; bytes past 16 are cut off and a
		 * shorter string would leave the rest of keyBytes zero.
		 */
		public static Key getAESKey() throws Exception {
			Key keySpec;

			String key = "1234567890123456".substring(0, 16);
			byte[] keyBytes = new byte[16];
			byte[] arrBytes = key.getBytes("UTF-8");
			int len = arrBytes.length;
			if (len > keyBytes.length) {
				len = keyBytes.length;
			}
			System.arraycopy(arrBytes, 0, keyBytes, 0, len);
			keySpec = new SecretKeySpec(keyBytes, "AES");

			return keySpec;
		}

		// 암호화
		public static String encAES(String str) throws Exception {
			Key keySpec = getAESKey();

			// CBC mode with PKCS5 padding and a constant 16-byte IV; decAES must use the same key,
			// IV and mode to reverse the result.
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

			cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec("0987654321654321".getBytes("UTF-8")));

			// Plaintext is taken as UTF-8; a 5-byte input pads to one 16-byte block, which Base64
			// turns into 24 characters.
			byte[] encrypted = cipher.doFinal(str.getBytes("UTF-8"));

			String enStr = new String(org.apache.commons.codec.binary.Base64.encodeBase64(encrypted));

			return enStr;
		}

		// 복호화
		public static String decAES(String enStr) throws Exception {
			Key keySpec = getAESKey();

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

			cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec("0987654321654321".getBytes("UTF-8")));

			// Base64 is decoded before decryption; a wrong key, IV or altered text normally fails
			// the padding check, and the exception goes to the caller.
			byte[] decodeBytes = org.apache.commons.codec.binary.Base64.decodeBase64(enStr.getBytes("UTF-8"));

			byte[] decrypted = cipher.doFinal(decodeBytes);

			String decStr = new String(decrypted, "UTF-8");

			return decStr;
		}
	}

	public static class AesUtil {
		/**
		 * Its platform-default bytes form the AES key in encrypt and decrypt, so it must be 16, 24
		 * or 32 bytes, and changing it makes earlier hex output undecryptable.
		 */
		public static String key = "0987654321098765";

		/**
		 * Hex String을 byte 배열로 변환
		 * @param hex Hex String
		 * @return byte 배열
		 */
		public static byte[] hexToByteArray(String hex) {
			// Returns null on null or empty input. Each pair of hex digits becomes one byte, e.g.
			// "0aff" gives {10, -1}. An odd trailing digit is ignored, and a non-hex pair throws
			// NumberFormatException.
			if (hex == null || hex.length() == 0) {
				return null;
			}
			byte[] ba = new byte[hex.length() / 2];
			for (int i = 0; i < ba.length; i++) {
				ba[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			return ba;
		}

		/**
		 * byte 배열을 Hex String으로 변환
		 * @param ba byte 배열
		 * @return Hex String
		 */
		public static String byteArrayToHex(byte[] ba) {
			if (ba == null || ba.length == 0) {
				return null;
			}
			StringBuffer sb = new StringBuffer(ba.length * 2);
			for (int i = 0; i < ba.length; i++) {
				// The & 0xFF stops sign extension of negative bytes, and the "0" prefix with the
				// last two characters kept pads single digits: 10 gives "0a", 255 gives "ff".
				String s = "0" + Integer.toHexString(ba[i] & 0xFF);
				sb.append(s.substring(s.length() - 2));
			}
			return sb.toString();
		}
		/**
		 * AES 암호화
		 * @param str 암호화할 문자열
		 * @return 암호화된 문자열
		 * @throws Exception
		 */
		public static String encrypt(String str) throws Exception {
			SecretKeySpec sksSpec = new SecretKeySpec(key.getBytes(), "AES");
			// ECB mode with PKCS5 padding and hex output; str is read in the platform default
			// charset here, unlike Encryption, which fixes UTF-8.
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
			cipher.init(Cipher.ENCRYPT_MODE, sksSpec);
			return byteArrayToHex(cipher.doFinal(str.getBytes()));
		}
		/**
		 * AES 복호화
		 * @param str 복호화할 문자열
		 * @return 복호화된 문자열
		 * @throws Exception
		 */
		public static String decrypt(String str) throws Exception {
			SecretKeySpec sksSpec = new SecretKeySpec(key.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
			cipher.init(Cipher.DECRYPT_MODE, sksSpec);
			 // For a null or empty str, hexToByteArray yields null and doFinal throws; encrypt
			 // never produces empty text, since padding always adds at least one block.
			 return new String(cipher.doFinal(hexToByteArray(str)));
		}
	}
	
	static final int MAX_SUPPORT_CHANNEL = 128;
	
	/**
	 * Class name of this app's top activity; only isAppIsInBackground updates it, and only when
	 * the app is in front.
	 */
	public static String currActivity = "";
	/**
	 * Private file name for playback resume data, used by saveToFile, readFromFile and
	 * deleteResumeFile.
	 */
	public static String fileName = "resumeParam.dat";
	/**
	 * Private file name for auto-connect data, used by saveToFile2, readFromFile2 and
	 * deleteResumeFile2.
	 */
	public static String fileName2 = "autoConnParam.dat";
	public static String this_pkname = "";

	public static Long FingerAuthTime = 0L;
	public static boolean bFingerState = false;

	public static boolean bFingerStateNoti = false;
	
	/**
	 * Device zone taken once when the class loads; getTimeDiffDVRtoPCMili reads its offsets from
	 * this copy.
	 */
	public static TimeZone pcTimeZone = TimeZone.getDefault();
	/**
	 * 3,600,000 ms, added when DST handling is enabled.
	 */
	public static int ONE_HOUR_MILI = 1000 * 60 * 60; // 1초 * 60 * 60 Hours
	
	private static SimpleDateFormat pcDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	/**
	 * Both use the same pattern; pcDateFormat follows the device zone, while updateDVRTimeZone
	 * sets the zone of dvrDateFormat.
	 */
	private static SimpleDateFormat dvrDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");	
	static
	{
		pcDateFormat.setTimeZone(pcTimeZone);
	}
	
	private static TimeZone dvrTimeZone = null;
	public static String[] aryChname = new String[128];

	/**
	 * Looks only at the single top task. An empty task list counts as foreground (false), and a
	 * top activity from another package gives true. When the activity is ours, its class name is
	 * stored in currActivity.
	 */
	public static boolean isAppIsInBackground(Context context) {

		boolean isInBackground = false;

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningProcesses = am.getRunningTasks(1);
		if (runningProcesses.isEmpty()) {
			return isInBackground;
		}

		if (!runningProcesses.get(0).topActivity.getPackageName().equals(context.getPackageName())) {

			isInBackground = true; 

		} else {

			currActivity =  runningProcesses.get(0).topActivity.getClassName();

		}

		return isInBackground;

	}

	public static long getDVRLocalTimeMili(long dvrGMTTime, long prevDVRTimeZoneMili, boolean enableDST)
	{
		// Shifts a GMT time in milliseconds by the DVR-to-device difference from
		// getTimeDiffDVRtoPCMili.
		return dvrGMTTime + getTimeDiffDVRtoPCMili(prevDVRTimeZoneMili, enableDST);
	}
	
	public static long getTimeDiffDVRtoPCMili(long prevDVRTimeZoneMili, boolean enableDST)
	{
		// DVR offset, plus one hour if enableDST is set, minus the device raw offset and its DST
		// savings; the savings are subtracted whether or not DST is in effect now. Example: DVR
		// +9h (32,400,000), device +9h with no savings, enableDST true: 32,400,000 + 3,600,000 −
		// 32,400,000 = 3,600,000.
		if(enableDST)
			return  prevDVRTimeZoneMili + ONE_HOUR_MILI - (pcTimeZone.getRawOffset() + pcTimeZone.getDSTSavings());			
		else
			return prevDVRTimeZoneMili - (pcTimeZone.getRawOffset() + pcTimeZone.getDSTSavings());
	}
	
	
	/**
	 * Last offset passed to getDVRLocalTime; -100 means none yet, so the first call always sets up
	 * dvrDateFormat.
	 */
	private static int prevDVRTimeZoneMili = -100;

	public static String getBase64decode(String str) throws UnsupportedEncodingException {
		// Returns "" for null; otherwise decodes Base64 and builds text in the platform default
		// charset.
		if(str == null) return "";
		byte[] asd_uint8array =  org.apache.commons.codec.binary.Base64.decodeBase64(str.getBytes("UTF-8"));
		return new String(asd_uint8array);
	}
	
	public static String getDVRLocalTime(long dvrGMTTime, int currTimeZoneMili, boolean enableDST) {
		
		// The formatter is only reset when the offset changes or on the first call, so repeated
		// calls with the same offset reuse dvrDateFormat.
		if ( (prevDVRTimeZoneMili != currTimeZoneMili) || (prevDVRTimeZoneMili == -100) )
		{				
			prevDVRTimeZoneMili = currTimeZoneMili;
			// The formatter gets a zone with zero raw offset so it adds no shift of its own; the
			// DVR offset is added to the milliseconds below instead.
			updateDVRTimeZone(0);	// time zone 설정만 업데이트
		}
			
		
		//GMT time + DVR이 가지는 Time Zone (ms) --> DVR's Local Time
		long dvrLocalMilisec = dvrGMTTime + prevDVRTimeZoneMili;
		// Example: a GMT reading with offset 32,400,000 and DST off is printed nine hours ahead of
		// the GMT clock reading.
		return getDVRLocalTime(dvrLocalMilisec, enableDST);
	}	
	/**
	 * Takes the first zone ID whose raw offset equals timeZoneItem in milliseconds; an offset with
	 * no matching ID makes the [0] index throw ArrayIndexOutOfBoundsException.
	 */
	private static void updateDVRTimeZone(int timeZoneItem) {
		
		// String[] TimeZone.getAvailableIDs(int i) -> Get all the available IDs according to the given time zone offset in milliseconds.
		dvrTimeZone = TimeZone.getTimeZone(TimeZone.getAvailableIDs(timeZoneItem)[0]);
		
		dvrDateFormat.setTimeZone(dvrTimeZone);
	}
	
	private static String getDVRLocalTime(long dvrLocalMilisec, boolean enableDST) {
		// Adds one hour when enableDST is set, then formats in the zone of dvrDateFormat.
		if(enableDST)
        	return dvrDateFormat.format(new Date(dvrLocalMilisec + ONE_HOUR_MILI));
		else
			return dvrDateFormat.format(new Date(dvrLocalMilisec));
	}

	/**
	 * Length of a zero-terminated byte string, scanning at most limit bytes. For example, {65, 66,
	 * 0} with limit 3 gives 2, and limit is returned when no zero is found. byteArray must hold
	 * limit bytes unless a zero comes first.
	 */
	public static int getStrLength(byte[] byteArray, int limit){
		for(int i = 0; i < limit; i++)
			if(byteArray[i] == 0) return i;
		return limit;
	}	
	
	public static byte[] intTobyte(int x, ByteOrder order) {
 	   // Four bytes of x in the given order, e.g. 1 gives {0,0,0,1} for BIG_ENDIAN and {1,0,0,0}
 	   // for LITTLE_ENDIAN.
 	   ByteBuffer b = ByteBuffer.allocate(4);
 	   b.order(order);
 	   b.putInt(x);

 	   return b.array();
 	}
	
	public static void intToByte(byte[] buf, int offset, int value){
		// Little-endian: 0x01020304 is written at offset as 04 03 02 01.
		for(int i = 0; i < 4; i++) buf[offset + i] = (byte)((value >> (i * 8)) & 0xff);
	}
	public static int byteToInt(byte[] buf, int offset){
		int ret = 0;
		// Reads the four bytes back little-endian; the mask keeps each byte non-negative and the
		// top byte shifted by 24 restores the sign, so byteToInt reverses intToByte for any int.
		for(int i = 0; i < 4; i++) ret += ((buf[i + offset] & 0xff) << (i * 8));
		return ret;
	}
	
	public static void insertBuf_int(byte[] buf, int[] dataPos, int value){
		// Big-endian at the cursor dataPos[0]; the one-element array lets each insertBuf_ call
		// advance the caller's cursor, so fields written in a row lie back to back.
		buf[dataPos[0] + 0] = (byte)((value >> 24) & 0xff);
		buf[dataPos[0] + 1] = (byte)((value >> 16) & 0xff);
		buf[dataPos[0] + 2] = (byte)((value >> 8) & 0xff);
		buf[dataPos[0] + 3] = (byte)((value) & 0xff);
		
		dataPos[0] += Integer.BYTES;
	}
	
	public static void insertBuf_short(byte[] buf, int[] dataPos, short i){
		buf[dataPos[0] + 0] = (byte)((i >> 8) & 0xff);
		buf[dataPos[0] + 1] = (byte)((i) & 0xff);
		
		// The cursor moves by 2 after the big-endian short.
		dataPos[0] += Short.BYTES;
	}	
	
	public static void insertBuf_byte(byte[] buf, int[] dataPos, byte i){
		buf[dataPos[0]] = i;
		dataPos[0] += Byte.BYTES;
	}

	public static byte gen_key(){
		// Current seconds mod 127, plus 1, so the result is always in 1..127 and is never zero.
		return (byte) (((System.currentTimeMillis() / 1000) % 127) + 1);
	}
	
	public static String byteToString(char[] byteBuffer_LES, int offset, int len)
	{		
		// Copies from offset up to the first zero char or len chars, whichever comes first;
		// {'a','b',0,'c'} with offset 0 and len 4 gives "ab".
		int next_0_pos = len;
		for(int i=0; i<len; i++){
			if(byteBuffer_LES[offset + i] == 0) {next_0_pos = i; break;}
		}

		String retStr ="";
		char[] strCharBuffer2 = new char[next_0_pos];
		for(int i=0; i<next_0_pos; i++)
			strCharBuffer2[i] = byteBuffer_LES[i + offset];
		retStr = new String(strCharBuffer2);				
		return retStr;
	}
	
	public static void try2SleepMilliSec(long millisec) {
		try {
			Thread.sleep(millisec);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			// Re-sets the interrupt flag so callers further up can still see the interrupt; other
			// errors are only printed.
			Thread.currentThread().interrupt();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	public static void ThreadYield() {
		Thread.yield();
	}
	
	/**
	 * Writes a JPEG at quality 100 to external storage under folder/name.jpg, creating the folders
	 * first; a missing path or write error is only logged.
	 */
	public static void saveBitmaptoJpeg( Bitmap bitmap, String folder, String name ) {
		String ex_storage = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Get Absolute Path in External Sdcard
		String foler_name = "/" + folder + "/";
		String file_name = name + ".jpg";
		String string_path = ex_storage + foler_name;

		try {
			File file_path;
			file_path = new File( string_path );
			if(!file_path.isDirectory( )) {
				file_path.mkdirs();
			}
			FileOutputStream out = new FileOutputStream(string_path+file_name);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close( );
		}  catch (FileNotFoundException exception) {
			Log.e("FileNotFoundException", exception.getMessage());
		} catch (IOException exception) {
			Log.e("IOException", exception.getMessage());
		}
	}
	
	public static int dpToPx(int dp) {
	    // Scales by system display density and truncates, e.g. 10 dp at density 2.0 gives 20 px,
	    // and 3 dp at 1.5 gives 4.
	    return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}
	
	public static void PrintProcessMemory(Context context, String name) {

		long totalSize = Debug.getNativeHeapSize();
		long freeSize = Debug.getNativeHeapFreeSize();
		long allocatedSize = Debug.getNativeHeapAllocatedSize();

		Log.d("MyCCTV", "total(" + totalSize + "), free(" + freeSize + "), alloc(" + allocatedSize + ")");
		// Used bytes are computed as total minus free native heap.
		Log.d("MyCCTV", "use " + (totalSize - freeSize) + "/" + totalSize);		
	}

	// 재생정보 저장
	public static void saveParamToFile(Context context, JWebEyeParm param) {
		// Keys here must match the names readJsonParam reads; renaming one side breaks restoring.
		// serial is written only when non-empty, matching the isNull check on read.
		JSONObject object = new JSONObject();
		try {
			object.put("alias", param.alias);
			object.put("username", param.username);
			object.put("password", param.password);
			object.put("address", param.address);
			object.put("port", param.port);
			object.put("cnt_channel", param.cnt_channel);
			object.put("channelNum", param.channelNum);
			object.put("requestMode", param.requestMode);
			object.put("frameRate", param.frameRate);
			object.put("resolution", param.resolution);
			object.put("alarmFrameRate", param.alarmFrameRate);
			object.put("alarmResolution", param.alarmResolution);
			object.put("alarmMask_upper", param.alarmMask_upper);
			object.put("alarmMask_lower", param.alarmMask_lower);
			object.put("alarmDuration", param.alarmDuration);
			object.put("encType", param.getEncType());
			object.put("encQuality", param.encQuality);
			object.put("category", param.category);
			object.put("magicNum0", param.magicNum[0]);
			object.put("magicNum1", param.magicNum[1]);
			object.put("magicNum2", param.magicNum[2]);
			object.put("magicNum3", param.magicNum[3]);
			object.put("resolution_name", param.resolution_name);
			object.put("win_dvr", param.win_dvr);
			if(param.serial != null && param.serial.length()>0) {
				object.put("serial", param.serial);
			}
			object.put("src_width", param.getWidth());
			object.put("src_height", param.getHeight());
			object.put("sizeSet", param.sizeSet);
			object.put("service_channel", param.service_channel);

			// Any failure, e.g. a null magicNum, is printed and no file is written.
			saveToFile(context, object.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 재생정보 삭제
	public static void deleteResumeFile(Context context) {

		try {
			// deleteFile just returns false when the file is absent; the result is not used.
			context.deleteFile(fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void saveToFile(Context context, String param) {
		FileOutputStream fos;
		try {
			// MODE_PRIVATE replaces any earlier file. The JSON is stored as a serialized String
			// object, which readFromFile relies on when it casts readObject to String.
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);

			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(param);
			os.close();

			fos.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 재생정보 읽기
	public static JWebEyeParm readFromFile(Context context) {

		// Returns null when the file is missing or unreadable, or when readJsonParam rejects its
		// text. If context implements JWebEyeInterface, it is attached as webeyeService, since the
		// file does not hold that link.
		JWebEyeParm webeye_param = null;

		FileInputStream fis = null;
		ObjectInputStream is = null;
		try {
			fis = context.openFileInput(fileName);
			is = new ObjectInputStream(fis);
			webeye_param = readJsonParam((String) is.readObject());

			if (webeye_param != null && context instanceof JWebEyeInterface) {
				webeye_param.webeyeService = (JWebEyeInterface) context;
			}

			is.close();
			fis.close();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(is);
			closeQuietly(fis);
		}
		return webeye_param;
	}

	private static JWebEyeParm readJsonParam(String jsonParam) {
		// Any missing required key makes getString or getInt throw, so the whole result is null
		// rather than a partly filled object; only serial and service_channel are optional.
		JWebEyeParm param = new JWebEyeParm();
		try {

			JSONObject json = new JSONObject(jsonParam);

			param.alias = json.getString("alias");
			param.username = json.getString("username");
			param.password = json.getString("password");
			param.address = json.getString("address");
			param.port = json.getInt("port");
			param.cnt_channel = json.getInt("cnt_channel");
			param.channelNum = json.getInt("channelNum");
			param.requestMode = json.getInt("requestMode");
			param.frameRate = json.getInt("frameRate");
			param.resolution = json.getInt("resolution");
			param.alarmFrameRate = json.getInt("alarmFrameRate");
			param.alarmResolution = json.getInt("alarmResolution");
			param.alarmMask_upper = json.getInt("alarmMask_upper");
			param.alarmMask_lower = json.getInt("alarmMask_lower");
			param.alarmDuration = json.getInt("alarmDuration");
			param.setEncType(json.getInt("encType"));
			param.encQuality = json.getInt("encQuality");
			param.category = json.getInt("category");
			// magicNum values are stored as ints and narrowed back to short.
			param.magicNum = new short[4];
			param.magicNum[0] = (short)json.getInt("magicNum0");
			param.magicNum[1] = (short)json.getInt("magicNum1");
			param.magicNum[2] = (short)json.getInt("magicNum2");
			param.magicNum[3] = (short)json.getInt("magicNum3");
			param.resolution_name = json.getString("resolution_name");
			param.win_dvr = json.getInt("win_dvr");
			if(!json.isNull("serial")) {
				param.serial = json.getString("serial");
			}
			param.setScreenSize(json.getInt("src_width"), json.getInt("src_height"));
			param.sizeSet = json.getInt("sizeSet");

			if(!json.isNull("service_channel")) {
				param.service_channel = json.getInt("service_channel");
			}

		} catch (Exception e) {

			e.printStackTrace();
			return null;
		}
		return param;
	}

	// 접속정보 삭제
	public static void deleteResumeFile2(Context context) {

		try {
			context.deleteFile(fileName2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 접속정보 저장
	public static void saveParamToFile2(Context context, JWebEyeParm param) {
		// Stores a smaller set than saveParamToFile, plus bSSL and enable_ch, in fileName2, so
		// auto-connect data never overwrites resume data; keys must match readJsonParam2.
		JSONObject object = new JSONObject();
		try {
			object.put("alias", param.alias);
			object.put("username", param.username);
			object.put("password", param.password);
			object.put("address", param.address);
			object.put("port", param.port);
			object.put("cnt_channel", param.cnt_channel);
			object.put("bssluse", param.bSSL);
			object.put("magicNum0", param.magicNum[0]);
			object.put("magicNum1", param.magicNum[1]);
			object.put("magicNum2", param.magicNum[2]);
			object.put("magicNum3", param.magicNum[3]);
			object.put("win_dvr", param.win_dvr);
			object.put("channel_enable", param.enable_ch);
			if(param.serial != null && param.serial.length()>0) {
				object.put("serial", param.serial);
			}

			object.put("service_channel", param.service_channel);


			saveToFile2(context, object.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void saveToFile2(Context context, String param) {
		FileOutputStream fos;
		try {
			// Same format as saveToFile, a serialized String holding JSON, but in fileName2.
			fos = context.openFileOutput(fileName2, Context.MODE_PRIVATE);

			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(param);
			os.close();
			fos.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 접속정보 읽기
	public static JWebEyeParm readFromFile2(Context context) {

		// Same flow as readFromFile, reading fileName2 through readJsonParam2.
		JWebEyeParm webeye_param = null;

		FileInputStream fis = null;
		ObjectInputStream is = null;
		try {
			fis = context.openFileInput(fileName2);
			is = new ObjectInputStream(fis);
			webeye_param = readJsonParam2((String) is.readObject());

			if (webeye_param != null && context instanceof JWebEyeInterface) {
				webeye_param.webeyeService = (JWebEyeInterface) context;
			}

			is.close();
			fis.close();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(is);
			closeQuietly(fis);
		}
		return webeye_param;
	}

	private static JWebEyeParm readJsonParam2(String jsonParam) {
		// bssluse and channel_enable are required here, so text written by saveParamToFile would
		// fail this parser and give null.
		JWebEyeParm param = new JWebEyeParm();
		try {

			JSONObject json = new JSONObject(jsonParam);

			param.alias = json.getString("alias");
			param.username = json.getString("username");
			param.password = json.getString("password");
			param.address = json.getString("address");
			param.port = json.getInt("port");
			param.cnt_channel = json.getInt("cnt_channel");
			param.magicNum = new short[4];
			param.magicNum[0] = (short)json.getInt("magicNum0");
			param.magicNum[1] = (short)json.getInt("magicNum1");
			param.magicNum[2] = (short)json.getInt("magicNum2");
			param.magicNum[3] = (short)json.getInt("magicNum3");
			param.win_dvr = json.getInt("win_dvr");
			param.bSSL = json.getBoolean("bssluse");
			param.enable_ch = json.getInt("channel_enable");
			if(!json.isNull("serial")) {
				param.serial = json.getString("serial");
			}

			if(!json.isNull("service_channel")) {
				param.service_channel = json.getInt("service_channel");
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return param;
	}
	
	/**
	 * True only when the top task's activity comes from another package; an empty task list counts
	 * as foreground, and unlike isAppIsInBackground this leaves currActivity unchanged.
	 */
	public static boolean isApplicationSentToBackground(final Context context ) {

        final ActivityManager am = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks( 1 );
        if ( !tasks.isEmpty() ) {
            ComponentName topActivity  =  tasks.get( 0 ).topActivity;
            
            if ( !topActivity.getPackageName().equals( context.getPackageName() ) ) {
                return true;
            }
        }
        return false;
    }	
	
	public static ProgressDialog setupProgressDialog(Context context) {
		
		final ProgressDialog progress;
		progress = new ProgressDialog(context);
		
		// Back press cannot close it; the Cancel button below only dismisses the dialog and
		// signals nothing else.
		progress.setCancelable(false);
		
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        
        progress.setButton(context.getText(R.string.Cancel), new DialogInterface.OnClickListener() {
	    	@Override
	        public void onClick(DialogInterface dialog, int which) {
	    		
	    		if (progress != null && progress.isShowing()) {
	    			progress.dismiss();
	    		}
	    	}
        });
	
	 	   
        return progress;
	}
	
	public static String fingerAuthCheck(Context context)
	{
		String r_actName = "";
		try{
		
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
			// Drops the first character of the short class name, the leading dot when the activity
			// sits in the app package; an empty task list throws, is caught, and "" is returned.
			r_actName = taskInfo.get(0).topActivity.getShortClassName().substring(1);
		}catch (NullPointerException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return r_actName;
		 
	}
	public static String NVL(String str) {
        // Maps null to "" and returns any other string as is.
        if(str == null)
            return "";
        else
            return str;
    }

	/**
	 * Skips null and ignores IOException, so finally blocks can close streams that were already
	 * closed or never opened.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (IOException ignore) {
		}
	}
}
