/*
 * Base class for the Robolectric tests. Before each test it starts TurnierServer on a free port
 * over a fresh temporary folder and commits json_url, and after each test it stops the server.
 * serve writes a file the server answers from, while store puts a tournament straight into
 * preferences as if it had been downloaded. The static helpers advance the main looper, open
 * screens and flatten list rows to strings for comparison. Tests first serve or store a
 * tournament, then open screens.
 */
package com.rendafen.portakcup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.TurnierServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the tournament server replacement on a free port with appData's json_url
 * pointed at it, the tests' own tournament, and ways to wait for and read the screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    /**
     * store writes this into id_list, and JobsTest serves CUP under it and expects it in id_list
     * after the start.
     */
    static final String ID = "1569331640";
    /**
     * The key the tournament is stored under: CUP's name with its HTML entity decoded.
     */
    static final String NAME = "Hallenturnier Test & Co";
    /**
     * Spliced into the test tournaments; the Spielplan rows show these labels, e.g. Finalspiele
     * and Spieltag 1.
     */
    static final String TEXTS = "'texts':{'Finalspiele':'Finalspiele','Spieltag':'Spieltag'},";
    /** Two groups and a final round; match 3 is still to be played. */
    static final String CUP = json("{'name':'Hallenturnier Test &amp; Co','locationStr':'Halle Nord, Weg 1, 12345 Stadt',"
            + "'matchDuraStr':'Spieldauer: 10 min, Pause 2 min','timeStr':'Sa, 19.12.2026','startDateAndTime':'2026-12-19 10:00:00',"
            + "'endDateAndTime':'2026-12-19 14:00:00','lastUpdateTime':'0','presenter':{'name':'Verein &amp; Freunde'},"
            + "'groupMatchDuration':10," + TEXTS + "'groups':[{'name':'Gruppe A'},{'name':'Gruppe B'}],"
            + "'teams':[{'name':'Alpha'},{'name':'Beta'},{'name':'Gamma'},{'name':'Delta'},{'name':'Epsilon'}],"
            + "'fields':[{'name':'Feld 1'},{'name':'Feld 2'}],'groupMatches':["
            + "{'displayId':1,'groupId':0,'dateAndTime':'2026-12-19 10:00:00','fieldId':0,'team1Id':0,'team2Id':1,'score1':2,'score2':1},"
            + "{'displayId':2,'groupId':1,'dateAndTime':'2026-12-19 10:00:00','fieldId':1,'team1Id':3,'team2Id':4,'score1':1,'score2':1},"
            + "{'displayId':3,'groupId':0,'dateAndTime':'2026-12-19 10:20:00','fieldId':0,'team1Id':1,'team2Id':2,'score1':null,'score2':null}],"
            + "'finalMatches':[{'displayId':4,'dateAndTime':'2026-12-19 13:00:00','fieldId':1,'sourceTeam1':'Erster A',"
            + "'sourceTeam2':'Erster B','score1':null,'score2':null,'title':'Finale'}],"
            + "'finalRankTable':[{'rank':1,'teamId':3},{'rank':2,'teamId':0}]}");

    /**
     * A new folder for each test, so files written by serve never carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    HttpServer server;
    Context app;
    SharedPreferences appData;
    SharedPreferences turnierData;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; the actual one is read back below for json_url.
        server = TurnierServer.start(0, folder.getRoot().toPath());
        app = RuntimeEnvironment.getApplication();
        appData = app.getSharedPreferences("appData", Context.MODE_PRIVATE);
        turnierData = app.getSharedPreferences("turnierData", Context.MODE_PRIVATE);
        // Committed before any screen starts, since the download code reads json_url when it
        // builds its request.
        appData.edit().putString("json_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/json/json.php?id=").commit();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Lets JSON be written with single quotes inside Java strings; every single quote is swapped,
     * so values themselves can't contain one.
     */
    static String json(String quoted) {
        return quoted.replace('\'', '"');
    }

    void serve(String id, String json) throws IOException {
        // Writes <id>.json into the folder given to TurnierServer; writing again for the same id
        // replaces the file, which the refresh test uses to change results.
        Files.write(folder.getRoot().toPath().resolve(id + ".json"), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Stores a tournament, with its tables as the server sends them, as the start and the chooser do. */
    void store(String name, String json) {
        // Passed through TurnierServer.serve so the stored text matches what a download would have
        // stored.
        turnierData.edit().putString(name, TurnierServer.serve(json)).commit();
        // Replaces both lists with this one tournament and makes it current, with modus computed
        // from the raw JSON by the chooser's own method; screens opened later read these keys.
        appData.edit().putString("turnier_list", "[\"" + name + "\"]").putString("id_list", "[\"" + ID + "\"]")
                .putString("current_turnier", name)
                .putString("modus", new ChooseTurnierActivity().checkTournamentMode(json)).commit();
    }

    /** Idles the main looper until done holds; AsyncTasks run on real threads meanwhile. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds of 10 ms looper time plus a 20 ms real sleep, about 5 s in all; the
        // sleep lets AsyncTask threads make progress.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(20);
        }
        // Fails the test when the wait ran out without done holding.
        assertTrue(done.getAsBoolean());
    }

    static Intent nextStarted() throws InterruptedException {
        // Peeks while waiting so the loop doesn't take the intent off the queue; the get below
        // then takes it.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> activity, Intent intent) {
        // setup runs create, start and resume, so the returned screen is laid out.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** SwipeTab for the current tournament, on the given page. */
    static SwipeTab swipeTab(int page) {
        SwipeTab tab = open(SwipeTab.class, new Intent());
        tab.getActionBar().setSelectedNavigationItem(page);
        // Idling lets the page selected through the tab build its fragment and views.
        shadowOf(Looper.getMainLooper()).idle();
        return tab;
    }

    /** Taps a row of the Spielplan page and opens the screen it starts. */
    static SingleMatchgroupActivity openRow(int row) throws InterruptedException {
        ListView list = swipeTab(1).findViewById(R.id.listview_grouplist);
        // The adapter only appears once the page has loaded, so the tap waits for it.
        idleUntil(() -> list.getAdapter() != null);
        // No row view is passed; the handler goes by the position.
        list.performItemClick(null, row, row);
        return open(SingleMatchgroupActivity.class, nextStarted());
    }

    /** The texts of each row of a list, its non-empty TextViews joined by "|". */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built afresh from the adapter instead of read from on-screen children, so
            // rows outside the visible area count too.
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    static String texts(View view) {
        // An empty TextView gives an empty string, which the caller drops.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> texts = new ArrayList<>();
        // A view that is neither TextView nor ViewGroup skips the loop and gives an empty string.
        // Empty children are dropped, so children Alpha, empty and 2 give Alpha|2.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        return String.join("|", texts);
    }
}
