// Plain stand-in for the Google Play services class com.google.android.gms.common.ConnectionResult,
// written from its callers: the availability check's result code and the failed-connection callback's argument.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
