/*
 * Checks the mode strings that ChooseTurnierActivity.checkTournamentMode derives from a
 * tournament's JSON shape. For several shapes it also checks what the Spielplan list shows and
 * what the screen opened by a row holds. Each test stores a tournament with store, which also sets
 * modus, then opens page 1 of SwipeTab or one of its rows. The Gruppe extra a row sends picks what
 * SingleMatchgroupActivity shows; the assertions give -1 for the final round, -2 for a league
 * table and a day number for a match day.
 */
package com.rendafen.portakcup;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The tournament modes: how they are told apart, and what Spielplan and its views show for each. */
public class ModesTest extends AppHarness {

    /**
     * A league of two match days; the second day's match is unplayed.
     */
    static final String LEAGUE = json("{'name':'Liga','numMatchDays':2," + TEXTS + "'groups':[{'name':'Liga'}],"
            + "'teams':[{'name':'Alpha'},{'name':'Beta'}],'fields':[{'name':'Platz'}],'groupMatches':["
            + "{'displayId':1,'matchDay':1,'dateAndTime':'2026-09-05 15:00:00','fieldId':0,'team1Id':0,'team2Id':1,'score1':1,'score2':0},"
            + "{'displayId':2,'matchDay':2,'dateAndTime':'2026-09-12 15:00:00','fieldId':0,'team1Id':1,'team2Id':0,'score1':null,'score2':null}]}");
    /** Two groups, then a winners' and a losers' group; fewer group matches than final matches. */
    static final String FINAL_GROUPS = json("{'name':'Runden'," + TEXTS + "'groups':[{'name':'A'},{'name':'B'}],"
            + "'finalGroups':[{'name':'Gewinnerrunde'},{'name':'Verliererrunde'}],"
            + "'teams':[{'name':'Alpha'},{'name':'Beta'},{'name':'Gamma'},{'name':'Delta'}],'fields':[{'name':'Feld'}],'groupMatches':["
            + "{'displayId':1,'groupId':0,'dateAndTime':'2026-12-19 10:00:00','fieldId':0,'team1Id':0,'team2Id':1,'score1':1,'score2':0},"
            + "{'displayId':2,'groupId':1,'dateAndTime':'2026-12-19 10:10:00','fieldId':0,'team1Id':2,'team2Id':3,'score1':0,'score2':2}],"
            + "'finalMatches':["
            + "{'displayId':3,'groupId':0,'dateAndTime':'2026-12-19 11:00:00','fieldId':0,'team1Id':0,'team2Id':3,'score1':1,'score2':1},"
            + "{'displayId':4,'groupId':1,'dateAndTime':'2026-12-19 11:10:00','fieldId':0,'team1Id':1,'team2Id':2,'score1':null,'score2':null},"
            + "{'displayId':5,'groupId':0,'dateAndTime':'2026-12-19 11:20:00','fieldId':0,'team1Id':3,'team2Id':0,'score1':null,'score2':null}],"
            + "'finalRankTables':[[{'rank':1,'teamId':3,'points':1},{'rank':2,'teamId':0,'points':1}],[{'rank':1,'teamId':1,'points':0}]]}");

    /**
     * n empty group objects with empty match lists, e.g. groups(2) gives
     * 'groups':[{},{}],'groupMatches':[],'finalMatches':[].
     */
    static String groups(int n) {
        return "'groups':[" + String.join(",", Collections.nCopies(n, "{}")) + "],'groupMatches':[],'finalMatches':[]";
    }

    static String mode(String quoted) {
        // Needs no screen: the method runs on a plain instance with the JSON converted from single
        // quotes.
        return new ChooseTurnierActivity().checkTournamentMode(json(quoted));
    }

    @Test
    public void checkTournamentModeTellsTheShapesApart() {
        assertEquals("KOFinalOnly", mode("{'finalMatches':[]}"));
        assertEquals("nGroupsOnly", mode("{'groups':[{}],'groupMatches':[]}"));
        assertEquals("OneGroup_League", mode("{'groupMatches':[],'numMatchDays':3}"));
        // An object with none of the keys used in the other cases gives OneGroup_OneDay.
        assertEquals("OneGroup_OneDay", mode("{'name':'x'}"));
        assertEquals("TwoGroupsAndWinnerLoserGroups_TakeOverResultsFromGroupMatches",
                mode("{" + groups(2) + ",'finalGroups':[],'resultFromGroupStage':true}"));
        // Without resultFromGroupStage, groups with finalGroups give the DontTakeOver form.
        assertEquals("TwoGroupsAndWinnerLoserGroups_DontTakeOverResultsFromGroupMatches",
                mode("{'groups':[{},{}],'groupMatches':[],'finalGroups':[]}"));
        assertEquals("2Groups,allPl,Final", mode("{" + groups(2) + "}"));
        assertEquals("4Groups,Quarter-,Half-,Pl3,Final", mode("{" + groups(4) + "}"));
        assertEquals("8Groups,Eights-,Quarter-,Half,Pl3,Final", mode("{" + groups(8) + "}"));
        assertEquals("8Groups,Sixtenths-,Eights-,Quarter-,Half,Pl3,Final", mode("{" + groups(16) + "}"));
        // Text that isn't JSON gives an empty mode instead of an exception.
        assertEquals("", mode("kein JSON"));
    }

