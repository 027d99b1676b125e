/*
 * Filters input to an amount field. It rejects characters other than digits and dots, allows only
 * one dot, limits how many digits follow the dot, turns a leading 0 or dot into "0." and refuses
 * totals above Integer.MAX_VALUE. Returning "" discards the typed text, and returning
 * dest.subSequence(dstart, dend) leaves the replaced span as it was.
 */
package com.selretro.yingdai.tools;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 金额输入过滤器
 * 给EditText设置过滤器，防止出现0开头的金额，给EditText放过滤器
 **/
public class ZeroEditInputFilter implements InputFilter {
    private Pattern mPattern;
    /**
     * Highest number of digits allowed after the dot.
     */
    private int POINTER_LENGTH; //小数位长度
    private static final String POINTER = ".";
    private static final String ZERO = "0";
    /**
     * Compared with the parsed double of the existing text plus the typed text.
     */
    private static final int MAX_VALUE = Integer.MAX_VALUE;

    public ZeroEditInputFilter(int pointerLength) {
        POINTER_LENGTH = pointerLength;
        //只能输入数字和点
        mPattern = Pattern.compile("([0-9]|\\.)*");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String sourceText = source.toString();
        String destText = dest.toString();
        //验证删除等按键
        if (TextUtils.isEmpty(sourceText)) {
            return "";
        }
        //验证非数字或者小数点的情况
        Matcher matcher = mPattern.matcher(source);
        // For the fraction limit: with dest "1.23", a dot at index 1 and a limit of 2, typing at
        // the end gives dend 4, and 4 - 1 = 3 > 2, so the input is refused. Typing at dend 3 gives
        // 2, which is allowed.
        if (destText.contains(POINTER)) { //已经输入小数点的情况
            if (!matcher.matches()) {   //只能输入数字，不能输入.
                return "";
            }
            if (TextUtils.equals(POINTER, source)) { //已经存在小数点了，不能再输入.
                return "";
            }
            //小数点的位置
            int pointerIndex = destText.indexOf(POINTER);
            //小数点后面长度不能大于POINTER_LENGTH
            if (dend - pointerIndex > POINTER_LENGTH) return dest.subSequence(dstart, dend);
        } else {   //整数部分
            if (!matcher.matches()) {
                return "";
            }
            // Typing "." into an empty field yields "0.", so the field never starts with a bare
            // dot.
            if (TextUtils.equals(POINTER, source) && TextUtils.isEmpty(destText)) {
                return "0.";
            }
            // A first "0" also becomes "0.", so text like "05" cannot form.
            if (TextUtils.equals(ZERO, source) && TextUtils.isEmpty(destText)) {
                return "0.";
            }
        }
        //超出最大值
        try {
            // The typed text is appended to the end of the existing text for this check, whatever
            // dstart is. For example, "214748364" followed by "8" gives 2147483648, which exceeds
            // the cap, so the keystroke is dropped.
            if (Double.parseDouble(destText+sourceText) > MAX_VALUE) {
                return dest.subSequence(dstart, dend);
            }
        } catch (NumberFormatException e) {
            // Text that does not parse, such as a pasted "1..2" that the pattern allows, is
            // refused in the same way as an over-limit value.
            return dest.subSequence(dstart, dend);
        }
        // Returns the new text, so the input replaces whatever span it overwrote.
        return sourceText;
    }
}
