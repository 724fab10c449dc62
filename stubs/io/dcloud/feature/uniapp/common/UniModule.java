/* Stand-in for the JS app host's module base class (the host is not served by any registry). */
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

/** A module without a view; the host sets the page instance before calling its methods. */
public class UniModule {
    public UniSDKInstance mUniSDKInstance;
}
