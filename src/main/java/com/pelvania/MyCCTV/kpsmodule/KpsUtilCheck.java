/*
 * Validates sign-up and login input, restores the local device table from a server device list,
 * keeps login and token values, and builds the REST client with its endpoints and response
 * holders. UnitRestore first copies the database file aside with copyDbFile, then empties the
 * table with DeleteDb, then inserts one row per device. If any step throws, RestoreDb copies that
 * saved file back over the live database. The saved login, tokens and network client are kept in
 * static fields of RestAPI and this class, so every caller in the process sees the same values.
 */
package com.pelvania.MyCCTV.kpsmodule;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Environment;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.pelvania.MyCCTV.DiscoveryNetCtrl;
import com.pelvania.MyCCTV.R;
import com.pelvania.MyCCTV.SharedPreference;
import com.pelvania.MyCCTV.UnitDbAdapter;
import com.pelvania.MyCCTV.Utility;
import com.pelvania.MyCCTV.WebEye;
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
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Static helpers and nested types. The static fields are shared across the app, and the database
 * helpers must be called in backup, delete, insert order.
 */
public class KpsUtilCheck {

    //DB file
    private static String db_name = "mobileviewer";
    /**
     * Set lazily by backupStorage from the first Context it sees, then reused for every later
     * call.
     */
    private static File temp_storage;
    private static String dbPath;

    /**
     * Volatile so that the double-checked locking in RestAPI.getInstance never hands out a partly
     * built instance.
     */
    private static volatile RestAPI Restconnector;

    public final static int API_RECALL_UNITLIST = 0;
    public final static int API_RECALL_SERVERNAME = 1;
    public final static int API_RECALL_QRCODE = 2;
    public final static int API_RECALL_ADMINCHECK = 3;
    public final static int API_RECALL_ADMINADD = 4;
    public final static int API_RECALL_ADMINSETFLAG = 5;
    public final static int API_RECALL_UNITLIST_DELETE = 6;

    public static String did = "";
    public static String nonceGbn = "Mob ";
    public static String resNonce = "";

    /**
     * Cleared by DeleteDb each time the stored units are wiped, so these lists don't keep entries
     * whose database rows are gone.
     */
    public static ArrayList<unitData> arrUnitData = new ArrayList<>();
    public static ArrayList<DiscoveryNetCtrl> arrNetCtrl = new ArrayList<>();

    public static boolean isValidEmail(String email) {
        boolean err = false;
        String regex = "^[_a-zA-Z0-9-]+(.[_a-zA-Z0-9-]+)*@(?:\\w+\\.)+\\w+$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(email);
        if(m.matches()) {
            err = true;
        }
        return err;
    }

    /**
     * Returns "success" or the message for the first rule that fails. The checks run in order:
     * spaces, length, character mix, four repeats, then runs of consecutive characters. Only one
     * message is ever reported.
     */
    public static String passwordValidator(String testStr) {

        String res = "success";
        // Finds a letter or digit followed later by one of the listed symbols, or the reverse. The
        // commas inside the brackets are literal members of the class. "abcd1234!" matches because
        // 'a' comes before '!'; "abcdefgh" fails.
        String regex = "([a-zA-Z0-9].*[!,@,#,$,%,^,&,*,?,_,~])|([!,@,#,$,%,^,&,*,?,_,~].*[a-zA-Z0-9])";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(testStr);
        // Four identical word characters in a row, for example "aaaa" or "1111".
        regex = "(\\w)\\1\\1\\1";
        Matcher m2 = Pattern.compile(regex).matcher(testStr);
        // The same four-in-a-row rule for punctuation characters, for example "!!!!".
        regex = "([\\{\\}\\[\\]\\/?.,;:|\\)*~`!^\\-_+<>@\\#$%&\\\\\\=\\(\\'\\\"])\\1\\1\\1";
        Matcher m3 = Pattern.compile(regex).matcher(testStr);

        // The length bounds checked here are 8 to 20. The mix message below states a different
        // range, so the bounds come from this branch only.
        if(spaceCheck(testStr)) {
            // 공백 체크
            res = "비밀번호에 공백문자를 허용하지 않습니다.";
        } else if(testStr.length() < 8 || testStr.length() > 20) {
            // 길이 체크
            res = "비밀번호는 8자 이상, 20자 이하로 구성하세요.";
        } else if(!m.find()) {
            // 조합 체크
            res = "비밀번호는 영문,숫자,특수문자(!@$%^&* 만 허용)를\n조합하여 10~16자로 구성하세요.";
        } else if(m2.find() || m3.find()) {
            // 동일문자 4번사용 금지
            res = "비밀번호에 동일문자를 4번 이상 사용할 수 없습니다.";
        } else if(continueNumberCheck(testStr)) {
            res = "비밀번호에 연속된 숫자를 4자 이상 사용 할 수 없습니다.";
        }
        return res;
    }

