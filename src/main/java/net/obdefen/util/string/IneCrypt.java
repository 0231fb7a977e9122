package net.obdefen.util.string;

import android.content.Context;
import android.util.Base64;

import net.obdefen.myojiSengoku.MyojiSengokuUserData;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 稲ポイント（ゲーム内通貨）の読み書き。
 * The balance is kept AES-encrypted (Base64 text) under one key of the user DB's defaults table,
 * so the stored text is not the plain number. The harvest variants read and write the same
 * balance. A missing or unreadable value reads as 0.
 */
public class IneCrypt {

    private static final String KEY_NAME = "inePoints";
    /**
     * AES needs a 16, 24 or 32 byte key. Changing these bytes leaves every stored balance
     * undecryptable, and each then reads as 0.
     */
    private static final byte[] KEY = "myojiSengokuIneP".getBytes(StandardCharsets.UTF_8);
    /**
     * The padding lets decimal text of any length be encrypted. Example: "12000" is 5 bytes,
     * padded to one 16-byte block, which becomes 24 Base64 characters.
     */
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    // 稲ポイント取得
    public static long getInePoints(Context context) {
        // No stored value means no balance yet, so 0.
        String val = MyojiSengokuUserData.getInstance(context, context.getAssets()).getDefaults(KEY_NAME);
        if (val == null) {
            return 0;
        }
        try {
            // Bad Base64, a wrong key or plaintext that is not a long all land in the catch and
            // read as 0.
            byte[] plain = crypt(Cipher.DECRYPT_MODE, Base64.decode(val, Base64.NO_WRAP));
            return Long.parseLong(new String(plain, StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    // 稲ポイント書き込み
    public static void setInePoints(Context context, long inePoints) {
        String val;
        try {
            // Stored as decimal text, so the read side parses it back with Long.parseLong.
            byte[] enc = crypt(Cipher.ENCRYPT_MODE, Long.toString(inePoints).getBytes(StandardCharsets.UTF_8));
            val = Base64.encodeToString(enc, Base64.NO_WRAP);
        } catch (Exception e) {
            // AES is always present on Android and the JVM
            throw new IllegalStateException(e);
        }
        MyojiSengokuUserData.getInstance(context, context.getAssets()).insertDefaults(KEY_NAME, val);
    }

    // 収穫画面用（同じ稲ポイント）
    public static long getInePointsHarvest(Context context) {
        // Same stored key as getInePoints, so the harvest screen and the others always see one
        // balance.
        return getInePoints(context);
    }

    public static void setInePointsHarvest(Context context, long inePoints) {
        setInePoints(context, inePoints);
    }

    private static byte[] crypt(int mode, byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(KEY, "AES"));
        return cipher.doFinal(input);
    }
}
