/*
 * Checks two helpers that need no running game: Version ordering by numeric parts, and the
 * Security round trip in both directions, including rejection of altered text.
 */
package com.torlelia.englishdaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torlelia.englishdaren.Common.Security;
import com.torlelia.englishdaren.Common.Version;

import org.json.JSONObject;
import org.junit.Test;

public class RulesTest {
    private static int compare(String a, String b) {
        // signum turns any positive or negative result into 1 or -1, so the asserts can compare
        // exact values.
        return Integer.signum(new Version(a).compareTo(new Version(b)));
    }

    @Test
    public void versionsComparePartByPartAsNumbers() {
        assertEquals(1, compare("1.10", "1.9"));
        assertEquals(-1, compare("1.5.0", "1.5.1"));
        assertEquals(0, compare("1.5", "1.5.0"));
        assertEquals(1, compare("2", "1.99.99"));
        assertEquals(0, compare("1.5.0", "1.5.0"));
    }

    @Test
    public void securityRoundTripsAsTheGameAndTheServerUseIt() throws Exception {
        JSONObject sent = new JSONObject().put("command", "login").put("weibo_screen_name", "小明");
        // RequestParams prints as data= followed by the encoded value, so the rest of the string
        // is the encrypted text.
        String request = Security.TechractEncrypt(sent).toString();
        assertTrue(request.startsWith(Security.PARAM_DATA + "="));
        String data = request.substring(Security.PARAM_DATA.length() + 1);
        assertTrue(!data.contains("login"));
        assertEquals(sent.toString(), Security.decrypt(data));
        String reply = Security.encrypt(sent.toString());
        // A fresh random IV on each call makes two encryptions of the same text differ.
        assertNotEquals(reply, Security.encrypt(sent.toString()));
        assertEquals("小明", Security.TechractDecrypt(reply).getString("weibo_screen_name"));
        try {
            // Replacing the last eight characters alters the final cipher block, so decryption or
            // parsing is expected to throw.
            Security.TechractDecrypt(reply.substring(0, reply.length() - 8) + "AAAAAAA=");
            fail("a tampered reply decrypted");
        } catch (Exception expected) {
        }
    }
}
