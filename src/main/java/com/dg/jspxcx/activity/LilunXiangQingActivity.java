/*
 * Detail screen with first, previous, next and last paging buttons, a back button and a list,
 * which init looks up and registers with this activity as click listener. onClick dispatches on
 * the clicked view's id. The back button opens NetStudyActivity and finishes this activity, and
 * the paging branches take no action.
 */
package com.dg.jspxcx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.privafen.dg.R;

public class LilunXiangQingActivity extends Activity implements View.OnClickListener {
    private Button btn_shouye, btn_back, btn_last, btn_next, btn_weiye;
    private ListView listView;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must run after a layout containing these ids has been set, or the lookups return null.
     */
    private void init() {

        btn_shouye = (Button) findViewById(R.id.btn_shouye);
        btn_last = (Button) findViewById(R.id.btn_last);
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_weiye = (Button) findViewById(R.id.btn_weiye);

        listView = (ListView) findViewById(R.id.xqList);
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_shouye.setOnClickListener(this);
        btn_last.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        btn_weiye.setOnClickListener(this);
        btn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_shouye) {

        } else if (v.getId() == R.id.btn_last) {

        } else if (v.getId() == R.id.btn_next) {

        } else if (v.getId() == R.id.btn_weiye) {

        } else if (v.getId() == R.id.btn_back) {
            // Starts NetStudyActivity as a new screen and finishes this one, rather than popping
            // back.
            Intent intent = new Intent(LilunXiangQingActivity.this, NetStudyActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
