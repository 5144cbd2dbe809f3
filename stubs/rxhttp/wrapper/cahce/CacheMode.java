/*
 * Stand-in for RxHttp 2.5.x's rxhttp.wrapper.cahce.CacheMode (the package name is spelled so in RxHttp).
 * Only REQUEST_NETWORK_FAILED_READ_CACHE changes what the stand-in does.
 */
package rxhttp.wrapper.cahce;

public enum CacheMode {
    ONLY_NETWORK,
    REQUEST_NETWORK_FAILED_READ_CACHE
}
