/*
 * Password reset screen: the user enters a new password twice. The submit button sends
 * mTData.LoginName with both entries to gotoResetPw, and the back button calls gotoBack. When
 * updateResetPw is called back, the screen shows a success toast and starts the Login screen with
 * a "username" extra.
 */
package com.ts365.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ts365.R;
import com.ts365.controller.ResetPwFunc;

public class ResetPw extends ResetPwFunc implements View.OnClickListener {
    private EditText mNewPwd = null;
    private EditText mRePwd = null;
    private String mUserName = null;

    private TextView mTitle = null;
    private Button mSubmit = null;
    private Button mBack = null;

    public ResetPw() {
        super();
        this.addView(ResetPw.class.getSimpleName(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Requested before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.resetpw);

        init();
    }

    private void init() {
        mTitle = (TextView) findViewById(R.id.Title);
        mTitle.setText("重置密码");

        mNewPwd = (EditText) findViewById(R.id.reset_et11);
        mRePwd = (EditText) findViewById(R.id.reset_et12);

        mSubmit = (Button) findViewById(R.id.RightButton);
        mSubmit.setBackgroundResource(R.drawable.submitbt);
        mSubmit.setOnClickListener(this);

        mBack = (Button) findViewById(R.id.LeftButton);
        mBack.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.RightButton:
                // The user name comes from shared mTData rather than from this screen, and both
                // entries are passed raw; nothing in this class compares them.
                gotoResetPw(mTData.LoginName, mNewPwd.getText().toString(),
                        mRePwd.getText().toString());
                break;
            case R.id.LeftButton:
                gotoBack(this);
                break;
            default:
                break;
        }

    }


    @Override
    public void updateResetPw() {
        gotoToast(this, "修改密码成功。");
        // This screen is not finished here, so it stays beneath Login.
        Intent intent = new Intent(this, Login.class);
        intent.putExtra("username", mUserName);
        startActivity(intent);
    }
}
