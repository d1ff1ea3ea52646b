/*
 * A horizontal IP address input built in code from four numeric EditText segments, with dot
 * TextViews between them, styled from attributes. Each segment filters its input to at most three
 * characters and a 0 to 255 range. Its IpSegmentWatcher moves focus on once the value is complete,
 * then tells the IpChangedListener whether any segment is empty. A key listener moves focus back
 * from an empty segment and forward from a filled one. moveFocusForward and moveFocusBackward walk
 * the fixed segment order, with nextEditText as an optional field after the last. getIp, setIp and
 * setHintIp convert between the segments and a dotted string.
 */
package com.jalrotro.kommander.widget;

import app.helper.DensityUtil;
import app.helper.IntRangeInputFilter;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrotro.kapollo.R;

public class IpInputEditText extends LinearLayout {
    /**
     * Null means no reports. When set, it is called after every edit in any segment, even if the
     * empty state did not change.
     */
    private IpChangedListener ipChangedListener;
    private EditText segment1;
    private EditText segment2;
    private EditText segment3;
    private EditText segment4;
    /**
     * These styling values are filled by initAttributes before it builds the segments and dots,
     * which read them at creation time.
     */
    private int textColor;
    private int textSize;
    private int paddingTop;
    private int paddingBottom;
    private int paddingLeft;
    private int paddingRight;

    public interface IpChangedListener {
        void onEmptyStateChanged(boolean isEmpty);
    }

    /**
     * There is one watcher per segment; editText tells moveFocusForward which segment to advance
     * from.
     */
    public class IpSegmentWatcher implements TextWatcher {
        public EditText editText;


        public IpSegmentWatcher(EditText editText) {
            this.editText = editText;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            // Three digits up to 255 complete a segment. Two digits above 25 also do, since any
            // third digit would give at least 260: 26 advances, while 25 waits because 255 is
            // still possible.
            if (s.length() == 3) {
                if (Integer.parseInt(s.toString()) <= 255) {
                    moveFocusForward(editText);
                }
            } else if (s.length() == 2 && Integer.parseInt(s.toString()) > 25) {
                moveFocusForward(editText);
            }
            if (ipChangedListener != null) {
                boolean z;
                IpChangedListener ipChangedListener = IpInputEditText.this.ipChangedListener;
                // Empty here means any segment is blank, unlike isEmpty(), which needs all four
                // blank.
                if (segment1.getText().length() == 0 || segment2.getText().length() == 0 || segment3.getText().length() == 0 || segment4.getText().length() == 0) {
                    z = true;
                } else {
                    z = false;
                }
                ipChangedListener.onEmptyStateChanged(z);
            }
        }
    }

