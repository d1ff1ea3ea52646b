/*
 * Each edit passes through three callbacks in order. beforeTextChanged clears raw and counts the
 * dashes already present. onTextChanged strips non-hex characters from the inserted range and
 * stores the whole filtered text in raw. afterTextChanged rebuilds raw with dashes and writes it
 * back with setText. The shared formatting flag carries the decision between the last two steps.
 */
package app.helper;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

// Keeps only hex digits (upper-cased) and groups them in pairs separated by dashes.
public class HexGroupTextWatcher implements TextWatcher {

    int lastLength=0;
    int newLength=0;
    boolean formatting=false;
    int cursorPos=0;
    private StringBuffer raw=new StringBuffer();
    EditText editText;

    public HexGroupTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs only after a change in length or in the filtered text. The setText below re-enters the callbacks while
        // formatting is still true, so onTextChanged turns it false and the nested pass does
        // nothing.
        if (formatting) {
            //removing dashes
            cursorPos=editText.getSelectionEnd();
            int i=0;
            while (i<raw.length()) {
                if (raw.charAt(i)=='-') {
                    raw.deleteCharAt(i);
                    continue;
                }
                i++;
            }

            //inserting a dash at every third position
            int dashesInserted=0;
            // Inserting while scanning shifts the later characters, so j%3==2 hits the slot after
            // every two digits: "ABCDE" becomes "AB-CD-E", and a final full pair gets no trailing
            // dash.
            for (int j=0;j<raw.length();j++)
                if (j%3==2) {
                    raw.insert(j,dashChar);
                    dashesInserted++;
                }

            if (dashesInserted>dashCount) {
                // Example: typing C after "AB" gives "ABC" with one dash inserted and none before,
                // so the cursor moves from 3 to 4, past the new dash. Deleting the dash in "AB-C"
                // brings it back and leaves the cursor at 2.
                cursorPos+=dashesInserted-dashCount;
            }

            chars=new char[raw.length()];
            raw.getChars(0,raw.length(),chars,0);

            String str=raw.toString();

            if (cursorPos>str.length())
                cursorPos=str.length();
            else if (cursorPos<0)
                cursorPos=0;

            editText.setText(str);
            Selection.setSelection(editText.getText(),cursorPos);

            formatting=false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        lastLength=s.length();
        if (raw.length()>0)
            raw.delete(0, raw.length());
        dashCount=0;

        for (int i=0;i<s.length();i++)
            if (s.charAt(i)==dashChar)
                dashCount++;
    }

    int dashCount=0;
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        StringBuilder sb=new StringBuilder(s);
        // Walking the inserted range backwards lets deleteCharAt remove a character without
        // shifting the ones still to be checked.
        for (int i=count-1; i>=0; i--) {
            int ch= sb.charAt(start+i);
            if (Character.digit((char) ch, 16) < 0) {
                sb.deleteCharAt(start+i);
            }
            else {
                if (ch>='a' && ch<='f') {
                    ch = ch - 32;//A的码值是65，a的码值是97，相差32
                    sb.replace(start+i,start+i+1,String.valueOf((char)ch));//转换成大写字母
                }
            }
        }

        newLength = sb.length();
        //这里的raw，是需要手动输入或者粘贴进来的值
        raw.append(sb.toString());
        // An edit that changes neither length nor content, such as replacing one hex digit with
        // another, is left unformatted.
        if ((newLength!=lastLength || !sb.toString().equals(s.toString())) && !formatting) {
            formatting=true;
        }
        else {
            formatting=false;
        }
    }

    private char[] chars;
    final char dashChar='-';
}
