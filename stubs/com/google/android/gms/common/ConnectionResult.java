// Stand-in for Google Play services' ConnectionResult: the outcome handed to
// GoogleApiClient.OnConnectionFailedListener. The stand-in client never fails to connect,
// so nothing ever creates one; the type exists for the listener's signature.
package com.google.android.gms.common;

public class ConnectionResult {
}
