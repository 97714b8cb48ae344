/*
 * Looks up resource IDs by name at runtime, for layouts, strings and view IDs, in the calling
 * context's own package through Resources.getIdentifier.
 */
package com.ralrimex.internal.util;

import android.content.Context;

public class ResourceUtil {
    public static final String RESTYPE_LAYOUT = "layout";

    public static final String RESTYPE_ID     = "id";

    public static final String RESTYPE_STRING = "string";

    public static int getLayoutId(Context context, String layoutName) {
        return context.getResources()
                .getIdentifier(layoutName, RESTYPE_LAYOUT, context.getPackageName());
    }

    public static int getStringId(Context context, String stringName) {
        return context.getResources()
                .getIdentifier(stringName, RESTYPE_STRING, context.getPackageName());
    }

    /**
     * Returns 0 when no resource of that name and type exists, so callers should check before
     * using the result.
     */
    public static int getId(Context context, String idName) {
        return context.getResources()
                .getIdentifier(idName, RESTYPE_ID, context.getPackageName());
    }

}
