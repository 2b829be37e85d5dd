/*
 * Checks a file reached from the given Context and reports the result as an int status, resolving
 * every class and method by names that decodeString builds from STRING_TABLE. verify opens a read
 * handle, checks an 8-byte block by CRC32, reads a record count and an offset, then walks that
 * many records, checking each record's first 8 bytes and its variable-length bytes by CRC32
 * against fixed constants. The first record fixes a reference value that each later record's value
 * is compared with. Every exit closes the handle before returning or rethrowing.
 */
package app.loader;

import android.content.Context;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.zip.CRC32;

public final class IntegrityChecker {

    /**
     * Delta-encoded source for decodeString; each call reads size + 23 consecutive entries from
     * its index onward, so that range must stay within the table.
     */
    private static final byte[] STRING_TABLE = new byte[]{-8, 1, 8, -22, 42, 11, 3, 20, -31, 22, 7, 13, -5, 11, 3, -29, 49, -6, 6, -16, 22, 24, -7, 18, -5, 19, 2, -1, 0, -49, 58, 17, 4, 11, -10, 14, 11, -65, 26, 49, 4, 11, -10, 24, 1, -2, 14, -2, 18, -7, -3, 3, 12, -41, 60, 0, -10, 19, -8, 1, 8, -12, 26, 12, 8, 7, -4, 26, -16, -46, 64, 11, -60, 41, 20, 18, -5, 16, 3, -39, 39, 5, 7, 19, 5, -40, 40, 8, -2, -8, 1, 8, -25, 52, -4, 5, 18, -9, 5, 11};

