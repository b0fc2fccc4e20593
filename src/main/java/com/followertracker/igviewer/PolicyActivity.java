/*
 * Builds the privacy policy screen in code, with no layout file: a padded TextView holding the
 * policy string.
 */
package com.followertracker.igviewer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ScrollView;
import android.widget.TextView;

import com.followertracker.analyzer.R;

/**
 * Shows the privacy policy text.
 */
public class PolicyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView policy = new TextView(this);
        policy.setPadding(32, 32, 32, 32);
        policy.setText(R.string.policy_text);
        // A ScrollView lets policy text longer than the screen be scrolled.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(policy);
        setContentView(scroll);
    }
}
