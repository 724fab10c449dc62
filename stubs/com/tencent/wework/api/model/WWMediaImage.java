/* Stand-in for the WeWork app's API (the app lives on the device; no registry serves its API). */
package com.tencent.wework.api.model;

import android.content.Intent;

/** An image, carried as its encoded bytes. */
public class WWMediaImage extends WWBaseMessage {
    public String fileName;
    public byte[] fileData;

    @Override
    public void toIntent(Intent intent) {
        super.toIntent(intent);
        intent.putExtra("fileName", fileName)
                .putExtra("fileData", fileData);
    }
}
