/*
 * Robolectric tests that run the app's screens with no network, with no stored tournament, or with
 * an id that yields no tournament, and check the dialogs, toasts, started activities and
 * preferences that result. goOffline has to run before the step under test. splash builds the
 * start activity and advances the main looper before anything is asserted. store, serve, openRow,
 * swipeTab, open, idleUntil, nextStarted and the turnierData and appData preferences come from the
 * AppHarness base.
 */
package com.rendafen.portakcup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Without a network, without stored data, or with an id the server doesn't know. */
public class OfflineTest extends AppHarness {

    void goOffline() {
        // Leaves the shadowed ConnectivityManager with no active network; each test calls this
        // before the step that should find itself offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static SplashActivity splash(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Advancing the main looper by two seconds runs the tasks the start activity posts with up
        // to that delay, so the returned activity has already acted on its intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return splash;
    }

    @Test
    public void startOfflineWithoutAStoredListEndsAfterTheDialog() {
        goOffline();
        SplashActivity splash = splash(new Intent());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Keine Internetverbindung", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button click queues its work on the main looper; without this idle, isFinishing
        // would be checked before the dialog's handler ran.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startOfflineWithAStoredListOpensIt() throws Exception {
        goOffline();
        store(NAME, CUP);
        splash(new Intent());
        assertEquals(ChooseTurnierActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(app.getString(R.string.fueraktuelleturnierdaten), ShadowToast.getTextOfLatestToast());
        assertTrue(turnierData.contains(NAME));
    }

    @Test
    public void theCloseExtraEndsTheApp() {
        assertTrue(splash(new Intent().putExtra("close", "close")).isFinishing());
    }

    @Test
    public void refreshAndInviteOfflineSayWhy() throws Exception {
        store(NAME, CUP);
        SingleMatchgroupActivity group = openRow(0);
        SwipeTab tab = swipeTab(3);
        // Going offline only after the group and tab are open lets both screens load from stored
        // data; only the refresh and invite clicks meet the missing network.
        goOffline();
        group.findViewById(R.id.btn_aktualisieren).performClick();
        assertEquals("Keine Internetverbindung", ShadowToast.getTextOfLatestToast());
        assertTrue(turnierData.contains(NAME));
        tab.findViewById(R.id.btn_settings_inviteFriend).performClick();
        assertEquals(app.getString(R.string.nointernet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedRefreshKeepsWhatIsStoredAndSaysSo() throws Exception {
        store(NAME, CUP);
        turnierData.edit().putString("Vorjahr", CUP).commit();
        // The id list holds only "7", for which no tournament is served, so the refresh must fail
        // and leave both stored entries in place.
        appData.edit().putString("id_list", "[\"7\"]").commit();
        openRow(0).findViewById(R.id.btn_aktualisieren).performClick();
        idleUntil(() -> app.getString(R.string.turniernichtabrufbar).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(turnierData.contains(NAME) && turnierData.contains("Vorjahr"));

        // one of two loads fails, though the last one loads
        serve(ID, CUP);
        // Now "7" still fails but ID is served, so the failure toast appears while turnier_list
        // ends up holding NAME alone.
        appData.edit().putString("id_list", "[\"7\",\"" + ID + "\"]").commit();
        // Clearing the toasts makes idleUntil wait for a toast from this second refresh, not the
        // one left over from the first.
        ShadowToast.reset();
        openRow(0).findViewById(R.id.btn_aktualisieren).performClick();
        idleUntil(() -> app.getString(R.string.turniernichtabrufbar).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[\"" + NAME + "\"]", appData.getString("turnier_list", ""));
    }

    @Test
    public void withoutAStoredTournamentInfoSpielplanAndAGroupAskForARestart() {
        appData.edit().putString("id_list", "[\"" + ID + "\"]").commit();
        swipeTab(0);
        // Opening tab 0 with an id but no stored tournament shows two toasts, one of which asks
        // for a restart.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.bitteneustarten)));
        ShadowToast.reset();
        open(SingleMatchgroupActivity.class, new Intent().putExtra("Gruppe", 0).putExtra("Titel", "Gruppe A"));
        assertEquals(app.getString(R.string.bitteneustarten), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownIdStoresNothing() throws Exception {
        ChooseIDActivity choose = open(ChooseIDActivity.class, new Intent());
        ((TextView) choose.findViewById(R.id.et_id)).setText("7");
        choose.findViewById(R.id.btn_id).performClick();
        idleUntil(() -> app.getString(R.string.turniernichtabrufbar).equals(ShadowToast.getTextOfLatestToast()));
        // The failed lookup for id "7" must leave turnierData with no entries at all.
        assertEquals(0, turnierData.getAll().size());
    }
}
