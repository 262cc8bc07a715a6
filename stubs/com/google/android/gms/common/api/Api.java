// Stand-in for Play Services Api: names an API added to a client builder.
package com.google.android.gms.common.api;

public final class Api {
    public final String name;

    public Api(String name) {
        this.name = name;
    }
}