    /**
     * True as soon as an ASCII space (' ') is found. Tabs and other whitespace are not counted.
     */
    public static boolean spaceCheck(String testStr) {
        boolean input = false;
        for(int checkChar = 0; checkChar < testStr.length(); checkChar++) {
            if (testStr.charAt(checkChar) == ' ') {
                input = true;
                break;
            }
        }
        return input;
    }

    /**
     * Compares the char codes of neighbouring characters, so letters count as well as digits. It
     * returns true once a step of -1, 0 or +1 repeats enough times in a row. For "1234" each step
     * is -1: the match count reaches 1 at '3' and 2 at '4', which triggers. "9876" triggers the
     * same way with +1 steps. "123" does not.
     */
    public static boolean continueNumberCheck(String val){
        char res = 0x00;
        int oldNum = 0;
        int resultNum = 0;
        int conti = 0;
        int temp = 0;
        boolean tempFlag = false;

        for(int i = 0; i<val.length(); i++){
            res = val.charAt(i);

            if(i>0){
                // Difference from the previous character. Only differences within -1..1 can extend
                // a run.
                temp = oldNum - res;
                if((temp>-2) && (temp<2)){
                    if(temp==resultNum){
                        conti++;
                    }else {
                        conti = 0;
                    }

                    // Two matching steps after the first in-range one make four characters in a
                    // row, so the method stops here.
                    if(conti>1){
                        tempFlag = true;
                        break;
                    }
                }
            }

            oldNum = res;
            resultNum = temp;
            // Reset on every iteration that doesn't break, so only the break above can leave the
            // result true.
            tempFlag = false;
        }

        return tempFlag;
    }

    /**
     * SHA-256 of the password's bytes in the default charset, then Base64. The 32-byte digest
     * always encodes to 44 characters including padding. Returns "" if SHA-256 is unavailable.
     */
    public static String sendPassEncrypt(String pw) {
        String enc = "";

        try{
            MessageDigest md = null;
            StringBuffer hexString = new StringBuffer();

            md = MessageDigest.getInstance("SHA-256");
            md.update(pw.getBytes());
            byte[] byteData = md.digest();

            enc = new String(Base64.encodeBase64(byteData));
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }

        return enc;
    }

    /**
     * InputFilter that cleans typed text according to the field kind given as getId, then cuts the
     * insertion so the whole field stays within mMaxByte bytes in mCharset.
     */
    public static class ByteLengthFilter implements InputFilter {

        private String mCharset;
        protected int mMaxByte = 0;

        private String editId;

        /**
         * Input made only of ASCII letters and digits skips the character stripping below.
         */
        Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$");

        /**
         * For the id field, removes any character that is not a Hangul syllable, ASCII letter or
         * digit, whitespace, or one of the letters listed inside the class.
         */
        String match= "[^\uAC00-\uD7A3xfe0-9a-zA-Z\\s]";

