/*
 * Fixes by example how QueryStringBuilder and UrlQueryBuilder turn parameter maps into query
 * strings. It also fixes how CommonUtils converts between hex text, byte arrays, base64 and
 * zero-padded strings. Each assertion is a worked input and output pair.
 */
package com.tencent.txccm.base.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.collection.ArrayMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/** The strings that get signed (sorted queries) and the byte/hex rules the QR codes are built from. */
@RunWith(RobolectricTestRunner.class)
public class QueryRulesTest {

    @Test
    public void sortedQueriesKeepOnlyNonEmptyValues() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        params.put("c", 3);
        params.put("d", "");
        // Keys come out sorted. The Integer value of c and the empty value of d are both dropped,
        // leaving only a=1&b=2.
        assertEquals("a=1&b=2", QueryStringBuilder.buildSortedQuery(params));

        ArrayMap<String, String> tac = new ArrayMap<>();
        tac.put("z", "a%20b");
        tac.put("B", "x");
        tac.put("sign", "s");
        tac.put("e", "");
        // Order follows character codes, so upper-case B comes before z. The key in the exclusion
        // list (sign) and the empty e are left out, and the value comes out URL-decoded, with %20
        // as a space.
        assertEquals("B=x&z=a b", UrlQueryBuilder.buildQuery(tac, true, new ArrayList<>(Collections.singletonList("sign"))));
    }

    @Test
    public void hexAndByteRules() {
        // Hex input is read in either case. An odd-length string gives null rather than an
        // exception.
        assertArrayEquals(new byte[] {0x0A, (byte) 0xFF}, CommonUtils.hexToBytes("0aFF"));
        assertNull(CommonUtils.hexToBytes("abc"));
        // Hex output is upper case, two digits per byte.
        assertEquals("0AFF", CommonUtils.bytesToHex(new byte[] {0x0A, (byte) 0xFF}));
        // Bytes come out most significant first: 0x1234 in two bytes is 0x12 then 0x34.
        assertArrayEquals(new byte[] {0x12, 0x34}, CommonUtils.intToBytes(0x1234, 2));
        // true pads on the left and false on the right, up to the given length.
        assertEquals("007", CommonUtils.padWithZeros("7", 3, true));
        assertEquals("700", CommonUtils.padWithZeros("7", 3, false));
        // The hex is decoded to bytes first, so 41 42 becomes the two bytes 0x41 0x42, which
        // encode to QUI=.
        assertEquals("QUI=", CommonUtils.hexToBase64("4142"));
        // A query string is not JSON. parseJson yields an empty object instead of throwing.
        assertEquals(0, CommonUtils.parseJson("a=1&b=2").length());
    }
}
