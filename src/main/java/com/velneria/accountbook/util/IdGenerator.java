/*
 * Hands out ids one at a time under a lock, and remembers the last one so that ids keep rising.
 */
package com.velneria.accountbook.util;

import com.velneria.accountbook.backup.AppPrefs;

/**
 * Ids for records, categories, pay accounts and balance notes: the time in milliseconds times 16
 * plus this device's digit (0-15), so ids made on two devices don't meet; never the same twice.
 */
public final class IdGenerator {
    private static long last;

    private IdGenerator() {
    }

    public static synchronized Long nextId() {
        long id = System.currentTimeMillis() * 16 + AppPrefs.getMachineUuidDigit();
        if (id <= last) {
            // Adding 16 keeps the device digit in the low four bits. With digit 3, two calls in
            // one millisecond give ms*16+3 and then (ms+1)*16+3.
            id = last + 16;
        }
        last = id;
        return id;
    }

    public static Long generateId() {
        return nextId();
    }
}