        public ByteLengthFilter(int maxByte, String charset, String getId) {
            mMaxByte = maxByte;
            mCharset = charset;
            editId = getId;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            CharSequence filtered = null;

            // "id" strips Hangul and then the characters matched by the pattern above. "pw" and
            // "email" strip only Hangul. Any other id value filters by byte length alone.
            if(editId.equals("id")) {
                if(!ps.matcher(source).matches() && source != "") {
                    filtered = source.toString().replaceAll("[ㄱ-힣]", "").replaceAll(match,"");
                }
            } else if(editId.equals("pw") || editId.equals("email")) {
                if(!ps.matcher(source).matches() && source != "") {
                    filtered = source.toString().replaceAll("[ㄱ-힣]", "");
                }
            }

            // Once text has been stripped, the rest of the method measures the cleaned text in
            // place of the original.
            if(filtered != null) {
                source = filtered;
                start = 0;
                end = filtered.length();
            }

            String newStr = dest.subSequence(0, dstart).toString() + source.subSequence(start, end);
            // This works out to keep = mMaxByte - bytes(result) + inserted chars. For example,
            // take max 10 with "abcdefgh" already typed. Inserting "ab" gives 10 bytes, so keep is
            // 2 and the text is accepted. Inserting a Hangul character that is 3 bytes in UTF-8
            // gives 11 bytes and 9 chars, so keep is 10 - 2 - 8 = 0 and the insert is rejected.
            int keep = calculateMaxLength(newStr + dest.subSequence(dend, dest.length())) - (dest.length() - (dend - dstart));

            if(keep <= 0) {
                return "";
            } else if(keep >= end - start) {
                // Returning null tells Android to accept the original input unchanged. A non-null
                // value replaces it with the cleaned text.
                return filtered;
            } else {
                // Keeps only the first keep characters of the insertion.
                return source.subSequence(start, start + keep);
            }
        }

        protected int calculateMaxLength(String text) {
            // The allowed character count: the byte limit minus the extra bytes the multi-byte
            // characters already take.
            return mMaxByte - (getByteLength(text) - text.length());
        }

        private int getByteLength(String text) {
            try {
                // An unsupported charset name lands in the catch and yields 0.
                return text.getBytes(mCharset).length;
            } catch (UnsupportedEncodingException e) {

            }

            return 0;
        }

    }

    /**
     * Replaces every stored unit with the server's device list. The current database file is
     * copied aside first, then all rows are deleted, then one row is inserted per device. Any
     * exception copies the saved file back and shows the error as a Toast.
     */
    public static void UnitRestore(Res_UnitList response,UnitDbAdapter db,Context mContext) {

        String device_passwd = "";
        String dvr_name = "";
        String dvr_time_zone = "0";
        String dvr_period_name = "";
        String dvr_protocol = "tcp";
        String dvr_tlsValue = "";
        String dvr_autoConnValue = "1";
        String initChk = "0";

        copyDbFile(mContext);
        DeleteDb(db,mContext);
        dbPath = mContext.getDatabasePath(db_name).toString();

        try {
            db.open();
            // A null list throws NullPointerException, which the catch below turns into a restore.
            // An empty list inserts nothing and keeps the backup file.
            if(response.mDatalist.size() > 0) {
                for(int i=0; i < response.mDatalist.size(); i++) {


                    dvr_tlsValue = response.mDatalist.get(i).getDvrTls();
                    dvr_name = response.mDatalist.get(i).getDevice_name();
                    // Only the exact string "false" selects the first password. Any other value,
                    // including "", selects the second. A null value throws and triggers a
                    // restore.
                    if(dvr_tlsValue.equals("false")) {
                        device_passwd = response.mDatalist.get(i).getDvrpasswd1();
                    } else {
                        device_passwd = response.mDatalist.get(i).getDvrpasswd2();
                    }

                    // A device with no name is listed under its MAC address.
                    if(dvr_name == null || dvr_name.equals("")) {
                        dvr_name = response.mDatalist.get(i).getMac_addr();
                    }

                    // Argument order must match createNote's parameters. The second argument is
                    // the display name after the MAC fallback, while the raw device name is passed
                    // again as the seventh. Both trailing flags receive the same value.
                    db.createNote(
                            response.mDatalist.get(i).getExternal_ip(),
                            dvr_name,
                            response.mDatalist.get(i).getPort(),
                            response.mDatalist.get(i).getDvrid(),
                            device_passwd,
                            response.mDatalist.get(i).getDevice_model(),
                            response.mDatalist.get(i).getDevice_name(),
                            response.mDatalist.get(i).getSerial(),
                            dvr_time_zone,
                            dvr_tlsValue,
                            dvr_period_name,
                            dvr_protocol,
                            initChk,
                            dvr_autoConnValue,
                            dvr_autoConnValue
                    );
                }

                // Same location that copyDbFile writes to: the files directory, then the app-name
                // folder, then the database name.
                String findPath = backupStorage(mContext).getPath() + "/" +  mContext.getString(R.string.app_name) + "/" + db_name;
                File backupFile = new File(findPath);

                // Removed only after every insert succeeded, so a later RestoreDb cannot roll back
                // to this older state.
                if(backupFile.exists()) {
                    backupFile.delete();
                }
            }
        } catch (NullPointerException e) {
            RestoreDb(mContext);
            Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show();
        } catch (IllegalStateException e) {
            RestoreDb(mContext);
            Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            RestoreDb(mContext);
            Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show();
        }
        // Only a KpsLogin context closes the adapter. Other callers keep it open for further use.
        if(mContext instanceof KpsLogin) {
            db.close();
        }

        // For a WebEye context, the list on screen is reloaded from the rewritten table.
        if(mContext instanceof WebEye) {
            WebEye webEye = (WebEye)mContext;
            webEye.isRefresh = true;
            webEye.refreshList(true, true);
        }
    }

