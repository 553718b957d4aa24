/*
 * Collects user feedback. Submit sends the content, with the phone model added, and the optional
 * contact text to gotoFeedBack in FeedBackFunc. updateFeedBackOK and updateFeedBackError report
 * the outcome. Empty content is caught here with a toast, and nothing is sent.
 */
package com.ts365.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ts365.R;
import com.ts365.controller.FeedBackFunc;
import com.ts365.util.ToolUtils;

/**
 * @Description:意见反馈
 * @File: FeedBack.java
 */
public class FeedBack extends FeedBackFunc implements View.OnClickListener {

    private TextView mTitle = null;
    private EditText mContent = null;
    private EditText mContact = null;
    private Button mSubmit = null;
    private Button mBack = null;


    public FeedBack() {
        addView(FeedBack.class.getSimpleName(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.feedback);
        init();

    }

    private void init() {

        mTitle = (TextView) findViewById(R.id.Title);
        mTitle.setText("意见反馈");

        mSubmit = (Button) findViewById(R.id.RightButton);
        mSubmit.setBackgroundResource(R.drawable.submitbt);
        mSubmit.setOnClickListener(this);

        mBack = (Button) findViewById(R.id.LeftButton);
        mBack.setOnClickListener(this);

        mContent = (EditText) findViewById(R.id.FeedBackContent);

        mContact = (EditText) findViewById(R.id.FeedBackContact);

    }

    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            case R.id.RightButton:

                String content = mContent.getText().toString();

                // TextUtils.isEmpty is true for null or ""; text of only spaces still passes.
                if (TextUtils.isEmpty(content)) {
                    gotoToast(this, "请输入您的反馈内容...");

                    break;
                }

                // The content is read again and joined with a phone-model label and
                // ToolUtils.gotoGetMobileInfo; the contact field may be empty.
                gotoFeedBack(mContent.getText().toString() + "  手机型号:" + ToolUtils.gotoGetMobileInfo(getApplicationContext()), mContact.getText().toString());

                break;
            case R.id.LeftButton:
                gotoBack(this);
                break;
            default:
                break;
        }
    }

    public void updateFeedBackOK() {
        // bSuccess is set before finish so the base class sees the successful submission.
        bSuccess = true;
        gotoToast(this, "您的反馈意见已提交，感谢您的支持！");
        finish();


    }

    public void updateFeedBackError() {
        // The screen stays open with the text kept, so the user can submit again.
        gotoToast(this, "意见反馈失败。请稍候再试。");
    }

}
