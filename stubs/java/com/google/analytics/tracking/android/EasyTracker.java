// Stands in for the Google Analytics SDK's EasyTracker, named as a field type only.
package com.google.analytics.tracking.android;

public class EasyTracker {
}
