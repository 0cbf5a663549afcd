package com.pelvania.MyCCTV;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvania.MyCCTV.ebell.EbellUtilCheck;
import com.pelvania.MyCCTV.kpsmodule.KpsLogin;
import com.pelvania.MyCCTV.kpsmodule.KpsUtilCheck;
import com.google.gson.JsonObject;
import com.google.zxing.integration.android.IntentIntegrator;
import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

public class WebEye extends Activity implements DiscoveryInterface, DragAndDropListView.DragListener,
		DragAndDropListView.DropListener {
	public WebEye mypoint = this;
	private boolean isShowAddunitPage = false;
	// 0 : 단순 리스트, 1 : 삭제를 위한 수정페지
	private int Status = 0;
	public static ArrayList<unitData> arrUnitData = new ArrayList<unitData>();
	private boolean isShowAlert = false;
	private int unit_count = 0;
	private String kps_atoken = "";
	private String kps_rtoken = "";
	private String dlgMsg = "";
	// KPS 스마트폰 등록 후 화면 이동 파라메터 저장하기위한 변수
	private JWebEyeParm lastUnitParm = null;
	private IntentIntegrator qrcodeObj;
	Controller aController;
	DragAndDropListView listView;

	private KpsUtilCheck.statusProgress kpsProgress;
	private EbellUtilCheck.statusProgress ebellProgress;


		private void handleCreateMessage(Message msg) {
			setContentView(R.layout.main);
			listView = (DragAndDropListView)findViewById(R.id.list);
			listView.setDragListener(this);
			listView.setDropListener(this);

			TextView navi_title = (TextView) mypoint.findViewById(R.id.text_unitlist);
			if (Utility.this_pkname.equals("WG_KPS"))
				navi_title.setText(R.string.kps_Unit_List);
			if (Utility.this_pkname.equals("WG_EBELL"))
				navi_title.setText(R.string.kps_Unit_List);

			/* 등록된 기기 업데이트 */
			if (lastUnitParm == null) {
				refreshList(true, true);
			}

			/* 시스템 공지사항 업데이트 */
			Thread thSubject = new Thread() {
				public void run() {
					GET("http://ns.camvendor.example/NOTIFICATION/check_noti.php");
				}
			};
			thSubject.start();

			/* Unit+의 기기하단 메뉴 */
			final ImageButton btn_add = (ImageButton) mypoint.findViewById(R.id.Button01);
			if (Utility.this_pkname.equals("WG_EBELL"))
				btn_add.setVisibility(View.GONE);
			if (Utility.this_pkname.equals("WG_KPS")) {
				btn_add.setImageDrawable(mypoint.getDrawable(R.drawable.unit_add_qrcode));
			} else {
				btn_add.setImageDrawable(mypoint.getDrawable(R.drawable.bottom_unit_add));
			}

			/*
				유닛 추가 버튼 (오른쪽)
			*/
			btn_add.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					//KPS : QR코드 등록 스캔 화면 표시
					if (Utility.this_pkname.equals("WG_KPS")) {
						Intent myIntent = qrcodeObj.createScanIntent();
						getParent().startActivityForResult(myIntent, 49374);
					}
					//Unit+
					else {
						if (isShowAddunitPage) {
							return;
						}

						if (unit_count < 100) {
							Intent intent = new Intent(mypoint, AddUnit.class);
							if (Status != 0) {
								ImageButton btn_edit = (ImageButton) mypoint.findViewById(R.id.ccbtn_texts2);
								TextView navi_title = (TextView) mypoint.findViewById(R.id.text_unitlist);
								Status = 0;
							}

							/* 추가 (IP장치 검색 종료) */
							P2PConnector.getInstance().EndDiscovery();

							isShowAddunitPage = true;

							getParent().startActivityForResult(intent, 1);
						} else {
							Toast.makeText(getApplicationContext(), R.string.You_are_allowed_to_register_up_to_20_units,
									Toast.LENGTH_LONG).show();
						}
					}

				}
			});

			/*
			 * 유닛 편집 버튼
			 */
			ImageButton btn_edit = (ImageButton) mypoint.findViewById(R.id.ccbtn_texts2);
			if (Utility.this_pkname.equals("WG_EBELL"))
				btn_edit.setVisibility(View.GONE);

			btn_edit.setImageDrawable(mypoint.getDrawable(R.drawable.bottom_unit_edit));
			btn_edit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ImageButton btn_edit = (ImageButton) mypoint.findViewById(R.id.ccbtn_texts2);
					ImageButton btn_close = (ImageButton) mypoint.findViewById(R.id.btn_close);
					TextView navi_title = (TextView) mypoint.findViewById(R.id.text_unitlist);

					if (Status == 0) {
						btn_edit.setVisibility(View.GONE);
						btn_add.setVisibility(View.GONE);
						btn_close.setVisibility(View.VISIBLE);
						Status = 1;
					}

					refreshList(false, false);
				}
			});



			/*
			 * 완료 버튼
			 */
			ImageButton btn_close = (ImageButton) mypoint.findViewById(R.id.btn_close);
			btn_close.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ImageButton btn_edit = (ImageButton) mypoint.findViewById(R.id.ccbtn_texts2);
					ImageButton btn_close = (ImageButton) mypoint.findViewById(R.id.btn_close);
					TextView navi_title = (TextView) mypoint.findViewById(R.id.text_unitlist);

					btn_close.setVisibility(View.INVISIBLE);
					btn_edit.setVisibility(View.VISIBLE);
					btn_add.setVisibility(View.VISIBLE);
					Status = 0;

					refreshList(false, false);
				}
			});

			/**
			 * KPS,본사용 업데이트 버튼(왼쪽)
			 */
			final ImageButton btn_refresh = (ImageButton) mypoint.findViewById(R.id.btn_refresh);

			/*
			 * NOTI 값은 알림에서 실행되었는지 여부
			 */
			Boolean isNoti = false;
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			if (extras != null) {
				isNoti = extras.getBoolean("NOTI");
			}

			/*
			 * 알림에서 실행되지 않은 경우
			 */
			if (!isNoti) {
				aController.set_noti_count();

				try {
					ShortcutBadger.removeCount(getApplicationContext());
				} catch (Exception e) {
					Log.e("MyCCTV(UnitList)", "ShortCut Badger Error : " + e.getMessage());
				}

				if (Utility.this_pkname.equals("WG_KPS")) {
					isShowAlert = true;
				}
				if (Utility.this_pkname.equals("WG_EBELL")) {
					isShowAlert = true;
				}

				if (isShowAlert) {
					refreshList(true, true);
				}

				return;
			}

			/*
			 *statusbar에서 넘어들어온 정보이면 notification을 모두 않보이게 한후 Notification데이타를 실행시킨다.
			 */
			aController.set_noti_count();

			try {
				/** statusbar message remove */
				NotificationManager notificationManager = (NotificationManager) mypoint.getSystemService(NOTIFICATION_SERVICE);
				notificationManager.cancel(R.id.app_notification_id);
				ShortcutBadger.removeCount(getApplicationContext());
			} catch (Exception e) {
				Log.e("MyCCTV(UnitList)", "ShortCut Badger Error : " + e.getMessage());
			}

			final String tempIP = extras.getString("IP");
			final int tempPort = Integer.parseInt(extras.getString("PORT"));
			final String tempSerial = extras.getString("SERIAL");
			final int tempChannel = Integer.parseInt(extras.getString("CHANNEL"));
			final double tempTime = Double.parseDouble(extras.getString("TIME"));
			Integer.parseInt(extras.getString("CODE"));

			AlertDialog.Builder builder = new AlertDialog.Builder(mypoint);
			builder.setTitle("Your Title");
			builder.setMessage("Notification Event").setCancelable(true)
					.setPositiveButton("Live", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							int index = 0;
							unitData mapData = null;
							boolean isP2PPlayer = false;
							for (index = 0; index < arrUnitData.size(); index++) {
								mapData = arrUnitData.get(index);

								if (mapData.win_dvr == 0) {
									if (mapData.str_serial != null && mapData.str_ip != null) {
										if (mapData.str_serial.equals(tempSerial) || (mapData.str_ip.equals(tempIP) && mapData.num_port == tempPort))
											break;
									} else if (mapData.str_serial == null && mapData.str_ip.equals(tempIP) && mapData.num_port == tempPort) {
										break;
									}
								} else if (mapData.win_dvr == 2) {
									if (mapData.str_serial.equals(tempSerial))
										break;
								} else if (mapData.win_dvr == 3) {
									if (mapData.str_ip.equals(tempIP) && mapData.num_port == tempPort) {
										isP2PPlayer = true;
										break;
									}
								} else {
									Log.d("", "");
								}

							}

							if (index != arrUnitData.size() && mapData != null) {
								boolean notFindError = false;

								/* DISCOVERY check */
								if (mapData.discovery_type != null) {
									switch (mapData.bFind) {
										case 1:
											break;
										case 4:
											Toast.makeText(getApplicationContext(), R.string.Failed_to_login, Toast.LENGTH_LONG).show();
											notFindError = true;
											break;
										default:
											Toast.makeText(getApplicationContext(), R.string.Failed_to_discovery_the_device, Toast.LENGTH_LONG).show();
											notFindError = true;
											break;
									}
								}

								if (!notFindError) {
									Intent nextIntent;
									if (isP2PPlayer) {
										nextIntent = new Intent(mypoint, ActMonitorP2P.class);
									} else {
										nextIntent = new Intent(mypoint, ActMonitor.class);
									}
									nextIntent.putExtra("bssluse", mapData.istls);
									nextIntent.putExtra("add_alias", mapData.str_alias);
									nextIntent.putExtra("add_ip", mapData.str_ip);
									nextIntent.putExtra("add_port", Integer.toString(mapData.num_port));
									nextIntent.putExtra("add_id", mapData.str_id);
									nextIntent.putExtra("add_pw", mapData.str_pw);
									nextIntent.putExtra("win_dvr", Integer.toString(mapData.win_dvr));
									nextIntent.putExtra("add_serial", mapData.str_serial);
									nextIntent.putExtra("channelNum", tempChannel);
									nextIntent.putExtra("cnt_channel", Integer.toString(mapData.cnt_channel));
									nextIntent.putExtra("channel_picker", 100);
									nextIntent.putExtra("playTime", (int) tempTime);

									if (mapData.magic != null) {
										nextIntent.putExtra("add_magic", mapData.magic);
									} else {
										Log.w("Listener", "magic number is null");
									}

									startActivity(nextIntent);
								}
							} else {
								if (Utility.this_pkname.equals("WG_KPS")) {
									Toast.makeText(getApplicationContext(),
											R.string.kps_no_matched_unit_for_notification, Toast.LENGTH_LONG).show();
								} else if (Utility.this_pkname.equals("WG_EBELL")) {
									Toast.makeText(getApplicationContext(),
											R.string.kps_no_matched_unit_for_notification, Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(getApplicationContext(),
											R.string.no_matched_unit_for_notification, Toast.LENGTH_LONG).show();
								}
							}

						}
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		}

	public void btnAddUnit(View view) {
		if(isShowAddunitPage) {
			return;
		}
		if(unit_count < 100 )
		{
			Intent intent = new Intent(mypoint, AddUnit.class);
			if(Status != 0 ) {
				TextView navi_title = (TextView) mypoint.findViewById(R.id.text_unitlist);
				Status = 0;
			}

			/* 추가 (IP장치 검색 종료) */
			P2PConnector.getInstance().EndDiscovery();

			isShowAddunitPage = true;
			getParent().startActivityForResult(intent, 1);

		}else{
			Toast.makeText(getApplicationContext(), R.string.You_are_allowed_to_register_up_to_20_units, Toast.LENGTH_LONG).show();
		}
	}


	public void btnRefresh(View view) {

		/* KPS : 원격 리스트 업데이트 요청 */
		if (Utility.this_pkname.equals("WG_KPS")) {
			dlgMsg = mypoint.getString(R.string.kps_update_unitlist_msg);
			kpsProgress.isProgress(true, dlgMsg);
			getUnitList();
		} else if(Utility.this_pkname.equals("WG_EBELL")) {
			dlgMsg = mypoint.getString(R.string.kps_update_unitlist_msg);
			ebellProgress.isProgress(true, dlgMsg);
			getUnitList_ebell();
		} else {	//Unit+
			refreshList(true, true);
		}
	}

	public void btnNotificationList(View view) {
		Intent intent = new Intent(mypoint,ActNotiList.class);
		startActivity(intent);
	}

