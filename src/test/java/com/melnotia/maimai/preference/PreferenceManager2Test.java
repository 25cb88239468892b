package com.melnotia.maimai.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.melnotia.maimai.preference.bean.OneTimePrefBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PreferenceManager2Test {

    static class RecordingSaver extends OneTimePrefBean implements ClassSaver {
        final List<Object> saved = new ArrayList<>();

        @Override
        public <T> void saveClass(T o) {
            saved.add(o);
        }
    }

    @Test
    public void theFirstRegisteredSaverKeepsTheClassAndSavesIt() {
        RecordingSaver first = new RecordingSaver();
        PreferenceManager2.register(OneTimePrefBean.class, first);
        PreferenceManager2.register(OneTimePrefBean.class, new RecordingSaver());

        OneTimePrefBean bean = new OneTimePrefBean();
        PreferenceManager2.save(bean);

        assertSame(first, PreferenceManager2.getOrCreate(OneTimePrefBean.class));
        assertEquals(1, first.saved.size());
        assertSame(bean, first.saved.get(0));
    }
}
