/* Stand-in for the JS app host's text field (the host is not served by any registry). */
package io.dcloud.common.core.ui.keyboard;

import android.content.Context;
import android.widget.EditText;

/** The host's input view: a plain EditText. */
public class DCEditText extends EditText {
    public DCEditText(Context context) {
        super(context);
    }
}
