/*
 * Per-call settings for HttpHelper; both timeouts are in milliseconds.
 */
package meta.mhelper;

public class HttpRequestConfig {
    public String method = "GET";
    public int connectTimeout = 10000;
    public int readTimeout = 60000;
    public int retryCount = 0;
    public String contentType = null;
}
