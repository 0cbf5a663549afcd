package com.pelvania.MyCCTV;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebEye extends Activity implements DiscoveryInterface, DragAndDropListView.DragListener,
		DragAndDropListView.DropListener {
	// 유닛정보 저장 배열
	public static ArrayList<unitData> arrUnitData = new ArrayList<unitData>();

	// 디스커버리 리스트 배열
	public ArrayList<DiscoveryNetCtrl> arrNetCtrl = new ArrayList<DiscoveryNetCtrl>();

	// 제어용 어탭터 배열
	public ArrayList<EfficientAdapter> arrAdpater = new ArrayList<EfficientAdapter>();

	public WebEye mypoint = this;
	private UnitDbAdapter dbAdapter;
	private MonitorNetCtrl chkpam;
	private ProgressDialog prgdialog;
	private Handler createhandler = null;
	private Handler handler = null;
	private Handler wrshandler = null;
	private Handler defaultRefreshHandler = null;
	private String kps_qrSerial = "";
	private String kps_qrMac = "";
	private JWebEyeParm lastUnitParm = null;
	private String deviceToken;


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		boolean add_flag = false;
		boolean form_flag = true;

		if (resultCode == RESULT_OK) {

			/*************************KPS QRCODE스캔값 체크**************************/
			if(Utility.this_pkname.equals("WG_KPS")){	//웹아이지캠설치 프로그램 KPS버전일때만 처리.
				// QR 스캔 결과
				if (requestCode == 49374) {
					IntentResult result = IntentIntegrator.parseActivityResult(resultCode, intent);
					if (result.getContents() != null) {
						try {
							String[] arr = result.getContents().split(",");
							if(arr == null || arr.length != 2){
								Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_400), Toast.LENGTH_LONG).show();
								return;
							}else{
								kps_qrSerial = "";
								kps_qrSerial = arr[0];
								kps_qrMac = arr[1];
								addQrcodeUnit();
							}
						}catch(NullPointerException e){
							Toast.makeText(getApplicationContext(),e.toString(), Toast.LENGTH_LONG).show();
							return;
						}catch(IndexOutOfBoundsException e){
							Toast.makeText(getApplicationContext(),e.toString(), Toast.LENGTH_LONG).show();
							return;
						}catch(Exception e){
							Toast.makeText(getApplicationContext(),e.toString(), Toast.LENGTH_LONG).show();
							return;
						}
					}
				}
			}


			if (requestCode == 1) {
				long edit_num = Long.parseLong(intent.getStringExtra("add_edit_num"));
				String serverAlias = intent.getStringExtra("add_alias");

				if (serverAlias.length() == 0) {
					if (intent.getStringExtra("wrs_group") != null) {
						serverAlias = intent.getStringExtra("wrs_group");
					} else {
						serverAlias = intent.getStringExtra("add_ip");
					}
				}

				// 추가 일때
				if (edit_num == -1) {
					if (dbAdapter.fetchAllNotes().getCount() < 100) {
						dbAdapter.createNote(intent.getStringExtra("add_ip"),
									serverAlias,
									intent.getStringExtra("add_port"),
									intent.getStringExtra("add_id"),
									intent.getStringExtra("add_pw"),
									intent.getStringExtra("unit_model"),
									intent.getStringExtra("unit_name"),
									intent.getStringExtra("unit_serial"),
									intent.getStringExtra("cnt_channel"),
									intent.getStringExtra("wrs_server"),
									intent.getStringExtra("wrs_group"),
									intent.getStringExtra("discovery_type"),
									intent.getStringExtra("win_dvr"),
									intent.getStringExtra("expand"),
									intent.getStringExtra("noti_flag"));
					} else {
						Toast.makeText(this,	R.string.You_are_allowed_to_register_up_to_20_units, 1).show();
					}

				} else {
					// 업데이트
					int s = arrUnitData.size();
					for (int i = 0; i < s; i++) {

						unitData data = arrUnitData.get(i);
						if (data.dbId != null && data.dbId.equals("" + edit_num)) {
							dbAdapter.updateNote(Long.parseLong(data.dbId),
									intent.getStringExtra("add_ip"),
									serverAlias,
									intent.getStringExtra("add_port"),
									intent.getStringExtra("add_id"),
									intent.getStringExtra("add_pw"),
									intent.getStringExtra("unit_model"),
									intent.getStringExtra("unit_name"),
									intent.getStringExtra("unit_serial"),
									intent.getStringExtra("cnt_channel"),
									intent.getStringExtra("wrs_server"),
									intent.getStringExtra("wrs_group"),
									intent.getStringExtra("discovery_type"),
									intent.getStringExtra("win_dvr"),
									intent.getStringExtra("expand"),
									intent.getStringExtra("noti_flag"));
							break;
						}
					}
				}
				form_flag = false;
				add_flag = true;
			}
		}

		refreshList(add_flag, form_flag);
	}


	/**********************************************************
	 * 알림구독 log 확인 코드
	 ***********************************************************/

	private void notiLog(String msg, String _notiType) {
		Date currentTime = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("YYYY.MM.dd HH:mm:ss");
		String recvTime = dateFormat.format(currentTime);
		String notiType = _notiType;

		String logLine = notiType + " " + "recvTime: " +recvTime+ " "+ "msg: "+ msg;
		logLine = logLine.replace("\n", System.getProperty("line.separator"));

		File sdcard;
		FileOutputStream fos;
		String body = logLine;
		String DIR_NAME;
		String FILE_NAME;
		if(android.os.Build.VERSION.SDK_INT >= 29){
			sdcard = mypoint.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
			sdcard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
			DIR_NAME = "/"+mypoint.getString(R.string.app_name)+"/";
			FILE_NAME =  "NotiPrevTest_UNIT_Log_"+ Build.MODEL + "_" + Build.VERSION.RELEASE + "_" + Build.BRAND+".txt";
		}else{
			sdcard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
			DIR_NAME = "/"+mypoint.getString(R.string.app_name)+"/";
			FILE_NAME =  "NotiPrevTest_UNIT_Log_"+ Build.MODEL + "_" + Build.VERSION.RELEASE + "_" + Build.BRAND+".txt";
		}
		String filePath = sdcard + DIR_NAME;
		try{
			File dir = new File(filePath);
			if(!dir.isDirectory()){
				dir.mkdirs();
			}
			fos = new FileOutputStream(filePath+FILE_NAME, true);

			if(msg.length() > 0){
				fos.write(body.getBytes());
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**********************************************************
	 * 알림구독 시 서버에 유닛 토큰값 리스트 데이터 전송 코드
	 ***********************************************************/
	public void SendUnitListToServer() {

		final String regId = deviceToken;

		if (regId == null || regId.equals("")) {
			// 토큰값 없으면 작업 안함
			Log.e("MyCCTV(UnitList)", "Token 존재하지 않음");
			return;
		}

		Thread thread = new Thread() {

			@Override
			public void run() {
				Looper.prepare();
				HttpClient httpClient = new DefaultHttpClient();
				HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000); // 타임 아웃 설정

				JSONArray json_arr = new JSONArray();
				try {

					JSONObject json_receive = new JSONObject();
					// 디바이스토큰값 json에 삽입
					json_receive.put("regID", regId);
					json_receive.put("FCM", 1);

					json_arr.put(json_receive);

				}
				catch (Exception e) {
					Log.e("JSON Combine Error : ", e.toString());
				}

				for (int i = 0; i < arrUnitData.size(); i++) {
					try {
						JSONObject json_receive = new JSONObject();
						unitData data = arrUnitData.get(i);
						// DVR 에 연결되어있 IPC 정보 불러오기
						if (data.win_dvr == 1) {
							json_receive.put("ip", data.str_ip);
							json_receive.put("port", data.num_port);
							json_receive.put("id", "dummy");
							json_receive.put("pass", "dummy");
							json_receive.put("serial", data.str_serial);
							json_receive.put("noti", data.NotiReceive);

							json_arr.put(json_receive);

							// SUB IPC 서버전송 리스트
							String ip = data.str_ip;				// DVR IP
							int port = data.num_port;				// DVR 포트
							int noti = data.NotiReceive;

							ArrayList<unitData> subdata = new ArrayList<unitData>();
							subdata = RdsSubUnitDatabaseSearch(data.dbId);	// SubUnit DB 불러오기

							if (subdata != null || subdata.size() > 0) {
								// Sub IPC 리스트값 Json 이용하여 리스트에 추가
								for(int j = 0; j < subdata.size(); j++){
									JSONObject json_sub = new JSONObject();

									json_sub.put("ip", subdata.get(j).str_ip);
									json_sub.put("port", subdata.get(j).num_port);
									json_sub.put("id", "dummy");
									json_sub.put("pass", "dummy");
									json_sub.put("serial", subdata.get(j).str_serial);
									json_sub.put("noti", noti);
									json_arr.put(json_sub);

								}
							}

						} else if(data.win_dvr == 2){
							//SUB IPC 는 데이타 보내지 않음
						} else {
							// IPC
							json_receive.put("ip", data.str_ip);
							json_receive.put("port", data.num_port);
							json_receive.put("id", "dummy");
							json_receive.put("pass", "dummy");
							json_receive.put("serial", data.str_serial);
							json_receive.put("noti", data.NotiReceive);

							json_arr.put(json_receive);
						}

					}
					catch (NullPointerException e) {
						Log.e(" NullPointerException Error : ", e.toString());
					}
					catch (Exception e) {
						Log.e("JSON Combine Error : ", e.toString());
					}
				}

				try {
					HttpPost httpPost = new HttpPost("http://ns.notify-server.example/NOTIFICATION/unitlist_receive.php"); // 접속할 URL


					// 타임아웃 설정 코드
					HttpParams params = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(params, 3000);
					HttpConnectionParams.setSoTimeout(params, 3000);

					StringEntity stringEntity = new StringEntity(json_arr.toString());
					stringEntity.setContentEncoding(new BasicHeader("Content-Type","application/json"));
					httpPost.setEntity(stringEntity);

					HttpResponse httpResponse = httpClient.execute(httpPost);

					BufferedReader in = new BufferedReader(
							new InputStreamReader(httpResponse.getEntity().getContent(), "utf-8"));

					String line = "";
					String pageHtml = "";
					while ((line = in.readLine()) != null) {
						pageHtml += line;
					}

				} catch (Exception e) {
					e.printStackTrace();
					httpClient.getConnectionManager().shutdown();
				}
				Looper.loop();
			}

		};
		thread.start();
	}

	@Override
	public void FindUnit(unitData _data) {
		try {
			final unitData data = _data;
			if (data.bFind == 5 && data.discovery_type.equals("wrs")) {
				if (data.discovery_type == null)
					return;

				JWebEyeParm retParm = new JWebEyeParm();
				retParm.webeyeService = mypoint;
				retParm.address = data.str_ip;
				retParm.port = data.num_port;
				retParm.username = data.str_id;
				retParm.password = data.str_pw;
				retParm.win_dvr = data.win_dvr;
				retParm.serial = data.str_serial;
				DiscoveryNetCtrl element = new DiscoveryNetCtrl(data, retParm);
				element.requestTCPDiscovery((short) 0xFF, (short) 0xFF, (short) 0xFF, (short) 0xFF);
				arrNetCtrl.add(element);
				return;
			}

			UnitDbAdapter dbAdapter = this.dbAdapter;
			int s = arrUnitData.size();
			for (int i = 0; i < s; i++) {
				unitData tdata = arrUnitData.get(i);
				if (data.discovery_type != null && !data.discovery_type.equals("p2p")) {
					if (tdata != null && tdata.str_ip.equals(data.str_ip) && tdata.num_port == data.num_port
							&& tdata.win_dvr != 2) {
						tdata.bFind = data.bFind;
						tdata.cnt_channel = data.cnt_channel;
						tdata.connectStatus = data.connectStatus;
						tdata.serviceChannel = data.serviceChannel;
						tdata.remoteDVR = data.remoteDVR;

						arrUnitData.get(i).connectStatus = data.connectStatus;
						arrUnitData.get(i).serviceChannel = data.serviceChannel;
						arrUnitData.get(i).remoteDVR = data.remoteDVR;
						dbAdapter.updateNote(Long.parseLong(tdata.dbId), tdata.str_ip, tdata.str_alias,
								"" + tdata.num_port, tdata.str_id, tdata.str_pw, tdata.str_model, tdata.str_name,
								tdata.str_serial, "" + tdata.cnt_channel, tdata.wrs_server, tdata.wrs_group,
								tdata.discovery_type, "" + tdata.win_dvr, "" + tdata.Expand, "" + tdata.NotiReceive);
						Message message = handler.obtainMessage();
						message.arg1 = i;
						handler.sendMessage(message);
						return;
					}
				} else {
					if (tdata != null && tdata.str_ip.equals(data.str_ip)) {
						tdata.bFind = data.bFind;
						Message message = handler.obtainMessage();
						message.arg1 = i;
						handler.sendMessage(message);
						return;
					}
				}
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleMessage(Message message) {
		arrAdpater.get(0).notifyDataSetChanged();
	}

	private void handleWRSMessage(Message message) {
		unitData data = arrUnitData.get(message.arg1);

		JWebEyeParm retParm = new JWebEyeParm();
		retParm.webeyeService = mypoint;
		retParm.address = data.str_ip;
		retParm.port = data.num_port;
		retParm.username = data.str_id;
		retParm.password = data.str_pw;
		retParm.win_dvr = data.win_dvr;
		retParm.serial = data.str_serial;
		DiscoveryNetCtrl element = new DiscoveryNetCtrl(data, retParm);
		element.requestTCPDiscovery((short) 0xFF, (short) 0xFF, (short) 0xFF, (short) 0xFF);
	}


	@Override
	public void loginOK(JWebEyeParm _parm) {
		if (lastUnitParm != null && lastUnitParm.address == _parm.address && chkpam != null) {
			if (prgdialog != null && prgdialog.isShowing()) {
				prgdialog.cancel();
			}

			chkpam.onDisconnect();
			chkpam = null;
			resumeUnit(lastUnitParm);
			Message message = this.createhandler.obtainMessage();
			createhandler.sendMessage(message);
		}
	}

	@Override
	public void FindUnitList(DiscoveryNetCtrl.DiscoveryInfo _info) {
		if (_info == null)
			return;

		final DiscoveryNetCtrl.DiscoveryInfo info = _info;
		try {
			int s = arrUnitData.size();
			for (int i = 0; i < s; i++) {
				unitData data = arrUnitData.get(i);
				if ((data.discovery_type == null ||data.discovery_type.isEmpty()) &&
						data.wrs_server != null && data.wrs_server.equals("mycam.to")) {
					data.discovery_type = "wrs";
				}
				if (data.discovery_type != null && data.discovery_type.compareToIgnoreCase("wrs") == 0) {
					// WRS이므로 무조건 IP나 도메인이 변경될수 있으므로 시리얼번호만 같으면 해당 데이터를 변경해 주어야 함!!!
					if (!data.str_serial.isEmpty() && data.str_serial.equals(info.SerialNum)) {
						data.str_ip = info.IPAddr;
						data.num_port = info.HttpdPort;
						data.str_name = info.Name;
						data.str_model = info.Model;
					}
				}

				if (data.str_serial == null || data.str_serial.length() == 0)
					continue;

				if (data.str_serial.compareToIgnoreCase(info.SerialNum) == 0
						&& data.str_ip.compareToIgnoreCase(info.IPAddr) == 0) {
					if (data.discovery_type.compareToIgnoreCase("wrs") == 0) {
						data.wrsFlag = 1;
						data.str_ip = info.IPAddr;
						data.num_port = info.HttpdPort;
						data.str_name = info.Name;
						data.str_model = info.Model;

						dbAdapter.updateNote(Long.parseLong(data.dbId), data.str_ip,
								data.str_alias, Integer.toString(data.num_port), data.str_id, data.str_pw,
								data.str_name, data.str_model, data.str_serial, Integer.toString(data.cnt_channel),
								data.wrs_server, data.wrs_group, data.discovery_type, Integer.toString(data.win_dvr),
								Integer.toString(data.Expand), Integer.toString(data.NotiReceive));
						Message message = wrshandler.obtainMessage();
						message.arg1 = i;
						wrshandler.sendMessage(message);
						return;
					} else if (data.discovery_type.compareToIgnoreCase("tcp") == 0) {
						data.bFind = 1;
						Message message = handler.obtainMessage();
						message.arg1 = i;
						handler.sendMessage(message);
						return;
					}
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 서브유닛 시리얼넘버 요청 부분
	@Override
	public void FindSubUnitSerialList(GetUnitListNetCtrl element) {

		element.RequestSiteInfo();

	}

	// 서브유닛실시간 조회 부분
	@Override
	public void FindSubUnitList(String DVRserial, ArrayList<unitData> sitearrdata) {
		for (int i = 0; i < arrUnitData.size(); i++) {
			unitData data = arrUnitData.get(i);
			if (data.win_dvr == 1 && data.dbId == DVRserial) {
				data.sitelist = sitearrdata;
				this.RdsSubUnitDatabaseManage(false, DVRserial, sitearrdata);
				defaultRefreshHandler.obtainMessage().sendToTarget();
				break;
			}
		}
	}

	public void RdsSubUnitDatabaseManage(boolean isdelete, String DVRserial, ArrayList<unitData> sitearrdata) {
		try {
			UnitRdsSubDbAdapter rdssubDbAdapter = new UnitRdsSubDbAdapter(this);
			rdssubDbAdapter.open();
			if (isdelete) {
				rdssubDbAdapter.deleteNote(DVRserial);
			} else {
				rdssubDbAdapter.deleteNote(DVRserial);
				for (int i = 0; i < sitearrdata.size(); i++) {
					rdssubDbAdapter.createNote(sitearrdata.get(i).str_ip, sitearrdata.get(i).str_alias,
							Integer.toString(sitearrdata.get(i).num_port), sitearrdata.get(i).str_id,
							sitearrdata.get(i).str_pw, sitearrdata.get(i).str_model, sitearrdata.get(i).str_name,
							sitearrdata.get(i).str_serial, Integer.toString(sitearrdata.get(i).cnt_channel),
							sitearrdata.get(i).wrs_server, sitearrdata.get(i).wrs_group,
							sitearrdata.get(i).discovery_type, DVRserial, Integer.toString(sitearrdata.get(i).Expand),
							Integer.toString(sitearrdata.get(i).NotiReceive));

				}
			}
			rdssubDbAdapter.close();
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	public ArrayList<unitData> RdsSubUnitDatabaseSearch(String DVRserial) {
		ArrayList<unitData> sitearrdata = new ArrayList<unitData>();

		try {
			UnitRdsSubDbAdapter rdssubDbAdapter = new UnitRdsSubDbAdapter(this);
			rdssubDbAdapter.open();
			Cursor cursor = rdssubDbAdapter.fetchNote(DVRserial);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				unitData data = new unitData();
				String str_ip = cursor.getString(1);
				data.str_ip = str_ip;
				String num_port = cursor.getString(3);
				data.num_port = Integer.parseInt(num_port);
				String str_serial = cursor.getString(8);
				data.str_serial = str_serial;
				data.win_dvr = 2;

				sitearrdata.add(data);
				cursor.moveToNext();
			}

			rdssubDbAdapter.close();


		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}

		return sitearrdata;
	}
}
