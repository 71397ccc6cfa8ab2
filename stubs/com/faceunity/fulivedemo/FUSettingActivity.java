// Plain stand-in for FaceUnity's beauty-settings screen (a renderer SDK that can't be had).
package com.faceunity.fulivedemo;

import android.app.Activity;

public class FUSettingActivity extends Activity {
}
