/*
 * Gets the running Application object and keeps it for later calls, using reflection on the
 * framework's ActivityThread class so no Context has to be passed in. getContext looks up the
 * Application only while the cached value is still null. Before each lookup it calls
 * closeAndroidPDialog, which changes a flag on the current ActivityThread. Any exception in either
 * step is printed and ignored, so callers can get null back.
 */
package rugby.flyer.cocole.album.global;

import android.app.Application;

import com.blankj.utilcode.util.ReflectUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AlbumAppGlobals {

    /**
     * Cached after the first successful lookup and shared by every caller; it stays null until a
     * lookup succeeds.
     */
    private static Application sApplication;

    public static Application getContext() {
        // A failed lookup leaves the cache null, so the next call tries again, including the
        // reflection in closeAndroidPDialog.
        if (sApplication == null) {
            try {
                closeAndroidPDialog();
                sApplication = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sApplication;
    }

    /**
     * 反射
     *
     */
    private static void closeAndroidPDialog() {
        try {
            Class aClass = ReflectUtils.reflect("android.content.pm.PackageParser$Package").get();
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Gets the current ActivityThread instance through its static currentActivityThread
            // method, then sets that instance's private boolean field mHiddenApiWarningShown to
            // true.
            Class clazz = ReflectUtils.reflect("android.app.ActivityThread").get();
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
