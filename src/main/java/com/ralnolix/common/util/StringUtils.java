package com.ralnolix.common.util;

import java.util.regex.Pattern;

public class StringUtils {

    private static final Pattern URL = Pattern.compile("^https?://\\S+$", Pattern.CASE_INSENSITIVE);

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** True for an http or https address, false for a local path. */
    public static boolean isUrl(String str) {
        return str != null && URL.matcher(str).matches();
    }
}
