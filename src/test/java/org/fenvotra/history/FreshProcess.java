package org.fenvotra.history;

import java.lang.reflect.Field;

import org.fenvotra.history.db.DatabaseManager;
import org.robolectric.RuntimeEnvironment;

import sun.misc.Unsafe;

/**
 * Robolectric gives every test a new application and data folder but keeps the static fields of
 * the app's classes from the test before. Called first in each test, this puts back what a newly
 * started process has: no DatabaseManager yet and DatabaseHelper's paths in this test's folder.
 */
public final class FreshProcess {

    private FreshProcess() {
    }

    public static void reset() throws Exception {
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        String folder = RuntimeEnvironment.getApplication().getApplicationInfo().dataDir + "//databases//";
        Class<?> helper = Class.forName("org.fenvotra.history.db.DatabaseHelper");
        setStaticFinal(helper.getDeclaredField("DATABASE_FOLDER"), folder);
        setStaticFinal(helper.getDeclaredField("DATABASE_PATH"), folder + "jewishhistory.db");
    }

    private static void setStaticFinal(Field field, Object value) throws Exception {
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Unsafe unsafe = (Unsafe) theUnsafe.get(null);
        unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), value);
    }
}
