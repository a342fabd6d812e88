/*
 * Launcher screen that asks UserTermManager to show the user terms. It opens UnityPlayerActivity
 * only after the user agrees; disagreeing just closes this screen.
 */
package com.brimemex.wlwz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

public class LaunchActivity extends Activity {

    private String TAG = "LaunchActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        // A launcher tap while the app already has a task would put this activity on top of it;
        // finishing here leaves that task as it was.
        if(!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if(intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                //判断当前activity是不是所在任务栈的根activity
                finish();
                return;
            }
        }

        UserTermManager.getInstance().openUserTerm(this, new UserTermManager.IUserTermListener() {
            @Override
            public void agree() {
                Log.d(TAG, "UserTermManager agree");
                Intent intent = new Intent(LaunchActivity.this, UnityPlayerActivity.class);
                // REORDER_TO_FRONT brings an existing UnityPlayerActivity in the task forward
                // instead of creating another, and the launch extras are carried over.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // 补齐传入的参数
                if (getIntent() != null && getIntent().getExtras() != null) {
                    intent.putExtras(getIntent().getExtras());
                }
                startActivity(intent);
                finish();
            }

            @Override
            public void disagree() {
                Log.d(TAG, "UserTermManager disagree");
                finish();
            }
        });
    }
}
