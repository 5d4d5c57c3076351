package com.fenletia.officealive.hid.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** 초대 코드 입력용 EditText 클래스 이다.
 *
 * - 입력값을 대문자로 바꾸고 [ - ] 을 자동으로 추가해 준다. [ xxxx - xxxx - xxxx - xxxx ]
 * */
public class InviteCodeEditText extends AppCompatEditText implements TextWatcher {

    public InviteCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        addTextChangedListener(this);

    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public final void afterTextChanged(Editable s) {

        // Well-formed means at most 19 characters, with dashes exactly at indexes 4, 9 and 14 and
        // upper-case letters or digits elsewhere. Partial input like "AB12-C" passes.
        boolean isValidInput = s.length() <= 19; /* true 이면 올바른 형식이다 */

        for (int i = 0; i < s.length(); i++) {

            if (i > 0 && (i + 1) % 5 == 0) { /* [ - ] 이 와야 하는 인덱스중 하나인지 체크한다. 5번째 마다  [ - ] 이 올수 있다.  */
                isValidInput &= '-' == s.charAt(i);
            } else {
                isValidInput &= Character.isLetterOrDigit(s.charAt(i))
                        && Character.toUpperCase(s.charAt(i)) == s.charAt(i);
            }
        }

        // The rebuilt text always passes the check above, so replace re-enters this method only
        // once more.
        if (!isValidInput) {

            char[] values = new char[16];

            int posFilled = 0, readPos = 0;
            // Keeps at most 16 letters or digits; anything after that is dropped.
            while (readPos < s.length() && posFilled < 16) { // Filter out valid chars
                char c = s.charAt(readPos);

                if (Character.isLetterOrDigit(c)) {
                    values[posFilled++] = Character.toUpperCase(c);
                }
                readPos++;
            }

            StringBuilder sb = new StringBuilder();
            for (int pos = 0; pos < values.length; pos++) {
                if (values[pos] == '\0') continue; // Ignore '\0' since they are padding
                sb.append(values[pos]);
                // Dashes follow only the 4th, 8th and 12th characters: "abc12" becomes "ABC1-2",
                // and "abcd" becomes "ABCD-".
                if (pos > 0 && pos < values.length - 1 && (pos + 1) % 4 == 0) {// & not the last char
                    sb.append('-');
                }
            }

            s.replace(0, s.length(), sb.toString());
        }
    }
}
