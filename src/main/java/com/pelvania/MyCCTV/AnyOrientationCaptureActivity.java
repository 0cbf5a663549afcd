package com.pelvania.MyCCTV;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * 회전가능한 QR Scanner
 */
public class AnyOrientationCaptureActivity extends CaptureActivity {
}
