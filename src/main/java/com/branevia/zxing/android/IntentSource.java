/*
 * Enumerates four intent sources, with NONE as the no-source value.
 */
package com.branevia.zxing.android;

public enum IntentSource {
    NATIVE_APP_INTENT,

    PRODUCT_SEARCH_LINK,

    ZXING_LINK,

    NONE,

}
