/*
 * Produces numeric string IDs from the current millisecond timestamp followed by digits of a
 * shared counter that cycles through five-digit values. The counter is static and advanced under
 * the class lock, so calls made in the same millisecond still get different suffixes until the
 * counter wraps. The requested length picks how many counter digits are kept; lengths above 18 get
 * zero padding, and lengths below 13 cut the timestamp.
 */
package com.dravanex.applib.utils;

public class IDGenerator {
    /**
     * Shared by all callers; the first ID uses 1, and after reaching 99999 the counter starts
     * again at 0.
     */
    private static int counter = 0;

    private static synchronized int add() {
        // Setting -1 before the increment makes the value after 99999 become 0.
        if (counter == 99999) {
            counter = -1;
        }
        counter++;
        return counter;
    }

    private static synchronized String getStrOfAdd() {
        int add = add();
        // Left-pads to exactly five digits, e.g. 7 becomes "00007" and 1234 becomes "01234".
        if (add < 10) {
            return "0000" + add;
        } else if (add < 100) {
            return "000" + add;
        } else if (add < 1000) {
            return "00" + add;
        } else if (add < 10000) {
            return "0" + add;
        } else {
            return String.valueOf(add);
        }
    }

    // Builds an ID of the given length from the millisecond timestamp plus a rolling 5-digit counter
    public static String getIDByCurrentTime(int length) {
        String timeStr = String.valueOf(System.currentTimeMillis());
        String strOfAdd = getStrOfAdd();
        // The cases assume a 13-digit timestamp string; e.g. length 15 with counter "00042"
        // appends "42".
        switch (length) {
            case 13:
                return timeStr;
            case 14:
                return timeStr + strOfAdd.substring(strOfAdd.length() - 1);
            case 15:
                return timeStr + strOfAdd.substring(strOfAdd.length() - 2);
            case 16:
                return timeStr + strOfAdd.substring(strOfAdd.length() - 3);
            case 17:
                return timeStr + strOfAdd.substring(strOfAdd.length() - 4);
            case 18:
                return timeStr + strOfAdd;
            default:
                // Longer IDs insert zeros between the timestamp and the full counter, e.g. length
                // 20 adds "00".
                if (length > 18) {
                    String zeros = "";
                    for (int i = 0; i < length - 18; i++) {
                        zeros = zeros + "0";
                    }
                    return timeStr + zeros + strOfAdd;
                }
                String trimmed = timeStr;
                // Shorter IDs drop leading timestamp digits, e.g. length 10 removes three, keeping
                // the faster-changing last ten; the counter is still advanced but not used.
                for (int i = 0; i < 13 - length; i++) {
                    trimmed = trimmed.substring(1);
                }
                return trimmed;
        }
    }
}
