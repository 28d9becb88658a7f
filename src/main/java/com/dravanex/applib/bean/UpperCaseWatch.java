/*
 * A TextWatcher bound to one EditText that passes that EditText and itself to
 * StringUtil.textToUpperCase on every change; the before and after callbacks do nothing.
 */
package com.dravanex.applib.bean;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.dravanex.applib.utils.StringUtil;

/**
 * ************** 输入框转换大写  **************
 */
public class UpperCaseWatch implements TextWatcher {

    private EditText editText;

    public UpperCaseWatch(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The stored field and this watcher are passed along, not the changed text s.
        StringUtil.textToUpperCase(editText, this);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
