/*
 * Turns strings into Base64 text by XOR-ing their UTF-8 bytes with every byte of a key in turn.
 * decrypt reverses this, and because XOR undoes itself it returns the plaintext only when given
 * the same key. Failures are printed and reported as null.
 */
package com.obridor.ads.common.crypto;

import java.io.UnsupportedEncodingException;

public final class XorCodec {
    static  {
        final byte[] KEY = "XOR_KEY_PLACEHOLDER".getBytes();
    }

    // 加密字符串，@param str明文，@return 加密后的字符串，失败返回null
    public static String encrypt(String str, String key) {
        try {
            // A null str throws NullPointerException here, which the catch below does not handle.
            byte[] bytes = str.getBytes("utf-8");
            return encryptBytes(bytes, key);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 加密二进制，@param bytes二进制数据，@return 加密后的字符串，失败返回null
    private static String encryptBytes(byte[] bytes, String key) {
        try {
            // 1. xor encrypt
            byte[] keyBytes = key.getBytes("utf-8");
            // Each key byte is applied over the whole array in sequence, so the output equals XOR
            // with all key bytes folded together: key bytes 0x0F and 0x03 give the same result as
            // the single byte 0x0C.
            byte[] xorBytes = xorWithKey(bytes, keyBytes);

            // 2. base64 encode
            return Base64Coder.encode(xorBytes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // 按位异或，@param data明文数据，@param xorByte异或字节密钥，@return 密文数据
    private static byte[] xorByte(byte[] data, byte xorByte) {
        try {
            byte[] out = new byte[data.length];
            for (int i = 0; i < data.length; i++) {
                out[i] = (byte) (data[i] ^ xorByte);
            }
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    // 按照多字节循环异或，@param data明文数据，@param xorBytes异或字节数组密钥，@return 密文数据
    private static byte[] xorWithKey(byte[] data, byte[] xorBytes) {
        byte[] dstBytes = data;
        // With an empty key the loop never runs and the input array itself is returned.
        for (int i = 0; i < xorBytes.length; i++) {
            dstBytes = xorByte(dstBytes, xorBytes[i]);
        }
        return dstBytes;
    }

    // 解密密文，@param secretData密文数据，@param key密钥(需要和加密密钥一致)，
    // @return 解密后的明文字符串，失败返回null
    public static String decrypt(String secretData, String key) {
        try {
            // 1. decode base64
            byte[] data = Base64Coder.decode(secretData);
            // 2. xor decrypt
            byte[] keyBytes = key.getBytes("utf-8");
            byte[] bytes = xorWithKey(data, keyBytes);
            // 3.to string
            return new String(bytes, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
