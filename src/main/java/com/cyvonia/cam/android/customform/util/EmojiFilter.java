/*
 * Blocks text insertions that contain certain characters. Used as an InputFilter on an Android
 * text field, filter passes the inserted text to isHasEmoji. isHasEmoji walks it one code point at
 * a time and asks isEmojiCharacter whether each code point falls in a fixed set of symbol,
 * surrogate, private-use, variation-selector and supplementary ranges. A single match drops the
 * whole insertion.
 */
package com.cyvonia.cam.android.customform.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.HashSet;
import java.util.Set;

public class EmojiFilter implements InputFilter
{
    private static Set<String> filterSet = new HashSet<String>();
    private static Set<Scope> scopeSet = new HashSet<Scope>();

    private static void addUnicodeRangeToSet(Set<String> set, int start, int end)
    {
        if (set == null)
        {
            return;
        }
        if (start > end)
        {
            return;
        }
        for (int i = start; i <= end; i++)
        {
            filterSet.add(new String(new int[] { i }, 0, 1));
        }
    }

    private static void addUnicodeRangeToSet(Set<String> set, int pos)
    {
        if (set == null)
        {
            return;
        }
        filterSet.add(new String(new int[] { pos }, 0, 1));
    }

    private class Scope
    {
        int start;
        int end;

        @Override
        public boolean equals(Object o)
        {
            if (o instanceof Scope)
            {
                Scope s = (Scope) o;
                if (s.start == start && s.end == end)
                {
                    return true;
                }
            }
            return super.equals(o);
        }
    }

    /**
     * Returns true as soon as one code point matches. end is the char index where the last code
     * point starts, and the loop steps two chars past a supplementary code point and one
     * otherwise. For "a" followed by one supplementary emoji, length is 3, len is 2 and end is 1:
     * idx 0 reads 'a' and misses, then idx 1 reads the full code point, which is at least 0x10000
     * and matches. Null input, empty input or any thrown error yields false, so the text is let
     * through.
     */
    private boolean isHasEmoji(String s)
    {
        try
        {
            if ((s == null) || s.length() <= 0)
            {
                return false;
            }
            int len = s.codePointCount(0, s.length());
            int idx = s.offsetByCodePoints(0, 0);
            int end = s.offsetByCodePoints(0, len - 1);
            StringBuilder sb = new StringBuilder(s.length());
            int codePoint;
            for (; idx <= end; idx += Character.isSupplementaryCodePoint(codePoint) ? 2
                    : 1)
            {
                codePoint = s.codePointAt(idx);
                if (isEmojiCharacter(codePoint))
                {
                    return true;
                }
            }
            return false;
        }
        catch (Throwable e)
        {
            return false;
        }
    }

    /**
     * Returning "" replaces the inserted text with nothing, while returning source keeps it
     * unchanged. The check runs over the whole source string, not only the start to end slice.
     */
    public CharSequence filter(CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend)
    {
        for (int i = 0; i < source.length(); i++)
        {
        }
        if (isHasEmoji(source.toString()))
        {
            return "";
        }
        return source;
    }

    private static boolean isEmojiCharacter(int codePoint)
    {
        // && binds tighter than ||, so the first two comparisons form the range 0x2600 to 0x27ff
        // and every later term is a separate alternative. Every code point from 0x10000 up
        // matches, so any supplementary character, emoji or not, rejects the insertion. The 0xd800
        // to 0xdfff range catches unpaired surrogates, which codePointAt returns as they are.
        return (codePoint >= 0x2600)
                && (codePoint <= 0x27ff)
                || codePoint == 0x303d
                || codePoint == 0x3030
                || codePoint == 0x2049
                || codePoint == 0x203c
                || (codePoint >= 0x2000 && codePoint <= 0x200f)

                || (codePoint >= 0x2028 && codePoint <= 0x202f)

                || codePoint == 0x00a9 || codePoint == 0x00ae
                || codePoint == 0x20e3 || codePoint == 0x25fe
                || codePoint == 0x25fd
                || codePoint == 0x24c2

                || (codePoint >= 0x2065 && codePoint <= 0x206f)

                || (codePoint >= 0x2100 && codePoint <= 0x214f) // Letterlike Symbols

                || codePoint >= 0x2300 && codePoint <= 0x23ff // Miscellaneous Technical

                || (codePoint >= 0x2b00 && codePoint <= 0x2bff) // Miscellaneous
                // Symbols　&
                // Arrows

                || (codePoint >= 0x2900 && codePoint <= 0x297f) // Supplemental Arrows-B

                || (codePoint >= 0x3200 && codePoint <= 0x32ff) // Enclosed CJK Letters and Months

                || (codePoint >= 0xd800 && codePoint <= 0xdfff)

                || (codePoint >= 0xe000 && codePoint <= 0xf8ff)

                || (codePoint >= 0xfe00 && codePoint <= 0xfe0f)

                || codePoint >= 0x10000;
    }
}