//////////////////////////////////////////////////////////////////////////
	public void showSettingPage(int index) {
		unitData unit = arrUnitData.get(index);
		String url;

		if(unit.bFind != 1) {	//except normal only
			Toast.makeText(getApplicationContext(), R.string.Failed_to_discovery_the_device, Toast.LENGTH_LONG).show();
			return;
		}

		if(unit.num_port == 80){
			url = String.format("http://%s/#/cfgLogin?id=%s&pass=%s", unit.str_ip, unit.str_id, unit.str_pw);
		}
		else{
			url = String.format("http://%s:%d/#/cfgLogin?id=%s&pass=%s", unit.str_ip, unit.num_port, unit.str_id, unit.str_pw);
		}

		WebviewDialog testDialog = new WebviewDialog(mypoint, url, true, false);
		testDialog.show();
	}

	/*********************************************************************************
	 * Description: show remote dvr activity
	 *********************************************************************************/
	public void showRemoteDVRActivity(int index) {
		unitData unit = arrUnitData.get(index);

		Intent intent = new Intent(mypoint, SessionActivity.class);

		intent.putExtra("add_alias", unit.str_alias);
		// child unit: connect through its parent
		if(unit.win_dvr == 2) {
			intent.putExtra("add_ip", unit.parent.str_ip);
			intent.putExtra("add_port", Integer.toString(unit.parent.num_port));
			intent.putExtra("add_id", unit.parent.str_id);
			intent.putExtra("add_pw", unit.parent.str_pw);
			intent.putExtra("add_serial", unit.str_serial); //child serial
		} else {
			intent.putExtra("add_ip", unit.str_ip);
			intent.putExtra("add_port", Integer.toString(unit.num_port));
			intent.putExtra("add_id", unit.str_id);
			intent.putExtra("add_pw", unit.str_pw);
		}

		intent.putExtra("bssluse", unit.istls);
		intent.putExtra("win_dvr", unit.win_dvr);
		intent.putExtra("cnt_channel", Integer.toString(unit.cnt_channel));
		intent.putExtra("channel_enable", unit.ChannelEnable[0]);

		if (unit.magic != null) {
			intent.putExtra("add_magic", unit.magic);
		} else {
			Log.w("MyCCTV(UnitList)", "magic number is null");
		}

		getParent().startActivityForResult(intent, 0);
	}//end of showRemoteDVRActivity()


	/**
	 *
	 * KPS nonce요청
	 * callidx : 0(리스트업데이트), 1(디바이스 이름설정), 2(QR코드 유닛 등록), 6(등록된 유닛 수정)
	 * */
	public void reqNonce(final int callidx) {
		try{
			dlgMsg = mypoint.getString(R.string.kps_reconnect_msg);
			kpsProgress.isProgress(true, dlgMsg);

			if(KpsUtilCheck.RestAPI.getInstance().restApitClient == null) {
				KpsUtilCheck.RestAPI.getInstance().createRetrofit();
			}

			KpsUtilCheck.resNonce = "";

			JsonObject json = new JsonObject();
			json.addProperty("devicekey", KpsUtilCheck.nonceGbn + KpsUtilCheck.did);

			retrofit2.Call<KpsUtilCheck.Res_OneBody> call = KpsUtilCheck.RestAPI.getInstance().retrofitExService.nonce(json);

			call.enqueue(new retrofit2.Callback<KpsUtilCheck.Res_OneBody>() {
				@Override
				public void onResponse(retrofit2.Call<KpsUtilCheck.Res_OneBody> call, retrofit2.Response<KpsUtilCheck.Res_OneBody> response) {
					KpsUtilCheck.Res_OneBody result = response.body();
					int stauts_code = response.raw().code();

					if (stauts_code == 200) {
						KpsUtilCheck.resNonce = result.getResultDetail();

						call.cancel();
						reqLogin(callidx);	//로그인(토큰 생성) 요청

					} else {
						kpsProgress.isProgress(false, dlgMsg);
						if (callidx == 0)
							refreshList(false, true);
						Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
						call.cancel();
					}
				}

				@Override
				public void onFailure(retrofit2.Call<KpsUtilCheck.Res_OneBody> call, Throwable t) {
					kpsProgress.isProgress(false, dlgMsg);
					if (callidx == 0)
						refreshList(false, true);
					Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
					call.cancel();
				}
			});

		} catch (IllegalArgumentException e) {
			kpsProgress.isProgress(false, dlgMsg);
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			kpsProgress.isProgress(false, dlgMsg);
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 *
	 * KPS 다시로그인
	 * callidx : 0(리스트업데이트), 1(디바이스 이름설정), 2(QR코드 유닛 등록), 6(등록된 유닛 수정)
	 * */
	public void reqLogin(final int  callidx) {

		final String reLoginId = SharedPreference.getSharedPreference(mypoint, "KPS_LAST_LOGIN_ID", "");
		final String reLoginPw = SharedPreference.getSharedPreference(mypoint, "KPS_LAST_LOGIN_PW", "");

		try {
			if(KpsUtilCheck.RestAPI.getInstance().restApitClient == null) {
				KpsUtilCheck.RestAPI.getInstance().createRetrofit();
			}

			JsonObject json = new JsonObject();
			json.addProperty("userid", reLoginId);
			json.addProperty("password", KpsUtilCheck.sendPassEncrypt(KpsUtilCheck.resNonce + KpsUtilCheck.sendPassEncrypt(reLoginPw)));
			json.addProperty("devicekey", KpsUtilCheck.nonceGbn + KpsUtilCheck.did);

			retrofit2.Call<KpsUtilCheck.Res_Login> call = KpsUtilCheck.RestAPI.getInstance().retrofitExService.login(json);

			call.enqueue(new retrofit2.Callback<KpsUtilCheck.Res_Login>() {
				@Override
				public void onResponse(retrofit2.Call<KpsUtilCheck.Res_Login> call, retrofit2.Response<KpsUtilCheck.Res_Login> response) {
					KpsUtilCheck.Res_Login result = response.body();
					int stauts_code = response.raw().code();

					if (stauts_code == 200) {
						KpsUtilCheck.setSaveLoginInfo(mypoint, reLoginId, reLoginPw);
						KpsUtilCheck.setToken(mypoint,
								result.getResultAccessToken(),
								result.getResultTokenType(),
								result.getResultExpires(),
								result.getResultRefreshToken());

						kps_atoken = KpsUtilCheck.RestAPI.tokenType + " " + KpsUtilCheck.RestAPI.token;
						kps_rtoken = KpsUtilCheck.RestAPI.tokenType + " " + KpsUtilCheck.RestAPI.tokenRefresh;

						call.cancel();

						if (callidx == 0) getUnitList();
						else if (callidx == 1) setDvrName();
						else if (callidx == 2) addQrcodeUnit();
						else if (callidx == 6) setUnitList();

					} else if (stauts_code == 400) {
						kpsProgress.isProgress(false, dlgMsg);
						if (callidx == 0) refreshList(false, true);
						Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_login_rewind_error), Toast.LENGTH_LONG).show();
						call.cancel();

						Intent intent = new Intent(WebEye.this, KpsLogin.class);
						startActivity(intent);


					} else if (stauts_code == 401) {
						kpsProgress.isProgress(false, dlgMsg);
						if (callidx == 0) refreshList(false, true);
						Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_login_rewind_error), Toast.LENGTH_LONG).show();
						call.cancel();


						Intent intent = new Intent(WebEye.this, KpsLogin.class);
						startActivity(intent);


					} else {
						kpsProgress.isProgress(false, dlgMsg);
						if (callidx == 0) refreshList(false, true);
						Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
						call.cancel();
					}
				}

				@Override
				public void onFailure(retrofit2.Call<KpsUtilCheck.Res_Login> call, Throwable t) {
					kpsProgress.isProgress(false, dlgMsg);
					if (callidx == 0) refreshList(false, true);
					Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
					call.cancel();
				}
			});
		}catch (IllegalArgumentException e) {
			kpsProgress.isProgress(false, dlgMsg);
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			kpsProgress.isProgress(false, dlgMsg);
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
		}
	}// end of reqLogin



}
