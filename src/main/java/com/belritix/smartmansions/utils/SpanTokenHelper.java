/*
 * Styles the text between the first two occurrences of a token, removes those two tokens and
 * returns a spannable copy.
 */
package com.belritix.smartmansions.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;

/**
 * Applies styles to the text between a pair of tokens (e.g. "##link##") and removes the tokens.
 */
public class SpanTokenHelper {

    public CharSequence setSpanBetweenTokens(CharSequence text, String token, CharacterStyle... styles) {
        String plain = text.toString();
        int start = plain.indexOf(token);
        int end = start < 0 ? -1 : plain.indexOf(token, start + token.length());
        // With fewer than two tokens the input is returned unchanged.
        if (end < 0) {
            return text;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (CharacterStyle style : styles) {
            builder.setSpan(style, start + token.length(), end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The closing token is deleted first so start stays valid, and the spans shift with each
        // deletion. Example: "a ##b## c" with "##" gives start 2 and end 5, and yields "a b c"
        // with "b" styled.
        builder.delete(end, end + token.length());
        builder.delete(start, start + token.length());
        return builder;
    }
}
