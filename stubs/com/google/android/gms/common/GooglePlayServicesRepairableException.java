// Stand-in for Google Play services' GooglePlayServicesRepairableException: thrown when
// Play services needs an update or to be enabled. The stand-ins never throw it; it exists so
// callers can catch it.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
