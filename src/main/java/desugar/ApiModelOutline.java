/*
 * Gives each newer Android call its own static method, and each non-empty method passes its
 * arguments straight to the platform method, constructor or field. Callers can then reach these
 * calls through this one class, while the two empty methods do nothing.
 */
package desugar;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.PlaybackParams;
import android.os.Handler;
import android.view.ActionMode;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import io.dcloud.common.core.ui.keyboard.DCEditText;

import java.nio.file.FileSystemException;

// Static wrappers around newer platform APIs.
public final class ApiModelOutline {
    /**
     * The flags go to the Context.registerReceiver overload that takes them, such as whether the
     * receiver is exported. The returned Intent is the current sticky broadcast matching the
     * filter, or null.
     */
    public static Intent registerReceiver(AppCompatActivity appCompatActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int flags) {
        return appCompatActivity.registerReceiver(broadcastReceiver, intentFilter, flags);
    }

    /**
     * Only broadcasters holding broadcastPermission reach the receiver, and onReceive runs on the
     * handler's thread.
     */
    public static Intent registerReceiver(AppCompatActivity appCompatActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, String broadcastPermission, Handler handler, int flags) {
        return appCompatActivity.registerReceiver(broadcastReceiver, intentFilter, broadcastPermission, handler, flags);
    }

    public static PlaybackParams createPlaybackParams() {
        return new PlaybackParams();
    }

    public static FileSystemException newFileSystemException(String file) {
        return new FileSystemException(file);
    }

    public static void placeholder() {
    }

    /**
     * The mode controls how the window is laid out around a display cutout once these params are
     * applied to the window.
     */
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams layoutParams, int mode) {
        layoutParams.layoutInDisplayCutoutMode = mode;
    }

    /**
     * The callback drives the floating menu shown at the text cursor's insertion handle.
     */
    public static void setCustomInsertionActionModeCallback(DCEditText editText, ActionMode.Callback callback) {
        editText.setCustomInsertionActionModeCallback(callback);
    }

    public static void otherPlaceholder() {
    }
}
