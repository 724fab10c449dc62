/* Stand-in for the JS app host's component base class (the host is not served by any registry). */
package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.view.View;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

/** A component with a native view; the view is made from the page's context when first asked for. */
public abstract class UniComponent<T extends View> {
    protected UniSDKInstance mUniSDKInstance;
    private T hostView;

    public UniComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        mUniSDKInstance = instance;
    }

    protected abstract T initComponentHostView(Context context);

    public Context getContext() {
        return mUniSDKInstance.getContext();
    }

    public T getHostView() {
        if (hostView == null) {
            hostView = initComponentHostView(getContext());
        }
        return hostView;
    }

    /** The host calls this when the page's activity is destroyed. */
    public void onActivityDestroy() {
    }
}
