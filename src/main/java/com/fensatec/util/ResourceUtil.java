package com.fensatec.util;

import android.content.Context;

public class ResourceUtil {
    /**
     * The id of the app's resource of this type and name, 0 when there is none.
     */
    public static int getResourcesIdByName(Context context, String type, String name) {
        // Looked up in the app's own package. type is a resource type such as "drawable".
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