    /**
     * Reads records through reflectively resolved classes and checks their CRC32 values.
     * Returns 0 when every check passes, 8 on an I/O error, otherwise another non-zero status code.
     */
    public static int verify(Context ctx) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        try {
            try {
                // Calls a no-argument method on ctx; its result becomes the first constructor
                // argument of the handle, opened with mode "r".
                Object source = Class.forName(decodeString(23, -1, -9)).getMethod(decodeString(6, -6, -3), (Class[]) null).invoke(ctx, (Object[]) null);
                // The handle comes from a class with a (String, String) constructor, and every
                // later read on it goes through that same class.
                Object handle = Class.forName(decodeString(66, 0, 0)).getDeclaredConstructor(new Class[]{String.class, String.class}).newInstance(new Object[]{source, "r"});
                check:
                {
                    CRC32 crc32;
                    byte[] record;
                    int remaining;
                    int referenceValue;
                    Throwable th;
                    try {
                        // Takes the Long from the handle's no-argument method minus 22; e.g. a
                        // result of 1000 gives 978, passed to the long-argument call that follows.
                        long start = ((Long) Class.forName(decodeString(66, 0, 0)).getMethod(decodeString(45, -18, 2), (Class[]) null).invoke(handle, (Object[]) null)).longValue() - 22;
                        Class.forName(decodeString(66, 0, 0)).getMethod(decodeString(97, -20, 9), new Class[]{Long.TYPE}).invoke(handle, new Object[]{Long.valueOf(start)});
                        crc32 = new CRC32();
                        record = new byte[8];
                        // Fills all 8 bytes of record; a CRC32 mismatch breaks out of the check
                        // block, which closes the handle and returns 1.
                        Class.forName(decodeString(66, 0, 0)).getMethod(decodeString(89, -15, 8), new Class[]{record.getClass()}).invoke(handle, new Object[]{record});
                        crc32.update(record);
                        if (crc32.getValue() != 2844092735L) {
                            break check;
                        }
                        // Short.reverseBytes swaps the two bytes read, e.g. 0x0300 becomes 3; the
                        // swapped value is how many records the loop visits.
                        remaining = Short.reverseBytes(((Short) Class.forName(decodeString(66, 0, 0)).getMethod(decodeString(58, -15, 8), (Class[]) null).invoke(handle, (Object[]) null)).shortValue());
                        Class.forName(decodeString(66, 0, 0)).getMethod(decodeString(50, -15, 9), new Class[]{Integer.TYPE}).invoke(handle, new Object[]{Integer.valueOf(6)});
                        // Same byte swap for a 4-byte int, widened to long and used as the
                        // position where the records start.
                        long next = (long) Integer.reverseBytes(((Integer) Class.forName(decodeString(66, 0, 0)).getMethod(decodeString(0, -17, 8), (Class[]) null).invoke(handle, (Object[]) null)).intValue());
                        Class.forName(decodeString(66, 0, 0)).getMethod(decodeString(97, -20, 9), new Class[]{Long.TYPE}).invoke(handle, new Object[]{Long.valueOf(next)});
                        // -1 marks that no reference value has been taken yet.
                        referenceValue = -1;
                    } catch (Throwable th2) {
                        // A failure while reading the header closes the handle before the
                        // throwable is rethrown.
                        th = th2;
                        Class.forName(decodeString(66, 0, 0)).getMethod("close", (Class[]) null).invoke(handle, (Object[]) null);
                        throw th;
                    }
                    while (true) {
                        finished:
                        {
                            badRecord:
                            {
                                int entryValue;
                                long checksum;
                                compare:
                                {
                                    try {
                                        // Post-decrement: with remaining 2 the body runs twice,
                                        // then the loop ends with status 0; a zero or negative
                                        // count returns 0 at once.
                                        if (remaining-- <= 0) {
                                            break finished;
                                        }
                                        Class.forName(decodeString(66, 0, 0)).getMethod(decodeString(89, -15, 8), new Class[]{record.getClass()}).invoke(handle, new Object[]{record});
                                        crc32.reset();
                                        crc32.update(record);
                                        // Each record must start with 8 bytes whose CRC32 matches
                                        // this constant, otherwise the status is 2.
                                        if (crc32.getValue() != 1388741895L) {
                                            break badRecord;
                                        }
                                        Class.forName(decodeString(66, 0, 0)).getMethod(decodeString(50, -15, 9), new Class[]{Integer.TYPE}).invoke(handle, new Object[]{Integer.valueOf(20)});
                                        // The entry length is another swapped short; a negative
                                        // length makes array creation throw, which the catch below
                                        // turns into closing and rethrowing.
                                        byte[] entryBytes = new byte[Short.reverseBytes(((Short) Class.forName(decodeString(66, 0, 0)).getMethod(decodeString(58, -15, 8), (Class[]) null).invoke(handle, (Object[]) null)).shortValue())];
                                        Class.forName(decodeString(66, 0, 0)).getMethod(decodeString(50, -15, 9), new Class[]{Integer.TYPE}).invoke(handle, new Object[]{Integer.valueOf(12)});
                                        entryValue = Integer.reverseBytes(((Integer) Class.forName(decodeString(66, 0, 0)).getMethod(decodeString(0, -17, 8), (Class[]) null).invoke(handle, (Object[]) null)).intValue());
                                        Class.forName(decodeString(66, 0, 0)).getMethod(decodeString(89, -15, 8), new Class[]{entryBytes.getClass()}).invoke(handle, new Object[]{entryBytes});
                                        // crc32 is not reset here, so checksum covers the 8 record
                                        // bytes followed by the entry bytes.
                                        crc32.update(entryBytes);
                                        checksum = crc32.getValue();
                                        // Once a reference exists, checking moves past the compare
                                        // block to the value tests.
                                        if (referenceValue >= 0) {
                                            break compare;
                                        }
                                        // The first record must match this checksum; its value becomes the reference.
                                        if (checksum == 3286905046L) {
                                            // A negative entryValue leaves referenceValue below
                                            // zero, so the next record is again treated as the
                                            // first.
                                            referenceValue = entryValue;
                                            continue;
                                        }
                                    } catch (Throwable th2) {
                                        th = th2;
                                        break;
                                    }
                                    // A first record whose checksum misses the constant gives
                                    // status 3.
                                    Class.forName(decodeString(66, 0, 0)).getMethod("close", (Class[]) null).invoke(handle, (Object[]) null);
                                    return 3;
                                }
                                // Records outside these three checksums may not carry a negative
                                // value (status 6) or one above the reference (status 7); with
                                // reference 100, 150 gives 7 and 40 passes.
                                if (checksum != 2305745111L && checksum != 4254087999L && checksum != 3845907709L) {
                                    if (entryValue < 0) {
                                        Class.forName(decodeString(66, 0, 0)).getMethod("close", (Class[]) null).invoke(handle, (Object[]) null);
                                        return 6;
                                    }
                                    if (entryValue > referenceValue) {
                                        Class.forName(decodeString(66, 0, 0)).getMethod("close", (Class[]) null).invoke(handle, (Object[]) null);
                                        return 7;
                                    }
                                    continue;
                                }
                                // Records matching one of the three checksums must not fall below
                                // the reference; with reference 100, 40 gives 5 and 100 or more
                                // passes.
                                if (entryValue < referenceValue) {
                                    Class.forName(decodeString(66, 0, 0)).getMethod("close", (Class[]) null).invoke(handle, (Object[]) null);
                                    return 5;
                                }
                                continue;
                            }
                            Class.forName(decodeString(66, 0, 0)).getMethod("close", (Class[]) null).invoke(handle, (Object[]) null);
                            return 2;
                        }
                        Class.forName(decodeString(66, 0, 0)).getMethod("close", (Class[]) null).invoke(handle, (Object[]) null);
                        return 0;
                    }
                    // Reached only through the break in the loop's catch: the handle is closed,
                    // then that throwable is rethrown.
                    Class.forName(decodeString(66, 0, 0)).getMethod("close", (Class[]) null).invoke(handle, (Object[]) null);
                    throw th;
                }
                // Reached only when the header block's CRC32 fails.
                Class.forName(decodeString(66, 0, 0)).getMethod("close", (Class[]) null).invoke(handle, (Object[]) null);
                return 1;
            } catch (IOException e) {
                // An IOException reaching this catch gives status 8; other throwables go on to the
                // outer catch.
                return 8;
            }
        } catch (Throwable undeclared) {
            // rethrow throws first; the throw keyword only satisfies the compiler's flow analysis.
            throw rethrow(undeclared);
        }
    }

    // Builds a string from the table, starting at the given index.
    private static String decodeString(int index, int size, int value) {
        int pos = 0;
        byte[] table = STRING_TABLE;
        int tableIndex = index;
        // The first character is value plus 106, and size grows by 24 to become the output length.
        int current = value + 106;
        size += 24;
        byte[] chars = new byte[size];
        while (true) {
            int nextPos = pos + 1;
            // The byte cast wraps any running total outside -128..127.
            chars[pos] = (byte) current;
            if (nextPos >= size) {
                // The hibyte-0 String constructor maps each byte to a char whose high byte is
                // zero.
                return new String(chars, 0);
            }
            pos = nextPos;
            int nextIndex = tableIndex + 1;
            // Each next character is the previous one plus the table entry minus 5, so the entry
            // at index shapes the second character, not the first.
            current += table[tableIndex] - 5;
            tableIndex = nextIndex;
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates as is; the
        // RuntimeException return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
