/* Stand-in for the JS app host's callback into a page (the host is not served by any registry). */
package io.dcloud.feature.uniapp.bridge;

/** Hands a result back to the JS function that made the call. */
public interface UniJSCallback {
    void invoke(Object data);

    /** Hands a result back and keeps the JS function for later results. */
    default void invokeAndKeepAlive(Object data) {
        invoke(data);
    }
}
