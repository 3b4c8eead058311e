/*
 * Static checks on input strings. Each one is a regex match or a length test, and each returns a
 * boolean.
 */
package com.dalvorio.sctstore.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils
{

    public static boolean isEmptyOrNull(String str)
    {
        if (str == null || str.isEmpty())
        {
            return true;
        }

        return false;
    }

    public static boolean isDecimal(String vlaue)
    {
        // Accepts "12", "12." and "12.5", but not ".5", a sign or an exponent.
        String pattern = "^\\d+(\\.\\d*)?$";
        return Pattern.matches(pattern, vlaue);
    }

    public static boolean isMobile(String vlaue)
    {
        // Exactly 11 digits with a leading 1.
        String pattern = "^1\\d{10}$";
        return Pattern.matches(pattern, vlaue);
    }

    public static boolean isBankCardNum(String vlaue)
    {
        String pattern = "\\d+";
        if (Pattern.matches(pattern, vlaue))
        {
            // Only all-digit strings of length 16 or 19 pass.
            if (vlaue.length() == 16 || vlaue.length() == 19)
            {
                return true;
            }
        }

        return false;
    }

    public static boolean isIdCard(String value)
    {
        return !isEmptyOrNull(value) && value.length() == 18;
    }

    public static boolean isPointOutOfLength(String value, int point)
    {
        if (value.contains("."))
        {
            // Counts the digits after the first dot: "1.234" with point 2 gives 3 > 2, so true.
            String point_end = value.substring(value.indexOf(".")+1,value.length());
            if (point_end.length() > point)
            {
                return true;
            }
        }
        return false;
    }

    public static Boolean checkStringRedact(String str) {
        // The whole string must be 2 to 20 characters, each one a CJK ideograph, a letter, a
        // digit, an underscore, a dot, a middle dot or whitespace.
        Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5_a-zA-Z0-9.·\\s]{2,20}");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }
}
