/*
 * Takes over ActionBarSherlock.wrap under Robolectric. registered reads the library's private
 * IMPLEMENTATIONS map by reflection. wrap narrows a copy of it first by screen density and then by
 * API level, and constructs the one remaining class through its (Activity, int) constructor made
 * accessible. Any count of survivors other than one ends in IllegalStateException.
 */
package pl.soldevan.palivoid.shadows;

import android.app.Activity;
import android.os.Build;

import com.actionbarsherlock.ActionBarSherlock;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host glue (JVM vs Android), tests only.
 * ActionBarSherlock.wrap() instantiates the registered implementation with
 * Constructor.newInstance() without setAccessible(true). HoloEverywhere registers private
 * nested classes (AddonSherlock$HoloActionBarSherlockNative/Compat); ART allows this, the JVM
 * throws IllegalAccessException. Same selection logic (dpi, then best api <= SDK_INT), plus
 * setAccessible(true).
 */
@Implements(value = ActionBarSherlock.class, isInAndroidSdk = false)
public class ShadowActionBarSherlock {

    @Implementation
    protected static ActionBarSherlock wrap(Activity activity, int flags) {
        // Works on a copy so the removals below leave the library's own registry unchanged.
        Map<ActionBarSherlock.Implementation, Class<? extends ActionBarSherlock>> impls =
                new HashMap<>(registered());
        int dpi = activity.getResources().getDisplayMetrics().densityDpi;
        boolean hasDpi = false;
        // An exact density match keeps only entries for that dpi. Otherwise only DEFAULT_DPI
        // entries remain, so an unlisted density falls back to the default ones.
        for (ActionBarSherlock.Implementation key : impls.keySet()) {
            if (key.dpi() == dpi) { hasDpi = true; break; }
        }
        if (hasDpi) {
            impls.keySet().removeIf(k -> k.dpi() != dpi);
        } else {
            impls.keySet().removeIf(k -> k.dpi() != ActionBarSherlock.Implementation.DEFAULT_DPI);
        }
        boolean hasApi = false;
        // When some remaining entry names a real API level, the highest one not above SDK_INT
        // wins. For example, entries 7 and 14 keep 14 on SDK 18 but 7 on SDK 10. If none is at or
        // below SDK_INT, chosen stays 0 and the removal below leaves only entries whose api() is
        // 0.
        for (ActionBarSherlock.Implementation key : impls.keySet()) {
            if (key.api() != ActionBarSherlock.Implementation.DEFAULT_API) { hasApi = true; break; }
        }
        if (hasApi) {
            int best = 0;
            for (ActionBarSherlock.Implementation key : impls.keySet()) {
                int api = key.api();
                if (api > best && api <= Build.VERSION.SDK_INT) best = api;
            }
            final int chosen = best;
            impls.keySet().removeIf(k -> k.api() != chosen);
        }
        // Zero or several survivors mean no single class fits this configuration; the message
        // lists the classes that remain.
        if (impls.size() != 1) {
            throw new IllegalStateException("ABS implementations matching: " + impls.values());
        }
        Class<? extends ActionBarSherlock> impl = impls.values().iterator().next();
        try {
            // getDeclaredConstructor finds a non-public constructor, and setAccessible(true) lets
            // a private nested class be instantiated on the JVM.
            Constructor<? extends ActionBarSherlock> ctor =
                    impl.getDeclaredConstructor(Activity.class, int.class);
            ctor.setAccessible(true);
            return ctor.newInstance(activity, flags);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<ActionBarSherlock.Implementation, Class<? extends ActionBarSherlock>> registered() {
        try {
            // IMPLEMENTATIONS is a private static field, hence getDeclaredField and get(null). The
            // unchecked cast relies on its keys and values having these types.
            Field f = ActionBarSherlock.class.getDeclaredField("IMPLEMENTATIONS");
            f.setAccessible(true);
            return (Map<ActionBarSherlock.Implementation, Class<? extends ActionBarSherlock>>) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
