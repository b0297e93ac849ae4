// Stand-in for Google Play services' com.google.android.gms.common.api.Api: the token of an API a client is built
// with (Auth.GOOGLE_SIGN_IN_API), O being its options type.
package com.google.android.gms.common.api;

public class Api<O> {
}
