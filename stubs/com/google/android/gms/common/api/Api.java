// Stand-in for Google Play services' Api: a named handle for one Play services API that a
// GoogleApiClient is built with (e.g. SafetyNet.API).
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
