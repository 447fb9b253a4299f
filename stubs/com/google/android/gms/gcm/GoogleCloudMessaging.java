// Stand-in for Google Play services' GoogleCloudMessaging: only the InstanceID scope name for
// GCM tokens is needed.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
