package com.pelvania.MyCCTV;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;
import com.pelvania.MyCCTV.kpsmodule.KpsUtilCheck;
import com.pelvania.MyCCTV.kpsmodule.KpsUtilCheck.RestAPI;
import com.pelvania.MyCCTV.kpsmodule.KpsUtilCheck.Res_Api;
import com.pelvania.MyCCTV.kpsmodule.KpsUtilCheck.Res_TokenUpdate;
import com.pelvania.MyCCTV.kpsmodule.KpsUtilCheck.Res_UnitList;
import com.pelvania.MyCCTV.kpsmodule.KpsUtilCheck.statusProgress;
import com.google.gson.JsonObject;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WebEye extends Activity
implements DiscoveryInterface, DragAndDropListView.DragListener, DragAndDropListView.DropListener
{

	public WebEye mypoint = this;

	public boolean isRefresh = false;

	public static ArrayList<unitData> arrUnitData = new ArrayList<unitData>();

	private UnitDbAdapter dbAdapter;

	private String kps_serial      = "";

	private int kps_deletePosition = -1;

	private String kps_name        = "";

	private String kps_atoken      = "";
	private String kps_rtoken      = "";
	private String kps_qrSerial    = "";
	private String kps_qrMac       = "";
	private int    kps_selectUnitIdx = -1;

	private statusProgress kpsProgress;

	private String dlgMsg = "";

	InputMethodManager inputMethodManager;

	private void getUnitList()
	{
		try
		{
			if (RestAPI.token.equals(""))
			{
				reqNonce(0);
			}
			else
			{
				RestAPI.getInstance();
				if (RestAPI.restApitClient == null)
				{
					RestAPI.getInstance();
					RestAPI.createRetrofit();
				}
				RestAPI.getInstance();
				Call<Res_UnitList> reqCall = RestAPI.retrofitExService.getUnitList(kps_atoken, RestAPI.loginOkId);
				reqCall.enqueue(new Callback<Res_UnitList>()
				{
					@Override
					public void onResponse(Call<Res_UnitList> call, Response<Res_UnitList> response)
					{
						Res_UnitList resDatas = response.body();
						final int resCode = response.raw().code();
						if (resCode == 200)
						{
							if (resDatas.mDatalist.size() > 0)
							{
								KpsUtilCheck.UnitRestore(resDatas, dbAdapter, mypoint);
							}
							else
							{
								Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_empty_list), Toast.LENGTH_SHORT).show();
								KpsUtilCheck.DeleteDb(dbAdapter, mypoint);
								refreshList(true, false);
							}
							kpsProgress.isProgress(false, dlgMsg);
							call.cancel();
						}
						else if (resCode == 400)
						{
							Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT).show();
							call.cancel();
							refreshList(false, true);
						}
						else if (resCode == 401)
						{
							call.cancel();
							updateAccessToken(0);
						}
						else if (resCode == 500)
						{
							Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT).show();
							call.cancel();
							refreshList(false, true);
						}
						else
						{
							Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
							call.cancel();
							refreshList(false, true);
						}
					}
					@Override
					public void onFailure(Call<Res_UnitList> call, Throwable t)
					{
						Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
						call.cancel();
						refreshList(false, true);
					}
				});
			}
		}
		catch (IllegalArgumentException e)
		{
			refreshList(false, true);
			e.printStackTrace();
		}
		catch (Exception e)
		{
			refreshList(false, true);
			e.printStackTrace();
		}
	}

    private void setUnitList()
    {
        try
        {
            if (RestAPI.token.equals(""))
            {
                reqNonce(6);
            }
            else
            {
                RestAPI.getInstance();
                if (RestAPI.restApitClient == null)
                {
                    RestAPI.getInstance();
                    RestAPI.createRetrofit();
                }
                if (RestAPI.loginOkId == null || RestAPI.loginOkId.equals(""))
                {
                    KpsUtilCheck.setLoginInfo(mypoint);
                }
                RestAPI.getInstance();
                Call<Res_Api> reqCall = RestAPI.retrofitExService.setUnitList(kps_atoken, RestAPI.loginOkId, kps_serial);
                reqCall.enqueue(new Callback<Res_Api>()
                {
                    @Override
                    public void onResponse(Call<Res_Api> call, Response<Res_Api> response)
                    {
                        Res_Api resDatas = response.body();
                        final int resCode = response.raw().code();
                        if (resCode == 200)
                        {
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_req_ok), Toast.LENGTH_SHORT).show();
                            call.cancel();
                            getUnitList();
                        }
                        else if (resCode == 400)
                        {
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT).show();
                            call.cancel();
                        }
                        else if (resCode == 401)
                        {
                            call.cancel();
                            updateAccessToken(6);
                        }
                        else if (resCode == 403)
                        {
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_403), Toast.LENGTH_SHORT).show();
                            call.cancel();
                        }
                        else if (resCode == 404)
                        {
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_404), Toast.LENGTH_SHORT).show();
                            call.cancel();
                        }
                        else if (resCode == 500)
                        {
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT).show();
                            call.cancel();
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                            call.cancel();
                        }
                    }
                    @Override
                    public void onFailure(Call<Res_Api> call, Throwable t)
                    {
                        call.cancel();
                    }
                });
            }
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setDvrName()
    {
        try
        {
            if (RestAPI.token.equals(""))
            {
                reqNonce(1);
            }
            else
            {
                RestAPI.getInstance();
                if (RestAPI.restApitClient == null)
                {
                    RestAPI.getInstance();
                    RestAPI.createRetrofit();
                }
                if (RestAPI.loginOkId == null || RestAPI.loginOkId.equals(""))
                {
                    KpsUtilCheck.setLoginInfo(mypoint);
                }
                JsonObject jsonOb = new JsonObject();
                jsonOb.addProperty("userid", RestAPI.loginOkId);
                jsonOb.addProperty("serial", kps_serial);
                jsonOb.addProperty("device_name", kps_name);
                RestAPI.getInstance();
                Call<Res_Api> reqCall = RestAPI.retrofitExService.changeName(kps_atoken, jsonOb);
                reqCall.enqueue(new Callback<Res_Api>()
                {
                    @Override
                    public void onResponse(Call<Res_Api> call, Response<Res_Api> response)
                    {
                        Res_Api resDatas = response.body();
                        final int resCode = response.raw().code();
                        if (resCode == 200)
                        {
                            setServerNameUpdate();
                        }
                        else if (resCode == 400)
                        {
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT).show();
                        }
                        else if (resCode == 401)
                        {
                            updateAccessToken(1);
                        }
                        else if (resCode == 500)
                        {
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                        }
                        call.cancel();
                    }
                    @Override
                    public void onFailure(Call<Res_Api> call, Throwable t)
                    {
                        Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                        call.cancel();
                    }
                });
            }
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
		}
	}

    public void addQrcodeUnit()
    {
        try
        {
            if (RestAPI.token.equals(""))
            {
                reqNonce(2);
            }
            else
            {
                RestAPI.getInstance();
                if (RestAPI.restApitClient == null)
                {
                    RestAPI.getInstance();
                    RestAPI.createRetrofit();
                }
                JsonObject jsonOb = new JsonObject();
                jsonOb.addProperty("serial", kps_qrSerial);
                jsonOb.addProperty("mac", kps_qrMac.toLowerCase());
                RestAPI.getInstance();
                Call<Res_Api> reqCall = RestAPI.retrofitExService.addQrcode(kps_atoken, RestAPI.loginOkId, jsonOb);
                reqCall.enqueue(new Callback<Res_Api>()
                {
                    @Override
                    public void onResponse(Call<Res_Api> call, Response<Res_Api> response)
                    {
                        Res_Api resDatas = response.body();
                        final int resCode = response.raw().code();
                        if (resCode == 200)
                        {
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_add_unit_ok), Toast.LENGTH_SHORT).show();
                            call.cancel();
                            getUnitList();
                        }
                        else if (resCode == 400)
                        {
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT).show();
                            call.cancel();
                        }
                        else if (resCode == 401)
                        {
                            call.cancel();
                            updateAccessToken(2);
                        }
                        else if (resCode == 403)
                        {
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_unit_403), Toast.LENGTH_SHORT).show();
                            call.cancel();
                        }
                        else if (resCode == 500)
                        {
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT).show();
                            call.cancel();
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                            call.cancel();
                        }
                    }
                    @Override
                    public void onFailure(Call<Res_Api> call, Throwable t)
                    {
                        Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                        call.cancel();
                    }
                });
            }
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

	// reCallIdx picks the request retried after a successful refresh:
	// 0 unit list, 1 unit name, 2 QR code unit, 6 unit serial
	public void updateAccessToken(final int reCallIdx)
	{
		try
		{
			RestAPI.getInstance();
			if (RestAPI.restApitClient == null)
			{
				RestAPI.getInstance();
				RestAPI.createRetrofit();
			}
			if (RestAPI.loginOkId == null || RestAPI.loginOkId.equals(""))
			{
				KpsUtilCheck.setLoginInfo(mypoint);
			}
			JsonObject jsonOb = new JsonObject();
			jsonOb.addProperty("userid", RestAPI.loginOkId);
			jsonOb.addProperty("devicekey", KpsUtilCheck.nonceGbn + KpsUtilCheck.did);
			RestAPI.getInstance();
			Call<Res_TokenUpdate> reqCall = RestAPI.retrofitExService.updateToken(kps_rtoken, jsonOb);
			reqCall.enqueue(new Callback<Res_TokenUpdate>()
			{
				@Override
				public void onResponse(Call<Res_TokenUpdate> call, Response<Res_TokenUpdate> response)
				{
					Res_TokenUpdate resDatas = response.body();
					final int resCode = response.raw().code();
					if (resCode == 200)
					{
						SharedPreference.putSharedPreference(mypoint, "KPS_ACCESS_TOKEN", resDatas.getResultAccessToken());
						SharedPreference.putSharedPreference(mypoint, "KPS_ACCESS_TOKEN_TYPE", resDatas.getResultTokenType());
						SharedPreference.putSharedPreference(mypoint, "KPS_ACCESS_TOKEN_TIME", resDatas.getResultExpires());
						RestAPI.token = resDatas.getResultAccessToken();
						RestAPI.tokenType = resDatas.getResultTokenType();
						RestAPI.tokenTime = resDatas.getResultExpires();
						kps_atoken = RestAPI.tokenType + " " + RestAPI.token;
						call.cancel();
						if (reCallIdx == 0)
						{
							getUnitList();
						}
						else if (reCallIdx == 1)
						{
							setDvrName();
						}
                        else if (reCallIdx == 2)
                        {
                            addQrcodeUnit();
                        }
						else if (reCallIdx == 6)
                        {
                            setUnitList();
                        }
                    }
                    else if (resCode == 400)
                    {
                        call.cancel();
                        if (reCallIdx == 0)
                        {
                            refreshList(false,true);
                        }
                    }
                    else if (resCode == 500)
                    {
                        call.cancel();
                        if (reCallIdx == 0)
                        {
                            refreshList(false,true);
                        }
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(),mypoint.getString(R.string.kps_error),Toast.LENGTH_SHORT).show();
                        call.cancel();
                        if (reCallIdx == 0)
                        {
                            refreshList(false,true);
                        }
                    }
                }
                @Override
                public void onFailure(Call<Res_TokenUpdate> call, Throwable t)
                {
                    call.cancel();
                    if (reCallIdx == 0)
                    {
                        refreshList(false,true);
                    }
                }
            });
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

	private void editDvrName()
	{
		final EditText dvrName = new EditText(mypoint);
		dvrName.setText(kps_name);
		dvrName.setInputType(InputType.TYPE_CLASS_TEXT);
		dvrName.setSingleLine(true);
		FrameLayout container = new FrameLayout(mypoint);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
		ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int v = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics() );
		params.leftMargin = v;
		params.rightMargin = v;
		params.topMargin = v;
		params.bottomMargin = v;
		dvrName.setLayoutParams(params);
		container.addView(dvrName);
		dvrName.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFoucs)
			{
				dvrName.post(new Runnable()
				{
					@Override
					public void run()
					{
						inputMethodManager.showSoftInput(dvrName, InputMethodManager.SHOW_IMPLICIT);
					}
				});
			}
		});
		dvrName.requestFocus();
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.icon_kps)
		.setTitle(mypoint.getString(R.string.kps_update_unit_name))
		.setView(container)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (dvrName.getText().toString().equals(""))
				{
					Toast.makeText(getApplicationContext(),mypoint.getString(R.string.kps_add_unit_name),Toast.LENGTH_SHORT).show();
				}
				else
				{
					kps_name = dvrName.getText().toString();
					setDvrName();
				}
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
		}).setCancelable(false).create().show();
	}

	private void setServerNameUpdate()
	{
		try
		{
			unitData data = arrUnitData.get(kps_selectUnitIdx);
			Cursor cursor = dbAdapter.fetchNote(Long.parseLong(data.dbId));
			if (null != data.dbId && null != cursor)
			{
				dbAdapter.updateNote(Long.parseLong(data.dbId),cursor.getString(1),kps_name,cursor.getString(3),
					cursor.getString(4),cursor.getString(5),cursor.getString(6),cursor.getString(7),cursor.getString(8),
					cursor.getString(9),cursor.getString(10),cursor.getString(11),cursor.getString(12),cursor.getString(13),
					cursor.getString(14),cursor.getString(15));
			}
			Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_update_ok), Toast.LENGTH_SHORT).show();
			isRefresh = true;
			refreshList(true,true);
		}
		catch (IndexOutOfBoundsException e)
		{
			Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
		}
		catch (Exception e)
		{
			Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
		}
	}

	public void setWespCloud()
	{
		try
		{
			new Thread(new Runnable() {
				public void run() {
					try
					{
						if (kps_deletePosition != -1)
						{
							unitData data = arrUnitData.get(kps_deletePosition);
							kps_deletePosition = -1;
							JWespWebEyeConfigControl cRegistration = new JWespWebEyeConfigControl(
									data.str_id, data.str_pw, data.str_ip, data.num_port, data.istls);
							cRegistration.cloudReg();
							cRegistration.disconnect();
						}
						else
						{
							Log.e("MyCCTV(UnitList)", "not registration.");
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}).start();
		}
		catch (IndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
