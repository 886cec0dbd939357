package com.obroro.qfqbike.controller.zxing.scan;

import android.app.Activity;

// TEMPORARY: the unlock-and-ride issue writes the scanner.
public class MipcaCaptureActivity extends Activity {
}
