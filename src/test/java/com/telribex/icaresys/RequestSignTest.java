/*
 * Checks TOMD5 against known MD5 digests, and checks that GetKey.getkey returns a suffix holding a
 * 14-digit posttime and a sign equal to the MD5 of that posttime followed by the shared key.
 */
package com.telribex.icaresys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fentavia.tools.TOMD5;
import com.telribex.icaresys.tools.GetKey;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;

public class RequestSignTest {

	@Test
	public void md5IsThirtyTwoLowerCaseHexDigits() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", TOMD5.MD5Test("abc"));
		assertEquals("9d6912af6ffa5c91a5c6895b99f0bcd1", TOMD5.MD5Test("护工"));
	}

	@Test
	public void theSignIsTheMd5OfThePostTimeAndTheSharedKey() throws Exception {
		// The key is read from data.json at run time, so the test follows whatever key that file
		// holds.
		String key = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
				StandardCharsets.UTF_8)).getString("sign_key");
		Matcher m = Pattern.compile("&posttime=(\\d{14})&sign=([0-9a-f]{32})").matcher(GetKey.getkey());
		assertTrue(m.matches());
		// The hash input is the posttime with the key appended, in that order.
		assertEquals(TOMD5.MD5Test(m.group(1) + key), m.group(2));
	}
}
