// Stand-in for Google Play services' Status: e is success (code 0), z an internal error (code 8).
package com.google.android.gms.common.api;

public final class Status {
    public static final Status e = new Status(0);
    public static final Status z = new Status(8);

    public final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }
}
