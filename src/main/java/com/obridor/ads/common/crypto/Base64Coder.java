package com.obridor.ads.common.crypto;

import android.util.Base64;

/**
 * Standard Base64 without line breaks, as XorCodec sends it.
 */
final class Base64Coder {

    private Base64Coder() {
    }

    static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    static byte[] decode(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
