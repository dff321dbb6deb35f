// Stands in for the Android Market licensing library's Policy.
package com.android.vending.licensing;

/**
 * No methods here; the library's decides whether access is allowed.
 */
public interface Policy {
}
