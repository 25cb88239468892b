/*
 * Checks that PreferenceManager2 keeps the first saver registered for a class: the second register
 * for Bean leaves it in place, save hands the object to it, and getOrCreate returns it.
 */
package com.melnotia.maimai.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PreferenceManager2Test {

    static class Bean {
    }

    /**
     * Extends Bean, so the saver is itself an instance of the registered class.
     */
    static class RecordingSaver extends Bean implements ClassSaver {
        /**
         * Keeps each object passed to saveClass, in call order.
         */
        final List<Object> saved = new ArrayList<>();

        @Override
        public <T> void saveClass(T o) {
            saved.add(o);
        }
    }

    @Test
    public void theFirstRegisteredSaverKeepsTheClassAndSavesIt() {
        RecordingSaver first = new RecordingSaver();
        PreferenceManager2.register(Bean.class, first);
        PreferenceManager2.register(Bean.class, new RecordingSaver());

        Bean bean = new Bean();
        PreferenceManager2.save(bean);

        assertSame(first, PreferenceManager2.getOrCreate(Bean.class));
        assertEquals(1, first.saved.size());
        assertSame(bean, first.saved.get(0));
    }
}
