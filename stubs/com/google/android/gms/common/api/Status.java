// Stand-in for Google Play services' Status: RESULT_SUCCESS (code 0) and RESULT_INTERNAL_ERROR (code 8).
package com.google.android.gms.common.api;

public final class Status {
    public static final Status RESULT_SUCCESS = new Status(0);
    public static final Status RESULT_INTERNAL_ERROR = new Status(8);

    public final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }
}
