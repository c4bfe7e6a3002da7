/*
 * Password toggling works through the field's transformation method. Keyboard calls go through the
 * InputMethodManager of the view's context, and nothing happens if that service is missing.
 */
package com.tencent.txccm.base.utils;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Password "eye" and soft keyboard helpers for input fields.
 */
public class EditTextUtil {

    /** The text shows in clear when the field has no password masking. */
    public static boolean isPasswordVisible(EditText editText) {
        // Any other transformation, or none, counts as visible.
        return !(editText.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    /** Masks a clear field and unmasks a masked one, keeping the cursor at the end. */
    public static void togglePasswordVisibility(EditText editText) {
        editText.setTransformationMethod(isPasswordVisible(editText)
                ? PasswordTransformationMethod.getInstance()
                : HideReturnsTransformationMethod.getInstance());
        // Changing the transformation resets the text and moves the cursor; this puts it back
        // after the last character.
        editText.setSelection(editText.getText().length());
    }

    public static void showKeyboard(EditText editText) {
        // Focus comes first because showSoftInput acts for the focused view.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Takes the window token of any view in the window. A detached view has no token, and
            // nothing is hidden.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
