/*
 * Shows the events of one facility, chosen by the "supercode" intent extra, for a date range that
 * defaults to yesterday through today. onCreate binds the views, fills in the default dates, wires
 * the listeners and runs the first search. getEventList sends the range and facility code through
 * the shared Retrofit client in EbellUtilCheck.RestAPI and hands a non-empty result to
 * populateList, which fills the adapter rows. A 401 response goes to updateAccessToken, which
 * stores fresh tokens and repeats the search. The search box filters the rows already loaded, and
 * tapping its icon runs a new search.
 */
package com.pelvania.MyCCTV.ebell;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvania.MyCCTV.R;
import com.pelvania.MyCCTV.onMyClickListener;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 이벤트 정보 리스트
 */
public class EbellEventList extends Activity {
    /**
     * mypoint holds the activity itself so the anonymous listeners below can pass it as a Context,
     * since inside them "this" is the listener.
     */
    private static final String TAG = "EbellEventList";

    /**
     * Context 지정
     */
    protected EbellEventList mypoint = this;
    /**
     * Listview Adpter Class
     */
    EbellListviewAdapter adapter = null;
    /**
     * Carenderview 사용을 위한 Calendar Class
     */
    Calendar calender = null;
    /**
     * ProgressBar Dialog
     */
    private EbellUtilCheck.statusProgress ebellProgress;

    /**
     * 로그아웃 버튼 클래스
     */
    private ImageButton btn_logout = null;
    /**
     * 백버튼
     */
    private ImageButton btn_back = null;

    private Button btnSuperInfo = null;
    private Button btnUserInfo = null;
    private Button btnEventInfo = null;

    /**
     * 권한 코드가 3004인 경우 숨김 처리되는 하단 바
     */
    private LinearLayout layoutBottomBar = null;
    private ListView lview = null;
    private EditText txtSearch = null;
    private TextView txtCnt = null;
    private EditText edtSuperOpenDateFrom = null;
    private EditText edtSuperOpenDateTo = null;

    /**
     * dlgMsg is set by getEventList and passed to every later isProgress call, including the calls
     * that close the dialog.
     */
    ArrayList<HashMap> list;
    /**
     * Dailog Message
     */
    private String dlgMsg = "";
    /**
     * Activity load
     */
    private int activityMode = -1;

