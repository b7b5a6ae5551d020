/*
 * Stands in for the tournament server that the app downloads its schedules from
 * (https://www.meinturnierplan.de/json/json.php?id=N), which can't be reached from here.
 * It serves tournament N from the organiser's file N.json in a folder and, as the server does,
 * computes each group's table in groupRankTables from that group's played matches; everything
 * else is served as stored. An unknown id gets 404 with an empty body.
 *
 * Alone: java -cp <gson jar> stubs/server/TurnierServer.java [port] [folder]
 * The start and the tests call start(0, folder) in their own JVM.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TurnierServer {

    // per team: numMatches, numWins, numDraws, numLosts, ownGoals, otherGoals
    private static final int MATCHES = 0, WINS = 1, DRAWS = 2, LOSTS = 3, OWN = 4, OTHER = 5;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/server/turniere");
        HttpServer server = start(port, folder);
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/json/json.php?id=");
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free one. */
    public static HttpServer start(int port, Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/json/json.php", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String id = query == null ? "" : query.replaceFirst("^(.*&)?id=([^&]*).*$", "$2");
            Path file = folder.resolve(id + ".json");
            byte[] body = new byte[0];
            if (id.matches("[0-9]+") && Files.isRegularFile(file)) {
                body = serve(Files.readString(file)).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** The stored tournament with groupRankTables computed from its group matches. */
    public static String serve(String stored) {
        JsonObject tournament = JsonParser.parseString(stored).getAsJsonObject();
        if (tournament.has("groupMatches")) {
            JsonArray matches = tournament.getAsJsonArray("groupMatches");
            int numTeams = tournament.getAsJsonArray("teams").size();
            int numGroups = tournament.has("groups") ? Math.max(tournament.getAsJsonArray("groups").size(), 1) : 1;
            JsonArray tables = new JsonArray();
            for (int group = 0; group < numGroups; group++) {
                tables.add(table(matches, group, numTeams));
            }
            tournament.add("groupRankTables", tables);
        }
        return tournament.toString();
    }

    /** A league's matches carry matchDay and no groupId: they form group 0. */
    private static JsonArray table(JsonArray matches, int group, int numTeams) {
        Map<Integer, int[]> teams = new TreeMap<>();
        for (JsonElement element : matches) {
            JsonObject match = element.getAsJsonObject();
            int groupId = match.has("groupId") ? match.get("groupId").getAsInt() : 0;
            if (groupId != group || !match.has("team1Id") || !match.has("team2Id")) {
                continue;
            }
            int team1 = match.get("team1Id").getAsInt();
            int team2 = match.get("team2Id").getAsInt();
            if (team1 >= numTeams || team2 >= numTeams) {
                continue; // spielfrei
            }
            int[] row1 = teams.computeIfAbsent(team1, k -> new int[6]);
            int[] row2 = teams.computeIfAbsent(team2, k -> new int[6]);
            if (played(match.get("score1")) && played(match.get("score2"))) {
                count(row1, match.get("score1").getAsInt(), match.get("score2").getAsInt());
                count(row2, match.get("score2").getAsInt(), match.get("score1").getAsInt());
            }
        }
        List<Map.Entry<Integer, int[]>> ranked = new ArrayList<>(teams.entrySet());
        ranked.sort(Comparator.comparingInt((Map.Entry<Integer, int[]> e) -> -points(e.getValue()))
                .thenComparingInt(e -> e.getValue()[OTHER] - e.getValue()[OWN])
                .thenComparingInt(e -> -e.getValue()[OWN]));
        JsonArray table = new JsonArray();
        for (Map.Entry<Integer, int[]> entry : ranked) {
            int[] row = entry.getValue();
            JsonObject line = new JsonObject();
            line.addProperty("rank", table.size() + 1);
            line.addProperty("teamId", entry.getKey());
            line.addProperty("points", points(row));
            line.addProperty("numWins", row[WINS]);
            line.addProperty("numDraws", row[DRAWS]);
            line.addProperty("numLosts", row[LOSTS]);
            line.addProperty("numMatches", row[MATCHES]);
            line.addProperty("ownGoals", row[OWN]);
            line.addProperty("otherGoals", row[OTHER]);
            line.addProperty("goalDiff", row[OWN] - row[OTHER]);
            table.add(line);
        }
        return table;
    }

    private static boolean played(JsonElement score) {
        return score != null && !score.isJsonNull() && !score.getAsString().isEmpty();
    }

    private static void count(int[] row, int own, int other) {
        row[MATCHES]++;
        row[own > other ? WINS : own == other ? DRAWS : LOSTS]++;
        row[OWN] += own;
        row[OTHER] += other;
    }

    private static int points(int[] row) {
        return 3 * row[WINS] + row[DRAWS];
    }
}
