/*
 * Lets the user change the nickname. The field starts with mTData's current name, with the cursor
 * placed at its end. Save sends the text to gotoEdit in the EditNickNameFunc base, and
 * updateEditNickName applies the accepted result. The constructor registers this instance through
 * addView under its simple class name, so registration happens before onCreate.
 */
package com.ts365.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ts365.R;
import com.ts365.controller.EditNickNameFunc;

/**
 * @Description:  修改昵称
 * @File: EditNickName.java
 */
public class EditNickName extends EditNickNameFunc implements View.OnClickListener {

    private EditText mNikcName = null;
    private Button mSave = null;
    private Button mBack = null;
    private TextView mTitle = null;

    public EditNickName() {

        addView(EditNickName.class.getSimpleName(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.editnickname);
        getWindow().setBackgroundDrawable(null);
        init();
    }

    private void init() {
        mTitle = (TextView) findViewById(R.id.Title);
        mTitle.setText("编辑昵称");

        mSave = (Button) findViewById(R.id.RightButton);
        mSave.setBackgroundResource(R.drawable.savebt);
        mSave.setOnClickListener(this);

        mBack = (Button) findViewById(R.id.LeftButton);
        mBack.setOnClickListener(this);

        mNikcName = (EditText) findViewById(R.id.personal_edit);
        mNikcName.setText(mTData.getNickName());
        // This uses the length of the same string put in the field above, which places the cursor
        // at its end.
        mNikcName.setSelection(mTData.getNickName().length());

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.RightButton:
                // The raw field text is passed on without trimming or an empty check.
                gotoEdit(mNikcName.getText().toString());
                break;
            case R.id.LeftButton:
                // Leaves without saving; the field text is discarded.
                gotoBack(EditNickName.this);
                break;
            default:
                break;
        }
    }

    /**
     * Order: toast, in-memory name, then the "user" preferences key "nickName". commit writes
     * synchronously before UPDATE_LOGININFO goes out and the screen closes. The text is read again from
     * the field.
     */
    public void updateEditNickName() {

        gotoToast(this, "修改成功。");

        mTData.setNickName(mNikcName.getText().toString());

        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("nickName", mNikcName.getText().toString());
        editor.commit();

        mTData.SoftWareSetHandler.sendEmptyMessage(Personal.UPDATE_LOGININFO);

        gotoBack(this);
    }

}
