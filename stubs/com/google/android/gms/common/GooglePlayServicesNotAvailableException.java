// Stand-in for Google Play services' GooglePlayServicesNotAvailableException: thrown when
// Play services is missing on the device. The stand-ins never throw it; it exists so callers
// can catch it.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
    public GooglePlayServicesNotAvailableException(String message) {
        super(message);
    }
}
