/*
 * Keeps a static map from classes to the ClassSaver that persists their values, and hands values
 * on to the matching saver.
 */
package com.melnotia.maimai.preference;

import java.util.HashMap;
import java.util.Map;

/**
 * 偏好配置2。
 * 这是一个静态类，记录了各种类与其对应存储器的映射关系，之后可以通过该class将目标值，传递给存储器进行持久化。
 */
public final class PreferenceManager2 {
    private static PreferenceManager2 instance;
    private static Map<Class, ClassSaver> savers;

    private PreferenceManager2() {
        // The static map is created here, so register and getOrCreate call ensureInstance before
        // touching it.
        savers = new HashMap<>();
    }

    public static void register(Class c, ClassSaver saver) {
        ensureInstance();
        // The first saver registered for a class wins, and later ones are ignored.
        if (savers.containsKey(c)) {
            return;
        }
        savers.put(c, saver);
    }

    public static void ensureInstance() {
        if (instance == null) {
            instance = new PreferenceManager2();
        }
    }

    /**
     * 直接加载以下目标class相关的类信息，由于map的存在，有可能就直接返回相关的存放值。
     */
    public static <T> T getOrCreate(Class<T> c) {
        ensureInstance();
        if (savers.containsKey(c))
            return (T) savers.get(c);

        try {
            // Loading com.x.User here triggers static initialization of com.x.UserPreference,
            // which may register a saver; the map is then checked again.
            Class.forName(c.getCanonicalName() + "Preference");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if (savers.containsKey(c))
            return (T) savers.get(c);

        try {
            return c.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static <T> void save(T t) {
        if (t == null)
            return;
        Object saver = getOrCreate(t.getClass());
        // With no saver registered, getOrCreate returns a new instance of t's own class, and that
        // instance is used only if the class implements ClassSaver.
        if (saver != null && saver instanceof ClassSaver) {
            ClassSaver classSaver = (ClassSaver) saver;
            classSaver.saveClass(t);
        }
    }
}
