package net.obdefen.util.string;

/**
 * 文字列のユーティリティ
 */
public class StringUtil {

    /**
     * 数字のみの文字列か判定
     * True only for a non-empty string of ASCII digits that Integer.parseInt accepts, so a
     * caller's parseInt after it cannot throw. False for null, "" and values beyond int.
     */
    public static boolean isNumber(String str) {
        if (str == null || !str.matches("[0-9]+")) {
            return false;
        }
        try {
            // The regex alone passes digit runs such as "2147483648" that overflow int. parseInt
            // rejects them here.
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
