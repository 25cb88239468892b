package com.melnotia.maimai;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.IComponent;
import com.melnotia.log.Logger;
import com.melnotia.maimai.utils.AppInitHelper;
import com.melnotia.maimai.utils.LocaleUtils;
import com.melnotia.maimai.base.BaseApplication;
import com.melnotia.maimai.component.AppComponentHandler;
import com.melnotia.maimai.component.ComponentLauncher;
import com.melnotia.maimai.login.component.LoginComponent;
import com.melnotia.maimai.lottery.LotteryComponent;
import com.melnotia.maimai.pk.PkComponentHandler;
import com.melnotia.maimai.roulette.RouletteComponent;
import com.melnotia.maimai.tarot.TarotComponent;

import io.branch.referral.Branch;

/**
 * The app's Application. BaseApplication sets up the context holders first; then the stored
 * language is applied, the app's components join the CC bus, the stored URL and net configs are
 * applied, Branch starts (the splash reads its instance), the managers are set up and the
 * background start tasks run.
 */
public class KitoApplication extends BaseApplication {

    /** Kotlin component, registered by name: it is in the build only with its module. */
    private static final String SINGLE_CHAT_COMPONENT = "com.melnotia.maimai.singlechat.SingleChatComponent";

    @Override
    public void onCreate() {
        super.onCreate();
        LocaleUtils.applyLocale();
        registerComponents();
        ServerConfig.initRemoteConfig();
        Branch.getAutoInstance(this);
        AppInitializer.getInstance().setup(this);
        AppInitializer.getInstance().initBackgroundTasks();
        // The app's start is done: the launch dialogs (the daily sign-in) may show.
        AppInitHelper.init();
    }

    /**
     * The home screen is the first screen of a logged-in session: the login and single-chat
     * components start here.
     */
    public static void onHomeCreated() {
        ComponentLauncher.initLogin();
    }

    private void registerComponents() {
        CC.registerComponent(new AppComponentHandler());
        CC.registerComponent(new LoginComponent());
        CC.registerComponent(new PkComponentHandler());
        CC.registerComponent(new LotteryComponent());
        CC.registerComponent(new RouletteComponent());
        CC.registerComponent(new TarotComponent());
        try {
            CC.registerComponent((IComponent) Class.forName(SINGLE_CHAT_COMPONENT).newInstance());
        } catch (ReflectiveOperationException e) {
            Logger.tag("KitoApplication").warn("no single chat component: %s", e);
        }
    }
}
