/* Stand-in for the WeWork app's API (the app lives on the device; no registry serves its API). */
package com.tencent.wework.api.model;

import android.content.Intent;

/** A link card: title, description and the page it opens. */
public class WWMediaLink extends WWBaseMessage {
    public String title;
    public String description;
    public String webpageUrl;

    @Override
    public void toIntent(Intent intent) {
        super.toIntent(intent);
        intent.putExtra("title", title)
                .putExtra("description", description)
                .putExtra("webpageUrl", webpageUrl);
    }
}
