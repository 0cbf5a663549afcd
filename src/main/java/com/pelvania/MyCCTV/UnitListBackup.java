/*
 * Backs up the saved unit list by reading every row from the unit database, turning each row into
 * a JSON object, writing the array to a timestamped file and zipping it. The backup button drives
 * this in order: CreateUnitListToJson fills the static arrUnitData through GetUnitListDB, SaveFile
 * writes and zips the file, and SendFile offers the zip through a share chooser. The output folder
 * string_path is built once in onCreate and read by SaveFile and SendFile, so both expect onCreate
 * to have run first.
 */
package com.pelvania.MyCCTV;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnitListBackup extends Activity implements JWebEyeInterface {
		
	/**
	 * Same values as Activity's own result constants, -1 and 0.
	 */
	public static final int RESULT_OK = -1;
	public static final int RESULT_CANCELED = 0;
	private static final String TAG = "Unit List Backup";
	
	RadioButton rdoFile = null;
	Button btnBackup = null;
	Button btnlink = null;
	
	private File ex_storage;
    private File ex_storageQ;
	private String folder_name;
	private String file_name;
	private String string_path;
	private Context context;
	
	private UnitDbAdapter myUnitDB = null;
	/**
	 * Static list that GetUnitListDB clears and refills on each backup, so it holds only the
	 * latest database read.
	 */
	public static ArrayList<unitData> arrUnitData = new ArrayList<unitData>();
	/**
	 * Only ever set to 0 here, and 0 is the value that makes SaveFile go on to SendFile.
	 */
	private int clickIdx = 0;
	UnitListBackup mypoint;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_list_backup);
		context = this;
		
		rdoFile = (RadioButton) findViewById(R.id.rdoFile);
		btnBackup = (Button) findViewById(R.id.btn_backup);
		btnlink = (Button) findViewById(R.id.btnlink);
		
		rdoFile.setChecked(true);
		rdoFile.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				rdoFile.setChecked(true);
			}
		});
		
		btnBackup.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (rdoFile.isChecked())
					clickIdx = 0;
				CreateUnitListToJson(clickIdx);
			}
		});
		
		btnlink.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+"com.google.android.apps.docs"));
					startActivity(intent);
				} catch (ActivityNotFoundException anfe) {
					Toast.makeText(UnitListBackup.this, anfe.toString(), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		// On Android Q and later the app-specific Downloads folder is used; earlier versions use
		// the shared public Downloads folder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ex_storage = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        } else {
            ex_storage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        }
		
		folder_name = "/" + context.getString(R.string.app_name) + "/";
		file_name = "";
		// Example: a Downloads path D and app name A give "D/A/", which SaveFile joins directly to
		// the file name.
		string_path = ex_storage + folder_name;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Callbacks required by JWebEyeInterface; this screen opens no device connection, so each one
	 * is left empty.
	 */
	@Override
	public void loginOK(JWebEyeParm parm) {
	}
	
	@Override
	public void loginFail(JWebEyeParm parm, int reason) {
	}
	
	@Override
	public void ptzDisconnect(int nID) {
	}
	
	@Override
	public void loginOK(int numJPack) {	}
	
	@Override
	public void ptzSensorStatus(boolean[] bAlarmStatus, short[] chSensor) {
	}
	
	/**
	 * share_flag is passed through to SaveFile, where 0 means "share the zip after writing it".
	 */
	public void CreateUnitListToJson(int share_flag) {
		GetUnitListDB();
		
		JSONArray jsonArray = new JSONArray();
		long mTime = System.currentTimeMillis();
		// Example: app name A at time 12345 gives "A_12345.json".
		String filename = context.getString(R.string.app_name) + "_" + Long.toString(mTime) + ".json";
		int json_cnt = 0;
		
		for (int i = 0; i < arrUnitData.size(); i++) {
			try {
				JSONObject jsonOrder = new JSONObject();
				unitData info = arrUnitData.get(i);
				jsonOrder.put("ip", Utility.NVL(info.str_ip));
				jsonOrder.put("port", Utility.NVL(Integer.toString(info.num_port)));
				jsonOrder.put("id", Utility.NVL(info.str_id));
				// The password is stored in the backup only after Utility.AesUtil.encrypt; the
				// other fields are written through Utility.NVL as read.
				jsonOrder.put("pass",Utility.AesUtil.encrypt(Utility.NVL(info.str_pw)));
				jsonOrder.put("serial", Utility.NVL(info.str_serial));
				jsonOrder.put("alias", Utility.NVL(info.str_alias));
				jsonOrder.put("groupid", Utility.NVL(info.wrs_group));
				jsonOrder.put("win_dvr", Utility.NVL(Integer.toString(info.win_dvr)));
				jsonOrder.put("noti", Utility.NVL(Integer.toString(info.NotiReceive)));
				jsonOrder.put("discovery_type", Utility.NVL(info.discovery_type));
				// If building one unit fails, a toast is shown and that unit is skipped; json_cnt
				// advances only on success, so the array has no gaps.
				jsonArray.put(json_cnt, jsonOrder);
				json_cnt++;
			} catch (Exception e) {
				Toast.makeText(this, "JSON Combine Error : " + e.toString(), Toast.LENGTH_SHORT).show();
			}
		}
		SaveFile(jsonArray, filename, share_flag);
	}
	
	/**
	 * Also stores file_name in the field, so the path it writes to depends on string_path set in
	 * onCreate.
	 */
	public void SaveFile(JSONArray value, String file_name, int procFlag) {
		this.file_name = file_name;
		FileOutputStream fos = null;
		
		try {
			File z = new File(string_path);
			// Creates the app folder, with any missing parents, before the stream is opened.
			if (!z.isDirectory()) z.mkdirs();
			
			fos = new FileOutputStream(string_path + this.file_name);
			int json_length = value.length();

			// An empty array means no units were read, so the empty file is deleted and a failure
			// toast is shown instead of a zip.
			if (json_length > 0) {
				byte[] data = value.toString().trim().getBytes();
				fos.write(data);
				fos.flush();
				fos.close();
				
				// Drops the 5-character ".json" suffix, so "A_12345.json" becomes "A_12345.zip".
				String zip = this.file_name.substring(0,this.file_name.length() - 5);
				zip += ".zip";
				Utility.ZipUtils.zip(string_path, this.file_name, zip);
				
				File file = new File(string_path, this.file_name);
				// Only the zip is kept; the plain JSON file is removed once it has been zipped.
				if (file.exists()) file.delete();
				
				if (procFlag == 0)
					SendFile(zip);
			} else {
				fos.close();
				new File(string_path, this.file_name).delete();
				Toast.makeText(this, getResources().getString(R.string.FailBackup), Toast.LENGTH_SHORT).show();
			}
		} catch (FileNotFoundException e) {
			Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        } finally {
			// Runs after the explicit closes above; closing a FileOutputStream that is already
			// closed has no further effect.
			if (fos != null) {
				try { fos.close(); } catch (IOException e) { }
			}
		}
	}
	
	/**
	 * Columns are read by position, 0 to 15, so this order must match the column order of the
	 * cursor returned by fetchAllNotes.
	 */
	private void GetUnitListDB() {
		
		myUnitDB = new UnitDbAdapter(this);
		myUnitDB.open();
		Cursor cursor = myUnitDB.fetchAllNotes();
		try {
		arrUnitData.clear();
		cursor.moveToFirst();
		
		while (cursor.isAfterLast() == false) {
			unitData unit = new unitData();
			unit.dbId = cursor.getString(0);
			unit.str_ip = cursor.getString(1);
			unit.str_alias = cursor.getString(2);
			// Integer.parseInt throws on a null or non-numeric value; the exception leaves this
			// method, but the finally still closes the cursor and database.
			unit.num_port = Integer.parseInt(cursor.getString(3));
			unit.str_id = cursor.getString(4);
			unit.str_pw = cursor.getString(5);
			unit.str_model = cursor.getString(6);
			// Starts with all four entries at 0xFF; entry 1 becomes 0x10 when the model name
			// contains N1080, G1080 or C1080.
			unit.magic = new short[]{ (short) 0xFF, (short) 0xFF, (short) 0xFF, (short) 0xFF};
			if (unit.str_model != null) {
				if (unit.str_model.contains("N1080") ||
				    unit.str_model.contains("G1080") ||
					unit.str_model.contains("C1080")) {
					unit.magic[1] = (short) 0x10;
				}
			}
			unit.str_name = cursor.getString(7);
			unit.str_serial = cursor.getString(8);
			unit.cnt_channel =   Integer.parseInt(cursor.getString(9));
			unit.wrs_server = cursor.getString(10);
			unit.wrs_group = cursor.getString(11);
			unit.discovery_type = cursor.getString(12);
			unit.win_dvr = Integer.parseInt(cursor.getString(13));
			unit.Expand = Integer.parseInt(cursor.getString(14));
			unit.NotiReceive = Integer.parseInt(cursor.getString(15));
			unit.bFind = 2;
			
			arrUnitData.add(unit);
			cursor.moveToNext();
		}
		} finally {
			cursor.close();
			myUnitDB.close();
		}
	}
	
	/**
	 * Finds the first activity that handles ACTION_SEND text/plain whose lowercased package or
	 * class name contains name, and returns an intent with the extras attached and pinned to that
	 * package. Returns null when nothing matches or nothing is found, so name must be given in
	 * lowercase.
	 */
	private Intent getShareIntent(String name, String subjectTitle, String mainText, Uri uri) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		PackageManager pm        = getPackageManager();
		List<ResolveInfo> resInfo  = pm.queryIntentActivities(shareIntent, 0);
		boolean          selection = false;
		
		if (resInfo != null && resInfo.size() != 0) {
			for (ResolveInfo info : resInfo) {
				if (info.activityInfo.packageName.toLowerCase().contains(name) || info.activityInfo.name.toLowerCase().contains(name)) {
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, subjectTitle);
					shareIntent.putExtra(Intent.EXTRA_TEXT, mainText);                                                 
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
					shareIntent.setPackage(info.activityInfo.packageName);
					selection = true;
					break;
				}
			}
			if (selection) return shareIntent;
			return null;
		} else return null;
	}

	private void SendFile(String filename) {
		try {
			Uri currentFileUri = null;
			File m_file = new File(string_path, filename);
			// From Android N on, the file is shared through a FileProvider content URI under the
			// fixed authority; older versions use a plain file URI.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				getApplicationContext().getPackageName();
				currentFileUri = FileProvider.getUriForFile(context, "com.pelvania.MyCCTV.fileprovider", m_file);
			} else {
				currentFileUri = Uri.fromFile(m_file);
			}
			
			String mainText = getResources().getString(R.string.Emailtext);
			List<Intent> targetsShare = new ArrayList<Intent>();
			Intent tempI;
			tempI = getShareIntent("com.google.android.apps.docs", filename, mainText, currentFileUri);

			if (tempI != null) 
				targetsShare.add(tempI);
			else { 
				// When no Drive share target is found, a store page intent takes its place, so the
				// list always has at least one entry at this point.
				Uri uri = Uri.parse("market://details?id=" + "com.google.android.apps.docs");
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				targetsShare.add(goToMarket);
			}
			
			// The Gmail target is added only when one is installed.
			tempI = getShareIntent("gmail", filename, mainText, currentFileUri);
			
			if (tempI != null) 
				targetsShare.add(tempI);

			if (targetsShare.isEmpty()) {
				Toast.makeText(this, "No apps to shared !", Toast.LENGTH_SHORT).show();
			} else {
				// The first intent becomes the chooser's main target and the rest are shown as
				// extra choices.
				Intent chooser = Intent.createChooser(targetsShare.remove(0), "File Export...");
				chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetsShare.toArray(new Parcelable[]{}));
				startActivityForResult(chooser, 11);
			}
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(this, getResources().getString(R.string.Emailmsg), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onActivityResult( final int requestCode, final int resultCode, final Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
		Toast.makeText(this, getResources().getString(R.string.MsgReturn), Toast.LENGTH_SHORT).show();
	}
	
}
