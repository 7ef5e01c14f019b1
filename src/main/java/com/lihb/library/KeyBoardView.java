/*
 * A keypad whose keys edit one attached EditText as an arithmetic expression. The constructor
 * inflates the key layout and becomes the click listener of every TextView in it. onClick lets the
 * optional listener act first, then applies the key. write replaces the whole text and moves the
 * cursor to its end. Built through the keys, the text keeps at most one dot per number and never
 * two operators in a row.
 */
package com.lihb.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velneria.chaojiwudi.R;

/**
 * The amount keypad: digits, the decimal point, + - × ÷ and delete write into the attached
 * EditText; done and opposite are the caller's keys. The listener sees every key first and, by
 * returning true, keeps the keypad from acting on it.
 */
public class KeyBoardView extends LinearLayout implements View.OnClickListener {
    /**
     * A digit key's index in this array is the digit it writes.
     */
    private static final int[] DIGITS = {R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4,
            R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9};
    private EditText input;
    private OnKeyClickListener listener;

    public KeyBoardView(Context context) {
        this(context, null);
    }

    public KeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.keyboard_view, this, true);
        bindKeys(this);
    }

    /**
     * The walk covers the whole inflated tree, so every TextView descendant, key or not, gets this
     * listener.
     */
    private void bindKeys(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                child.setOnClickListener(this);
            } else if (child instanceof ViewGroup) {
                bindKeys((ViewGroup) child);
            }
        }
    }

    /** The field the keys write into. */
    public void attachTo(EditText editText) {
        this.input = editText;
        // Stops the system keyboard from opening when the field gains focus, so only this keypad
        // edits it.
        editText.setShowSoftInputOnFocus(false);
    }

    public void setKeyText(int keyId, int textRes) {
        ((TextView) findViewById(keyId)).setText(textRes);
    }

    public void setKeyText(int keyId, String text) {
        ((TextView) findViewById(keyId)).setText(text);
    }

    public void setOnKeyClickListener(OnKeyClickListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void onClick(View key) {
        if (listener != null && listener.onKeyClick(key)) {
            return;
        }
        // Without an attached field, no key has any effect beyond what the listener did.
        if (input == null) {
            return;
        }
        String text = input.getText().toString();
        int id = key.getId();
        for (int digit = 0; digit < DIGITS.length; digit++) {
            if (id == DIGITS[digit]) {
                write(text + digit);
                return;
            }
        }
        if (id == R.id.delete) {
            write(text.isEmpty() ? text : text.substring(0, text.length() - 1));
        } else if (id == R.id.decimal) {
            // lastNumber is the text after the last operator. For 3+1 it is 1, so a dot gives 3+1.
            // For 3+ it is empty, so a dot gives 3+0. For 3+1.5 the dot is ignored.
            String number = lastNumber(text);
            if (!number.contains(".")) {
                write(text + (number.isEmpty() ? "0." : "."));
            }
        } else if (id == R.id.add || id == R.id.subtract || id == R.id.multiply || id == R.id.divide) {
            // The key's label is what gets written, so the replace and split rules work only when
            // the labels are + - × or ÷.
            String operator = ((TextView) key).getText().toString();
            if (text.isEmpty()) {
                // On an empty field only minus may start, for a negative first number.
                if (id == R.id.subtract) {
                    write(operator);
                }
            } else if (isOperator(text.charAt(text.length() - 1))) {
                // A second operator replaces the trailing one: 5+ followed by × gives 5×.
                write(text.substring(0, text.length() - 1) + operator);
            } else {
                write(text + operator);
            }
        }
    }

    private static boolean isOperator(char c) {
        return c == '+' || c == '-' || c == '×' || c == '÷';
    }

    private static String lastNumber(String text) {
        int i = text.length();
        while (i > 0 && !isOperator(text.charAt(i - 1))) {
            i--;
        }
        return text.substring(i);
    }

    private void write(String text) {
        input.setText(text);
        input.setSelection(text.length());
    }
}
