/*
 * Declares an Android screen class that adds nothing to Activity.
 */
package com.dg.jspxcx.activity;

import android.app.Activity;

/**
 * With no callbacks overridden, this activity never sets a content view.
 */
public class MoniXiangQingActivity extends Activity
{
}
