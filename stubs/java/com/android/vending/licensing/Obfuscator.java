// Stands in for the Android Market licensing library's Obfuscator.
package com.android.vending.licensing;

public interface Obfuscator {
}
