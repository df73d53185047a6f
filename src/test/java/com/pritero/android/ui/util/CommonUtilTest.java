/*
 * Pins down CommonUtil's plain rules by direct calls, with no Android set-up. These are the number
 * token carried by merchant QR codes, the digit and empty-string checks, the JSON getters'
 * defaults and the codes checkStrTime returns. The token test builds the scanned URL and pulls the
 * token out with Regexer and SHOP_QR, so encoding, the URL and decoding are checked together.
 * Dates are made relative to today, so the test gives the same answers on any day.
 */
package com.pritero.android.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pritero.util.Regexer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;

/** The rules that the runnables and screens rest on: QR id tokens, number and empty checks, JSON getters, date range check. */
public class CommonUtilTest {

	/** The pattern CaptureActivity.getShopID uses on a scanned merchant QR code. */
	private static final String SHOP_QR = "http://www.app-host.example/download/app\\?rand=(\\w+)";

	@Test
	public void numberTokenRoundTripsThroughTheScannedUrl() {
		// Ids from one to nine digits, including trailing zeros such as 10 and 100, must survive
		// the round trip.
		for (String id : new String[] { "1", "7", "10", "100", "12345", "987654321" }) {
			String token = CommonUtil.NumberEncode(id);
			// The token must be word characters only, or the (\w+) group in SHOP_QR would cut it
			// short.
			assertTrue(token, token.matches("\\w+"));
			// BusinessBuildeCostActivity's poster, with and without the committee flag
			String url = "http://www.app-host.example/download/app?rand=" + token;
			assertEquals(id, CommonUtil.NumberDecode(Regexer.numberOfSingleGroups(url, SHOP_QR, 1)));
			// The trailing &type=1 stays outside the group because \w stops at &.
			assertEquals(id, CommonUtil.NumberDecode(Regexer.numberOfSingleGroups(url + "&type=1", SHOP_QR, 1)));
		}
		// Only digits encode; a non-digit id yields an empty token, not null.
		assertEquals("", CommonUtil.NumberEncode("12a"));
		// foreign links and altered tokens decode to nothing, so the scan is shown as a plain link
		assertNull(CommonUtil.NumberDecode(null));
		assertNull(CommonUtil.NumberDecode("hello"));
		// A plain number is not a token, so a raw id placed in a link does not decode.
		assertNull(CommonUtil.NumberDecode("12345"));
		String token = CommonUtil.NumberEncode("4321");
		char last = token.charAt(token.length() - 1);
		// Swaps the last character for m, or for f when it already is m, so the token always
		// changes; a one-character change must not decode.
		String altered = token.substring(0, token.length() - 1) + (last == 'm' ? 'f' : 'm');
		assertNull(CommonUtil.NumberDecode(altered));
	}

	@Test
	public void numberAndEmptyChecks() {
		assertTrue(CommonUtil.isNumber("13800000000"));
		assertFalse(CommonUtil.isNumber(""));
		assertFalse(CommonUtil.isNumber("12a"));
		// isNumber accepts only unsigned digit strings: a sign, a decimal point, a dash and the
		// empty string all fail.
		assertFalse(CommonUtil.isNumber("-1"));
		assertFalse(CommonUtil.isNumber("1.5"));
		assertFalse(CommonUtil.isNumber("0571-888"));

		// strIsNull counts blanks and the text null in either case as empty, while isNull below
		// counts only null and "".
		for (String s : new String[] { null, "", "   ", "null", "NULL" }) {
			assertTrue("[" + s + "]", CommonUtil.strIsNull(s));
		}
		assertFalse(CommonUtil.strIsNull("0"));
		assertTrue(CommonUtil.isNull(null));
		assertTrue(CommonUtil.isNull(""));
		assertFalse(CommonUtil.isNull(" "));
		assertFalse(CommonUtil.isNull("null"));
		assertFalse(CommonUtil.isNull("a"));
	}

	@Test
	public void jsonGettersGiveDefaults() throws Exception {
		// One object holds every kind of value the getters meet: a string, a number, a numeric
		// string, JSON null, a boolean and a nested object.
		JSONObject o = new JSONObject("{\"s\":\"店\",\"n\":5,\"ns\":\"7\",\"z\":null,\"b\":false,\"o\":{\"a\":1}}");
		assertEquals("店", CommonUtil.getJsonString("s", o));
		// Non-string values come back as their text; a missing key and JSON null both give null.
		assertEquals("5", CommonUtil.getJsonString("n", o));
		assertEquals("false", CommonUtil.getJsonString("b", o));
		assertNull(CommonUtil.getJsonString("missing", o));
		assertNull(CommonUtil.getJsonString("z", o));

		assertEquals(5, CommonUtil.getJsonInt("n", o));
		// A numeric string parses (7), while text, a missing key and null all fall back to 0.
		assertEquals(7, CommonUtil.getJsonInt("ns", o));
		assertEquals(0, CommonUtil.getJsonInt("s", o));
		assertEquals(0, CommonUtil.getJsonInt("missing", o));
		assertEquals(0, CommonUtil.getJsonInt("z", o));

		// The raw value is returned unconverted, so a number comes back as an Integer equal to 5.
		assertEquals(5, CommonUtil.getJsonObject("n", o));
		assertEquals(1, ((JSONObject) CommonUtil.getJsonObject("o", o)).getInt("a"));
		assertNull(CommonUtil.getJsonObject("missing", o));
		assertNull(CommonUtil.getJsonObject("z", o));
	}

	@Test
	public void checkStrTimeCodes() {
		// Dates are written yyyy-MM-dd, the form checkStrTime reads; a slash date or month 13
		// gives -1.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Calendar c = Calendar.getInstance();
		String today = f.format(c.getTime());
		// c moves ten days back, then twenty ahead, so future lies ten days after today.
		c.add(Calendar.DAY_OF_MONTH, -10);
		String before = f.format(c.getTime());
		c.add(Calendar.DAY_OF_MONTH, 20);
		String future = f.format(c.getTime());

		// Codes as asserted: 0 when the start is today or earlier and not after the end, 1 when
		// the start is still ahead, and 2 when the end comes before the start.
		assertEquals(0, CommonUtil.checkStrTime(before, today));
		assertEquals(0, CommonUtil.checkStrTime(today, today));
		assertEquals(0, CommonUtil.checkStrTime(before, future));
		assertEquals(1, CommonUtil.checkStrTime(future, future));
		assertEquals(2, CommonUtil.checkStrTime(today, before));
		assertEquals(-1, CommonUtil.checkStrTime("2024/01/01", today));
		assertEquals(-1, CommonUtil.checkStrTime(before, "2024-13-40"));
	}
}
