/*
 * Checks whether the device can currently use biometric authentication. When it cannot, it shows a
 * short toast saying why.
 */
package com.pelvania.MyCCTV.FingerAuth;

import android.content.Context;
import android.widget.Toast;

import androidx.biometric.BiometricManager;

import com.pelvania.MyCCTV.R;

public class AppFingerAuth {
    public static final String TAG = "FingerPrint";
    public boolean bAuth = false;

    private Context mContext = null;

    public AppFingerAuth(Context context) {
        mContext = context;
    }

    /**
     * Returns true only when canAuthenticate reports BIOMETRIC_SUCCESS. Missing hardware and
     * unavailable hardware share one message, no enrolled biometrics has its own, and any other
     * status gets a generic message. A thrown exception leaves the result false and shows no
     * toast.
     */
    public boolean fingerCheck() {
        boolean bresult =  false;
        try {
            BiometricManager biometricManager = BiometricManager.from(mContext);
            if (biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS) {
                bresult = true;
            } else if (biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE) {
                Toast.makeText(mContext, R.string.finger_auth_error_no_hw_msg, Toast.LENGTH_SHORT).show();
            } else if (biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE) {
                Toast.makeText(mContext, R.string.finger_auth_error_no_hw_msg, Toast.LENGTH_SHORT).show();
            } else if (biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
                Toast.makeText(mContext, R.string.finger_auth_error_no_finger_msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, R.string.finger_auth_error_no_msg, Toast.LENGTH_SHORT).show();
            }
        } catch (SecurityException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bresult;
    }
}
