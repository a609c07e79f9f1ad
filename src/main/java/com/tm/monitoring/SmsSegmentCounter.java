/*
 * Counts messages in the platform SMS content provider by type and date, for sent, received and
 * failed messages. Each query runs through ErrorReporter's context and matches dates from
 * startTime inclusive to endTime exclusive. The cursor is closed in every case. On any exception,
 * the error is logged and whatever was gathered so far is returned.
 */
package com.tm.monitoring;

import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

public final class SmsSegmentCounter {
    private static final Uri smsUri = Uri.parse("content://sms");

    public static int countSentSegments(long startTime, long endTime) {
        return countSegments(startTime, endTime, Telephony.Sms.MESSAGE_TYPE_SENT);
    }

    private static int countSegments(long startTime, long endTime, int type) {
        int segments = 0;
        Cursor cursor = null;
        try {
            cursor = ErrorReporter.getContext()
                    .getContentResolver()
                    .query(smsUri,
                            new String[]{
                                    "ifnull(length(body), 0)"},
                            "type = " + type + ' ' + "AND date >= " + startTime + ' ' + "AND date < " + endTime,
                            null,
                            null);
            // Every matching row starts as one segment, and longer bodies add more below.
            segments = cursor.getCount();
            if (segments > 0 && cursor.moveToFirst()) {
                do {
                    // every further started block of 160 characters counts as one more segment
                    int len = cursor.getInt(0) - 160;
                    if (len > 0) {
                        segments += len / 160;
                        if (len % 160 > 0) {
                            ++segments;
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return segments;
    }

    public static int countReceivedSegments(long startTime, long endTime) {
        return countSegments(startTime, endTime, Telephony.Sms.MESSAGE_TYPE_INBOX);
    }

    /**
     * Returns flat pairs [errorCode, count, ...] for messages of type 5
     * (Telephony.Sms.MESSAGE_TYPE_FAILED) in the range. The array is empty when nothing matches or
     * the query fails.
     */
    public static int[] getErrorCodeCounts(long startTime, long endTime) {
        int[] errorCodeUsage = new int[0];
        Cursor cursor = null;
        try {
            // The selection closes and reopens parentheses and appends GROUP BY error_code. It
            // relies on the provider's surrounding parentheses, so that each row is one error code
            // with its COUNT(*).
            cursor = ErrorReporter.getContext()
                    .getContentResolver()
                    .query(smsUri,
                            new String[]{
                                    "error_code",
                                    "COUNT(*)"},
                            "type = " + 5 + ") AND (" +
                                    "date >= " + startTime + ' ' + "AND date < " + endTime + ") GROUP BY (" +
                                    "error_code",
                            null,
                            null);
            int count = cursor.getCount();
            if (count > 0) {
                if (cursor.moveToFirst()) {
                    errorCodeUsage = new int[count * 2];
                    int i = 0;
                    do {
                        errorCodeUsage[i++] = cursor.getInt(0);
                        errorCodeUsage[i++] = cursor.getInt(1);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return errorCodeUsage;
    }
}
