/*
 * Checks numeric strings with regular expressions; null yields false.
 */
package com.welritor.rhealth.library.util;

public class NumberValidator {
    /**
     * check string is decimal.
     */
    public static boolean isDecimal(String value) {
        // Accepts an optional sign, no leading zero except a lone 0, and a fraction with at least
        // one digit: "-0.5" passes, while "01", ".5" and "1." fail.
        return value != null && value.matches("^(\\+|-)?(0|([1-9]\\d*))(\\.\\d+)?$");
    }

    /**
     * check string is integer.
     */
    public static boolean isInteger(String value) {
        return value != null && value.matches("^((\\+|-)?(0|([1-9]\\d*)))$");
    }

}
