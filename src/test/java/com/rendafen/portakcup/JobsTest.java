/*
 * Drives each job end to end: a tournament is served or stored, a screen is opened, a view is
 * clicked, and the intent it starts is taken with nextStarted and checked, sometimes then opened
 * as the next screen. The preference keys id_list, turnier_list, current_turnier and modus carry
 * state between screens, so tests assert on them as well as on views. Downloads run on AsyncTask
 * threads, so tests that download wait with idleUntil.
 */
package com.rendafen.portakcup;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test for each of the app's jobs, through its screens as they start one another. */
public class JobsTest extends AppHarness {

    @Test
    public void startDownloadsAndStoresTheTournament() throws Exception {
        // Here the start screen downloads, so the tournament is served rather than stored.
        serve(ID, CUP);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Looper time only moves when idled, so work the start screen posts with a delay can only
        // run through this call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = nextStarted();
        assertEquals(ChooseTurnierActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("chooseTurnierMode", true));
        // CUP contains no groupRankTables, so finding it shows the stored text came through the
        // server's additions.
        assertTrue(turnierData.getString(NAME, "").contains("groupRankTables"));
        assertEquals("[\"" + ID + "\"]", appData.getString("id_list", ""));
        assertEquals("[\"Hallenturnier Test \\u0026 Co\"]", appData.getString("turnier_list", ""));
    }

    @Test
    public void chooserOpensTheFirstByItselfOrTheTappedOne() throws Exception {
        store(NAME, CUP);
        // Two tournaments are listed: the stored one first, then a minimal one under Zweites.
        appData.edit().putString("turnier_list", "[\"" + NAME + "\",\"Zweites\"]").commit();
        // numMatchDays alone gives the OneGroup_League mode, checked after the tap below.
        turnierData.edit().putString("Zweites", json("{'numMatchDays':2}")).commit();
        open(ChooseTurnierActivity.class, new Intent().putExtra("chooseTurnierMode", false));
        // With chooseTurnierMode false the chooser starts the next screen by itself and picks the
        // first name in turnier_list.
        assertFalse(nextStarted().getBooleanExtra("chooseTurnierMode", true));
        assertEquals(NAME, appData.getString("current_turnier", ""));
        // CUP has two groups and no finalGroups, which gives 2Groups,allPl,Final.
        assertEquals("2Groups,allPl,Final", appData.getString("modus", ""));

        // Without the extra the chooser shows its list and waits for a tap.
        ListView list = open(ChooseTurnierActivity.class, new Intent()).findViewById(R.id.lv_ids);
        // Row 1 is Zweites, the second entry of turnier_list; the tap makes it current and
        // recomputes modus.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(SwipeTab.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Zweites", appData.getString("current_turnier", ""));
        assertEquals("OneGroup_League", appData.getString("modus", ""));
    }

