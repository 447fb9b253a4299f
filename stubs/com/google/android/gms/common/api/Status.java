// Stand-in for Google Play services' Status: a status code where 0 means success.
package com.google.android.gms.common.api;

public final class Status {
    public static final int SUCCESS = 0;
    public static final int NOT_CONNECTED = 4;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Only 0 succeeds here, while the real Status treats any code up to 0 as success.
     */
    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }
}
