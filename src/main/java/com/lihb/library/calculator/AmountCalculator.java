/*
 * Evaluates a keypad expression in BigDecimal. evaluate cleans the text, splits it into signed
 * numbers and operators, folds × and ÷ pairs in place, then adds and subtracts left to right. Both
 * calculate methods only format its result.
 */
package com.lihb.library.calculator;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Works out what was typed on the amount keyboard: numbers with + - × ÷ (also * and /), × and ÷
 * before + and -, a trailing operator or dot ignored. Gives "" when the text is no expression.
 */
public final class AmountCalculator {
    private AmountCalculator() {
    }

    /** The value without trailing zeros ("15.5"). */
    public static String calculate(String expression) {
        BigDecimal value = evaluate(expression);
        return value == null ? "" : value.stripTrailingZeros().toPlainString();
    }

    /** The value with that many decimals ("15.50"). */
    public static String calculate(String expression, int scale) {
        BigDecimal value = evaluate(expression);
        return value == null ? "" : value.setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    static BigDecimal evaluate(String expression) {
        if (expression == null) {
            return null;
        }
        // Commas are dropped as grouping marks, so 1,200+5 is read as 1200+5.
        String text = expression.replace(",", "").replace('×', '*').replace('÷', '/').replace(" ", "");
        // Trailing operators and dots are removed repeatedly: 12+3×2÷ becomes 12+3×2, and a lone -
        // or . becomes empty.
        while (!text.isEmpty() && "+-*/.".indexOf(text.charAt(text.length() - 1)) >= 0) {
            text = text.substring(0, text.length() - 1);
        }
        if (text.isEmpty()) {
            return null;
        }
        List<BigDecimal> numbers = new ArrayList<>();
        List<Character> operators = new ArrayList<>();
        int i = 0;
        try {
            while (i < text.length()) {
                int start = i;
                // A sign right after an operator belongs to the next number, so 5--3 is 5 minus
                // -3, which gives 8.
                if (text.charAt(i) == '-' || text.charAt(i) == '+') {
                    i++;
                }
                while (i < text.length() && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.')) {
                    i++;
                }
                numbers.add(new BigDecimal(text.substring(start, i)));
                if (i < text.length()) {
                    operators.add(text.charAt(i));
                    i++;
                }
            }
            // × and ÷ first, left to right
            for (int k = 0; k < operators.size(); ) {
                char op = operators.get(k);
                if (op == '*' || op == '/') {
                    BigDecimal left = numbers.get(k);
                    BigDecimal right = numbers.get(k + 1);
                    // Division keeps 10 decimals: 10÷3 gives 3.3333333333, which calculate then
                    // strips or rounds.
                    BigDecimal value = op == '*' ? left.multiply(right) : left.divide(right, 10, RoundingMode.HALF_UP);
                    numbers.set(k, value);
                    numbers.remove(k + 1);
                    operators.remove(k);
                } else {
                    k++;
                }
            }
            // For example, 12+3×2 has numbers 12, 3, 2 and operators +, ×. The first pass leaves
            // 12, 6 with +, which gives 18.
            BigDecimal result = numbers.get(0);
            for (int k = 0; k < operators.size(); k++) {
                result = operators.get(k) == '+' ? result.add(numbers.get(k + 1)) : result.subtract(numbers.get(k + 1));
            }
            return result;
        } catch (NumberFormatException | ArithmeticException | IndexOutOfBoundsException e) {
            // Malformed numbers such as 1..2, division by zero, and an operator with no number
            // after it all end as null, and so as an empty string.
            return null;
        }
    }
}
