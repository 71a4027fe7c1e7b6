/*
 * Stand-in for Google Play services' Api (not served by any registry): only names an API added to
 * a GoogleApiClient.
 */
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
