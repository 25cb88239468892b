package com.melnotia.maimai.res.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.melnotia.maimai.core.app.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "xhdpi")
public class ResourceUtilsTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        Utils.init(app);
    }

    @Test
    public void dpToPxScalesByTheScreenDensityAndRoundsToTheNearestPixel() {
        // xhdpi: 2 pixels a dp
        assertEquals(20, ResourceUtils.dp2px(10));
        assertEquals(3, ResourceUtils.dp2px(1.3f));
        assertEquals(2, ResourceUtils.dp2px(1.2f));
        assertEquals(0, ResourceUtils.dp2px(0));
        // a null context falls back to the application's metrics
        assertEquals(20, ResourceUtils.dp2px(null, 10));
        assertEquals(31, ResourceUtils.dp2px(RuntimeEnvironment.getApplication(), 15.5f));
    }
}