    /**
     * 시설물 코드
     */
    private String superCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ebell_event_list);
        // The progress dialog must exist before getEventList runs at the end of onCreate, because
        // that method shows it straight away.
        ebellProgress = new EbellUtilCheck.statusProgress(mypoint);

        calender = Calendar.getInstance();
        // Views are looked up here, after setContentView, because every line below depends on
        // them.
        initInflate();

        Intent intent = getIntent();
        // superCode is sent with each search and forwarded to the facility and user screens.
        superCode = intent.getStringExtra("supercode");

        /**
         * 검색 텍스트 및 이미지 일경우 오른족 방향에 검색 이미지 추가
         */
        EbellUtilCheck.editWithIcon(mypoint, txtSearch, R.drawable.unit_add_search, 25);

        // The adapter is created before the text watcher and the first search, since both of them
        // use it.
        adapter = new EbellListviewAdapter(this, list);
        lview.setAdapter(adapter);

        EbellUtilCheck.editWithIcon(mypoint, edtSuperOpenDateFrom, R.drawable.timeselector, 23);
        EbellUtilCheck.editWithIcon(mypoint, edtSuperOpenDateTo, R.drawable.timeselector, 23);

        final Date tday = Calendar.getInstance().getTime();
        String nowyear = (new SimpleDateFormat("yyyy", Locale.getDefault())).format(tday);
        String nowmonth = (new SimpleDateFormat("MM", Locale.getDefault())).format(tday);
        String nowday = (new SimpleDateFormat("dd", Locale.getDefault())).format(tday);

        String openday = "";
        if (nowmonth.length() == 1) {
            nowmonth = "0" + nowmonth;
        }
        if (nowday.length() == 1) {
            nowday = "0" + nowday;
        }

        try {
            // prvDate works through Calendar, so it crosses month and year boundaries: on the
            // first day of a year it returns the last day of the previous year. Its yyyyMMdd
            // result is then split into yyyy-MM-dd. If parsing fails, openday stays empty and the
            // start field is left blank.
            openday = prvDate(nowyear + nowmonth + nowday);
            openday = openday.substring(0, 4) + "-" + openday.substring(4, 6) + "-" + openday.substring(6, 8);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Default range: the start field gets yesterday and the end field gets today, both as
        // yyyy-MM-dd, the same format the date picker writes.
        edtSuperOpenDateFrom.setText(openday);
        edtSuperOpenDateTo.setText(nowyear + "-" + nowmonth + "-" + nowday);

        editTextEventAdd(edtSuperOpenDateFrom, "edtSuperOpenDateFrom");
        editTextEventAdd(edtSuperOpenDateTo, "edtSuperOpenDateTo");


        /**
         * 검색어 입력 시 리스트 필터링
         */
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                adapter.filter(text);
                // The count label shows adapter.getCount() after filtering, so it counts the rows
                // that match the search text, not every loaded row.
                txtCnt.setText(mypoint.getString(R.string.ebell_event_cnt) + " " + adapter.getCount() + " 건");
            }
        });

        /**
         * 검색 아이콘 터치 시 이벤트 리스트 조회
         */
        txtSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Only a release inside the right padding, where editWithIcon draws the search
                    // icon, starts a new server search. Returning true consumes that touch.
                    // Touches elsewhere return false and the field behaves normally.
                    if (event.getRawX() >= (txtSearch.getRight() - txtSearch.getTotalPaddingRight())) {
                        getEventList();
                        return true;
                    }
                }
                return false;
            }
        });

        btn_logout.setOnClickListener(new onMyClickListener() {
            @Override
            public void OnRelease() {

            }

            @Override
            public void onClick(View v) {
                EbellUtilCheck.eBellLogout(mypoint);
            }
        });

        btn_back.setOnClickListener(new onMyClickListener() {
            @Override
            public void OnRelease() {}

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        btnSuperInfo.setOnClickListener(new onMyClickListener() {
            @Override
            public void OnRelease() {}

            @Override
            public void onClick(View view) {
                // Both tab buttons open their screen with activitymode 22 and the same facility
                // code, then finish this activity so it does not stay under the new one.
                Intent intent = new Intent(mypoint, EbellSuperListDetail.class);
                intent.putExtra("supercode", superCode);
                intent.putExtra("activitymode", 22);
                startActivity(intent);
                finish();
            }
        });

        btnUserInfo.setOnClickListener(new onMyClickListener() {
            @Override
            public void OnRelease() {}

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mypoint, EbellUserCareList.class);
                intent.putExtra("supercode", superCode);
                intent.putExtra("activitymode", 22);
                startActivity(intent);
                finish();
            }
        });
        // This button stands for the current screen, so its click does nothing.
        btnEventInfo.setOnClickListener(new onMyClickListener() {
            @Override
            public void OnRelease() {}

            @Override
            public void onClick(View view) {}
        });

        /**
         * 이벤트 정보 리스트 조회
         */
        getEventList();
    }

    @Override
    protected void onResume() {
        // RestAPI.restApitClient is static and shared between screens. Each resume discards it and
        // builds a new Retrofit client, so this screen always starts with a new client.
        EbellUtilCheck.RestAPI.getInstance();
        if (EbellUtilCheck.RestAPI.restApitClient != null) {
            EbellUtilCheck.RestAPI.getInstance();
            EbellUtilCheck.RestAPI.restApitClient = null;
        }
        EbellUtilCheck.RestAPI.getInstance();
        EbellUtilCheck.RestAPI.createRetrofit();

        // Users whose auth code is 3004 do not get the bottom bar with the facility, user and
        // event buttons.
        if ("3004".equals(EbellUtilCheck.RestAPI.loginOkIdAuth)) {
            if (layoutBottomBar != null) {
                layoutBottomBar.setVisibility(View.GONE);
            }
        }

        // Clearing calender here does not break the date picker, because setPopupCarender assigns
        // a new Calendar before reading it.
        if (calender != null) {
            calender = null;
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // The progress dialog is closed when the activity stops, so it is not left open after the
        // screen is no longer visible.
        if (ebellProgress != null) {
            ebellProgress.close();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The shared client is cleared on destroy, so the next screen's onResume or search builds
        // a new one.
        EbellUtilCheck.RestAPI.getInstance();
        if (EbellUtilCheck.RestAPI.restApitClient != null) {
            EbellUtilCheck.RestAPI.getInstance();
            EbellUtilCheck.RestAPI.restApitClient = null;
        }
        if (ebellProgress != null) {
            ebellProgress.close();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 이벤트 리스트 조회
     */
    public void getEventList() {
        try {
            dlgMsg = mypoint.getString(R.string.ebell_searching);
            // The dialog opened here stays open until a response path closes it. On a 200 with
            // data, populateList closes it. On a 401 it stays open through the token refresh and
            // the repeated search.
            ebellProgress.isProgress(true, dlgMsg);

            EbellUtilCheck.RestAPI.getInstance();
            // The client may have been cleared by another screen's onDestroy, so it is rebuilt
            // here if missing.
            if (EbellUtilCheck.RestAPI.restApitClient == null) {
                EbellUtilCheck.RestAPI.getInstance();
                EbellUtilCheck.RestAPI.createRetrofit();
            }

            // The Authorization header is the token type and the access token joined by one space.
            String headAuth = EbellUtilCheck.RestAPI.tokenType + " " + EbellUtilCheck.RestAPI.token;
            // eDate is read from the start field and sDate from the end field, and getEventSearch
            // receives them in that order.
            String eDate = edtSuperOpenDateFrom.getText().toString();
            String sDate = edtSuperOpenDateTo.getText().toString();

            EbellUtilCheck.RestAPI.getInstance();

            Call<EbellUtilCheck.Res_EventList> callSend = EbellUtilCheck.RestAPI.retrofitExService.getEventSearch(headAuth, superCode, eDate, sDate);
            callSend.enqueue(new Callback<EbellUtilCheck.Res_EventList>() {
                @Override
                public void onResponse(Call<EbellUtilCheck.Res_EventList> call, Response<EbellUtilCheck.Res_EventList> response) {
                    EbellUtilCheck.Res_EventList data = response.body();
                    int status_code = response.raw().code();
                    if (status_code == 200) {
                        if (data.mDatalist.size() > 0) {
                            populateList(data);
                        } else {
                            ebellProgress.isProgress(false, dlgMsg);
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.ebell_user_search_nodata), Toast.LENGTH_SHORT).show();
                            adapter.list = new ArrayList<HashMap>();
                            adapter.arrayList.clear();
                            adapter.notifyDataSetChanged();
                            txtCnt.setText(mypoint.getString(R.string.ebell_event_cnt) + " " + adapter.getCount() + " 건");
                        }
                        call.cancel();
                    } else if (status_code == 400) {
                        Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT).show();
                        call.cancel();
                    } else if (status_code == 401) {
                        call.cancel();
                        // 401 is treated as an expired access token. Code 10 tells
                        // updateAccessToken to run getEventList again after the refresh.
                        updateAccessToken(10);
                    } else {
                        Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT).show();
                        call.cancel();
                    }
                    // Every non-200 path closes the dialog here. The 200 paths close it in their
                    // own branches.
                    if (status_code != 200) {
                        ebellProgress.isProgress(false, dlgMsg);
                    }
                }

                @Override
                public void onFailure(Call<EbellUtilCheck.Res_EventList> call, Throwable t) {
                    ebellProgress.isProgress(false, dlgMsg);
                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_server), Toast.LENGTH_LONG).show();
                    call.cancel();
                }
            });
        } catch (IllegalArgumentException e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            ebellProgress.isProgress(false, dlgMsg);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            ebellProgress.isProgress(false, dlgMsg);
        }
    }

    /**
     * 토큰 갱신
     * @param iType 갱신 후 다시 호출할 작업 (10: 이벤트 리스트 조회)
     */
    public void updateAccessToken(final int iType) {
        try {
            EbellUtilCheck.RestAPI.getInstance();
            if (EbellUtilCheck.RestAPI.restApitClient == null) {
                EbellUtilCheck.RestAPI.getInstance();
                EbellUtilCheck.RestAPI.createRetrofit();
            }

            // The refresh request body carries the logged-in user id and a device key made by
            // joining nonceGbn and did.
            JsonObject jsonParams = new JsonObject();
            jsonParams.addProperty("userid", EbellUtilCheck.RestAPI.loginOkId);
            jsonParams.addProperty("devicekey", EbellUtilCheck.nonceGbn + EbellUtilCheck.did);

            // Unlike the search, this call authenticates with the refresh token, not the access
            // token.
            String headAuth = EbellUtilCheck.RestAPI.tokenType + " " + EbellUtilCheck.RestAPI.tokenRefresh;

            EbellUtilCheck.RestAPI.getInstance();
            Call<EbellUtilCheck.Res_TokenUpdate> callSend = EbellUtilCheck.RestAPI.retrofitExService.updateToken(headAuth, jsonParams);
            callSend.enqueue(new Callback<EbellUtilCheck.Res_TokenUpdate>() {
                @Override
                public void onResponse(Call<EbellUtilCheck.Res_TokenUpdate> call, Response<EbellUtilCheck.Res_TokenUpdate> response) {
                    EbellUtilCheck.Res_TokenUpdate data = response.body();
                    int status_code = response.raw().code();
                    if (status_code == 200) {
                        // setToken stores the new access token, token type, expiry and refresh
                        // token. The repeated search then builds its header from these values.
                        EbellUtilCheck.setToken(
                                mypoint, data.getResultAccessToken(),
                                data.getResultTokenType(),
                                data.getResultExpires(),
                                data.getResultRefreshToken());

                        call.cancel();

                        if (iType == 10) {
                            getEventList();
                        }
                    } else if (status_code == 400) {
                        Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT).show();
                        call.cancel();
                    } else {
                        Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                        call.cancel();
                    }
                    // The dialog is left open only when the refresh succeeded and a search
                    // follows, because getEventList shows it again and closes it itself. In every
                    // other case it is closed here.
                    if (status_code != 200 || iType != 10) {
                        ebellProgress.isProgress(false, dlgMsg);
                    }
                }

                @Override
                public void onFailure(Call<EbellUtilCheck.Res_TokenUpdate> call, Throwable t) {
                    ebellProgress.isProgress(false, dlgMsg);
                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_server), Toast.LENGTH_LONG).show();
                    call.cancel();
                }
            });
        } catch (IllegalArgumentException e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            ebellProgress.isProgress(false, dlgMsg);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            ebellProgress.isProgress(false, dlgMsg);
        }
    }

    /**
     * 리스트 데이터 표시
     */
    private void populateList(EbellUtilCheck.Res_EventList rtData) {
        try {
            // Each event becomes a map with its name under "First" and its time under "Second".
            // These keys are how the rows carry the two values.
            if (rtData.mDatalist.size() > 0) {
                adapter.list = new ArrayList<HashMap>();
                adapter.list.clear();
                for (int i = 0; i < rtData.mDatalist.size(); i++) {
                    String EventName = rtData.mDatalist.get(i).getEvent_name();
                    String EventTime = rtData.mDatalist.get(i).getEvent_time();

                    HashMap<String, String> temp = new HashMap<String, String>();
                    temp.put("First", EventName);
                    temp.put("Second", EventTime);
                    adapter.list.add(temp);
                }

                // The same rows are copied into adapter.arrayList, the collection that the
                // empty-result path in getEventList also clears.
                adapter.arrayList.clear();
                adapter.arrayList.addAll(adapter.list);

                // Any search text already in the box is applied again, so new results are filtered
                // the same way as the old ones.
                if (txtSearch.length() > 0) {
                    adapter.filter(txtSearch.getText().toString());
                }
                adapter.notifyDataSetChanged();
                ebellProgress.isProgress(false, dlgMsg);
            }
            // The count is refreshed after filtering, so it matches the rows actually shown.
            txtCnt.setText(mypoint.getString(R.string.ebell_event_cnt) + " " + adapter.getCount() + " 건");
        } catch (NullPointerException e) {
            Toast.makeText(mypoint, e.toString(), Toast.LENGTH_SHORT).show();
        } catch (IllegalStateException e) {
            Toast.makeText(mypoint, e.toString(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(mypoint, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 화면 요소 초기화
     */
    private void initInflate() {
        btn_logout = (ImageButton) findViewById(R.id.btn_logout);
        btn_back = (ImageButton) findViewById(R.id.btn_back);

        btnSuperInfo = (Button) findViewById(R.id.btnSuperInfo);
        btnUserInfo = (Button) findViewById(R.id.btnUserInfo);
        btnEventInfo = (Button) findViewById(R.id.btnEventInfo);

        layoutBottomBar = (LinearLayout) findViewById(R.id.layoutBottomBar);

        txtCnt = (TextView) findViewById(R.id.txtCnt);
        txtSearch = (EditText) findViewById(R.id.txtSearch);
        lview = (ListView) findViewById(R.id.listview);
        edtSuperOpenDateFrom = (EditText) findViewById(R.id.edtSuperOpenDateFrom);
        edtSuperOpenDateTo = (EditText) findViewById(R.id.edtSuperOpenDateTo);
    }

    /**
     * Edittext 클릭 이벤트 처리
     */
    private void editTextEventAdd(final EditText obj, final String tag) {
        // A normal click and a release on the right-side calendar icon both open the picker. The
        // tag picks the dialog title: "edtSuperOpenDateFrom" gets the start title and
        // "edtSuperOpenDateTo" gets the end title.
        obj.setOnClickListener(new onMyClickListener() {
            @Override
            public void OnRelease() {}

            @Override
            public void onClick(View view) {
                if (tag.equals("edtSuperOpenDateFrom")) {
                    setPopupCarender(obj, mypoint.getString(R.string.ebell_event_from));
                } else if (tag.equals("edtSuperOpenDateTo")) {
                    setPopupCarender(obj, mypoint.getString(R.string.ebell_event_to));
                }
            }
        });

        obj.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Returning true for an icon release consumes the touch. Other touches return
                    // false, so the click listener above can still open the picker.
                    if (event.getRawX() >= (obj.getRight() - obj.getTotalPaddingRight())) {
                        if (tag.equals("edtSuperOpenDateFrom")) {
                            setPopupCarender(obj, mypoint.getString(R.string.ebell_event_from));
                        } else if (tag.equals("edtSuperOpenDateTo")) {
                            setPopupCarender(obj, mypoint.getString(R.string.ebell_event_to));
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * 날자 선택 팝업창
     */
    private void setPopupCarender(final EditText obj, String title) {
        // A new Calendar is created each time, so the picker always opens on today, not on the
        // date already in the field.
        calender = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(
                mypoint,
                android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        try {
                            String year_str = String.valueOf(year);
                            // DatePicker months count from 0, so 1 is added. Month and day are
                            // then padded to two digits: monthOfYear 2 and dayOfMonth 5 give "03"
                            // and "05". The result is yyyy-MM-dd, the same format as the default
                            // dates.
                            String month_str = String.valueOf(monthOfYear + 1);
                            String day_str = String.valueOf(dayOfMonth);

                            if (month_str.length() == 1) {
                                month_str = "0" + month_str;
                            }
                            if (day_str.length() == 1) {
                                day_str = "0" + day_str;
                            }

                            obj.setText(year_str + "-" + month_str + "-" + day_str);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, calender.get(Calendar.YEAR), calender.get(Calendar.MONTH), calender.get(Calendar.DAY_OF_MONTH));

        if (!dialog.isShowing()) {
            // The dialog cannot be dismissed by Back or by touching outside, only by its buttons.
            // The calendar view is hidden so only the spinners show, and the window background is
            // made transparent around the Holo dialog.
            dialog.setCancelable(false);
            dialog.setTitle(title);
            dialog.getDatePicker().setCalendarViewShown(false);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
        }
    }

    /**
     * 전날 날짜 반환 (yyyyMMdd)
     */
    private String prvDate(String date) throws ParseException {
        // Parses a yyyyMMdd string, subtracts one day through Calendar and formats the result back
        // to yyyyMMdd. Input that does not parse throws ParseException, which the caller in
        // onCreate catches.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Calendar c = Calendar.getInstance();
        c.setTime(format.parse(date));
        c.add(Calendar.DATE, -1);
        return format.format(c.getTime());

    }
}
