// Stand-in for PersistentCookieJar's ClearableCookieJar (com.franmontiel:PersistentCookieJar, not served).
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

/** The cookie jar type the app's network module hands to OkHttp. */
public interface ClearableCookieJar extends CookieJar {
}
