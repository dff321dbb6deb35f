// Stands in for the Android Market licensing library's AESObfuscator.
package com.android.vending.licensing;

public class AESObfuscator implements Obfuscator {
    /**
     * Arguments ignored; the library's derives a cipher key from them.
     */
    public AESObfuscator(byte[] salt, String application_id, String device_id) {
    }
}
