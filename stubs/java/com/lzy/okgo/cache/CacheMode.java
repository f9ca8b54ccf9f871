/* Stand-in for OkGo 3 (com.lzy.okgo): when a request reads its cached reply. */
package com.lzy.okgo.cache;

public enum CacheMode {
    /** never cache */
    NO_CACHE,
    /** on a failed request, hand on the last reply stored under the cache key */
    REQUEST_FAILED_READ_CACHE,
    DEFAULT
}
