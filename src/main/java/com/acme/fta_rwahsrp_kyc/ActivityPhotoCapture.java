package com.acme.fta_rwahsrp_kyc;

import android.app.Activity;

/**
 * Stand-in for the larger program's photo-capture screen, which ActivityVehicleNumber hands the
 * checked registration on to. Only its name and manifest entry are needed here.
 */
public class ActivityPhotoCapture extends Activity {
}
