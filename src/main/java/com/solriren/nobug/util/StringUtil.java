/*
 * Formats integers with thousands grouping.
 */
package com.solriren.nobug.util;

import java.text.DecimalFormat;

/**
 * Text formatting.
 */
public class StringUtil {

    /** 1234 → "1,234". */
    public static String toNumFormat(int number) {
        // DecimalFormat uses the default locale's grouping symbol, so some locales produce "1.234"
        // instead; negatives keep their leading minus.
        return new DecimalFormat("#,###").format(number);
    }
}
