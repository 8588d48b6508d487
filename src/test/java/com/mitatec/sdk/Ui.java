/*
 * Test helpers that act on screen as a user would: until pumps the Robolectric main looper and
 * polls a condition, log waits through until for a matching log line, and type and text write and
 * read a dialog's text view by id.
 */
package com.mitatec.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

/** What the tests and the example do on screen, as a user would. */
public final class Ui {
    /** Runs the main looper until the condition holds, while background threads do their part. */
    public static void until(BooleanSupplier condition) {
        // A ten-second wall-clock deadline, after which the test fails instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before each check means a condition made true by a task posted to the main
            // looper is seen on the same pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The first line logged under the tag that starts with the prefix, once there is one. */
    public static String log(String tag, String prefix) {
        // found[0] is set whenever until returns, since the lambda fills it before returning true.
        String[] found = new String[1];
        until(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (item.msg.startsWith(prefix)) {
                    found[0] = item.msg;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    public static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
