/*
 * Registration screen: the user types a login name, password, nickname and answer, and picks a
 * security question from a spinner filled from TData.getInstance().safeQuesArray. The submit
 * button passes the four texts and the chosen question, as a 1-based index string, to
 * gotoRegister. When updateRegister is called back, the screen shows a toast, marks the user
 * logged in, sends UPDATE_LOGININFO to SoftWareSetHandler and returns. The back button goes
 * through gotoBack, and back() only finishes the screen while every text field is still empty.
 */
package com.ts365.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ts365.R;
import com.ts365.controller.RegisterFunc;
import com.ts365.data.TData;

public class Register extends RegisterFunc implements View.OnClickListener {
    private EditText mLoginName = null;
    private EditText mPassword = null;
    private EditText mNickName = null;
    private EditText mAnswer = null;
    private Spinner mQuestion = null;

    private TextView mTitle = null;
    private Button mSubmit = null;
    private Button mBack = null;
    /**
     * Stays 0 until the spinner reports a selection; afterwards it holds the 1-based question
     * number.
     */
    private int safeQuesIndex = 0;

    public Register() {
        super();
        // Registers this instance under the key "Register".
        this.addView(Register.class.getSimpleName(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.register);

        // Runs after setContentView, since every findViewById in init needs the inflated layout.
        init();
    }

    private void init() {
        mTitle = (TextView) findViewById(R.id.Title);
        mTitle.setText("注册");

        mLoginName = (EditText) findViewById(R.id.UserNameET);
        mPassword = (EditText) findViewById(R.id.PassWordET);
        mAnswer = (EditText) findViewById(R.id.AnswerET);
        mNickName = (EditText) findViewById(R.id.NickNameET);

        mSubmit = (Button) findViewById(R.id.RightButton);
        mSubmit.setBackgroundResource(R.drawable.submitbt);
        mSubmit.setOnClickListener(this);

        mBack = (Button) findViewById(R.id.LeftButton);
        mBack.setOnClickListener(this);

        mQuestion = (Spinner) findViewById(R.id.QuestionSpinner);
        ArrayAdapter<String> questionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, TData.getInstance().safeQuesArray
        );
        questionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // 在Spinner 中加载ArrayAdapter。
        mQuestion.setAdapter(questionAdapter);
        // 在用户从下拉菜单中选择某个Item 项的时候，Spinner 控件会抛出一个
        // OnItemSelectedListener 事件。要获取此事件，可以实现OnItemSelectedListener
        // 接口 在Spinner 控件上注册OnItemSelectedListener 监听器。
        mQuestion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View view,
                                       int position, long arg3) {
                // Shifts the 0-based spinner position to 1-based, so the first question (position
                // 0) is sent as "1".
                safeQuesIndex = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.RightButton:
                // The fields are passed exactly as typed, with no checks here; for example, a
                // third-question pick becomes the string "3".
                gotoRegister(mLoginName.getText().toString(), mPassword
                        .getText().toString(), safeQuesIndex + "", mAnswer
                        .getText().toString(), mNickName.getText().toString());
                break;
            case R.id.LeftButton:
                gotoBack(this);
                break;
            default:
                break;
        }

    }

    @Override
    public void back() {
        // The question spinner is not checked, so a selected question alone does not block
        // finishing; if any text field holds text, this call does nothing.
        if (TextUtils.isEmpty(mLoginName.getText().toString())
                && TextUtils.isEmpty(mPassword.getText().toString())
                && TextUtils.isEmpty(mAnswer.getText().toString())
                && TextUtils.isEmpty(mNickName.getText().toString())) {
            finish();
        }

    }

    @Override
    public void updateRegister() {
        gotoToast(this, "注册成功");
        // The login flag is set before the handler message is sent and before gotoBack leaves the
        // screen.
        mTData.setLogin(true);
        mTData.SoftWareSetHandler.sendEmptyMessage(Personal.UPDATE_LOGININFO);
        gotoBack(this);
    }
}
