/*
 * Lets an edit through only if the resulting text parses as an int inside the bounds (inclusive,
 * accepted in either order) or as a non-negative number below the lower bound. With bounds 10 and
 * 50, typing "5" is kept and a second "5" is dropped.
 */
package app.helper;

import android.text.InputFilter;
import android.text.Spanned;

public class IntRangeInputFilter implements InputFilter {
    public  int min,max;

    public IntRangeInputFilter(int min, int max) {
        this.min = min;
        this.max = max;

    }

    private boolean isInRange(int min,int max,int value)
    {
        return max > min ? value >= min && value <= max : value >= max && value <= min ;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            //过滤输入的内容，保留上下限之间的数字，小于最小值的非负数暂时保留以便继续输入，其余都清除
            StringBuffer stringBuffer = new StringBuffer(dest);
            stringBuffer.replace(dstart,dend,source.toString());
            int input = Integer.parseInt(stringBuffer.toString());
            if (isInRange(min,max, input) || (input >= 0 && input < Math.min(min,max)))
                return null;
        } catch (Exception e) {  }
        // Text that does not parse is rejected, but a deletion to empty still goes through because
        // its replacement was empty anyway.
        return "";
    }
}
