package com.ad.wrapper;

/**
 * Nothing in the library gives sharing any work yet.
 */
class Share {
    static void init() {
    }
}
