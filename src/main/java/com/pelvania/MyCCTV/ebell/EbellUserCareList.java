/*
 * Shows the users registered under one super code, fetched from the REST service, in a list that
 * the user can filter by typing in a search box. onCreate wires the views and listeners. Each
 * onResume rebuilds the Retrofit client and calls getUserList, so coming back from a detail screen
 * reloads the list. getUserList sends the request with the stored access token and hands a
 * non-empty reply to populateList, which turns each record into a HashMap row for the adapter. A
 * 401 reply goes to updateAccessToken, which renews the tokens and then calls getUserList once
 * more. The progress dialog opens when a request starts and is closed on every end path of that
 * chain.
 */
package com.pelvania.MyCCTV.ebell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvania.MyCCTV.R;
import com.pelvania.MyCCTV.onMyClickListener;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EbellUserCareList extends Activity {
	private static final String TAG = "EbellUserCareList";
	/**
	 * Holds the activity itself, so the anonymous listeners and callbacks below can use it as a
	 * Context.
	 */
	protected EbellUserCareList mypoint = this;
	private EbellUtilCheck.statusProgress ebellProgress;
	
	ArrayList<HashMap> list;
	EbellListviewAdapter adapter = null;
	
	private ImageButton btn_logout = null;
	private ImageButton btn_back = null;
	
	private EditText txtSearch = null;
	private TextView txtCnt = null;

	private LinearLayout layoutMain = null;
	private ListView lview = null;
	
	private Button btnSuperInfo = null;
	private Button btnUserInfo = null;
	private Button btnEventInfo = null;
	private Button btnAddUser = null;
	
	private LinearLayout layoutBottomBar = null;
	
	/**
	 * The progress message shared by getUserList and every call that later closes the same dialog.
	 */
	private String dlgMsg = "";
	private int activityMode = -1;
	/**
	 * Read from the launching intent. It is sent with every list request and passed on to every
	 * screen opened from here.
	 */
	private String superCode = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.ebell_user_care_list);
		ebellProgress = new EbellUtilCheck.statusProgress(mypoint);
		
		// Views must be looked up before the intent is read and before any listener is attached,
		// because every field used below is null until then.
		initInflate();
		
		Intent intent = getIntent();
		superCode = intent.getStringExtra("supercode");
		activityMode = intent.getIntExtra("activitymode", -1);

		// Puts the search icon inside the EditText. The touch listener below treats taps on that
		// icon area as a search button.
		EbellUtilCheck.editWithIcon(mypoint, txtSearch, R.drawable.unit_add_search, 25);
		
		adapter = new EbellListviewAdapter ( this, list );
		lview.setAdapter(adapter);

		// 텍스트 변화시 리스트 검색
		txtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				adapter.filter( text );
				// Shows the number of rows left after filtering, built as the label, a space, the
				// count and a unit suffix. For example, 3 matches give the label followed by "3
				// 건".
				txtCnt.setText( mypoint.getString( R.string.ebell_user_search_cnt) + " " + String.valueOf( adapter.getCount() ) + " 건" );
			}
		});

		
		txtSearch.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					// The tap counts only when its X position lies inside the right padding, where
					// the icon is drawn. A tap elsewhere returns false, so normal text editing
					// goes on.
					if(event.getRawX() >= ( txtSearch.getRight() - txtSearch.getTotalPaddingRight() ) ) 
					{
						// 클릭 동작 수행
						getUserList();
				       	return true;
					}
				}
				return false;
			}
		});
		
		
		btn_logout.setOnClickListener( new onMyClickListener() {
			public void onClick(View v)
			{
				EbellUtilCheck.eBellLogout( mypoint );
			}
			@Override
			public void OnRelease() {}
		});

		btn_back.setOnClickListener( new onMyClickListener() {
			public void onClick(View v)
			{
				onBackPressed();
			}
			@Override
			public void OnRelease() {}
		});


		btnSuperInfo.setOnClickListener( new onMyClickListener() {
			@Override
			public void OnRelease() {}
			public void onClick(View v)
			{
				// Mode 22 is passed unchanged to the super-code detail screen. This screen is
				// finished, so pressing back there will not return here.
				Intent intent = new Intent ( mypoint, EbellSuperListDetail.class );
				intent.putExtra("supercode", superCode);
				intent.putExtra("activitymode", 22);
				startActivity( intent );
				finish();
			}
		});
		

		btnUserInfo.setOnClickListener( new onMyClickListener() {
			public void onClick(View view) {}
			@Override
			public void OnRelease() {}
		});


		btnEventInfo.setOnClickListener( new onMyClickListener() {
			@Override
			public void OnRelease() {}
			public void onClick(View v)
			{
				Intent intent = new Intent ( mypoint, EbellEventList.class );
				intent.putExtra("supercode", superCode);
				startActivity( intent );
				finish();
			}
		});

		
		btnAddUser.setOnClickListener( new onMyClickListener() {
			@Override
			public void OnRelease() {}
			public void onClick(View v)
			{
				// An empty select_userid with mode 24 opens the detail screen with no user chosen.
				// This activity stays in the stack, and onResume reloads the list on return.
				Intent intent = new Intent ( mypoint, EbellUserCareListDetail.class );
				intent.putExtra("supercode", superCode);
				intent.putExtra("select_userid", "");
				intent.putExtra("activitymode", 24);
				startActivity( intent );
			}
		});
		
		
		lview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick( AdapterView<?> parent, View v, int position, long id )
			{
				// The FirstText view of the tapped row holds that row's user id text. Rows whose
				// text is blank are ignored.
				TextView firstText		= (TextView) v.findViewById ( R.id.FirstText );
				// 사용자 상세 화면 열기
				if(!( firstText.getText().equals("")))
				{
					// The progress dialog stays open while the detail screen starts. onStop closes
					// it once this screen is no longer visible.
					ebellProgress.isProgress(true, mypoint.getString(R.string.ebell_user_admin_move_msg));
					
				    Intent intent = new Intent ( mypoint, EbellUserCareListDetail.class );
				    intent.putExtra("supercode", superCode);
					intent.putExtra("select_userid", firstText.getText().toString() );
					intent.putExtra("activitymode", 25);
				    startActivity( intent );
				}
			}
		});
	}


	@Override
	protected void onResume()
	{
		// RestAPI 초기화 하기
		EbellUtilCheck.RestAPI.getInstance();
		// Drops any existing client so that createRetrofit below builds a fresh one on every
		// resume.
		if(( EbellUtilCheck.RestAPI.restApitClient != null ))
		{
			EbellUtilCheck.RestAPI.getInstance();
			EbellUtilCheck.RestAPI.restApitClient = null;
		}

		EbellUtilCheck.RestAPI.getInstance();
		EbellUtilCheck.RestAPI.createRetrofit();


		// 권한 코드 3004 로그인이면 하단 바 숨김
		if( "3004".equals( EbellUtilCheck.RestAPI.loginOkIdAuth ) )
		{
			if( layoutBottomBar != null )
				layoutBottomBar.setVisibility( View.GONE );
		}

		// Runs on every resume, so the list also refreshes after returning from a screen that
		// added or changed a user.
		getUserList();		

		super.onResume();
	}


	@Override
	protected void onPause()
	{
		super.onPause();
	}

	
	@Override
	protected void onStop()
	{
		// Closes any progress dialog still open, such as the one shown when a row is tapped.
		if( ebellProgress != null )
			ebellProgress.close();
		
		super.onStop();
	}

	@Override
	protected void onDestroy() 
	{
		// RestAPI 종료하기
		EbellUtilCheck.RestAPI.getInstance();
		// Clears the shared client so the next screen that needs it has to create a new one.
		if(( EbellUtilCheck.RestAPI.restApitClient != null ))
		{
			EbellUtilCheck.RestAPI.getInstance();
			EbellUtilCheck.RestAPI.restApitClient = null;
		}

		if( ebellProgress != null )
			ebellProgress.close();
		
		super.onDestroy();
	}


	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	
	// user 전체 검색하기
	public void getUserList()
	{
		try
		{
			// The dialog opened here is closed by populateList, by the empty-list branch, by a
			// non-200 reply or failure, or by the catch blocks. On a 401 it is left open for the
			// token renewal path.
			dlgMsg = mypoint.getString(R.string.ebell_searching);
			ebellProgress.isProgress(true, dlgMsg);

			// Rest Service 초기화
			EbellUtilCheck.RestAPI.getInstance();
			// 초기화가 안되어 있다면,
			if( EbellUtilCheck.RestAPI.restApitClient == null )
			{
				// Retrofit 생성하기
				EbellUtilCheck.RestAPI.getInstance();
				EbellUtilCheck.RestAPI.createRetrofit();
			}

			// The Authorization value is the token type, a space, then the access token. For
			// example, type T and token X give "T X".
			String headerValue = EbellUtilCheck.RestAPI.tokenType + " " + EbellUtilCheck.RestAPI.token;

			// RestService에 요청하기 (파라미터 주입하기)
			EbellUtilCheck.RestAPI.getInstance();
			Call<EbellUtilCheck.Res_UserList> call = EbellUtilCheck.RestAPI.retrofitExService.getUserList(headerValue, superCode);

			// 서버 통신 응답하기
			call.enqueue(new Callback<EbellUtilCheck.Res_UserList>()
			{
				@Override
				public void onResponse( Call<EbellUtilCheck.Res_UserList> call, Response<EbellUtilCheck.Res_UserList> response )
				{
					EbellUtilCheck.Res_UserList result = response.body();

					int nResultCode = response.raw().code();

					if( nResultCode == 200 )
					{
						// An empty list does not go through populateList. Instead it clears both
						// adapter lists itself, so rows from an earlier load do not remain on
						// screen.
						if( result.mDatalist.size() > 0 )
							populateList(result); 
						else
						{
							adapter.list = new ArrayList<HashMap>();
							adapter.arrayList.clear();
							adapter.notifyDataSetChanged();
							txtCnt.setText( mypoint.getString( R.string.ebell_user_search_cnt) + " " + String.valueOf( adapter.getCount() ) + " 건" );
							ebellProgress.isProgress(false, dlgMsg);
							Toast.makeText( getApplicationContext(), mypoint.getString(R.string.ebell_user_search_nodata), Toast.LENGTH_SHORT ).show();
						}

						call.cancel();
					}
					else if( nResultCode == 400 )
					{
						Toast.makeText( getApplicationContext(), mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT ).show();
						call.cancel();
					}
					else if( nResultCode == 401 )
					{
						call.cancel();
						// Argument 2 tells updateAccessToken to call getUserList again after a
						// successful renewal. The dialog is not closed here, because the retry
						// reuses it.
						updateAccessToken( 2 );
					}
					else
					{
						Toast.makeText( getApplicationContext(), mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT ).show();
						call.cancel();
					}
					if(nResultCode != 200)
						ebellProgress.isProgress(false, dlgMsg);
				}
				@Override
				public void onFailure(Call<EbellUtilCheck.Res_UserList> call, Throwable t)
				{
					ebellProgress.isProgress(false, dlgMsg);
					Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_server), Toast.LENGTH_LONG).show();
					call.cancel();
				}
			});
		}
		catch (IllegalArgumentException e)
		{
			Toast.makeText( getApplicationContext(), e.toString(), Toast.LENGTH_SHORT ).show();
			ebellProgress.isProgress(false, dlgMsg);
		}
		catch (Exception e)
		{
			Toast.makeText( getApplicationContext(), e.toString(), Toast.LENGTH_SHORT ).show();
			ebellProgress.isProgress(false, dlgMsg);
		}
	}

	
	
	// token 발행하기 (user)
	public void updateAccessToken( int reCallIdx )
	{
		try
		{
			// Rest Service 초기화
			EbellUtilCheck.RestAPI.getInstance();
			// 초기화가 안되어 있다면,
			if( EbellUtilCheck.RestAPI.restApitClient == null )
			{
				// Retrofit 생성하기
				EbellUtilCheck.RestAPI.getInstance();
				EbellUtilCheck.RestAPI.createRetrofit();
			}
			
			// Json Body 만들기
			JsonObject jsonParams = new JsonObject();
			jsonParams.addProperty("userid", EbellUtilCheck.RestAPI.loginOkId );
			// The device key sent is the nonce prefix joined directly to the device id, with no
			// separator.
			jsonParams.addProperty("devicekey", EbellUtilCheck.nonceGbn + EbellUtilCheck.did );

			// Renewal sends the refresh token, not the access token, in the same type-space-token
			// format.
			String headerValue = EbellUtilCheck.RestAPI.tokenType + " " + EbellUtilCheck.RestAPI.tokenRefresh;

			// RestService에 요청하기 (파라미터 주입하기)
			EbellUtilCheck.RestAPI.getInstance();
			Call<EbellUtilCheck.Res_TokenUpdate> call = EbellUtilCheck.RestAPI.retrofitExService.updateToken(headerValue, jsonParams);

			// 서버 통신 응답하기
			call.enqueue(new Callback<EbellUtilCheck.Res_TokenUpdate>()
			{
				@Override
				public void onResponse( Call<EbellUtilCheck.Res_TokenUpdate> call, Response<EbellUtilCheck.Res_TokenUpdate> response )
				{
					EbellUtilCheck.Res_TokenUpdate result = response.body();
					int nResultCode = response.raw().code();

					if( nResultCode == 200 )
					{
						// Stores the new access token, type, expiry and refresh token through the
						// shared helper. This happens before getUserList runs again, so the retry
						// builds its header from the new token.
						EbellUtilCheck.setToken(
								mypoint,
								result.getResultAccessToken(),
								result.getResultTokenType(),
								result.getResultExpires(),
								result.getResultRefreshToken() );

						call.cancel();
						
						// Example: a list request gets 401, so this method runs with 2, gets 200,
						// saves the tokens and calls getUserList once. If renewal itself fails,
						// only an error toast appears and no further request is made, so the calls
						// cannot loop.
						if( reCallIdx == 2 )
						{
							getUserList();
						}
					}
					else if( nResultCode == 400 )
					{
						Toast.makeText( getApplicationContext(), mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT ).show();
						call.cancel();
					}
					else
					{
						Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
						call.cancel();
					}

					// The dialog is closed unless a retry was just started. That retry opened the
					// dialog again itself and will close it when it finishes.
					if( nResultCode != 200 || reCallIdx != 2 )
						ebellProgress.isProgress(false, dlgMsg);
				}
				@Override
				public void onFailure(Call<EbellUtilCheck.Res_TokenUpdate> call, Throwable t)
				{
					ebellProgress.isProgress(false, dlgMsg);
					Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_server), Toast.LENGTH_LONG).show();
					call.cancel();
				}
			});
		}
		catch (IllegalArgumentException e)
		{
			Toast.makeText( getApplicationContext(), e.toString(), Toast.LENGTH_SHORT ).show();
			ebellProgress.isProgress(false, dlgMsg);
		}
		catch (Exception e)
		{
			Toast.makeText( getApplicationContext(), e.toString(), Toast.LENGTH_SHORT ).show();
			ebellProgress.isProgress(false, dlgMsg);
		}
	}

	
	// user list
	private void populateList( EbellUtilCheck.Res_UserList result )
	{
		try
		{
			if( result.mDatalist.size() > 0 )
			{
				adapter.list = new ArrayList<HashMap>();
				adapter.list.clear();

				for(int i=0; i< result.mDatalist.size(); i++)
				{
					// Each record gives five strings. The three flags arrive as text and are
					// compared with "true" exactly. Any other value, including "TRUE", shows as
					// the off string.
					String strUserid		= result.mDatalist.get(i).getResultUserid();
					String strUsername		= result.mDatalist.get(i).getResultUsernm();		
					String strAdminChk		= result.mDatalist.get(i).getResultAdminChk();
					String strSmsChk		= result.mDatalist.get(i).getResultSmsChk();		
					String strVideoChk		= result.mDatalist.get(i).getResultVideoChk();

					// "true" 값을 on/off 문자열로 변환
					strAdminChk	= strAdminChk.equals("true") ? mypoint.getString(R.string.ebell_user_msg_on) : mypoint.getString(R.string.ebell_user_msg_off);
					strSmsChk		= strSmsChk.equals("true") ? mypoint.getString(R.string.ebell_user_msg_on) : mypoint.getString(R.string.ebell_user_msg_off);
					strVideoChk	= strVideoChk.equals("true") ? mypoint.getString(R.string.ebell_user_msg_on) : mypoint.getString(R.string.ebell_user_msg_off);


					HashMap map = new HashMap();
					map.put("First",	strUserid);
					map.put("Second",	strUsername );
					map.put("Third",	strAdminChk);
					// The video flag is stored under "Fourth" and the SMS flag under "Fifth",
					// which is the reverse of the order in which they are read above.
					map.put("Fourth",	strVideoChk);
					map.put("Fifth",	strSmsChk);
					
					adapter.list.add(map);
				}	

				// arrayList is refilled with the same rows as list, and the adapter's filter works
				// on these lists.
				adapter.arrayList.clear();
				adapter.arrayList.addAll( adapter.list );

				// Applies the text already in the search box again, so a reload does not show rows
				// that the current filter would hide.
				if( txtSearch.length() > 0 )
					adapter.filter( txtSearch.getText().toString() );			

				adapter.notifyDataSetChanged();

				ebellProgress.isProgress(false, dlgMsg);				
			}
			
			// Runs after every populate, even when no row was added, so the count label always
			// matches the adapter.
			txtCnt.setText( mypoint.getString( R.string.ebell_user_search_cnt) + " " + String.valueOf( adapter.getCount() ) + " 건" );
		}
		catch (NullPointerException e)
		{
			Toast.makeText( mypoint, e.toString(), Toast.LENGTH_SHORT ).show();
			ebellProgress.isProgress(false, dlgMsg);
		}
		catch (IllegalStateException e)
		{
			Toast.makeText( mypoint, e.toString(), Toast.LENGTH_SHORT ).show();
			ebellProgress.isProgress(false, dlgMsg);
		}			
		catch (Exception e)
		{
			Toast.makeText( mypoint, e.toString(), Toast.LENGTH_SHORT ).show();
			ebellProgress.isProgress(false, dlgMsg);
		}
	}

	
	//---------------------------------------------------------------------------  
	//				화면 컨트롤 셋팅하기 
	//---------------------------------------------------------------------------
	private void initInflate()
	{
		// Each id must exist in the ebell_user_care_list layout. A missing one leaves its field
		// null, and onCreate then fails when it attaches the listener.
		layoutMain = (LinearLayout)findViewById( R.id.layoutMain );
		
		btn_logout 	= (ImageButton) findViewById( R.id.btn_logout );
		btn_back	= (ImageButton) findViewById( R.id.btn_back );
		txtCnt		= (TextView) findViewById( R.id.txtCnt );
		txtSearch 	= (EditText) findViewById( R.id.txtSearch );
		
		//List 입력한다.
		lview = (ListView)findViewById( R.id.listview );

		layoutBottomBar = (LinearLayout)findViewById(R.id.layoutBottomBar);
		btnSuperInfo	= (Button)findViewById(R.id.btnSuperInfo);
		btnUserInfo		= (Button)findViewById(R.id.btnUserInfo);
		btnEventInfo	= (Button)findViewById(R.id.btnEventInfo);
		btnAddUser	= (Button)findViewById(R.id.btnAddUser);
	}
}
