package com.dorrevik.data;

import android.text.TextUtils;

/**
 * Alipay's pay result string, "resultStatus={9000};memo={...};result={...}", read into its status
 * (9000 paid, 8000 being processed, 6001 cancelled by the user, others failed).
 */
public class AlipayResult {
    public String resultStatus;

    public AlipayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                int start = part.indexOf('{');
                int end = part.lastIndexOf('}');
                if (start >= 0 && end > start) {
                    resultStatus = part.substring(start + 1, end);
                }
            }
        }
    }
}
