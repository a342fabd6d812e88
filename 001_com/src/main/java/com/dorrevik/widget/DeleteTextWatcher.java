/*
 * Keeps a clear button and an underline in step with an EditText's focus and text. Gaining focus
 * highlights the underline and shows the clear button only if text exists; losing focus restores
 * the underline color and hides the button. After every edit, the button is shown only while the
 * field is focused and non-empty. Clicking the button empties the field, refocuses it, then calls
 * the optional listener. The constructor only sets the focus and click listeners, so the caller
 * must still add this watcher to the EditText for the edit checks to run.
 */
package com.dorrevik.widget;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.dorrevik.fragment.LoginFragment2;

/**
 * 输入框清除按钮及下划线焦点状态的处理
 */

public class DeleteTextWatcher implements TextWatcher, View.OnClickListener {

    private EditText mEditText;
    private View mDelete;
    private View.OnClickListener onDeleteListener;

    public DeleteTextWatcher(EditText editText, View deleteText, final View line, View.OnClickListener listener) {
        this.mDelete = deleteText;
        this.mEditText = editText;
        this.onDeleteListener = listener;

        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    line.setBackgroundColor(Color.parseColor("#fffb6600"));
                    if (mEditText.getText().length() > 0) {
                        mDelete.setVisibility(View.VISIBLE);
                    }
                } else {
                    //失去焦点时恢复下划线颜色
                    if (LoginFragment2.isUsedDarkTheme) {
                        line.setBackgroundColor(Color.parseColor("#33ffffff"));
                    } else {
                        line.setBackgroundColor(Color.parseColor("#1e000000"));
                    }
                    mDelete.setVisibility(View.GONE);
                }
            }

        });
        deleteText.setOnClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (mEditText.isFocused() && mEditText.getText().length() > 0) {
            mDelete.setVisibility(View.VISIBLE);
        } else {
            mDelete.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Clearing the text triggers afterTextChanged, which hides the button because the length
        // is now 0.
        mEditText.setText("");
        mEditText.requestFocus();
        if (onDeleteListener != null) {
            // Runs after the field is already emptied and refocused.
            onDeleteListener.onClick(v);
        }
    }
}