    /**
     * Caches the first Context's private files directory for all later backup and restore paths.
     */
    private static File backupStorage(Context mContext) {
        if (temp_storage == null) {
            temp_storage = mContext.getFilesDir();
        }
        return temp_storage;
    }

    /**
     * Copies the database file in 1 KB chunks into the app-name folder under the cached files
     * directory. It does nothing if the database file doesn't exist, and it ignores all errors.
     */
    public static void copyDbFile(Context mContext) {

        File new_dir = null;
        InputStream backupDB = null;
        OutputStream restoreDB = null;
        String getPath = mContext.getDatabasePath(db_name).getPath();
        File dbFile = new File(getPath);

        if(dbFile.exists()) {
            try {
                new_dir = new File(backupStorage(mContext).getPath() + "/" + mContext.getString(R.string.app_name));
                if(!new_dir.exists()) {
                    new_dir.mkdir();
                }
                new_dir.createNewFile();
                restoreDB = new FileOutputStream(new_dir.getAbsolutePath() + "/" + db_name);

                backupDB = new FileInputStream(getPath);
                byte[] backupBytes = new byte[1024];
                int copylen;
                // read returns -1 at end of file, and a 0 never happens for a non-empty buffer, so
                // "> 0" ends the copy.
                while( (copylen = backupDB.read(backupBytes)) > 0 ) {
                    restoreDB.write(backupBytes, 0, copylen);
                }

                restoreDB.flush();
            } catch (Exception e) {

            } finally {
                // If a stream was never opened, its close throws and the exception is swallowed
                // here.
                try {
                    restoreDB.close();
                    backupDB.close();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Reverse of copyDbFile: copies the saved file back over the live database path. It does
     * nothing if no saved file exists, and shows a Toast if the copy fails.
     */
    public static void RestoreDb(Context mContext) {
        File restoreDir = null;
        InputStream backupDB = null;
        OutputStream NewDB = null;

        String findPath = backupStorage(mContext).getPath() + "/" +  mContext.getString(R.string.app_name) + "/" + db_name;
        File backupFile = new File(findPath);

        if(backupFile.exists()) {
            try {
                restoreDir = new File(mContext.getDatabasePath(db_name).getPath());
                if(!restoreDir.exists()) {
                    restoreDir.mkdir();
                }
                // The database path ends up as a fresh empty file before the saved bytes are
                // written into it.
                if(restoreDir.exists()) {
                    restoreDir.delete();
                    restoreDir.createNewFile();

                } else {
                    restoreDir.createNewFile();
                }
                NewDB = new FileOutputStream(restoreDir.getAbsolutePath());

                backupDB = new FileInputStream(findPath);
                byte[] buffer = new byte[1024];
                int length;
                while((length = backupDB.read(buffer)) > 0) {
                    NewDB.write(buffer, 0, length);
                }

                NewDB.flush();
            } catch (Exception e) {
                Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show();
            } finally {
                try {
                    NewDB.close();
                    backupDB.close();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Deletes every row one at a time by the value in the cursor's first column. It also clears
     * both shared lists. Any exception restores the saved copy of the database file.
     */
    public static void DeleteDb(UnitDbAdapter db, Context mContext) {
        Cursor cs = null;
        try {
            db.open();
            cs = db.fetchAllNotes();
            // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
            // skipped.
            cs.moveToFirst();

            arrUnitData.clear();
            arrNetCtrl.clear();

            while (!cs.isAfterLast()) {
                db.deleteNote(cs.getString(0));
                cs.moveToNext();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            RestoreDb(mContext);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            RestoreDb(mContext);
        } catch (Exception e) {
            e.printStackTrace();
            RestoreDb(mContext);
        } finally {
            // The cursor is closed on both success and failure. The adapter itself is closed only
            // for KpsLogin, as in UnitRestore.
            if(cs != null) {
                cs.close();
            }
        }
        if(mContext instanceof KpsLogin) {
            db.close();
        }
    }

    /**
     * Builds a spinner dialog that the back key cannot dismiss. Its Cancel button is the only way
     * for the user to close it. The caller still has to call show().
     */
    public static ProgressDialog setupProgressDialog(final Context context) {
        final ProgressDialog progress = new ProgressDialog(context);
        progress.setCancelable(false);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setButton(context.getText(R.string.Cancel), new DialogInterface.OnClickListener () {
            public void onClick (DialogInterface dialog, int whichButton)
            {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });

        return progress;
    }

    /**
     * Loads the saved ID and encrypted password into RestAPI. Decryption runs only for a non-empty
     * value, so an empty saved password stays "". If decryption throws, the ID is already set and
     * the password field keeps its old value.
     */
    public static void setLoginInfo(final Context context) {
        try {
            RestAPI.loginOkId = SharedPreference.getSharedPreference(context, "KPS_OK_LOGIN_ID", "");

            String pw = SharedPreference.getSharedPreference(context, "KPS_OK_LOGIN_PW", "");
            if(!pw.equals("")) {
                RestAPI.loginOkPw =  Utility.AesUtil.decrypt(pw);
            } else {
                RestAPI.loginOkPw = pw;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Sets the notification login flag and stores the ID plus the AES-encrypted password. NVL is
     * applied before encryption, and RestAPI keeps the plain text in memory.
     */
    public static void setSaveLoginInfo(final Context context, String loginId, String password) {
        try {
            String pw = password;

            SharedPreference.putSharedPreference(context, "NOTI_LOGIN_FLAG", true);
            SharedPreference.putSharedPreference(context, "KPS_OK_LOGIN_ID", loginId);
            SharedPreference.putSharedPreference(context, "KPS_OK_LOGIN_PW", Utility.AesUtil.encrypt(Utility.NVL(pw)));
            RestAPI.loginOkId = loginId;
            RestAPI.loginOkPw =   Utility.NVL(pw);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores all four token values in preferences under fixed keys and mirrors them into RestAPI.
     * expires_in is kept as the string the server sent.
     */
    public static void setToken(final Context context, String access_token, String token_type, String expires_in, String refresh_token) {
        SharedPreference.putSharedPreference(context,"KPS_ACCESS_TOKEN", access_token);
        SharedPreference.putSharedPreference(context,"KPS_ACCESS_TOKEN_TYPE",token_type);
        SharedPreference.putSharedPreference(context,"KPS_ACCESS_TOKEN_TIME",expires_in);
        SharedPreference.putSharedPreference(context,"KPS_REFRESH_TOKEN",refresh_token);
        RestAPI.token = access_token;
        RestAPI.tokenType = token_type;
        RestAPI.tokenTime = expires_in;
        RestAPI.tokenRefresh = refresh_token;
    }

    /**
     * Rounds dp times density. With density 2.0, 24 dp gives 48 px; with density 1.5, 3 dp gives
     * 4.5, which rounds to 5.
     */
    public static int dpToPx(Context c, int dp) {
        DisplayMetrics displayMetrics = c.getResources().getDisplayMetrics();
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }

    /**
     * Wraps one spinner dialog created in the constructor. isProgress(true, msg) shows it with a
     * message, and isProgress(false, msg) or close() dismisses it.
     */
    public static class statusProgress {
        private ProgressDialog progress;
        private Context mContext;

        public statusProgress(Context context) {
            mContext = context;
            setStatus();
        }

        private void setStatus() {
            progress = new ProgressDialog(mContext);
            progress.setCancelable(false);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setButton(mContext.getText(R.string.Cancel), new DialogInterface.OnClickListener () {
                public void onClick (DialogInterface dialog, int whichButton)
                {
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                }
            });
        }

        public void isProgress(boolean show, String message) {
            if(show) {
                if(progress == null) {
                    // recreate the dialog if it was never set up
                    setStatus();
                }
                progress.setMessage(message);
                progress.show();
            } else {
                if(progress != null) {
                    // The message is set before dismissing, so the dialog already carries it if it
                    // is shown again.
                    progress.setMessage(message);
                    progress.dismiss();
                }
            }
        }

        public void close() {
            if(progress != null) {
                progress.dismiss();
            }
        }
    }

    /**
     * Holds the base URL, the Retrofit client and its service, plus the token and login values
     * shared by every request. Call createRetrofit, or createApi with null, before using
     * retrofitExService.
     */
    public static class RestAPI {
        public final static String restUrl = "https://cctv-server.example:443/api/";
        public static Retrofit restApitClient;
        public static RetrofitExService retrofitExService;
        public static String token = "";
        public static String tokenType = "";
        public static String tokenTime = "";
        public static String tokenRefresh = "";
        public static String loginOkId = "";
        public static String loginOkPw = "";

        private RestAPI(){
        }

        /**
         * Double-checked locking on the outer class's volatile field, so at most one instance is
         * created.
         */
        public static RestAPI getInstance() {
            if(Restconnector == null) {
                synchronized (RestAPI.class) {
                    if(Restconnector == null) {
                        Restconnector = new RestAPI();
                    }
                }
            }
            return Restconnector;
        }

        //RestAPI client Retrofit 생성 OkHttpClient
        public static OkHttpClient.Builder getOkHttpClient() {
            TrustManager[] trustManagers = null;
            try {
                // A null KeyStore makes the factory use the platform's default trusted
                // certificates. Exactly one X509TrustManager is required.
                TrustManagerFactory trustManagerFactory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                trustManagers = trustManagerFactory.getTrustManagers();
                if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                    throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            final SSLContext sslContext;
            try {
                sslContext = SSLContext.getInstance("SSL");
                // If the trust-manager step above failed, the cast or array access below throws.
                // That is wrapped as a RuntimeException, so the builder is never returned half set
                // up.
                sslContext.init(null, trustManagers, new SecureRandom());

                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // Write and connect time out after 5 seconds. The read timeout keeps OkHttp's
                // default.
                builder.writeTimeout(5, TimeUnit.SECONDS);
                builder.connectTimeout(5, TimeUnit.SECONDS);
                builder.sslSocketFactory(sslSocketFactory, (X509TrustManager)trustManagers[0]);
                builder.hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        // Hostname checks go to the platform's default HTTPS verifier.
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname,session);
                    }
                });

                return builder;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

        }

        public static void createRetrofit() {
            try {
                // Always discards the current client, so every call builds a new one.
                if(restApitClient != null) {
                    restApitClient = null;
                }

                if(restApitClient == null) {
                    restApitClient = new Retrofit.Builder()
                            .baseUrl(System.getProperty("kps.url", restUrl))
                            .client(getOkHttpClient().build())
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();

                    // Cleared so that createApi builds a new service on top of the new client and
                    // doesn't keep one bound to the old client.
                    retrofitExService = null;
                    createApi(restApitClient);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //Restpai service 세부 연결
        public static void createApi(Retrofit restClient) {
            try {
                if(restClient != null) {
                    // An existing service is kept and never rebuilt here. A null client instead
                    // calls createRetrofit, which calls back into this method with a non-null
                    // client.
                    if(retrofitExService == null) {
                         retrofitExService = restClient.create(RetrofitExService.class);
                    }
                } else {
                    createRetrofit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //Restapi 요청 interface
        public interface RetrofitExService {
            /**
             * The paths are relative to the base URL, which ends in "/". Methods that take an
             * Authorization parameter send the caller's string as that header.
             */
            @POST("tokens/refresh")
            Call<Res_TokenUpdate> updateToken(@Header("Authorization") String authorization, @Body JsonObject body);

            @POST("users/req-nonce")
            Call<Res_OneBody> nonce(@Body JsonObject body);

            @POST("users/signin")
            Call<Res_Login> login(@Body JsonObject body);

            @POST("users/signout")
            Call<Res_Api> getLogout(@Header("Authorization") String authorization, @Body JsonObject body);

            @POST("users/signup")
            Call<Res_Api> signup(@Body JsonObject body);

            /**
             * The user ID is placed into the URL path.
             */
            @GET("users/{userid}/duplication")
            Call<Res_OneBody> getduplicationUser(@Path("userid") String userID);

            @POST("users/{userid}/qrcode")
            Call<Res_Api> addQrcode(@Header("Authorization") String authorization, @Path("userid") String userID, @Body JsonObject body);

            @GET("users/{userid}/devices")
            Call<Res_UnitList> getUnitList(@Header("Authorization") String authorization, @Path("userid") String userID);

            /**
             * Removes one device. The last argument is the device serial, placed into the path.
             */
            @DELETE("users/{userid}/devices/{serial}")
            Call<Res_Api> setUnitList(@Header("Authorization") String authorization, @Path("userid") String userID, @Path("serial") String b_body);

            /**
             * Sends an explicit JSON Content-Type header in addition to the one the Gson converter
             * sets.
             */
            @POST("users/check-installation")
            @Headers({ "Content-Type:application/json" })
            Call<Res_Api> reInstall(@Body JsonObject body);

            @PUT("users/change-devicename")
            Call<Res_Api> changeName(@Header("Authorization") String authorization, @Body JsonObject body);

            @POST("users/admin-connection")
            Call<Res_Api> adminConnect(@Header("Authorization") String authorization, @Body JsonObject body);

            @POST("users/check-admin-registration")
            Call<Res_AdminCheck> adminCheck(@Header("Authorization") String authorization, @Body JsonObject body);

            @POST("users/admin-registration")
            Call<Res_Api> adminAdd(@Header("Authorization") String authorization, @Body JsonObject body);

            @POST("users/change-password")
            Call<Res_Api> pwChange(@Body JsonObject body);

            @POST("users/req-changepw-authcode")
            Call<Res_Api> smsAuth(@Body JsonObject body);

            @POST("users/confirm-changepw-authcode")
            Call<Res_Api> smsAuthChk(@Body JsonObject body);

            @POST("users/req-signup-authcode")
            Call<Res_Api> smsNewAuth(@Body JsonObject body);

            @POST("users/req-signin-authcode")
            Call<Res_Api> smsLoginAuth(@Body JsonObject body);

            @POST("users/confirm-signup-authcode")
            Call<Res_Api> smsNewAuthConfirm(@Body JsonObject body);

            @POST("users/confirm-signin-authcode")
            Call<Res_Api> smsLoginChk(@Body JsonObject body);

        }
    }

    /**
     * Gson fills code from a "code" key. With no no-arg constructor, Gson skips the field
     * initializers, so a response without "code" reads 0, not -1.
     */
    public static class Res_Api {
        private int code = -1;
        public Res_Api(int result) {
            code = result;
        }
        public int getResult() {
            return code;
        }
    }

    /**
     * Gson maps a JSON "result" key into this field.
     */
    public static class Res_OneBody {
        private String result = "";
        public Res_OneBody(String resultDetail) {
            result = resultDetail;
        }
        public String getResultDetail() {
            return result;
        }
    }

    /**
     * The "devices" array of the device-list response. UnitRestore reads it as mDatalist.
     */
    public class Res_UnitList {
        @SerializedName("devices")
        public List<DataList> mDatalist;
    }

    /**
     * One device from the list. Every field is a string, including port and dvr_tls, and the JSON
     * keys come from the annotations.
     */
    public class DataList {
        @SerializedName("mac_addr")
        private String mac_addr = "";
        @SerializedName("serial")
        private String serial = "";
        @SerializedName("external_ip")
        private String external_ip = "";
        @SerializedName("internal_ip")
        private String internal_ip = "";
        @SerializedName("port")
        private String port = "";
        @SerializedName("device_name")
        private String device_name = "";
        @SerializedName("model")
        private String model = "";
        @SerializedName("oem")
        private String oem = "";
        @SerializedName("last_update")
        private String last_update = "";
        @SerializedName("reg_date")
        private String reg_date = "";
        @SerializedName("dvr_tls")
        private String dvr_tls = "";
        @SerializedName("dvr_uid")
        private String dvr_uid = "";
        @SerializedName("dvr_passwd1")
        private String dvr_passwd1 = "";
        @SerializedName("dvr_passwd2")
        private String dvr_passwd2 = "";

        public String getMac_addr() { return mac_addr; }
        public String getSerial() { return serial; }
        public String getExternal_ip() { return external_ip; }
        public String getInternal_ip() { return internal_ip; }
        public String getPort() { return port; }
        public String getDevice_name() { return device_name; }
        /**
         * Returns the "model" key.
         */
        public String getDevice_model() { return model; }
        public String getOem() { return oem; }
        public String getLast_update() { return last_update; }
        public String getReg_date() { return reg_date; }
        public String getDvrTls() { return dvr_tls; }
        /**
         * Returns the "dvr_uid" key, which UnitRestore stores as the unit's ID.
         */
        public String getDvrid() { return dvr_uid; }
        public String getDvrpasswd1() { return dvr_passwd1; }
        public String getDvrpasswd2() { return dvr_passwd2; }
    }

    /**
     * Sign-in result. Gson matches the JSON keys to the field names, and setToken takes the four
     * values in this order.
     */
    public static class Res_Login {
        private String access_token = "";
        private String token_type = "";
        private String expires_in = "";
        private String refresh_token = "";
        public Res_Login(String accessToken, String tokenType, String expires_in, String refresh_token) {
            this.access_token = accessToken;
            this.token_type = tokenType;
            this.expires_in = expires_in;
            this.refresh_token = refresh_token;
        }
        public String getResultAccessToken() {return access_token;}
        public String getResultTokenType() {return token_type;}
        public String getResultExpires() { return expires_in; }
        public String getResultRefreshToken() { return refresh_token; }
    }

    /**
     * Admin-registration check result, with one string field per JSON key.
     */
    public static class Res_AdminCheck {
        private String adminid = "";
        private String adminname = "";
        private String adminphone = "";
        private String restricted_access = "";
        public Res_AdminCheck(String adminid, String adminname, String adminphone, String restricted_access) {
            this.adminid = adminid;
            this.adminname = adminname;
            this.adminphone = adminphone;
            this.restricted_access = restricted_access;
        }
        public String getResultAdminid() {return adminid;}
        public String getResultAdminname() {return adminname;}
        public String getResultAdminphone() { return adminphone; }
        public String getResultRestricted_access() { return restricted_access; }
    }

    /**
     * Token-refresh result. It has no refresh-token field, so only these three values come back
     * from tokens/refresh.
     */
    public static class Res_TokenUpdate {
        private String access_token = "";
        private String token_type = "";
        private String expires_in = "";
        public Res_TokenUpdate(String accessToken, String tokenType, String expires_in) {
            this.access_token = accessToken;
            this.token_type = tokenType;
            this.expires_in = expires_in;
        }
        public String getResultAccessToken() {return access_token;}
        public String getResultTokenType() {return token_type;}
        public String getResultExpires() { return expires_in; }
    }
}