    public IpInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Builds all child views, so the segments exist as soon as the constructor returns.
        initAttributes(context, attrs);
    }

    private TextView createDotView(Context context) {
        TextView view = new TextView(context);
        // The dot shares the segments' text size, colour and bottom padding so it matches the
        // digits' styling.
        view.setPadding(0, 0, 0, this.paddingBottom);
        view.setTextSize(0, (float) this.textSize);
        view.setGravity(Gravity.BOTTOM);
        view.setTextColor(this.textColor);
        view.setText(".");
        return view;
    }

    private EditText createSegmentEditText(Context context) {
        EditText editText = new EditText(context);
        editText.setPadding(this.paddingLeft, this.paddingTop, this.paddingRight, this.paddingBottom);
        editText.setTextSize(0, (float) this.textSize);
        editText.setTextColor(this.textColor);
        editText.setGravity(17);
        editText.setInputType(8194);
        editText.setImeOptions(5);
        // Filters run in array order. The first drops a single typed space or dot by returning an
        // empty replacement, while returning null keeps the input. The length filter then caps the
        // text at three characters, and a range filter built with 0 and 255 is applied last.
        editText.setFilters(new InputFilter[]{new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.length() == 1 && (source.charAt(0) == ' ' || source.charAt(0) == '.')) {
                    return "";
                }
                return null;
            }
        }, new InputFilter.LengthFilter(3), new IntRangeInputFilter(0, 255)});
        editText.setImeOptions(editText.getImeOptions() | 268435456);
        editText.setBackground(null);
        // Acts on key-down only. One pair of key codes in an empty segment moves focus to the
        // previous segment, and another pair in a non-empty segment moves it to the next. Every
        // path returns false, so the EditText still handles the key itself.
        editText.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == 0) {
                    if (keyCode != 67 && keyCode != 112) {
                        if ((keyCode == 56 || keyCode == 158) && ((TextView) v).getText().length() != 0) {
                            IpInputEditText.this.moveFocusForward(v);
                            return false;
                        }
                    } else if (((TextView) v).getText().length() != 0) {
                        return false;
                    } else {
                        IpInputEditText.this.moveFocusBackward(v);
                        return false;
                    }
                }
                return false;
            }
        });
        editText.addTextChangedListener(new IpSegmentWatcher(editText));
        return editText;
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Defaults apply when no attributes are given, and the paddings then stay 0.
        this.textColor = context.getResources().getColor(R.color.font_black);
        this.textSize = DensityUtil.dp2px(18);
        if (attrs != null) {
            // Attributes are read by index into the IpInputEditText styleable, each falling back
            // to the default above. The TypedArray is recycled once read.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.IpInputEditText);
            this.textColor = ta.getColor(4, this.textColor);
            this.textSize = ta.getDimensionPixelSize(5, this.textSize);
            this.paddingLeft = ta.getDimensionPixelSize(1, 0);
            this.paddingTop = ta.getDimensionPixelSize(3, 0);
            this.paddingRight = ta.getDimensionPixelSize(2, 0);
            this.paddingBottom = ta.getDimensionPixelSize(0, 0);
            ta.recycle();
        }
        setGravity(Gravity.BOTTOM);
        // Every segment gets weight 1.0 and zero width, so the four share the row's spare width
        // equally, while the dots are unweighted. The same params objects are reused for each add.
        LayoutParams segmentLayoutParams = new LayoutParams(0, -1, 1.0f);
        LayoutParams dotLayoutParams = new LayoutParams(-2, -1);
        this.segment1 = createSegmentEditText(context);
        this.segment1.setId(R.id.ip1);
        addView(this.segment1, segmentLayoutParams);
        addView(createDotView(context), dotLayoutParams);
        this.segment2 = createSegmentEditText(context);
        this.segment2.setId(R.id.ip2);
        addView(this.segment2, segmentLayoutParams);
        addView(createDotView(context), dotLayoutParams);
        this.segment3 = createSegmentEditText(context);
        this.segment3.setId(R.id.ip3);
        addView(this.segment3, segmentLayoutParams);
        addView(createDotView(context), dotLayoutParams);
        this.segment4 = createSegmentEditText(context);
        addView(this.segment4, segmentLayoutParams);
        this.segment4.setId(R.id.ip4);
        // The ids set above are needed for this next-focus chain; the fourth segment's next target
        // is set by setNextEditText.
        this.segment1.setNextFocusDownId(R.id.ip2);
        this.segment2.setNextFocusDownId(R.id.ip3);
        this.segment3.setNextFocusDownId(R.id.ip4);
    }

    /**
     * Falls back to the fourth segment when no external next field is set.
     */
    private void moveFocusToNext() {
        EditText editText = this.nextEditText;
        if (editText == null) {
            editText = this.segment4;
        }
        selectField(editText);
    }

    /**
     * An optional field that follows the fourth segment in the focus order; null ends the chain.
     */
    EditText nextEditText;

    public void setNextEditText(EditText nextEditText) {
        this.nextEditText = nextEditText;
        // nextEditText must not be null here, since its id is read.
        if (this.segment4 != null) {
            this.segment4.setNextFocusDownId(nextEditText.getId());
        }
    }

    /**
     * Moves forward only within the four segments, or from the fourth to nextEditText when it is
     * set. Any other view leaves focus where it is.
     */
    private void moveFocusForward(View view) {
        EditText target = null;
        if (view == this.segment1) {
            target = this.segment2;
        } else if (view == this.segment2) {
            target = this.segment3;
        } else if (view == this.segment3) {
            target = this.segment4;
        } else if (view == this.segment4 && this.nextEditText != null) {
            target = this.nextEditText;
        }
        if (target != null) {
            selectField(target);
        }
    }

    /**
     * Moving back from the first segment, or from any other view, does nothing.
     */
    private void moveFocusBackward(View view) {
        EditText target = null;
        if (view == this.segment2) {
            target = this.segment1;
        } else if (view == this.segment3) {
            target = this.segment2;
        } else if (view == this.segment4) {
            target = this.segment3;
        }
        if (target != null) {
            selectField(target);
        }
    }

    private void selectField(EditText editText) {
        editText.requestFocus();
        // Selecting the contents lets the next typed digits replace the old value.
        editText.selectAll();
    }

    public String getIp() {
        if (TextUtils.isEmpty(this.segment1.getText()) || TextUtils.isEmpty(this.segment2.getText()) || TextUtils.isEmpty(this.segment3.getText()) || TextUtils.isEmpty(this.segment4.getText())) {
            return null;
        }
        return this.segment1.getText() + "." + this.segment2.getText() + "." + this.segment3.getText() + "." + this.segment4.getText();
    }

    public boolean isEmpty() {
        // True only when all four are blank, so a partly filled address is neither empty here nor
        // returned by getIp.
        return TextUtils.isEmpty(this.segment1.getText()) && TextUtils.isEmpty(this.segment2.getText()) && TextUtils.isEmpty(this.segment3.getText()) && TextUtils.isEmpty(this.segment4.getText());
    }

    public void setHintIp(String hintIp) {
        if (hintIp != null) {
            // split takes a regex, hence the escaped dot, and it drops trailing empty parts. For
            // example, 10.0.0. yields three parts and is ignored.
            String[] segments = hintIp.split("\\.");
            if (segments.length == 4) {
                this.segment1.setHint(segments[0]);
                this.segment2.setHint(segments[1]);
                this.segment3.setHint(segments[2]);
                this.segment4.setHint(segments[3]);
            }
        }
    }

    public void setIp(String ip) {
        if (ip != null) {
            String[] segments = ip.split("\\.");
            if (segments.length == 4) {
                // Each setText fires that segment's watcher, which may move focus and notify the
                // listener.
                this.segment1.setText(segments[0]);
                this.segment2.setText(segments[1]);
                this.segment3.setText(segments[2]);
                this.segment4.setText(segments[3]);
            }
            // Posted so it runs after the focus moves made by the watchers. It runs even when the
            // string did not split into four parts.
            this.segment4.post(() -> moveFocusToNext());
        }
    }

    public void setIpChanged(IpChangedListener ipChanged) {
        this.ipChangedListener = ipChanged;
    }
}
