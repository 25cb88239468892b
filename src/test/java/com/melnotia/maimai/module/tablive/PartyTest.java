/*
 * Exercises the party pages of the live tab against the in-process backend. Each test seeds an
 * official host, Omar, and his parties before the home page opens as the last account made.
 * Actions go through the views: rows of live_recommend_recycler_view, header titles, dialogs and a
 * popup. Results are read back from the LiveApi.Activity objects the backend holds, such as their
 * registered sets, status and published fields. Publishing goes through LivePublishActivity and
 * its date and time picker dialog fragments. Reporting stops at the intent ReportActivity would
 * receive.
 */
package com.melnotia.maimai.module.tablive;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.dallevex.keke.R;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.oversea.ui.ReportActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendServer;
import backend.BackendState;
import backend.LiveApi;

import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The parties: enrolling in a recommended party, which then shows under "Joined"; an
 * official host publishing one from "My party" and cancelling it, which takes it off the list;
 * joining and leaving an official party; reporting a host's party.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PartyTest {

    @After
    public void tearDown() {
        LiveScreens.loggedOut();
    }

    @Test
    public void aVisitorEnrollsInARecommendedPartyAndFindsItUnderMyJoin() throws Exception {
        BackendServer server = LiveScreens.boot();
        BackendState.Account omar = LiveScreens.newAccount(server, "Omar");
        omar.profile.addProperty("officialHost", true);
        // The party starts a full day after now, given in seconds, as publish adds it to the
        // current epoch second.
        LiveScreens.publish(server, omar.uid, "Karaoke night", 24 * 3600);
        // publish returns nothing, so the party is taken as the last one the backend lists.
        LiveApi.Activity party = server.live().activities().get(server.live().activities().size() - 1);
        // Vic is made after Omar so that home() logs the app in as the visitor.
        BackendState.Account me = LiveScreens.newAccount(server, "Vic");
        HomePageActivity home = LiveScreens.home();

        LiveRecommendFragment recommended = LiveScreens.partyPage(home, "Recommend", LiveRecommendFragment.class);
        RecyclerView rows = recommended.getView().findViewById(R.id.live_recommend_recycler_view);
        LiveScreens.waitFor("Omar's party", () -> LiveScreens.texts(rows).contains("Karaoke night"));
        LiveScreens.assertShown("Enroll", rows);
        LiveScreens.click(LiveScreens.row(rows, "Karaoke night").findViewById(R.id.live_go));
        // The backend's registered set is checked first, then the row's label, so a label change
        // without a real enrollment fails.
        LiveScreens.waitFor("the enrollment", () -> party.registered.contains(me.uid));
        LiveScreens.waitFor("the row to say so", () -> LiveScreens.texts(rows).contains("Enrolled"));

        // The Recommend page sits inside PartyFragment, whose header holds the Joined title.
        PartyFragment parties = (PartyFragment) recommended.getParentFragment();
        LiveScreens.clickText(parties.getView().findViewById(R.id.live_header), "Joined");
        LiveMyJoinFragment joined = LiveScreens.child(parties, LiveMyJoinFragment.class);
        LiveScreens.waitFor("Joined", () -> joined.getView().isShown()
                && LiveScreens.texts(joined.getView()).contains("Karaoke night"));
        assertTrue(LiveScreens.texts(joined.getView()).contains("Enrolled"));
    }

    @Test
    public void anOfficialHostPublishesAPartyWithTopicRequirementsDateTimeAndText() throws Exception {
        BackendServer server = LiveScreens.boot();
        BackendState.Account omar = LiveScreens.newAccount(server, "Omar");
        omar.profile.addProperty("officialHost", true);
        int before = server.live().activities().size();
        HomePageActivity home = LiveScreens.home();

        LiveMyPartyFragment mine = LiveScreens.partyPage(home, "My party", LiveMyPartyFragment.class);
        LiveScreens.click(mine.getView().findViewById(R.id.live_new));
        LivePublishActivity form = LiveScreens.started(LivePublishActivity.class);
        View root = form.getWindow().getDecorView();
        LiveScreens.waitFor("the topics", () -> LiveScreens.texts(root).contains("Music"));
        // One topic and two requirements are chosen by label; the assertions below expect them to
        // arrive as topicId 2 and requireIds 3 and 5.
        LiveScreens.clickText(root, "Music");
        LiveScreens.clickText(root, "Singers");
        LiveScreens.clickText(root, "Night owls");

        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 1);
        LiveScreens.click(form.findViewById(R.id.datetime));
        // The date picker is read at once after the click, while the time picker is awaited, since
        // it is shown only after the date is confirmed.
        DatePickerDialog date = (DatePickerDialog) ((DialogFragment) form.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        date.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        LiveScreens.click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        LiveScreens.waitFor("the time picker", () -> form.getSupportFragmentManager().findFragmentByTag("timePicker") != null);
        TimePickerDialog time = (TimePickerDialog) ((DialogFragment) form.getSupportFragmentManager()
                .findFragmentByTag("timePicker")).getDialog();
        // The chosen start is 20:30 on tomorrow's date, set in the same Calendar the check
        // rebuilds below.
        time.updateTime(20, 30);
        LiveScreens.click(time.getButton(DialogInterface.BUTTON_POSITIVE));
        ((EditText) form.findViewById(R.id.report_ed)).setText("Sing along with us");
        LiveScreens.click(form.findViewById(R.id.report_btn));

        LiveScreens.waitFor("the published party", () -> server.live().activities().size() > before);
        LiveApi.Activity party = server.live().activities().get(before);
        assertEquals(omar.uid, party.hostUid);
        assertEquals(2, party.topicId);
        assertEquals(Arrays.asList(3, 5), party.requireIds);
        assertEquals("Sing along with us", party.content);
        start.set(Calendar.HOUR_OF_DAY, 20);
        start.set(Calendar.MINUTE, 30);
        // Compares whole minutes: the Calendar still carries the current seconds and milliseconds,
        // so for 20:30:45.123 both millis / 60000 and startTime / 60 floor to the same minute,
        // provided startTime falls within that minute.
        assertEquals(start.getTimeInMillis() / 60000, party.startTime / 60);
        LiveScreens.waitFor("the form to close", form::isFinishing);
    }
    @Test
    public void anOfficialHostCancelsHisPartyFromMyParty() throws Exception {
        BackendServer server = LiveScreens.boot();
        BackendState.Account omar = LiveScreens.newAccount(server, "Omar");
        omar.profile.addProperty("officialHost", true);
        // Publishing through the API puts the party in My party without going through the form.
        LiveScreens.publish(server, omar.uid, "Poetry hour", 3600);
        LiveApi.Activity party = server.live().activities().get(server.live().activities().size() - 1);
        HomePageActivity home = LiveScreens.home();

        LiveMyPartyFragment mine = LiveScreens.partyPage(home, "My party", LiveMyPartyFragment.class);
        RecyclerView rows = mine.getView().findViewById(R.id.live_recommend_recycler_view);
        LiveScreens.waitFor("his party", () -> LiveScreens.texts(rows).contains("Poetry hour"));
        LiveScreens.click(LiveScreens.row(rows, "Poetry hour").findViewById(com.facebook.R.id.right));
        // The confirm dialog is looked up in the home activity's fragment manager, not in the
        // page's own child manager.
        LiveScreens.waitFor("the question", () -> home.getSupportFragmentManager().findFragmentByTag("AbsCircleDialog") != null
                && home.getSupportFragmentManager().findFragmentByTag("AbsCircleDialog").getView() != null);
        View question = home.getSupportFragmentManager().findFragmentByTag("AbsCircleDialog").getView();
        LiveScreens.assertShown("Cancel this party?", question);
        LiveScreens.clickText(question, "Go");
        // Cancelling is checked on the backend object's status before the row's removal is
        // checked.
        LiveScreens.waitFor("the party cancelled", () -> party.status == 2);
        LiveScreens.waitFor("the list without it", () -> !LiveScreens.texts(rows).contains("Poetry hour"));
    }

    @Test
    public void officialPartiesAreJoinedAndLeftAndAHostsPartyIsReported() throws Exception {
        BackendServer server = LiveScreens.boot();
        BackendState.Account omar = LiveScreens.newAccount(server, "Omar");
        omar.profile.addProperty("officialHost", true);
        LiveScreens.publish(server, omar.uid, "Open mic", 7200);
        // hosts is Omar's own published party, while the official one below is made directly in
        // backend state without going through the API.
        LiveApi.Activity hosts = server.live().activities().get(server.live().activities().size() - 1);
        LiveApi.Activity official = server.live().publishOfficial(omar.uid, 3, "Weekend cup",
                System.currentTimeMillis() / 1000 + 7200);
        BackendState.Account me = LiveScreens.newAccount(server, "Vic");
        HomePageActivity home = LiveScreens.home();

        TabLiveFragment tab = LiveScreens.liveTab(home);
        // The official title carries its icon on a trailing space.
        LiveScreens.clickText(tab.getView().findViewById(R.id.live_header), "Official ");
        LiveOfficialFragment page = LiveScreens.child(tab, LiveOfficialFragment.class);
        RecyclerView rows = page.getView().findViewById(R.id.live_recommend_recycler_view);
        LiveScreens.waitFor("the official party", () -> rows.isShown() && LiveScreens.texts(rows).contains("Weekend cup"));
        // The same live_go button toggles: this first click enrolls Vic, and the second click
        // below removes him.
        LiveScreens.click(LiveScreens.row(rows, "Weekend cup").findViewById(R.id.live_go));
        LiveScreens.waitFor("joined", () -> official.registered.contains(me.uid));
        // The row is looked up again on each poll, so the check reads the rebound row and the
        // second click acts on the updated state.
        LiveScreens.waitFor("the row to say so", () -> LiveScreens.texts(LiveScreens.row(rows, "Weekend cup")).contains("Enrolled"));
        LiveScreens.click(LiveScreens.row(rows, "Weekend cup").findViewById(R.id.live_go));
        LiveScreens.waitFor("left", () -> !official.registered.contains(me.uid));

        // partyPage clicks the bottom bar's live tab again on the same home page before choosing
        // Recommend.
        LiveRecommendFragment recommended = LiveScreens.partyPage(home, "Recommend", LiveRecommendFragment.class);
        RecyclerView hostRows = recommended.getView().findViewById(R.id.live_recommend_recycler_view);
        LiveScreens.waitFor("Omar's party", () -> LiveScreens.texts(hostRows).contains("Open mic"));
        LiveScreens.click(LiveScreens.row(hostRows, "Open mic").findViewById(R.id.live_more));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        LiveScreens.click(pop.getContentView());
        // getNextStartedActivity takes the intent off Robolectric's queue without starting
        // ReportActivity, so only its extras are checked.
        Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(4, report.getIntExtra("type", 0));
        assertEquals(omar.uid, report.getLongExtra("reportUid", 0));
        assertEquals(hosts.activityId, report.getLongExtra("activityId", 0));
    }
}
