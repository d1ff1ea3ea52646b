/*
 * A titled integer field with plus and minus buttons that keeps an int value inside a min and max
 * range. The constructor reads the XML attributes before inflating the layout, because initView
 * copies the title, start value and bounds into the views. Button taps, typing and setValue all go
 * through applyValue, which clamps the number, stores it and writes the text back while listening
 * is off, so that write is not parsed again. Typing is parsed only while the field has focus, and
 * losing focus rewrites the text from the stored value.
 */
package com.jalrotro.kommander.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.helper.IntRangeInputFilter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalrotro.kapollo.R;

import logging.Logger;

public class NumberInputView extends FrameLayout implements TextWatcher {

    @BindView(R.id.value)
    EditText mTextView;
    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.add)
    View btnAdd;

    @BindView(R.id.sub)
    View btnSub;

    /**
     * Inclusive bounds. They keep the full int range unless XML or the setters change them.
     */
    int minValue = Integer.MIN_VALUE;

    int maxValue = Integer.MAX_VALUE;

    private int value;

    private String titleText;

    private IntRangeInputFilter numberFilter;


    public NumberInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public interface ValueChangedListener {

    }


    Handler handler = new Handler();


    private void initView(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.layout_number_input, this, false);
        ButterKnife.bind(this, root);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the inflated row fills the width and
        // wraps its height.
        addView(root, new LayoutParams(-1, -2));
        title.setText(titleText);
        mTextView.setText(String.valueOf(value));
        numberFilter = new IntRangeInputFilter(minValue, maxValue);

        mTextView.setFilters(new InputFilter[]{numberFilter});
        mTextView.addTextChangedListener(this);
        mTextView.setOnFocusChangeListener(this::onFocusChange);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // XML 属性
        TypedArray temp = context.obtainStyledAttributes(attrs, new int[]{R.attr.title, R.attr.maxValue, R.attr.minValue, R.attr.value});
        titleText = temp.getString(0);
        // The start value is taken as given and is not clamped to minValue or maxValue here.
        value = temp.getInt(3, 0);
        minValue = temp.getInt(2, minValue);
        maxValue = temp.getInt(1, maxValue);
        temp.recycle();
        initView(context);
    }


    private void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            // After focus leaves, text that never parsed, such as an empty field, is replaced by
            // the stored value.
            setValueNoChange(value);
        }
    }

    private void enableListening () {
        listening = true;
    }

    private void disableListening () {
        listening = false;
    }

    private boolean listening = true;

    private void applyValue (int v) {
        if (v > maxValue) {
            v = maxValue;
        }
        if (v < minValue) {
            v = minValue;
        }
        // Equal values return before touching the text. For example, with max 10 and value 10,
        // add() calls applyValue(11), which clamps to 10 and returns here.
        if (value == v) {
            return;
        }

        value = v;

        disableListening();

        setText (v);

        enableListening();
    }

    private void setText (int v) {
        mTextView.setText(String.valueOf(v));
        // The caret is moved to the end so that further typing appends to the number.
        mTextView.setSelection(mTextView.getText().length());
    }

    @OnClick(R.id.add)
    void add() {
        applyValue(value + 1);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Text changes made while the field has no focus, such as programmatic writes, are not
        // parsed.
        if (!mTextView.hasFocus()) {
            return;
        }

        if (!listening) {
            return;
        }

        Logger.log("###", listening);

        try {
            // Typing "15" with max 10 clamps to 10 and rewrites the text as "10". Empty or
            // non-numeric text throws NumberFormatException, which is ignored, so the old value is
            // kept until focus leaves.
            applyValue(Integer.parseInt(s.toString()));
        } catch (NumberFormatException ignore) {

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public int getValue() {
        return value;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            setValueNoChange(value);

            mTextView.setEnabled(true);
            btnSub.setEnabled(true);
            btnAdd.setEnabled(true);
            mTextView.addTextChangedListener(this);

        } else {
            // Only the text shows 0; value keeps its number, and listening is paused while it is
            // written so this text is not parsed.
            disableListening();
            mTextView.setText("0");
            enableListening();

            mTextView.setEnabled(false);
            btnSub.setEnabled(false);
            btnAdd.setEnabled(false);
            mTextView.removeTextChangedListener(this);
        }
    }

    public void setMaxValue(int maxValue) {
        if (this.maxValue == maxValue) {
            return;
        }

        this.maxValue = maxValue;
        // Only the bound and the filter change. The current value is not clamped against the new
        // max.
        numberFilter.max = maxValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        numberFilter.min = minValue;
    }

    public void setOnValueChangedListener(ValueChangedListener listener) {

    }


    public void setValue(int value) {
        applyValue(value);
    }

    /**
     * Stores the value without clamping. The text is written with listening off, and the filter's
     * max is raised to Integer.MAX_VALUE only for that write, then restored to maxValue.
     */
    public void setValueNoChange(int value) {
        this.value = value;
        disableListening();
        numberFilter.max = Integer.MAX_VALUE;
        setText(this.value);
        numberFilter.max = maxValue;
        enableListening();
    }


    @OnClick(R.id.sub)
    void sub() {
        applyValue(value - 1);
    }
}