    @Test
    public void swipeTabKeepsTabsAndPagesInStepAndGoesBack() throws Exception {
        store(NAME, CUP);
        // Opened on page 2, so the pager's starting item must follow the selected tab.
        SwipeTab tab = swipeTab(2);
        ActionBar bar = tab.getActionBar();
        ViewPager pager = tab.findViewById(R.id.pager);
        assertEquals(4, bar.getTabCount());
        assertEquals("Mehr", bar.getTabAt(3).getText());
        assertEquals(2, pager.getCurrentItem());
        // Moving the pager must move the selected tab too: page 3 gives tab 3.
        pager.setCurrentItem(3);
        assertEquals(3, bar.getSelectedNavigationIndex());

        // A SwipeTab opened with chooseTurnierMode false leaves through SplashActivity with a
        // close extra instead of going back to the chooser.
        open(SwipeTab.class, new Intent().putExtra("chooseTurnierMode", false)).onBackPressed();
        Intent back = nextStarted();
        assertEquals(SplashActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("close", back.getStringExtra("close"));
        // Without the extra, back goes to the chooser.
        tab.onBackPressed();
        assertEquals(ChooseTurnierActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void infoShowsTheTournamentAndPutsItIntoACalendar() throws Exception {
        store(NAME, CUP);
        SwipeTab tab = swipeTab(0);
        // The header drops the name's first word and decodes the entity: Hallenturnier Test &amp;
        // Co shows as Test & Co.
        assertEquals("Test & Co", ((TextView) tab.findViewById(R.id.tv_turniername)).getText().toString());
        // Each comma and space in locationStr becomes a line break.
        assertEquals("Halle Nord\nWeg 1\n12345 Stadt", ((TextView) tab.findViewById(R.id.tv_ort_content)).getText().toString());
        assertEquals("Sa, 19.12.2026", ((TextView) tab.findViewById(R.id.tv_zeitraum_content)).getText().toString());
        assertEquals("Verein & Freunde", ((TextView) tab.findViewById(R.id.tv_veranstalter_content)).getText().toString());
        assertEquals("2026-12-19 10:00:00", ((TextView) tab.findViewById(R.id.tv_beginn_content)).getText().toString());
        // The Spieldauer: prefix is dropped and the comma-separated parts go on separate lines.
        assertEquals("10 min\nPause 2 min", ((TextView) tab.findViewById(R.id.tv_spieldauer_content)).getText().toString());

        tab.findViewById(R.id.btn_turnierinkalender).performClick();
        // Begin and end come from startDateAndTime and endDateAndTime, parsed here with the same
        // pattern in the default time zone.
        Intent event = nextStarted();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals(format.parse("2026-12-19 10:00:00").getTime(), event.getLongExtra("beginTime", 0));
        assertEquals(format.parse("2026-12-19 14:00:00").getTime(), event.getLongExtra("endTime", 0));
        // The calendar title keeps the full decoded name, unlike the shortened header.
        assertEquals("Hallenturnier Test & Co", event.getStringExtra("title"));
        assertEquals("Halle Nord\nWeg 1\n12345 Stadt", event.getStringExtra("eventLocation"));

        // The logo opens the website as a browsable VIEW intent.
        tab.findViewById(R.id.tipstarlogo1).performClick();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("https://www.meinturnierplan.de/", browser.getDataString());
    }

    @Test
    public void spielplanListsTheGroupsAndOpensOne() throws Exception {
        store(NAME, CUP);
        ListView list = swipeTab(1).findViewById(R.id.listview_grouplist);
        idleUntil(() -> list.getAdapter() != null);
        // The two groups, then Finalspiele from texts because CUP has final matches, then a row
        // for all matches.
        assertEquals(Arrays.asList("Gruppe A", "Gruppe B", "Finalspiele", "Alle Spiele"), rows(list));
        // Row 1 opens group index 1; the default 5 below would expose a missing extra.
        list.performItemClick(null, 1, 1);
        Intent group = nextStarted();
        assertEquals(SingleMatchgroupActivity.class.getName(), group.getComponent().getClassName());
        assertEquals(1, group.getIntExtra("Gruppe", 5));
        assertEquals("Gruppe B", group.getStringExtra("Titel"));
    }

    @Test
    public void aGroupShowsItsMatchesAndTableAndPutsAMatchIntoACalendar() throws Exception {
        store(NAME, CUP);
        SingleMatchgroupActivity group = openRow(0);
        ListView matches = group.findViewById(R.id.lv_singlematchgroup);
        // Each row holds date and time as dd.MM.yy HH:mm, Spiel with the displayId, the team names
        // looked up by id, the two scores and the field. Only matches with groupId 0 appear, and
        // match 3's missing scores show as -.
        assertEquals(Arrays.asList("19.12.26 10:00  |  Spiel 1|Alpha|2|1|Beta|Feld 1",
                "19.12.26 10:20  |  Spiel 3|Beta|-|-|Gamma|Feld 1"), rows(matches));
        // Columns: rank, team, played, goals, difference, points, wins, draws, losses. Alpha's 2:1
        // win gives 3 points; Gamma, with match 3 unplayed, has 0:0 and ranks above Beta's -1.
        assertEquals(Arrays.asList("1|Alpha|1|2:1|1|3|1|0|0", "2|Gamma|0|0:0|0|0|0|0|0", "3|Beta|1|1:2|-1|0|0|0|1"),
                rows(group.findViewById(R.id.listview_grouptable)));

        // Tapping the unplayed match 3 opens a dialog; its positive button starts the calendar
        // event.
        matches.performItemClick(matches.getAdapter().getView(1, null, matches), 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent event = nextStarted();
        long begin = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-12-19 10:20").getTime();
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals(begin, event.getLongExtra("beginTime", 0));
        // The end is the begin plus groupMatchDuration, 10 minutes, in milliseconds.
        assertEquals(begin + 10 * 60 * 1000, event.getLongExtra("endTime", 0));
        // The title joins the two team names with gegen, and the location is the match's field.
        assertEquals("Beta gegen Gamma", event.getStringExtra("title"));
        assertEquals("Feld 1", event.getStringExtra("eventLocation"));
    }

    @Test
    public void refreshShowsTheServersNewResultsByButtonAndByMenuItem() throws Exception {
        // Both served and stored: the stored copy fills the screens, and the served file is what
        // refresh downloads.
        serve(ID, CUP);
        store(NAME, CUP);
        SingleMatchgroupActivity group = openRow(0);
        ListView matches = group.findViewById(R.id.lv_singlematchgroup);
        ListView table = group.findViewById(R.id.listview_grouptable);

        // Match 3 now ends 0:3, so Gamma leads group A with 3:0, +3 and 3 points, ahead of Alpha's
        // +1.
        serve(ID, CUP.replace("'team2Id':2,'score1':null,'score2':null".replace('\'', '"'), "\"team2Id\":2,\"score1\":0,\"score2\":3"));
        group.findViewById(R.id.btn_aktualisieren).performClick();
        // Waits for the toast the refresh shows before reading the rows.
        idleUntil(() -> "Spieldaten aktualisiert".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("19.12.26 10:20  |  Spiel 3|Beta|0|3|Gamma|Feld 1", rows(matches).get(1));
        assertEquals("1|Gamma|1|3:0|3|3|1|0|0", rows(table).get(0));

        // Built on CUP again, so match 3 is unplayed once more and match 1 ends 0:5: Beta leads
        // with 5:0, +5 and 3 points.
        serve(ID, CUP.replace("\"score1\":2,\"score2\":1", "\"score1\":0,\"score2\":5"));
        // Cleared so the wait below can't be met by the first refresh's toast.
        ShadowToast.reset();
        // The menu item must trigger the same refresh as the button.
        assertTrue(shadowOf(group).clickMenuItem(R.id.menu_refresh));
        idleUntil(() -> "Spieldaten aktualisiert".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("19.12.26 10:00  |  Spiel 1|Alpha|0|5|Beta|Feld 1", rows(matches).get(0));
        assertEquals("1|Beta|1|5:0|5|3|1|0|0", rows(table).get(0));
    }

    @Test
    public void ortShowsTheVenueOnTheMap() throws Exception {
        store(NAME, CUP);
        SwipeTab tab = swipeTab(2);
        // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so this
        // finds the Ort page.
        Fragment ort = tab.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
        SupportMapFragment mapFragment = (SupportMapFragment) ort.getChildFragmentManager().findFragmentById(R.id.map);
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        // The callback stores the map; idling the looper lets it run before the map is read.
        mapFragment.getMapAsync(map::set);
        shadowOf(Looper.getMainLooper()).idle();
        Marker marker = map.get().getMarkers().get(0);
        assertEquals(1, map.get().getMarkers().size());
        // CUP holds no coordinates, so the marker's position comes from the app itself; the
        // snippet is the venue as shown on the Info page.
        assertEquals(51.9625, marker.getPosition().latitude, 0);
        assertEquals(7.6256, marker.getPosition().longitude, 0);
        assertEquals("Turnierspielplan", marker.getTitle());
        assertEquals("Halle Nord\nWeg 1\n12345 Stadt", marker.getSnippet());
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.get().getMapType());
        assertEquals(marker.getPosition(), map.get().getCameraPosition().target);
        // The camera is centred on the marker at zoom 18.
        assertEquals(18, map.get().getCameraPosition().zoom, 0);

        // the pager drops the page's view and makes it anew: the page keeps its one map
        View page = ort.getView();
        ViewPager pager = tab.findViewById(R.id.pager);
        // Going two pages away lets the pager destroy the Ort page's view, and coming back builds
        // a new one.
        pager.setCurrentItem(0);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(page, ort.getView());
        assertSame(mapFragment, ort.getChildFragmentManager().findFragmentById(R.id.map));
    }

    @Test
    public void mehrInvitesAFriendAndContactsByMail() throws Exception {
        store(NAME, CUP);
        SwipeTab tab = swipeTab(3);
        tab.findViewById(R.id.btn_settings_inviteFriend).performClick();
        Intent invite = nextStarted();
        // The invite is a chooser wrapping a SEND intent whose text is two string resources around
        // the app's name.
        assertEquals(Intent.ACTION_CHOOSER, invite.getAction());
        Intent share = invite.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.emailaddtext1) + "Turnierspielplan" + app.getString(R.string.emailaddtext3),
                share.getStringExtra(Intent.EXTRA_TEXT));

        tab.findViewById(R.id.btn_settings_Contact).performClick();
        // Contact is also wrapped in a chooser; the inner intent is a mailto SENDTO with the app's
        // name in quotes in the subject.
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Anfrage zur App \"Turnierspielplan\"", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void chooseIdLoadsTheTypedTournament() throws Exception {
        // Served under an id other than ID; the stored key is still NAME because it comes from the
        // JSON's name.
        serve("42", CUP);
        ChooseIDActivity choose = open(ChooseIDActivity.class, new Intent());
        ((TextView) choose.findViewById(R.id.et_id)).setText("42");
        choose.findViewById(R.id.btn_id).performClick();
        Intent next = nextStarted();
        assertEquals(ChooseTurnierActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("chooseTurnierMode", true));
        // id_list holds only the typed id.
        assertEquals("[\"42\"]", appData.getString("id_list", ""));
        assertTrue(turnierData.contains(NAME));
        // Opening the chooser with that intent leads on to SwipeTab, so the stored entries are
        // enough to continue.
        open(ChooseTurnierActivity.class, next);
        assertEquals(SwipeTab.class.getName(), nextStarted().getComponent().getClassName());
    }
}
