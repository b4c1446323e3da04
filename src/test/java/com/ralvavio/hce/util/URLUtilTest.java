package com.ralvavio.hce.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The query reading that the card-adding page's result (AddCardScreen) rests on. */
public class URLUtilTest {

    @Test
    public void readsTheNamedParameterOnlyAndNothingForANameWithoutValue() {
        String result = "https://example.com/addcard/result?cardSuccess=1&oldcardId=3&cardId=7&cardType=MASTERCARD";
        assertEquals("7", URLUtil.getURLParam(result, "cardId"));
        assertEquals("MASTERCARD", URLUtil.getURLParam(result, "cardType"));
        assertNull(URLUtil.getURLParam("https://example.com/addcard/result?cardSuccess=1&cardType", "cardType"));
    }
}
