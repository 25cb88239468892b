package com.melnotia.maimai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.google.gson.reflect.TypeToken;
import com.melnotia.maimai.core.app.AppContext;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.property.BooleanProperty;
import com.melnotia.maimai.property.IntProperty;
import com.melnotia.maimai.property.LongProperty;
import com.melnotia.maimai.property.ObjectProperty;
import com.melnotia.maimai.property.StringProperty;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * AppState's stored values, read back as a new process reads them: through new properties built
 * from the same key, type and default, over the shared preferences.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppStateTest {

    private UserInfo userInfoBefore;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        Utils.init(app);
        userInfoBefore = AppState.userInfo.get();
    }

    @After
    public void tearDown() {
        AppState.channel.set(null);
        AppState.fromFb.set(null);
        AppState.mixVoice.set(null);
        AppState.userTime.set(null);
        AppState.deviceId.set(null);
        AppState.userInfo.set(userInfoBefore);
    }

    @Test
    public void storedValuesSurviveAReloadAndSetNullGivesTheDefaultBack() {
        // nothing stored: the defaults, null ones included
        assertNull(AppState.channel.get());
        assertNull(AppState.fromFb.get());
        assertEquals(Integer.valueOf(50), AppState.mixVoice.get());
        assertEquals(Long.valueOf(0L), AppState.userTime.get());

        AppState.channel.set("google_play");
        AppState.fromFb.set(false);
        AppState.mixVoice.set(80);
        AppState.userTime.set(1700000000123L);
        AppState.deviceId.set("dev-1");

        assertEquals("google_play", new StringProperty("_channel", null).get());
        assertEquals(Boolean.FALSE, new BooleanProperty("_from_fb", null).get());
        assertEquals(Integer.valueOf(80), new IntProperty("_mixVoice", 50).get());
        assertEquals(Long.valueOf(1700000000123L), new LongProperty("_userTime", 0L).get());
        assertEquals("dev-1", new StringProperty("_device_id", "").get());

        AppState.channel.set(null);
        AppState.fromFb.set(null);
        AppState.mixVoice.set(null);
        AppState.userTime.set(null);
        AppState.deviceId.set(null);

        assertNull(new StringProperty("_channel", null).get());
        assertNull(new BooleanProperty("_from_fb", null).get());
        assertEquals(Integer.valueOf(50), new IntProperty("_mixVoice", 50).get());
        assertEquals(Long.valueOf(0L), new LongProperty("_userTime", 0L).get());
        assertEquals("", new StringProperty("_device_id", "").get());
    }

    @Test
    public void storedObjectSurvivesAReloadAndSetNullReadsBackAsNull() {
        UserInfo user = new UserInfo();
        user.lUid = 10086L;
        user.sNick = "Mia";
        AppState.userInfo.set(user);

        ObjectProperty<UserInfo> reloaded = new ObjectProperty<>("_userInfo",
                new TypeToken<UserInfo>() {}.getType(), new UserInfo());
        UserInfo read = reloaded.get();
        assertEquals(10086L, read.lUid);
        assertEquals("Mia", read.sNick);

        // set(null) stores the text "null", which reads back as null, not as the default
        AppState.userInfo.set(null);
        assertNull(AppState.userInfo.get());
        assertNull(new ObjectProperty<>("_userInfo", new TypeToken<UserInfo>() {}.getType(), new UserInfo()).get());
    }
}
