// Stand-in for Google Play services' Api: names an API that a client is built with, and the type of its options.
package com.google.android.gms.common.api;

public class Api<O> {
}
