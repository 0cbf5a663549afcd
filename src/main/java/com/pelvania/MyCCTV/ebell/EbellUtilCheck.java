/*
 * Provides static helpers for a client of a REST server: password and email checks, SHA-256
 * hashing of passwords, a shared Retrofit service, Gson result classes, login and token state, and
 * progress and logout dialogs. A device list parsed into Res_UnitList flows into UnitRestore.
 * UnitRestore first backs up the local database file with copyDbFile, then empties the table with
 * DeleteDb, then inserts one row per device, and on any failure copies the backup back with
 * RestoreDb. Login and token values live in static RestAPI fields that are mirrored to shared
 * preferences by setSaveLoginInfo and setToken and read back by setLoginInfo. createRetrofit must
 * have run before RestAPI.retrofitExService is used.
 */
package com.pelvania.MyCCTV.ebell;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvania.MyCCTV.DiscoveryNetCtrl;
import com.pelvania.MyCCTV.R;
import com.pelvania.MyCCTV.SharedPreference;
import com.pelvania.MyCCTV.UnitDbAdapter;
import com.pelvania.MyCCTV.Utility;
import com.pelvania.MyCCTV.WebEye;
import com.pelvania.MyCCTV.kpsmodule.KpsLogin;
import com.pelvania.MyCCTV.unitData;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.apache.commons.codec.binary.Base64;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public class EbellUtilCheck {

    public static String          nonceGbn   = "Mob ";
    public static String          resNonce   = "";
    public static String          did        = "";

    /**
     * Request identifiers numbered 0 to 10; each value is distinct so callers can switch on them.
     */
    public static final int       API_RECALL_UNITLIST           = 0;
    public static final int       API_RECALL_SERVERNAME         = 1;
    public static final int       API_RECALL_USER_LIST          = 2;
    public static final int       API_RECALL_USER_SEARCH        = 3;
    public static final int       API_RECALL_SUPER_SEARCH       = 4;
    public static final int       API_RECALL_SUPER_OPEN         = 5;
    public static final int       API_RECALL_USER_DELETE        = 6;
    public static final int       API_RECALL_SUPER_LIST         = 7;
    public static final int       API_RECALL_USER_ADDUP         = 8;
    public static final int       API_RECALL_USER_PW_CHANGE     = 9;
    public static final int       API_RECALL_EVENT_LIST         = 10;

    /**
     * Mode identifiers start at 21, so they cannot collide with the request identifiers 0 to 10
     * when both travel through the same int.
     */
    public static final int       ACTIVITY_INPUT_MODE           = 21;
    public static final int       ACTIVITY_UPDATE_MODE          = 22;
    public static final int       ACTIVITY_VIDEO_MODE           = 23;
    public static final int       ACTIVITY_USER_INPUT_MODE      = 24;
    public static final int       ACTIVITY_USER_UPDATE_MODE     = 25;

    /**
     * Resolved once, when the class is first loaded.
     */
    private static File           temp_storage                  = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
    /**
     * Shared static lists that DeleteDb clears before wiping the table, so any holder of these
     * lists sees them empty after a restore.
     */
    public static ArrayList<unitData> arrUnitData          = new ArrayList<>();
    public static ArrayList<DiscoveryNetCtrl> arrNetCtrl   = new ArrayList<>();

    public static boolean isValidEmail(String email) {
        String regex = "^[_a-z0-9-]+(.[_a-z0-9-]+)*@(?:\\w+\\.)+\\w+$";
        Matcher m = Pattern.compile(regex).matcher(email);
        return m.matches();
    }

    /**
     * Returns "success" or a user-facing message, chosen by the first failing check in this order:
     * contains a space, length outside 8 to 20, no letter-or-digit paired with a listed symbol,
     * four identical characters in a row, and a run caught by continueNumberCheck. For example
     * "abcd1234!" passes the first four checks, but "abcd" forms a run, so the sequence message is
     * returned.
     */
    public static String passwordValidator(String pw) {
        // Used with find, so it needs only one ASCII letter or digit somewhere before a listed
        // symbol, or a symbol before one. The commas inside the brackets are also members of the
        // class, so ',' counts as a symbol.
        String regex = "([a-zA-Z0-9].*[!,@,#,$,%,^,&,*,?,_,~])|([!,@,#,$,%,^,&,*,?,_,~].*[a-zA-Z0-9])";
        // Matches one word character repeated four times in a row, such as "aaaa", "1111" or
        // "____".
        String regex2 = "(\\w)\\1\\1\\1";
        // Matches the same fourfold repetition for punctuation characters, which \w does not
        // cover.
        String regex3 = "([\\{\\}\\[\\]\\/?.,;:|\\)*~`!^\\-_+<>@\\#$%&\\\\\\=\\(\\'\\\"])\\1\\1\\1";
        Matcher mCheck = Pattern.compile(regex).matcher(pw);
        Matcher mCheck2 = Pattern.compile(regex2).matcher(pw);
        Matcher mCheck3 = Pattern.compile(regex3).matcher(pw);

        String rtValue = "success";

        // Only the plain space U+0020 is rejected; tabs and other whitespace reach the later
        // checks.
        if (spaceCheck(pw)) {
            rtValue = "비밀번호에 공백문자를 허용하지 않습니다.";
        }else if(pw.length() >= 8 && pw.length() <= 20){

            boolean blResult = mCheck.find();

            if (blResult)
            {
                blResult = mCheck2.find();
                // Symbol repetition is tested only when no word-character repetition was found;
                // either one gives the same message.
                if(!blResult) blResult = mCheck3.find();

                if(blResult){
                    rtValue = "비밀번호에 동일문자를 4번 이상 사용할 수 없습니다.";
                }else{
                    if(continueNumberCheck(pw))
                        rtValue = "비밀번호에 연속된 숫자를 4자 이상 사용 할 수 없습니다.";
                }

            }else{
                rtValue = "비밀번호는 영문,숫자,특수문자(!@$%^&* 만 허용)를\n조합하여 10~16자로 구성하세요.";
            }

        }else{
            rtValue = "비밀번호는 8자 이상, 20자 이하로 구성하세요.";
        }

        return rtValue;
    }

    //공백문자 확인
    public static boolean spaceCheck(String pw){
        boolean result = false;
        for(int i =0; i<pw.length(); i++){
            char ch = pw.charAt(i);
            if(ch==' '){
                result = true;
                break;
            }
        }
        return result;
    }

    //연속된 문자 확인 (인접 문자 차이가 같은 값으로 반복되는지 검사)
    public static boolean continueNumberCheck(String pw){
        char code, tmp = 0;
        int Cnt = 0;
        int chk = 0;
        // prevChk starts at 0, so a string that begins with three equal characters, such as "aaa",
        // reaches Cnt 2 at the third char and returns true.
        int prevChk = 0;
        boolean ReturnValue = false;
        for(int i = 0 ; i < pw.length() ; i++){
            code = pw.charAt(i);
            if(i > 0){
                chk = tmp - code;
                // A step outside -1..1 leaves Cnt untouched, but prevChk still takes that step
                // below. The next small step cannot equal it, so the count restarts from 0.
                if(chk > -2 && chk < 2){
                    if(chk == prevChk)
                        Cnt++;
                    else
                        Cnt = 0;
                    if (Cnt > 1) {
                        ReturnValue = true; break;
                    }
                }
            }
            prevChk = chk;
            tmp = code;
        }
        return ReturnValue;
    }

    /**
     * Hashes the bytes of Pwd in the platform default charset with SHA-256 and Base64-encodes the
     * 32-byte digest. The result is a 44-character string ending in '='. It returns "" if SHA-256
     * is unavailable, and a null Pwd throws, since that exception is not caught.
     */
    public static String sendPassEncrypt(String Pwd){
        String encPwd = "";

        try {
            @SuppressWarnings("unused")
            StringBuffer sb = new StringBuffer();
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(Pwd.getBytes());
            byte byteData[] = md.digest();
            encPwd = new String(Base64.encodeBase64(byteData));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return encPwd;
    }

    /**
     * One file name shared by the live database path and by the backup copy under the files
     * directory.
     */
    private static String db_name = "mobileviewer";
    private static String dbPath;
    /*========================================
    ClassName : UnitRestore
    Parameters : Res_UnitList, UnitDbAdapter, Context
    Return type : void
    Description : 서버에서 받은 장비 전체 목록을 저장한다.
    ========================================*/
    public static void UnitRestore(Res_UnitList mAllUnit, UnitDbAdapter mDbHelper, final Context ctx ){
        copyDbFile(ctx);
        DeleteDb(mDbHelper, ctx);

        dbPath = ctx.getDatabasePath(db_name).toString();

        try {
            mDbHelper.open();

            if(mAllUnit.mDatalist.size() > 0) {

                for (int i = 0; i < mAllUnit.mDatalist.size(); i++) {

                    // dvrTls is compared with the literal "false"; a null value throws here and
                    // sends control to the restore handlers.
                    String dvrTls = mAllUnit.mDatalist.get(i).getDvrTls();

                    String devie_name = mAllUnit.mDatalist.get(i).getDevice_name();
                    String userPw = "";

                    // Exactly "false" selects dvr_passwd1; any other value, "true" included,
                    // selects dvr_passwd2.
                    if(dvrTls.equals("false")){
                        userPw = mAllUnit.mDatalist.get(i).getDvrpasswd1();
                    }else{
                        userPw = mAllUnit.mDatalist.get(i).getDvrpasswd2();
                    }

                    // A blank name falls back to the MAC address, but only for the second
                    // argument; the seventh argument still passes the raw device name, which may
                    // be empty.
                    if (devie_name == null || devie_name.equals("")) {
                        devie_name = mAllUnit.mDatalist.get(i).getMac_addr();
                    }

                    // The literal arguments after the serial are the same for every device
                    // restored from the server; their meaning is defined by createNote.
                    mDbHelper.createNote(
                            mAllUnit.mDatalist.get(i).getExternal_ip(),
                            devie_name,
                            mAllUnit.mDatalist.get(i).getPort(),
                            mAllUnit.mDatalist.get(i).getDvrid(),
                            userPw,
                            mAllUnit.mDatalist.get(i).getDevice_model(),
                            mAllUnit.mDatalist.get(i).getDevice_name(),
                            mAllUnit.mDatalist.get(i).getSerial(),
                            "0",
                            dvrTls,
                            "",
                            "tcp",
                            "0",
                            "1",
                            "1"
                    );
                }

                // 임시 파일 삭제
                String strPath = ctx.getFilesDir().getPath() + "/" + ctx.getString(R.string.app_name) + "/" + db_name;
                // This path must match the destination used by copyDbFile, otherwise the backup
                // would be left behind.
                File file = new File(strPath);
                if(file.exists()){
                    file.delete();
                }

            }
        } catch (NullPointerException e) {
            // All three handlers do the same thing: copy the backup file over the live database
            // file and show the exception text. The narrower types are listed first because Java
            // rejects a subclass catch that follows its superclass.
            RestoreDb(ctx);
            Toast.makeText(ctx, e.toString(), Toast.LENGTH_SHORT).show();
        } catch (IllegalStateException e) {
            RestoreDb(ctx);
            Toast.makeText(ctx, e.toString(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            RestoreDb(ctx);
            Toast.makeText(ctx, e.toString(), Toast.LENGTH_SHORT).show();
        }

        // The helper is closed only for a KpsLogin context; any other caller keeps it open.
        if (ctx instanceof KpsLogin) {
            mDbHelper.close();
        }

        // For a WebEye context the screen is told to refresh, so its list reloads from the
        // rewritten table.
        if(ctx instanceof WebEye){
            WebEye webActivity = (WebEye) ctx;
            webActivity.isRefresh = true;
            webActivity.refreshList(true, true);
        }

    }

    /*========================================
            ClassName : copyDbFile
    ========================================*/
    public static void copyDbFile(Context mCtx) {

        String path = mCtx.getDatabasePath(db_name).getPath();

        File filePah = new File(path);
        if(filePah.exists()){
            InputStream in = null;
            OutputStream out = null;
            try {
                File ebellPath = new File(mCtx.getFilesDir().getPath() + "/" + mCtx.getString(R.string.app_name));
                if(!ebellPath.exists()){
                    ebellPath.mkdir();
                }
                // ebellPath names a directory here; createNewFile returns false when that path
                // already exists and leaves it unchanged.
                ebellPath.createNewFile();
                out = new FileOutputStream(ebellPath.getAbsolutePath() + "/" + db_name);

                in = new FileInputStream(path);

                byte[] b = new byte[1024];
                while (true) {
                    int read = in.read(b);
                    // FileInputStream.read returns -1 at end of file, which ends the copy.
                    if (read <= 0) break;
                    out.write(b, 0, read);
                }
                out.flush();

            } catch (Exception e) {
            } finally {
                // Both streams are closed in finally so that an exception during the copy does not
                // leave them open; errors on close are ignored.
                try {
                    if (out != null) {
                        out.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e2) {
                }
            }
        }
    }

    /*========================================
            ClassName : RestoreDb
    ========================================*/

    public static void RestoreDb(Context mCtx) {

        String path = mCtx.getFilesDir().getPath() + "/" + mCtx.getString(R.string.app_name) + "/" + db_name;

        File filePah = new File(path);
        if(filePah.exists()){
            InputStream in = null;
            OutputStream out = null;
            try {
                File ebellPath = new File(mCtx.getDatabasePath(db_name).getPath());
                if(!ebellPath.exists()){
                    ebellPath.mkdir();
                }
                // An existing file is deleted and recreated empty before the copy;
                // FileOutputStream would truncate it in any case.
                if(ebellPath.exists()){
                    ebellPath.delete();
                    ebellPath.createNewFile();
                }else{
                    ebellPath.createNewFile();
                }

                out = new FileOutputStream(ebellPath.getAbsolutePath());

                in = new FileInputStream(path);

                byte[] b = new byte[1024];
                while (true) {
                    int read = in.read(b);
                    if (read <= 0) break;
                    out.write(b, 0, read);
                }
                out.flush();

            } catch (Exception e) {
                Toast.makeText(mCtx, e.toString(), Toast.LENGTH_SHORT).show();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e2) {
                }
            }
        }
    }

    /*========================================
            ClassName : DeleteDb
    ========================================*/
    public static void DeleteDb(UnitDbAdapter mDbHelper, Context btn_bell){
        Cursor myCursor = null;
        try {
            mDbHelper.open();
            myCursor=mDbHelper.fetchAllNotes();

            myCursor.moveToFirst();
            arrUnitData.clear();
            arrNetCtrl.clear();
            // 기존 디비값 삭제
            while(!(myCursor.isAfterLast()))
            {
                mDbHelper.deleteNote(myCursor.getString(0));
                myCursor.moveToNext();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            RestoreDb(btn_bell);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            RestoreDb(btn_bell);
        } catch (Exception e) {
            e.printStackTrace();
            RestoreDb(btn_bell);
        } finally {
            if (myCursor != null) {
                myCursor.close();
            }
        }

        if (btn_bell instanceof KpsLogin) {
            mDbHelper.close();
        }
    }

    /*========================================
    ClassName : setupProgressDialog
    Parameters : Context
    Return type : ProgressDialog
    Description :
    ========================================*/
    public static ProgressDialog setupProgressDialog(Context ctx){
        ProgressDialog mProgressDialog = new ProgressDialog(ctx);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setButton(ctx.getText(R.string.Cancel),new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                if(mProgressDialog != null &&  mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
        return mProgressDialog;
    }


    /**
     * Limits an EditText to mMaxByte bytes in mCharset and, for the ids "id", "pw" and "email",
     * strips disallowed characters from each inserted chunk. For "id", Hangul in U+3131 to U+D7A3
     * is removed first, and then everything outside the match class, so only ASCII letters, digits
     * and whitespace remain. For "pw" and "email" only the Hangul range is removed. Any other id
     * is only length-limited.
     */
    public static class ByteLengthFilter implements InputFilter {
        protected int mMaxByte;
        private String mCharset;
        private String editId;
        /**
         * Accepts one or more ASCII letters or digits; text that matches skips the stripping.
         */
        Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$");

        String match= "[^\uAC00-\uD7A3xfe0-9a-zA-Z\\s]";

        public ByteLengthFilter(int maxByte, String charset, String inputId) {
            mMaxByte = maxByte;
            mCharset = charset;
            editId = inputId;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String filtered = null;

            if(editId.equals("id")){
                if(!(ps.matcher(source).matches()) && source != ""){
                    filtered = source.toString().replaceAll("[\u3131-\ud7a3]","").replaceAll(match, "");
                }
            }else if(editId.equals("pw") || editId.equals("email")){
                if(!(ps.matcher(source).matches()) && source != ""){
                    filtered = source.toString().replaceAll("[\u3131-\ud7a3]","");
                }
            }

            // Once stripping happened, the rest of the method measures the stripped text instead
            // of the typed text.
            if (filtered != null) {
                source = filtered;
                start = 0;
                end = filtered.length();
            }

            // Builds the text as it would look after the edit: the kept prefix of dest, the
            // insertion, then the kept suffix.
            String sb = new String();
            sb = sb + dest.subSequence(0,dstart);
            sb = sb + source.subSequence(start, end);
            sb = sb + dest.subSequence(dend, dest.length());
            // keep is the number of inserted chars that still fit. Take mMaxByte 10 in UTF-8 with
            // an unfiltered id. With dest "abcde" and "가나" inserted, sb has 7 chars and 11 bytes,
            // so calculateMaxLength gives 10-(11-7)=6 and keep is 6-5=1. Only "가" is kept, and the
            // field ends at 8 bytes.
            int keep = calculateMaxLength(sb) - (dest.length() - (dend - dstart));

            if (keep <= 0) {
                return "";
            } else if (keep >= end - start) {
                // Under the InputFilter contract, returning null accepts the insertion unchanged,
                // while a non-null filtered value inserts the stripped text.
                return filtered; // null keeps the original
            } else {
                return source.subSequence(start, start + keep);
            }
        }

        /**
         * Turns the byte budget into a char budget by subtracting the extra bytes that multi-byte
         * chars use. Each Hangul syllable costs 3 UTF-8 bytes for 1 char, so it reduces the budget
         * by 2.
         */
        protected int calculateMaxLength(String sb) {
            int contentByteLength = getByteLength(sb);
            int fakeLength = sb.length();
            return mMaxByte - (contentByteLength - fakeLength);
        }

        /**
         * With an unsupported charset this returns 0, which makes keep larger than the insertion
         * whenever mMaxByte is not negative, so nothing is truncated.
         */
        private int getByteLength(String sb) {
            try {
                return sb.getBytes(mCharset).length;
            } catch (UnsupportedEncodingException e) {
                return 0;
            }
        }
    }


    /*========================================
    ClassName : Retrofit2.0 서버 REST API 사용
    ========================================*/
    public static class RestAPI {

        /**
         * Default base URL; createRetrofit uses it unless the system property ebell.url is set.
         * Retrofit requires a base URL that ends in '/'.
         */
        public static final String restUrl = "http://203.0.113.10:80/api/";
        public static Retrofit restApitClient;
        public static RetrofitExService retrofitExService;
        /**
         * The volatile field makes the double-checked locking in getInstance publish a fully built
         * instance; all working state is static.
         */
        private static volatile RestAPI restConnector = null;

        // 로그인 정보저장
        public static String loginOkId = "";
        public static String loginOkPw = "";
        public static String loginOkCompany = "";
        public static String loginOkIdAuth = "";
        public static String loginOkIdVideoAuth = "";
        public static String loginOkIdSuperCode = "";
        public static String loginOkIdAdminAuth = "";

        /**
         * Written by setToken; eBellLogout joins tokenType and tokenRefresh with a space to form
         * the Authorization header.
         */
        public static String token = "";
        public static String tokenType = "";
        public static String tokenTime = "";
        public static String tokenRefresh = "";


        /**
         * Each method returns a Call that Gson parses into the named result class. Paths are
         * resolved against the base URL, and the token is passed per call as the Authorization
         * header value.
         */
        public interface RetrofitExService {

            @Headers("Content-Type:application/json")
            @POST("users/req-nonce")
            Call<EbellUtilCheck.Res_OneBody> nonce(@Body JsonObject params);

            /**
             * Retrofit URL-encodes path values unless encoded=true is set, so ids with reserved
             * characters are escaped.
             */
            @GET("users/{userid}/duplication")
            Call<EbellUtilCheck.Res_OneBody> getduplicationUser(@Path("userid") String userid);

            @POST("users/signin")
            Call<EbellUtilCheck.Res_Login> login(@Body JsonObject params);

            @POST("users/signout")
            Call<EbellUtilCheck.Res_Api> getLogout(@Header("Authorization") String token, @Body JsonObject params);

            @POST("tokens/refresh")
            Call<EbellUtilCheck.Res_TokenUpdate> updateToken(@Header("Authorization") String tokenRefresh, @Body JsonObject params);

            @GET("users/{userid}/get-store-codename")
            Call<EbellUtilCheck.Res_SuperList> getSuperList(@Header("Authorization") String token, @Path("userid") String userid);

            @GET("users/{conv_code}/list")
            Call<EbellUtilCheck.Res_UnitList> getUnitList(@Header("Authorization") String token, @Path("conv_code") String conv_code);

            @GET("users/{conv_code}/get-store-info")
            Call<EbellUtilCheck.Res_SuperSearch> getSuperSearch(@Header("Authorization") String token, @Path("conv_code") String conv_code);

            @GET("users/{conv_code}/get-store-appuser")
            Call<EbellUtilCheck.Res_UserList> getUserList(@Header("Authorization") String token, @Path("conv_code") String conv_code);

            @GET("users/{conv_code}/get-store-appuser/{userid}")
            Call<EbellUtilCheck.Res_UserSearch> getUserSearch(@Header("Authorization") String token, @Path("conv_code") String conv_code, @Path("userid") String userid);

            /**
             * The from and to strings are inserted as two path segments, in the format the server
             * expects.
             */
            @GET("users/{conv_code}/get-store-signal/{from}/{to}")
            Call<EbellUtilCheck.Res_EventList> getEventSearch(@Header("Authorization") String token, @Path("conv_code") String conv_code, @Path("from") String start_time, @Path("to") String end_time);

            @HTTP(method = "DELETE", path = "users/delete-store-appuser", hasBody = true)
            Call<EbellUtilCheck.Res_Api> setDeleteUser(@Header("Authorization") String token, @Body JsonObject params);

            @POST("users/add-store-appuser")
            Call<EbellUtilCheck.Res_Api> setuser(@Header("Authorization") String token, @Body JsonObject params);

            @PUT("users/update-store-appuser")
            Call<EbellUtilCheck.Res_Api> setuserUpdate(@Header("Authorization") String token, @Body JsonObject params);

            @PUT("users/update-store-appuser-pw")
            Call<EbellUtilCheck.Res_Api> setuserPwUpdate(@Header("Authorization") String token, @Body JsonObject params);

            @POST("users/add-store")
            Call<EbellUtilCheck.Res_Api> superopen(@Header("Authorization") String token, @Body JsonObject params);

            @PUT("users/update-store-info")
            Call<EbellUtilCheck.Res_Api> superopenUpdate(@Header("Authorization") String token, @Body JsonObject params);

            @PUT("users/update-unit-name")
            Call<EbellUtilCheck.Res_Api> changeName(@Header("Authorization") String token, @Body JsonObject params);

            @GET("users/{conv_code}/get-store-guard")
            Call<EbellUtilCheck.Res_GuardStatus> getGuardStatus(@Header("Authorization") String token, @Path("conv_code") String conv_code);

        }

        private RestAPI() {
        }

        public static RestAPI getInstance() {
            if (restConnector == null) {
                synchronized (RestAPI.class) {
                    if (restConnector == null) {
                        restConnector = new RestAPI();

                    }
                }
            }
            return restConnector;
        }

        /*
        RetrofitExService 를 이용하여 DVRREST API 수행 I/F
        */
        public static void createRetrofit() {
            try {
                if (restApitClient != null) {
                    restApitClient = null;
                }
                if (restApitClient == null) {

                    restApitClient = new Retrofit.Builder()
                            .baseUrl(System.getProperty("ebell.url", restUrl))
                            .client(getOkHttpClient().build())
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();

                    // The service is cleared so that createApi's null check builds it from the new
                    // client instead of keeping the old one.
                    retrofitExService = null;
                    createApi(restApitClient);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Creates the service only when none exists. A null client triggers createRetrofit, which
         * calls back in here with a non-null client.
         */
        public static void createApi(Retrofit rest) {
            try {
                if (rest != null) {

                    if (retrofitExService == null) {
                        retrofitExService = rest.create(RetrofitExService.class);
                    }

                } else {
                    createRetrofit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Configures OkHttp TLS with the platform's default trust manager, using the system CA
         * store because the KeyStore is null, and with the default hostname verifier. If the trust
         * managers cannot be loaded, trustManagers stays null and indexing it below throws. The
         * outer catch rethrows that as RuntimeException, which createRetrofit catches and prints.
         */
        public static OkHttpClient.Builder getOkHttpClient() {
            try {
                TrustManager[] trustManagers = null;
                try {
                    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    factory.init((KeyStore) null);
                    trustManagers = factory.getTrustManagers();
                    // sslSocketFactory needs an X509TrustManager, so anything other than exactly
                    // one is rejected before the cast below.
                    if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                        throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 기본 trust manager 로 SSL 설정
                final SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, trustManagers, new SecureRandom());

                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // Only the write and connect timeouts are set, to 5 seconds each; the read timeout
                // keeps OkHttp's default.
                builder.writeTimeout(5, TimeUnit.SECONDS);
                builder.connectTimeout(5, TimeUnit.SECONDS);
                builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0]);
                builder.hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                });
                return builder;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

    }

    /*========================================
	    ClassName : RECALL OBJECT CLASS
	========================================*/
    // 결과 기본형
    public static class Res_Api {
        private int code = -1;

       public Res_Api(int code) {
            this.code = code;
        }

        public int getResult() {
            return code;
        }

    }

    // 서버 공통 단건 결과 OBJECT
    public static class Res_OneBody {

        private String result = "";

        public Res_OneBody(String result) {
            this.result = result;
        }

        public String getResultDetail() {
            return result;
        }

    }

    // 로그인 결과 OBJECT
    public static class Res_Login {

        private String admin_auth       = "";
        private String admin_compony_code = "";
        private String admin_check      = "";
        private String conv_code        = "";
        private String video_check      = "";
        private String access_token     = "";
        private String token_type       = "";
        private String expires_in       = "";
        private String refresh_token    = "";

        public Res_Login(String admin_auth, String admin_compony_code, String admin_check, String conv_code, String video_check, String access_token, String token_type, String expires_in, String refresh_token) {
            this.admin_auth = admin_auth;
            this.admin_compony_code = admin_compony_code;
            this.admin_check = admin_check;
            this.conv_code = conv_code;
            this.video_check = video_check;
            this.access_token = access_token;
            this.token_type = token_type;
            this.expires_in = expires_in;
            this.refresh_token = refresh_token;
        }

        public String getResultAdminAuth() {
            return admin_auth;
        }

        public String getResultAdminCompany() {
            return admin_compony_code;
        }

        public String getResultAdminCheck() {
            return admin_check;
        }

        public String getResultConvCode() {
            return conv_code;
        }

        public String getResultVideoCheck() {
            return video_check;
        }

        public String getResultAccessToken() {
            return access_token;
        }

        public String getResultTokenType() {
            return token_type;
        }

        public String getResultExpires() {
            return expires_in;
        }

        public String getResultRefreshToken() {
            return refresh_token;
        }

    }

    // 토큰 리프레쉬 결과 OBJECT
    public static class Res_TokenUpdate {

        private String access_token     = "";
        private String token_type       = "";
        private String expires_in       = "";
        private String refresh_token    = "";

        public Res_TokenUpdate(String access_token, String token_type, String expires_in, String refresh_token) {
            this.access_token = access_token;
            this.token_type = token_type;
            this.expires_in = expires_in;
            this.refresh_token = refresh_token;
        }

        public String getResultAccessToken() {
            return access_token;
        }

        public String getResultTokenType() {
            return token_type;
        }

        public String getResultExpires() {
            return expires_in;
        }

        public String getResultRefreshToken() {
            return refresh_token;
        }

    }

    // 가맹점명 조회 OBJECT
	public static class Res_SuperSearch {

		private String conv_code           = "";
        private String dvr_code1           = "";
        private String dvr_code2           = "";
        private String dvr_code3           = "";
		private String conv_name           = "";
		private String conv_phone          = "";
		private String conv_address        = "";
		private String master_name         = "";	
		private String master_phone        = "";
		private String conv_nickname       = "";
		private String policy_sms_phone    = "";
		private String policy_sms_check    = "";
		private String admin_name          = "";
		private String admin_company_name  = "";	
		private String admin_phone         = "";
		private String setup_time          = "";
		private String service_start_time  = "";

        public Res_SuperSearch(String conv_code, String dvr_code1, String dvr_code2, String dvr_code3, String conv_name, String conv_phone, String conv_address, String master_name, String master_phone, String conv_nickname, String policy_sms_phone, String policy_sms_check, String admin_name, String admin_company_name, String admin_phone, String setup_time, String service_start_time) {
            this.conv_code = conv_code;
            this.dvr_code1 = dvr_code1;
            this.dvr_code2 = dvr_code2;
            this.dvr_code3 = dvr_code3;
            this.conv_name = conv_name;
            this.conv_phone = conv_phone;
            this.conv_address = conv_address;
            this.master_name = master_name;
            this.master_phone = master_phone;
            this.conv_nickname = conv_nickname;
            this.policy_sms_phone = policy_sms_phone;
            this.policy_sms_check = policy_sms_check;
            this.admin_name = admin_name;
            this.admin_company_name = admin_company_name;
            this.admin_phone = admin_phone;
            this.setup_time = setup_time;
            this.service_start_time = service_start_time;
        }

        public String getResultSuperCode() {
            return conv_code;
        }

        public String getResultDvrCode1() {
            return dvr_code1;
        }

        public String getResultDvrCode2() {
            return dvr_code2;
        }

        public String getResultDvrCode3() {
            return dvr_code3;
        }

        public String getResultSuperName() {
			return conv_name;
		}
		
		public String getResultSuperPhone() {
			return conv_phone;
		}
		
		public String getResultSuperAddr() {
			return conv_address;
		}
		
		public String getResultOwnerName() {
			return master_name;
		}
		
		public String getResultOwnerPhone() {
			return master_phone;
		}
		
		public String getResultSuperNick() {
			return conv_nickname;
		}
		
		public String getResultPolicePhone() {
			return policy_sms_phone;
		}

		public String getResultPolicePhoneChk() {
    		return policy_sms_check;
    	}
		
		public String getResultOpenUser() {
			return admin_name;
		}
		
		public String getResultOpenUserComp() {
			return admin_company_name;
		}
		
		public String getResultOpenUserPhone() {
			return admin_phone;
		}
		
		public String getResultCurrTime() {
			return setup_time;
		}
		
		public String getResultCurrTimeStart() {
			return service_start_time;
		}
			
	}
	
	// 사용자 관리 조회 OBJECT
    public static class Res_UserSearch {
    	private String userid      = "";
    	private String username  = "";
        private String phone_number  = "";
        private String position = "";
		private String admin_check = "";
		private String sms_check = "";
    	private String video_check = "";
    	
    	public Res_UserSearch(String userid, String username, String phone_number, String position, String admin_check, String sms_check, String video_check) {
    		this.userid = userid;
    		this.username = username;
    		this.phone_number = phone_number;
    		this.position = position;
    		this.admin_check = admin_check;
    		this.sms_check = sms_check;
    		this.video_check = video_check;
    	}
    	
    	public String getResultUserId() {
    		return userid;
    	}
    	
    	public String getResultUserName() {
    		return username;
    	}
    	
    	public String getResultUserPhone() {
    		return phone_number;
    	}

        public String getResultUserPosition() {
            return position;
        }
    	
    	public String getResultUserChk() {
    		return admin_check;
    	}
    	
    	public String getResultUserSmsChk() {
    		return sms_check;
    	}
    	
    	public String getResultUserVideoChk() {
    		return video_check;
    	}
    	
    }

    // 사용자 관리 조회 OBJECT OF ARRAY
    public class Res_UserList {
        @SerializedName("users")
        public List<UserDataList> mDatalist;
    }

    /**
     * Inner class; Gson still fills it, and a key absent from the JSON leaves its field null
     * rather than "".
     */
    public class UserDataList {
        @SerializedName("userid")
        private String userid             = "";
        @SerializedName("username")
        private String username           = "";
        @SerializedName("admin_check")
        private String admin_check        = "";
        @SerializedName("sms_check")
        private String sms_check          = "";
        @SerializedName("video_check")
        private String video_check        = "";

        public String getResultUserid()             { return userid; }
        public String getResultUsernm()             { return username; }
        public String getResultAdminChk()           { return admin_check; }
        public String getResultSmsChk()             { return sms_check; }
        public String getResultVideoChk()           { return video_check; }

    }

     // 가맹점별 장비 OBJECT OF ARRAY
    public class Res_UnitList {
        @SerializedName("devices")
        public List<DataList> mDatalist;
    }

    /**
     * Gson creates instances without running the field initializers, so a key absent from the JSON
     * leaves the field null. UnitRestore calls equals on getDvrTls, so a device without dvr_tls
     * ends in its NullPointerException handler.
     */
    public class DataList {
        @SerializedName("mac_addr")
        private String mac_addr       = "";
        @SerializedName("serial")
        private String serial         = "";
        @SerializedName("external_ip")
        private String external_ip    = "";
        @SerializedName("internal_ip")
        private String internal_ip    = "";
        @SerializedName("port")
        private String port           = "";
        @SerializedName("device_name")
        private String device_name    = "";
        @SerializedName("model")
        private String model          = "";
        @SerializedName("oem")
        private String oem            = "";
        @SerializedName("last_update")
        private String last_update    = "";
        @SerializedName("reg_date")
        private String reg_date       = "";
        @SerializedName("dvr_tls")
        private String dvr_tls       = "";
        @SerializedName("dvr_uid")
        private String dvr_uid        = "";
        @SerializedName("dvr_passwd1")
        private String dvr_passwd1        = "";
        @SerializedName("dvr_passwd2")
        private String dvr_passwd2        = "";
            
        public String getMac_addr() {
            return mac_addr;
        }

        public String getSerial() {
            return serial;
        }
        
        public String getExternal_ip() {
            return external_ip;
        }
        
        public String getInternal_ip() {
            return internal_ip;
        }
        
        public String getPort() {
            return port;
        }
        
        public String getDevice_name() {
            return device_name;
        }
        
        public String getDevice_model() {
            return model;
        }
        
        public String getOem() {
            return oem;
        }
        
        public String getLast_update() {
            return last_update;
        }
        
        public String getReg_date() {
            return reg_date;
        }

        public String getDvrTls() {
            return dvr_tls;
        }

        public String getDvrid() {
            return dvr_uid;
        }

        public String getDvrpasswd1() {
            return dvr_passwd1;
        }

        public String getDvrpasswd2() {
            return dvr_passwd2;
        }

    }

    // 가맹점 리스트 OBJECT OF ARRAY
    public class Res_SuperList {

        @SerializedName("stores")
        public List<SuperDataList> mDatalist;
    }

    public class SuperDataList {
        @SerializedName("conv_code")
        private String conv_code       = "";
        @SerializedName("conv_name")
        private String conv_name         = "";
        @SerializedName("conv_owner")
        private String conv_owner    = "";

        public String getConv_code() {
            return conv_code;
        }

        public String getConv_name() {
            return conv_name;
        }

        public String getConv_owner() {
            return conv_owner;
        }

    }


   // OBJECT OF ARRAY
    public class Res_EventList {
        @SerializedName("signals")
        public List<EventDataList> mDatalist;
    }

    public class EventDataList {
        @SerializedName("name")
        private String name       = "";
        @SerializedName("occur_time")
        private String occur_time = "";

        public String getEvent_name() { return name; }

        public String getEvent_time() {
            return occur_time;
        }

    }


    // 결과 OBJECT
    public static class Res_GuardStatus {

        @SerializedName("store")
        public Data mData;
    }

    public class Data {
        @SerializedName("serial")
        private String serial       = "";
        @SerializedName("conv_guard")
        private String conv_guard    = "";
        @SerializedName("dvr_ip")
        private String dvr_ip    = "";
        @SerializedName("dvr_port")
        private String dvr_port    = "";
        @SerializedName("dvr_id")
        private String dvr_id    = "";
        @SerializedName("dvr_pw")
        private String dvr_pw    = "";
        @SerializedName("dvr_tls")
        private String dvr_tls    = "";

        public String getResultSerial() {return serial;}

        public String getResultConv() {
            return conv_guard;
        }

        public String getResultDvrIp() {return dvr_ip;}

        public String getResultDvrPort() {return dvr_port;}

        public String getResultDvrId() {return dvr_id;}

        public String getResultDvrPw() {return dvr_pw;}

        public String getResultDvrtls() {return dvr_tls;}

    }

    /*========================================
	    ClassName : METHOD
	========================================*/

    public static void setLoginInfo(final Context ctx) {

        try{

            RestAPI.loginOkId           = SharedPreference.getSharedPreference(ctx, "EBELL_OK_LOGIN_ID", "");

            String pw          = SharedPreference.getSharedPreference(ctx, "EBELL_OK_LOGIN_PW", "");
            if (!pw.equals("")) {
                pw = Utility.AesUtil.decrypt(pw);
            }
            RestAPI.loginOkPw               = pw;

            RestAPI.loginOkCompany          = SharedPreference.getSharedPreference(ctx, "EBELL_OK_LOGIN_COMPANY", "");
            RestAPI.loginOkIdAuth           = SharedPreference.getSharedPreference(ctx, "EBELL_OK_LOGIN_AUTH", "");
            RestAPI.loginOkIdVideoAuth      = SharedPreference.getSharedPreference(ctx, "EBELL_OK_LOGIN_VIDEO_AUTH", "");
            RestAPI.loginOkIdSuperCode      = SharedPreference.getSharedPreference(ctx, "EBELL_OK_LOGIN_SUPER_CODE", "");
            RestAPI.loginOkIdAdminAuth      = SharedPreference.getSharedPreference(ctx, "EBELL_OK_LOGIN_ADMIN_AUTH", "");

        }catch (Exception e) {
            e.printStackTrace();
        }



    }

    /**
     * Saves the login values to preferences, with the password AES-encrypted, and to the static
     * fields, with the password in plain form. A null pw is stored as NVL's replacement value.
     * Preferences are written before the statics, so an exception from encrypt leaves the earlier
     * preferences written and every static field untouched.
     */
    public static void setSaveLoginInfo(final Context ctx, String id, String pw, String Company, String idAuth, String idSuperCode, String idVideoAuth, String adminAuth) {

        try{
            SharedPreference.putSharedPreference(ctx, "EBELL_NOTI_LOGIN_FLAG", true);

            SharedPreference.putSharedPreference(ctx, "EBELL_OK_LOGIN_ID", id);
            SharedPreference.putSharedPreference(ctx, "EBELL_OK_LOGIN_PW", Utility.AesUtil.encrypt(Utility.NVL(pw)));
            SharedPreference.putSharedPreference(ctx, "EBELL_OK_LOGIN_COMPANY", Company);
            SharedPreference.putSharedPreference(ctx, "EBELL_OK_LOGIN_AUTH", idAuth);
            SharedPreference.putSharedPreference(ctx, "EBELL_OK_LOGIN_SUPER_CODE", idSuperCode);
            SharedPreference.putSharedPreference(ctx, "EBELL_OK_LOGIN_ADMIN_AUTH", adminAuth);

            SharedPreference.putSharedPreference(ctx, "EBELL_OK_LOGIN_VIDEO_AUTH", idVideoAuth);

            RestAPI.loginOkId          = id;
            RestAPI.loginOkPw          = Utility.NVL(pw);
            RestAPI.loginOkCompany     = Company;
            RestAPI.loginOkIdAuth      = idAuth;
            RestAPI.loginOkIdSuperCode = idSuperCode;
            RestAPI.loginOkIdVideoAuth = idVideoAuth;
            RestAPI.loginOkIdAdminAuth = adminAuth;

        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the four token values to preferences and to the static fields in the same order.
     * There is no catch, so failures reach the caller.
     */
    public static void setToken(final Context ctx, String token, String type, String time, String refresh) {

        SharedPreference.putSharedPreference(ctx, "EBELL_ACCESS_TOKEN", token);
        SharedPreference.putSharedPreference(ctx, "EBELL_ACCESS_TOKEN_TYPE", type);
        SharedPreference.putSharedPreference(ctx, "EBELL_ACCESS_TOKEN_TIME", time);
        SharedPreference.putSharedPreference(ctx, "EBELL_REFRESH_TOKEN", refresh);

        EbellUtilCheck.RestAPI.token = token;
        EbellUtilCheck.RestAPI.tokenType = type;
        EbellUtilCheck.RestAPI.tokenTime = time;
        EbellUtilCheck.RestAPI.tokenRefresh = refresh;

    }

    /**
     * Multiplies by the screen density and rounds to the nearest pixel, for example 24dp at
     * density 2.625 gives 63px.
     */
    public static int dpToPx(Context mContext, int dp) {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }


    /**
     * Asks for confirmation and, on OK, sends a signout request and clears local login state
     * without waiting for the reply. The message depends on whether loginOkId is empty.
     */
    public static void eBellLogout(final Activity ctx) {

        String title;

        if(RestAPI.loginOkId.equals("")){
            title = ctx.getString(R.string.kps_logout_msg1);
        }else{
            title = ctx.getString(R.string.kps_logout_msg2);
        }

        new AlertDialog.Builder(ctx, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setMessage(title)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            try{
                                RestAPI.getInstance();
                                // The client is built here only when none exists; if building
                                // fails the service is null, the call below throws, and the catch
                                // lets the local logout continue.
                                if(RestAPI.restApitClient == null){
                                    EbellUtilCheck.RestAPI.getInstance();
                                    EbellUtilCheck.RestAPI.createRetrofit();
                                }

                                JsonObject params = new JsonObject();
                                params.addProperty("userid", RestAPI.loginOkId);

                                // The refresh token, not the access token, is sent, prefixed by
                                // the token type and a space.
                                String bearerToken = EbellUtilCheck.RestAPI.tokenType + " " + EbellUtilCheck.RestAPI.tokenRefresh;

                                RestAPI.getInstance();
                                Call<Res_Api> resData = RestAPI.retrofitExService.getLogout(bearerToken, params);
                                // The reply is ignored in both callbacks; the request keeps the
                                // header and body it was given even though the token fields are
                                // cleared right after enqueue.
                                resData.enqueue(new Callback<Res_Api>() {
                                    @Override
                                    public void onResponse(Call<EbellUtilCheck.Res_Api> call, Response<EbellUtilCheck.Res_Api> response) {

                                        Res_Api result = response.body();
                                        if (response.raw().code() == 200) {
                                        }
                                        call.cancel();
                                    }

                                    @Override
                                    public void onFailure(Call<EbellUtilCheck.Res_Api> call, Throwable t) {
                                        call.cancel();
                                    }
                                });

                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // 오케이 벨 로그아웃
                                setToken(ctx, "", "", "", "");
                                SharedPreference.putSharedPreference(ctx, "EBELL_OK_LOGIN_ID", "");
                                SharedPreference.putSharedPreference(ctx, "EBELL_OK_LOGIN_PW", "");
                                SharedPreference.putSharedPreference(ctx, "EBELL_OK_LOGIN_COMPANY", "");
                                SharedPreference.putSharedPreference(ctx, "EBELL_OK_LOGIN_AUTH", "");
                                SharedPreference.putSharedPreference(ctx, "EBELL_OK_LOGIN_VIDEO_AUTH", "");
                                SharedPreference.putSharedPreference(ctx, "EBELL_AUTO_LOGIN", false);
                                SharedPreference.putSharedPreference(ctx, "EBELL_OK_LOGIN_SUPER_CODE", "");
                                SharedPreference.putSharedPreference(ctx, "EBELL_OK_LOGIN_ADMIN_AUTH", "");
                                SharedPreference.putSharedPreference(ctx, "EBELL_NOTI_LOGIN_FLAG", false);

                                Intent loginPage = new Intent(ctx, EbellLogin.class);
                                ctx.startActivity(loginPage);
                                ctx.finish();

                            }
                        }
                )
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            // Left empty: AlertDialog buttons dismiss the dialog on their own, so
                            // Cancel just closes it.
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }
                )
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Places the drawable at the right of the field as a square of sizeDp. setBounds is required
     * because setCompoundDrawables uses the drawable's existing bounds instead of its intrinsic
     * size.
     */
    public static void editWithIcon(Context ctx, EditText view, int resId, int sizeDp) {
        try {
            Drawable geticon = ctx.getResources().getDrawable(resId);
            geticon.setBounds(0, 0, EbellUtilCheck.dpToPx(ctx, sizeDp), EbellUtilCheck.dpToPx(ctx, sizeDp));
            view.setCompoundDrawables(null, null, geticon, null);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Owns one ProgressDialog per instance, built in the constructor. isProgress(true, msg) shows
     * it with msg, and isProgress(false, msg) or close dismisses it. Like setupProgressDialog, it
     * cannot be dismissed by back; only its Cancel button closes it.
     */
    public static class statusProgress {
        private ProgressDialog progress;
        private Context mContext;

        public statusProgress(Context Con){
            this.mContext = Con;
            setStatus();
        }

        private void setStatus(){
            progress = new ProgressDialog(mContext);
            progress.setCancelable(false);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setButton(mContext.getText(R.string.Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                }
            });

        }
        // 상태 표시창
        public void isProgress(boolean flag, String comment){
            if (flag) {
                if (progress != null) {
                    progress.setMessage(comment);
                    progress.show();
                } else {
                    setStatus();
                    progress.setMessage(comment);
                    progress.show();
                }
            } else {
                // The message is set before dismissing, so a later show without a new message
                // displays this text.
                if (progress != null) {
                    progress.setMessage(comment);
                    progress.dismiss();
                }
            }
        }

        // 상태 표시창 닫기
        public void close(){
            if (progress != null) {
                progress.dismiss();
            }
        }
    }


}
