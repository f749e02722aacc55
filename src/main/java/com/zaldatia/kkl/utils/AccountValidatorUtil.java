package com.zaldatia.kkl.utils;

import java.util.regex.Pattern;

/**
 * Input checks for account fields.
 */
public class AccountValidatorUtil {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * True for an 11-digit mainland China mobile number (1, then 3-9, then nine digits).
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
