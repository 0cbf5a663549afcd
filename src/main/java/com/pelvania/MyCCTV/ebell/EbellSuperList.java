/*
 * Fetches the super list for the logged-in id, filters it locally as the user types, and opens a
 * follow-up screen for a tapped row according to the "activitymode" extra. getSuperList enqueues
 * an asynchronous Retrofit call. On HTTP 200 with rows, populateList rebuilds the adapter data. On
 * 401, updateAccessToken refreshes the tokens and calls getSuperList again. The progress dialog is
 * shown when a request starts and hidden on each completed path. Tokens, the client and the login
 * id live in static RestAPI fields shared with the other e-bell screens.
 */
package com.pelvania.MyCCTV.ebell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvania.MyCCTV.R;
import com.pelvania.MyCCTV.SharedPreference;
import com.pelvania.MyCCTV.StartTabView;
import com.pelvania.MyCCTV.onMyClickListener;
import com.pelvania.MyCCTV.ebell.EbellUtilCheck.RestAPI;
import com.pelvania.MyCCTV.ebell.EbellUtilCheck.Res_SuperList;
import com.pelvania.MyCCTV.ebell.EbellUtilCheck.Res_TokenUpdate;
import com.pelvania.MyCCTV.ebell.EbellUtilCheck.statusProgress;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.pelvania.MyCCTV.ebell.EbellUtilCheck.did;
import static com.pelvania.MyCCTV.ebell.EbellUtilCheck.eBellLogout;
import static com.pelvania.MyCCTV.ebell.EbellUtilCheck.editWithIcon;
import static com.pelvania.MyCCTV.ebell.EbellUtilCheck.nonceGbn;
import static com.pelvania.MyCCTV.ebell.EbellUtilCheck.setToken;

public class EbellSuperList extends Activity {

    private static final String TAG = "EbellSuperList";
    protected EbellSuperList mypoint = this;
    private statusProgress ebellProgress;
    ArrayList<HashMap> list;
    EbellListviewAdapter adapter = null;

    private ImageButton btn_logout = null;
    private ImageButton btn_back = null;
    private EditText txtSearch = null;
    private TextView txtCnt = null;
    private LinearLayout layoutMain = null;
    private ListView lview = null;

    private TextView text_title = null;

