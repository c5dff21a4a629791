package com.sylania.temptraq;

import java.lang.reflect.Field;

/**
 * Robolectric keeps static fields between tests, while each test gets a new application and data
 * folder: the app's singletons are dropped so that they are made again for the new application.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static void resetSingletons() {
        for (String name : new String[]{
                "com.sylania.temptraq.database.PatchDao",
                "com.sylania.temptraq.database.ProfileDao",
                "com.sylania.temptraq.database.NoteStore",
                "com.sylania.temptraq.database.LivePatchCache",
                "com.sylania.temptraq.connect.patch.PatchRepository"}) {
            setStatic(name, "instance", null);
        }
        com.sylania.temptraq.history.HistoryRegistry.histories.clear();
    }

    static void setStatic(String className, String field, Object value) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
