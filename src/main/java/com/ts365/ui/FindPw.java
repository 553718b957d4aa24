/*
 * Handles password recovery. The user enters a login name, picks a safety question from
 * TData.safeQuesArray and types the answer, and Submit passes all three to gotoFindPw in
 * FindPwFunc. On success, updateFindPw stores the login name in mTData, opens ResetPw and closes
 * this screen.
 */
package com.ts365.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ts365.R;
import com.ts365.controller.FindPwFunc;
import com.ts365.data.TData;

/**
 * @Description: 找回密码
 * @File: FindPw.java
 */
public class FindPw extends FindPwFunc implements View.OnClickListener {

    private EditText mLoginName = null;
    private EditText mAnswer = null;
    private TextView mTitle = null;
    private Spinner mQuestion = null;
    private Button mSubmit = null;
    private Button mBack = null;
    /**
     * 1-based number of the chosen question, and 0 until the spinner reports a selection. A
     * Spinner normally reports its first item after layout, which sets this to 1.
     */
    private int safeQuesIndex = 0;

    public FindPw() {
        addView(FindPw.class.getSimpleName(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.findpw);
        init();

    }

    private void init() {
        mSubmit = (Button) findViewById(R.id.RightButton);
        mSubmit.setBackgroundResource(R.drawable.submitbt);
        mSubmit.setOnClickListener(this);
        mBack = (Button) findViewById(R.id.LeftButton);
        mBack.setOnClickListener(this);

        mTitle = (TextView) findViewById(R.id.Title);
        mTitle.setText("找回密码");

        mLoginName = (EditText) findViewById(R.id.findps_et11);

        mAnswer = (EditText) findViewById(R.id.findps_et13);

        mQuestion = (Spinner) findViewById(R.id.findps_spinner);

        // The questions come from the TData singleton, so their order fixes the numbers that are
        // sent.
        ArrayAdapter<String> questionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, TData.getInstance().safeQuesArray);
        questionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mQuestion.setAdapter(questionAdapter);
        mQuestion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Converts the 0-based spinner position to a 1-based number: position 2, the third
                // question, gives 3.
                safeQuesIndex = arg2 + 1;
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.RightButton:

                // The question number is sent as a string; for example, the third question is sent
                // as "3".
                gotoFindPw(mLoginName.getText().toString(), safeQuesIndex + "", mAnswer.getText().toString());

                break;
            case R.id.LeftButton:
                gotoBack(this);
                break;
            default:
                break;
        }
    }

    public void updateFindPw() {
        gotoToast(this, "回答正确。请重置密码。");

        Intent intent = new Intent(this, ResetPw.class);
        // The login name is stored on mTData before ResetPw starts.
        mTData.LoginName = mLoginName.getText().toString();
        startActivity(intent);
        // finish removes this screen, so back from ResetPw skips it.
        finish();

    }


}
