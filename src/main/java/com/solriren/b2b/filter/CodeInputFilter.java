/*
 * An Android InputFilter that keeps only ASCII letters and digits from each inserted range of
 * text. Typing "ab-1" inserts "ab1".
 */
package com.solriren.b2b.filter;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Lets only promotion-code characters through: latin letters and digits.
 */
public class CodeInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        boolean changed = false;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                builder.append(c);
            } else {
                changed = true;
            }
        }
        // null keeps the source as typed.
        return changed ? builder : null;
    }
}
