package net.obdefen.util.string;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void isNumberOnlyForDigitsThatParseIntTakes() {
        assertTrue(StringUtil.isNumber("0"));
        assertTrue(StringUtil.isNumber("2147483647"));
        for (String s : new String[]{null, "", "12a", "-1", " 1", "1.5", "１２", "2147483648"}) {
            assertFalse(s, StringUtil.isNumber(s));
        }
    }
}
