// Stand-in for PersistentCookieJar's ClearableCookieJar (com.franmontiel:PersistentCookieJar, not served).
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

/** A CookieJar whose cookies can be dropped: all of them, or only the session (non-persistent) ones. */
public interface ClearableCookieJar extends CookieJar {

    void clearSession();

    void clear();
}
