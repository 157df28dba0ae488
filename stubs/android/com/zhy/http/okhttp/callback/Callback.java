// Stand-in for okhttputils' com.zhy.http.okhttp.callback.Callback (not served by Maven Central).
// The app only names the type (in com.zenrotec.Property.http.HttpGet) and calls none of its
// methods, so it has none.
package com.zhy.http.okhttp.callback;

public abstract class Callback<T> {
}
