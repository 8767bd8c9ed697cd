package com.velvovia.store.apps;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// AES in CBC mode with the store server's key and IV; the server sends the message
// as hex text, padded with zero bytes to the block size
public class MCrypt {

    private static final String KEY = "storeHostKey0123";
    private static final String IV = "storeHostIv01234";

    private final boolean trimPadding;

    public MCrypt(boolean hex, boolean trimPadding) {
        this.trimPadding = trimPadding;
    }

    public byte[] decrypt(String text) throws Exception {
        byte[] data = hexToBytes(text.trim());
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(IV.getBytes("UTF-8")));
        byte[] plain = cipher.doFinal(data);
        int end = plain.length;
        while (trimPadding && end > 0 && plain[end - 1] == 0)
            end--;
        return Arrays.copyOf(plain, end);
    }

    private static byte[] hexToBytes(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }
}
