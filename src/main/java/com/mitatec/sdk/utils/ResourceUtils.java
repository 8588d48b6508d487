/*
 * Every lookup goes through Resources.getIdentifier with the context's own package name, so the
 * SDK's layouts and ids must be part of the host app's resources. A name that is not found yields
 * 0 instead of an exception.
 */
package com.mitatec.sdk.utils;

import android.content.Context;

/**
 * Finds the SDK's resources by name in the context's package, so the screens work whatever R
 * class the host app was built with.
 */
public class ResourceUtils {
    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
