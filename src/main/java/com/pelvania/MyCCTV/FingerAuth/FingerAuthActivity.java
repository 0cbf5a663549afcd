/*
 * Blocks access behind a biometric prompt before it opens the screen named by the intent extra.
 * Each resume builds a fresh prompt and starts authentication. On success it records the time in
 * Utility, opens StartTabView or the archive list, and finishes. Lockout starts a 31-second
 * countdown that disables the retry button. Missing hardware or missing enrolment turns the
 * feature off in preferences and restarts the app after 3 seconds. Cancel and back send the user
 * to the home screen without finishing. Every finish stores FINGER_FINISH and sets
 * Utility.bFingerState.
 */
package com.pelvania.MyCCTV.FingerAuth;

import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.pelvania.MyCCTV.ActArchiveList;
import com.pelvania.MyCCTV.BackPressCloseHandler;
import com.pelvania.MyCCTV.R;
import com.pelvania.MyCCTV.SharedPreference;
import com.pelvania.MyCCTV.StartTabView;
import com.pelvania.MyCCTV.Utility;
import com.pelvania.MyCCTV.kpsmodule.KpsUtilCheck;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class FingerAuthActivity extends AppCompatActivity {
    private static final String TAG = "FingerAuth";

    /**
     * The retry countdown ticks every 1000 ms for 31000 ms in total.
     */
    private static final int COUNT_DOWN_INTERVAL = 1000;
    private static final int MILLISINFUTURE = 31000;
    private Executor executor = null;
    private BiometricPrompt biometricPrompt = null;
    private BiometricPrompt.PromptInfo promptInfo = null;
    private BackPressCloseHandler backPressHandler = null;
    Button btnReTry = null;
    TextView txtCancel = null;

    /**
     * Self-reference used as the Context and owner inside the anonymous callbacks below.
     */
    public FingerAuthActivity mypoint = this;

    private Handler fingerhandler = null;
    private ProgressDialog mdig = null;
    private CountDownTimer authtimer = null;
    private String strActivity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finger_auth);
        getSupportActionBar().hide();

        // "StartTabView" or "ArchiveList" selects where a successful check goes. Any other value
        // just finishes after success.
        strActivity = getIntent().getStringExtra("ActivityFingerFlag");

        promptInfo = null;
        // The handler only drives the delayed restart in setFingerAuth.
        fingerhandler = new FingerHandler(mypoint);
        backPressHandler = new BackPressCloseHandler(mypoint);

        btnReTry = (Button)findViewById(R.id.btnReTry);
        txtCancel = (TextView)findViewById(R.id.txtCancel);
        txtCancel.setPaintFlags(txtCancel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setinit must run before setAuth, because it creates both biometricPrompt and promptInfo
        // that setAuth uses. Doing this on every resume prompts again whenever the user comes back
        // to the activity.
        setinit();
        setAuth();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        SharedPreference.putSharedPreference(mypoint, "FINGER_FINISH", true);
        Utility.bFingerState = true;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if(executor != null) {
            executor = null;
        }

        if(biometricPrompt != null) {
            biometricPrompt = null;
        }

        if(promptInfo != null) {
            promptInfo = null;
        }

        if(mdig != null) {
            mdig.dismiss();
            mdig = null;
        }

        stop_reTryTimer();

        statusProgress(true, "");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        stop_reTryTimer();
        txtCancel.callOnClick();
    }

    public void setPinCode() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        keyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * Takes a View so it can serve as a click handler. It resets the countdown, rebuilds the
     * prompt and authenticates again.
     */
    public void setBtnReTry(View view) {
        stop_reTryTimer();
        setinit();
        setAuth();
    }

    /**
     * Starts the home-screen intent in a new task. This activity is not finished, so the prompt
     * returns on the next resume.
     */
    public void settxtCancel(View view) {
        try {
            stop_reTryTimer();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The main-thread executor makes every callback below run on the UI thread, so they can touch
     * views and show toasts directly.
     */
    public void setinit() {
        executor = ContextCompat.getMainExecutor(mypoint);

        biometricPrompt = new BiometricPrompt(mypoint, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // The prompt's Cancel button shows the info message and cancels authentication.
                if(errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                    Toast.makeText(mypoint, R.string.finger_auth_info_msg, Toast.LENGTH_SHORT).show();
                    setCancel();
                } else {
                    // ERROR_CANCELED is ignored entirely, which includes the cancel that setCancel
                    // triggers itself.
                    if(errorCode != BiometricPrompt.ERROR_CANCELED) {
                        // Hardware and enrolment errors all go to setFingerAuth, which disables
                        // the feature and restarts the app.
                        if (errorCode == BiometricPrompt.ERROR_HW_NOT_PRESENT) {
                            Toast.makeText(mypoint, R.string.finger_auth_error_no_hw_msg, Toast.LENGTH_SHORT).show();
                            setFingerAuth();
                        } else if (errorCode == BiometricPrompt.ERROR_HW_UNAVAILABLE) {
                            Toast.makeText(mypoint, R.string.finger_auth_error_no_hw_msg, Toast.LENGTH_SHORT).show();
                            setFingerAuth();
                        } else if (errorCode == BiometricPrompt.ERROR_LOCKOUT) {
                            start_reTryTimer();
                        } else if (errorCode == BiometricPrompt.ERROR_NO_BIOMETRICS) {
                            Toast.makeText(mypoint, R.string.finger_auth_error_no_finger_msg, Toast.LENGTH_SHORT).show();
                            setFingerAuth();
                        } else if (errorCode == BiometricPrompt.ERROR_NO_DEVICE_CREDENTIAL) {
                            // Missing device credential and timeout only show a toast. The user
                            // must tap retry to try again.
                            Toast.makeText(mypoint, R.string.finger_auth_error_no_pin_msg, Toast.LENGTH_SHORT).show();
                        } else if (errorCode == BiometricPrompt.ERROR_TIMEOUT) {
                            Toast.makeText(mypoint, R.string.finger_auth_error_time_msg, Toast.LENGTH_SHORT).show();
                        } else if (errorCode != BiometricPrompt.ERROR_UNABLE_TO_PROCESS
                                && errorCode != BiometricPrompt.ERROR_USER_CANCELED) {
                            // unable-to-process and user-canceled errors show no message
                            Toast.makeText(mypoint, R.string.finger_auth_error_no_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                try {
                    statusProgress(false, getString(R.string.loading));
                    Utility.FingerAuthTime = System.currentTimeMillis();
                    Toast.makeText(mypoint, R.string.finger_auth_success_msg, Toast.LENGTH_SHORT).show();
                    if(strActivity.equals("StartTabView")) {
                        Intent intent = new Intent(mypoint, StartTabView.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else if(strActivity.equals("ArchiveList")) {
                        Intent intent = new Intent(mypoint, ActArchiveList.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                } catch(Exception e) {}

                mypoint.finishAfterTransition();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
            }
        });
        setPopup();
    }

    /**
     * If the prompt has not been built yet, the null dereference is caught and printed.
     */
    public void setCancel() {
        try {
            biometricPrompt.cancelAuthentication();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAuth() {
        try {
            biometricPrompt.authenticate(promptInfo);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A negative button text is required because device-credential fallback is turned off.
     * Confirmation is off, so a recognised biometric succeeds at once.
     */
    public void setPopup() {
        try {
            promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(mypoint.getString(R.string.finger_auth_title))
                    .setSubtitle(mypoint.getString(R.string.finger_auth_info_msg))
                    .setNegativeButtonText(mypoint.getString(R.string.Cancel))
                    .setDeviceCredentialAllowed(false)
                    .setConfirmationRequired(false)
                    .build();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts to the UI thread. With bhide it dismisses the dialog if one is showing. Otherwise it
     * creates the dialog once, then reuses it, updating its title and showing it if hidden.
     */
    public void statusProgress(final boolean bhide, final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(bhide) {
                    if(mdig != null) {
                        if(mdig.isShowing()) {
                            mdig.dismiss();
                        }
                    }
                } else {
                    if (mdig == null) {
                        mdig = KpsUtilCheck.setupProgressDialog(mypoint);
                        mdig.setTitle(title);
                        if (mdig.isShowing() == false) {
                            mdig.show();
                        }
                    } else {
                        if(mdig != null) {
                            mdig.setTitle(title);
                            if(mdig.isShowing() == false) {
                                mdig.show();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Cancels the prompt, stores FINGER_AUTH as false, shows the closing message, and queues a
     * message that restarts the app 3000 ms later.
     */
    public void setFingerAuth() {
        setCancel();
        SharedPreference.putSharedPreference(mypoint, "FINGER_AUTH", false);
        statusProgress(false, getString(R.string.finger_auth_close_msg));
        fingerhandler.sendMessageDelayed(fingerhandler.obtainMessage(), 3000);
    }

    private void restart() {
        // Builds a restart intent for the launcher component, starts it, and then ends the whole
        // process with status 0. All in-memory state is lost.
        Intent intent = Intent.makeRestartActivityTask(mypoint.getPackageManager().getLaunchIntentForPackage(mypoint.getPackageName()).getComponent());
        mypoint.startActivity(intent);
        Runtime.getRuntime().exit(0);
    }

    /**
     * Static, with a weak reference, so the queued 3-second message does not hold on to a
     * destroyed activity. If the activity has been collected, the message is dropped and no
     * restart happens.
     */
    private static class FingerHandler extends Handler {
        private final WeakReference<FingerAuthActivity> mActivity;

        FingerHandler(FingerAuthActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FingerAuthActivity activity = mActivity.get();
            if(activity != null) {
                activity.handleFingerMessage(msg);
            }
        }
    }

    private void handleFingerMessage(Message msg) {
        restart();
    }

    private void start_reTryTimer() {
        // Each tick shows the time left and keeps the retry button disabled. onFinish restores the
        // retry label and enables the button.
        if (authtimer != null) {
            authtimer.cancel();
        }
        authtimer = new CountDownTimer(MILLISINFUTURE, COUNT_DOWN_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                long minute = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                // Subtracts the whole minutes from the total seconds. For example, 75000 ms gives
                // minute 1 and sec 75 − 60 = 15, shown as "01 : 15".
                long sec = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));
                String strTime = String.format("%02d : %02d", minute, sec);
                btnReTry.setText(strTime);
                btnReTry.setEnabled(false);
            }

            @Override
            public void onFinish() {
                btnReTry.setText(String.valueOf(mypoint.getString(R.string.finger_auth_retry)));
                btnReTry.setEnabled(true);
            }
        };
        authtimer.start();
    }

    /**
     * Cancels and clears any running countdown and resets the retry button. It works when no timer
     * exists, and any exception, such as one from the button not being bound yet, is caught.
     */
    private void stop_reTryTimer() {
        try {
            if (authtimer != null) {
                authtimer.cancel();
                authtimer = null;
            }
            btnReTry.setText(String.valueOf(mypoint.getString(R.string.finger_auth_retry)));
            btnReTry.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
