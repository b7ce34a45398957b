/*
 * An empty AppCompatActivity subclass with no members of its own.
 */
package com.obrovex.android.views.slide;

import android.support.v7.app.AppCompatActivity;

public class SlideBackActivity extends AppCompatActivity {
}