    private String dlgMsg = "";
    private boolean bCurrFlag = false;
    /**
     * Read from the intent with -1 as the default. Only 22 and 23 lead anywhere on row tap; -1, 21
     * and any other value leave taps without effect.
     */
    private int activityMode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ebell_super_list);
        ebellProgress = new statusProgress(mypoint);
        initInflate();
        activityMode = getIntent().getIntExtra("activitymode",-1);
        // Mode 23 appends the video label in parentheses to the search title; every other mode
        // shows the plain title.
        if(activityMode ==23) text_title.setText(mypoint.getString(R.string.ebell_super_search) +" ("+ mypoint.getString(R.string.ebell_show_video) +")");
        else text_title.setText(mypoint.getString(R.string.ebell_super_search));
        editWithIcon(mypoint, txtSearch,  R.drawable.unit_add_search, 25);
        // The adapter is attached before any data arrives; populateList later fills adapter.list
        // and adapter.arrayList directly.
        adapter = new EbellListviewAdapter(this,list);
        lview.setAdapter(adapter);

        btn_logout.setOnClickListener(new onMyClickListener(){

            public void onClick(View v) {
                eBellLogout(mypoint);
            }

            @Override
            public void OnRelease() {

            }
        });

        btn_back.setOnClickListener(new onMyClickListener(){
            public void onClick(View v) {
                onBackPressed();
            }

            @Override
            public void OnRelease() {

            }
        });

        // Every edit re-filters the adapter and rewrites the count label. For example, 12 rows
        // narrowed to 3 by the typed text shows the label followed by " 3 건".
        txtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                adapter.filter(text);
                txtCnt.setText(mypoint.getString(R.string.ebell_super_super_cnt) + " " +  String.valueOf(adapter.getCount()) + " 건" );
            }
        });

        txtSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger-up only, a touch at or right of getRight() minus the right compound
                // padding triggers a server search. For example, right 600 and padding 80 means x
                // ≥ 520. Returning true consumes that touch; all other touches return false so
                // normal editing continues.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (txtSearch.getRight() - txtSearch.getTotalPaddingRight())) {
                        getSuperList();
                        return true;
                    }
                }
                return false;
            }
        });

        lview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                // The code is read from the tapped row's FirstText view, not from the adapter's
                // data, so it is whatever that row currently displays.
                TextView txt1 = (TextView) v.findViewById(R.id.FirstText);
                Log.d(TAG, "select text: " + txt1.getText());

                // Rows showing an empty code or "unselected" are ignored.
                if(txt1.getText().equals("unselected") || txt1.getText().equals("")) ;
                else if (activityMode == 21) {

                } else if (activityMode == 22) { //초소 상세 Layout
                    ebellProgress.isProgress(true, mypoint.getString(R.string.ebell_super_detail_info_move));
                    Intent intent6 = new Intent(mypoint,EbellSuperListDetail.class);
                    intent6.putExtra("supercode",txt1.getText());
                    intent6.putExtra("activitymode",activityMode);
                    startActivity(intent6);
                } else if (activityMode == 23) { //영상 목록 Layout
                    ebellProgress.isProgress(true, mypoint.getString(R.string.ebell_super_detail_video_info_move));
                    Intent intent7 = new Intent(mypoint, StartTabView.class);
                    // In mode 23 the chosen code is handed over through shared preferences under
                    // this key, not as an intent extra.
                    SharedPreference.putSharedPreference(mypoint,"EBELL_OK_SELECT_SUPERCODE",txt1.getText().toString());
                    startActivityForResult(intent7,911);
                }
            }
        });

        // The first fetch runs last in onCreate, after the adapter, txtCnt and the listeners that
        // the callbacks use are in place.
        getSuperList();
    }

    @Override
    protected void onResume() {
        // Same client reset as EbellMain.onResume: any existing client is nulled and
        // createRetrofit runs on every resume.
        RestAPI.getInstance();
        if(RestAPI.restApitClient != null) {
            RestAPI.getInstance();
            RestAPI.restApitClient = null;
        }
        RestAPI.getInstance();
        RestAPI.createRetrofit();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        if(ebellProgress != null) ebellProgress.close();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        RestAPI.getInstance();
        if (RestAPI.restApitClient != null) {
            RestAPI.getInstance();
            RestAPI.restApitClient = null;
        }
        if(ebellProgress != null) ebellProgress.close();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // 초소 목록
    public void getSuperList() {
        try {
            dlgMsg = mypoint.getString(R.string.ebell_searching);
            ebellProgress.isProgress(true, dlgMsg);
            RestAPI.getInstance();
            // getSuperList first runs from onCreate, before onResume, so this may be what creates
            // the client on first launch; onResume then replaces it after the call has been
            // enqueued.
            if(RestAPI.restApitClient ==null) {
                RestAPI.getInstance();
                RestAPI.createRetrofit();
            }
            // Authorization header value: the token type and the access token joined by one space.
            String token = RestAPI.tokenType+" "+ RestAPI.token;

            RestAPI.getInstance();
            Call<Res_SuperList> call = RestAPI.retrofitExService.getSuperList(token, RestAPI.loginOkId);
            call.enqueue(new Callback<Res_SuperList>() {
                @Override
                public void onResponse(Call<Res_SuperList> call, Response<Res_SuperList> resultData) {
                    Res_SuperList result = resultData.body();
                    // For non-2xx responses Retrofit's body() is null, so result is only
                    // dereferenced in the 200 branch.
                    int res = resultData.raw().code();
                    if (res == 200) {
                        // A 200 with zero rows empties both adapter lists and sets the count label
                        // to 0. The existing rows are not kept.
                        if (result.mDatalist.size() > 0) populateList(result);
                        else {
                            ebellProgress.isProgress(false, dlgMsg);
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.ebell_user_search_nodata), Toast.LENGTH_SHORT).show();
                            adapter.list = new ArrayList<HashMap>();
                            adapter.arrayList.clear();
                            adapter.notifyDataSetChanged();
                            txtCnt.setText(mypoint.getString(R.string.ebell_super_super_cnt) + " " +  String.valueOf(adapter.getCount()) + " 건" );
                        }
                        call.cancel();
                    } else if (res == 400) {
                        Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT).show();
                        call.cancel();
                    } else if (res == 401) {
                        call.cancel();
                        updateAccessToken(7);
                    } else { // Error 500
                        Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT).show();
                        call.cancel();
                    }
                    // On 200 the dialog is hidden either inside populateList or in the empty-list
                    // branch, so it is skipped here.
                    if (res != 200) ebellProgress.isProgress(false, dlgMsg);
                }

                @Override
                public void onFailure(Call<Res_SuperList> call, Throwable t) {
                    ebellProgress.isProgress(false,dlgMsg);
                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_server), Toast.LENGTH_LONG).show();
                    call.cancel();
                }
            });
        } catch (IllegalArgumentException e){
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            ebellProgress.isProgress(false, dlgMsg);
        } catch (Exception e){
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            ebellProgress.isProgress(false, dlgMsg);
        }
    }

    // 인증 토큰 만료
    public void updateAccessToken(int ReCallIdx){
        try {
            RestAPI.getInstance();
            if(RestAPI.restApitClient ==null) {
                RestAPI.getInstance();
                RestAPI.createRetrofit();
            }
            JsonObject object = new JsonObject();
            object.addProperty("userid", RestAPI.loginOkId);
            // The device key sent is nonceGbn and did concatenated with no separator.
            object.addProperty("devicekey", nonceGbn + did);

            String token = RestAPI.tokenType+" "+ RestAPI.tokenRefresh;

            RestAPI.getInstance();
            Call<Res_TokenUpdate> call_refresh = RestAPI.retrofitExService.updateToken(token, object);
            call_refresh.enqueue(new Callback<Res_TokenUpdate>() {
                @Override
                public void onResponse(Call<Res_TokenUpdate> call, Response<Res_TokenUpdate> resultData) {
                    Res_TokenUpdate result = resultData.body();
                    int res = resultData.raw().code();
                    if (res == 200) {
                        // setToken stores the new access token, type, expiry and refresh token
                        // before the retry, so getSuperList builds its header from the new values.
                        setToken(mypoint,result.getResultAccessToken(), result.getResultTokenType(), result.getResultExpires(), result.getResultRefreshToken());
                        call.cancel();
                        if(ReCallIdx == 7) getSuperList();
                    } else if (res == 400) {
                        Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT).show();
                        call.cancel();
                    } else { // Error
                        Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                        call.cancel();
                    }
                    // The dialog stays up only when the refresh succeeded and getSuperList is
                    // being re-run, because that call hides it itself. A 200 with any other index,
                    // or any error, hides it here.
                    if (res != 200 || ReCallIdx != 7) ebellProgress.isProgress(false, dlgMsg);
                }

                @Override
                public void onFailure(Call<Res_TokenUpdate> call, Throwable t) {
                    ebellProgress.isProgress(false, dlgMsg);
                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_server), Toast.LENGTH_LONG).show();
                    call.cancel();
                }
            });
        } catch (IllegalArgumentException e){
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            ebellProgress.isProgress(false, dlgMsg);
        } catch (Exception e){
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            ebellProgress.isProgress(false, dlgMsg);
        }
    }

    /**
     * Converts each server row into a map: conv code under "First", name under "Second" and owner
     * under "Third". It then copies the maps into arrayList and reapplies the current filter.
     */
    private void populateList(Res_SuperList r) {
        try {
            // With zero rows nothing changes except the count label; the caller only passes
            // non-empty results.
            if (r.mDatalist.size() > 0) {
                adapter.list = new ArrayList<HashMap>();
                adapter.list.clear();
                String id, name, auth;

                for (int i=0; i<r.mDatalist.size(); i++) {
                    id = r.mDatalist.get(i).getConv_code();
                    name = r.mDatalist.get(i).getConv_name();
                    auth = r.mDatalist.get(i).getConv_owner();

                    HashMap map = new HashMap();
                    map.put("First", id);
                    map.put("Second", name);
                    map.put("Third", auth);
                    adapter.list.add(map);
                }
                // arrayList is cleared and refilled from list, so the adapter holds both; filter
                // is applied to that refreshed data.
                adapter.arrayList.clear();
                adapter.arrayList.addAll(adapter.list);
                // Re-applies the text already in the search box so a refresh keeps the user's
                // filter; an empty box shows every row.
                if(txtSearch.length() > 0) adapter.filter(txtSearch.getText().toString());
                adapter.notifyDataSetChanged();
                // The dialog is hidden only after the adapter has been refreshed.
                ebellProgress.isProgress(false,dlgMsg);
            }
            txtCnt.setText(mypoint.getString(R.string.ebell_super_super_cnt) + " " +  String.valueOf(adapter.getCount()) + " 건" );
        } catch (NullPointerException e) {
            Toast.makeText(mypoint, e.toString(), Toast.LENGTH_SHORT).show();
        } catch (IllegalStateException e){
            Toast.makeText(mypoint, e.toString(), Toast.LENGTH_SHORT).show();
        } catch (Exception e){
            Toast.makeText(mypoint, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds the view fields; onCreate must call it before setting the title, adapter or listeners.
     */
    private void initInflate(){
        layoutMain = (LinearLayout) findViewById(R.id.layoutMain);

        btn_logout = (ImageButton)findViewById(R.id.btn_logout);
        btn_back = (ImageButton)findViewById(R.id.btn_back);
        txtCnt = (TextView)findViewById(R.id.txtCnt);
        txtSearch = (EditText)findViewById(R.id.txtSearch);
        lview = (ListView)findViewById(R.id.listview);

        text_title = (TextView)findViewById(R.id.text_title);
    }
}
