/*
 * Opens UnityPlayerActivity and finishes at once, so this screen does not stay in the back stack;
 * main is empty.
 */
package com.brimemex.wlwz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent mainIntent = new Intent();
        mainIntent.setClass(this,UnityPlayerActivity.class);
        startActivity(mainIntent);
        this.finish();
    }

    public static void main(String[] args) {}
}