    @Test
    public void aLeagueListsItsTableAndMatchDays() throws Exception {
        store("Liga", LEAGUE);
        ListView list = swipeTab(1).findViewById(R.id.listview_grouplist);
        idleUntil(() -> list.getAdapter() != null);
        // A league lists a Tabelle row, then one row per match day, labelled with texts' Spieltag,
        // the day number and that day's date in brackets.
        assertEquals(Arrays.asList("Tabelle", "Spieltag 1 (2026-09-05)", "Spieltag 2 (2026-09-12)"), rows(list));

        SingleMatchgroupActivity table = openRow(0);
        // Gruppe -2 opens the table: the match list is hidden and only the table shows.
        assertEquals(-2, table.getIntent().getIntExtra("Gruppe", 5));
        assertEquals(View.GONE, table.findViewById(R.id.lv_singlematchgroup).getVisibility());
        assertEquals(Arrays.asList("1|Alpha|1|1:0|1|3|1|0|0", "2|Beta|1|0:1|-1|0|0|0|1"),
                rows(table.findViewById(R.id.listview_grouptable)));

        SingleMatchgroupActivity day = openRow(2);
        // A match-day row sends its day number, 2 for row 2, and the table is hidden.
        assertEquals(2, day.getIntent().getIntExtra("Gruppe", 5));
        assertEquals(View.GONE, day.findViewById(R.id.tableLayout1).getVisibility());
        assertEquals(Collections.singletonList("12.09.26 15:00  |  Spiel 2|Beta|-|-|Alpha|Platz"),
                rows(day.findViewById(R.id.lv_singlematchgroup)));

        // a tournament of groups whose group is named as the table: the first group's table
        store(NAME, CUP.replace("Gruppe A", "Tabelle A"));
        assertEquals(Arrays.asList("1|Alpha|1|2:1|1|3|1|0|0", "2|Gamma|0|0:0|0|0|0|0|0", "3|Beta|1|1:2|-1|0|0|0|1"),
                rows(openRow(0).findViewById(R.id.listview_grouptable)));
    }

    @Test
    public void finalsOnlyAndOneDayListOneRowForAllMatches() throws Exception {
        // A finals-only and a one-day tournament each reduce Spielplan to the single row Zu den
        // Spielen.
        for (String tournament : new String[] {"{'finalMatches':[]}", "{'teams':[]}"}) {
            store("Eins", json(tournament));
            ListView list = swipeTab(1).findViewById(R.id.listview_grouplist);
            idleUntil(() -> list.getAdapter() != null);
            assertEquals(Collections.singletonList("Zu den Spielen"), rows(list));
            list.performItemClick(null, 0, 0);
            Intent all = nextStarted();
            // That row sends Gruppe 0 with the overview title.
            assertEquals(0, all.getIntExtra("Gruppe", 5));
            assertEquals("Spielübersicht", all.getStringExtra("Titel"));
        }
    }

    @Test
    public void theFinalRoundShowsItsMatchesAndFinalRanking() throws Exception {
        store(NAME, CUP);
        SingleMatchgroupActivity finals = openRow(2);
        // The final-round row sends -1.
        assertEquals(-1, finals.getIntent().getIntExtra("Gruppe", 5));
        // With no team ids, the final shows its sourceTeam texts in place of team names.
        assertEquals(Collections.singletonList("19.12.26 13:00  |  Finale|Erster A|-|-|Erster B|Feld 2"),
                rows(finals.findViewById(R.id.lv_singlematchgroup)));
        // Ranking rows hold rank and team only, with names from finalRankTable's team ids: 3 is
        // Delta, 0 is Alpha.
        assertEquals(Arrays.asList("1|Delta", "2|Alpha"), rows(finals.findViewById(R.id.listview_grouptable)));
        assertEquals(View.GONE, finals.findViewById(R.id.tv13).getVisibility());

        // a team known by its source alone, and the bye beyond the team list
        store(NAME, CUP.replace("{\"name\":\"Epsilon\"}", "{\"name\":\"Epsilon\"},{\"name\":\"\",\"source\":\"Sieger A\"}")
                .replace("\"sourceTeam1\":\"Erster A\",\"sourceTeam2\":\"Erster B\"", "\"team1Id\":5,\"team2Id\":6"));
        // Team 5, added with an empty name, shows its source Sieger A; id 6 lies past the end of
        // the team list and shows as spielfrei.
        assertEquals(Collections.singletonList("19.12.26 13:00  |  Finale|Sieger A|-|-|spielfrei|Feld 2"),
                rows(openRow(2).findViewById(R.id.lv_singlematchgroup)));
    }

    @Test
    public void alleSpieleShowsEveryMatchWithoutATable() throws Exception {
        store(NAME, CUP);
        SingleMatchgroupActivity all = openRow(3);
        // CUP's three group matches and one final match all appear in one list, and the table is
        // hidden.
        assertEquals(4, all.<ListView>findViewById(R.id.lv_singlematchgroup).getAdapter().getCount());
        assertEquals(View.GONE, all.findViewById(R.id.tableLayout1).getVisibility());
    }

    @Test
    public void aFinalGroupShowsItsFinalMatchesAndTable() throws Exception {
        store("Runden", FINAL_GROUPS);
        // Row 2 comes after groups A and B, so it opens the first final group.
        SingleMatchgroupActivity winners = openRow(2);
        assertEquals("Gewinnerrunde", winners.getIntent().getStringExtra("Titel"));
        // Only final matches with groupId 0 appear: 3 and 5, not 4.
        assertEquals(Arrays.asList("19.12.26 11:00  |  Spiel 3|Alpha|1|1|Delta|Feld", "19.12.26 11:20  |  Spiel 5|Delta|-|-|Alpha|Feld"),
                rows(winners.findViewById(R.id.lv_singlematchgroup)));
        // This table shows rank, team and points from the first list in finalRankTables; Delta and
        // Alpha have 1 point each.
        assertEquals(Arrays.asList("1|Delta|1", "2|Alpha|1"), rows(winners.findViewById(R.id.listview_grouptable)));
    }
}
