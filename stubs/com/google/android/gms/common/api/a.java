// Stand-in for Play Services Api: names an API added to a client builder.
package com.google.android.gms.common.api;

public final class a {
    public final String name;

    public a(String name) {
        this.name = name;
    }
}
