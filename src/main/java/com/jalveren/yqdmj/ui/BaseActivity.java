/*
 * Adds every activity built on this class to the shared ActivityStack stack when it is created,
 * creating the stack on first use, and removes it from that stack when it is destroyed.
 */
package com.jalveren.yqdmj.ui;

import android.app.Activity;
import android.os.Bundle;

import com.jalveren.mahjong.ActivityStack;

import java.util.Stack;

public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance();
        if (ActivityStack.activities == null) {
            ActivityStack.activities = new Stack<Activity>();
        }
        ActivityStack.activities.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance();
        ActivityStack.removeActivity(this);
    }
}
