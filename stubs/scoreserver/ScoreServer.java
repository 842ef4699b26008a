/*
 * Stand-in for the game room's score server, which can't be had here. A plain HTTP server on
 * localhost that answers the requests GameMidlet and ServerMessenger send, from what it was sent,
 * keeping its users, scores and ratings in memory only.
 *
 * Requests: POST to M7-URI + M7-API + "/" + action, form fields in the body, the phone named by
 * the x-up-subno header. Replies: a first line "message" or "error", then key=value lines (a key
 * ending in :I holds an Integer), lists as "key(" rows separated by "," and closed by ")", tables as
 * "key{" fields "}". Code 5012 means the phone has no user yet.
 *
 * Run: java -cp target/classes scoreserver.ScoreServer PORT
 */
package scoreserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer implements HttpHandler {

    public static final String NO_USER = "5012";

    private static class User {
        String name;
        String phone;
        int gamesPlayed;
        Date lastPlayed;
        int rating = -1;
        int recommendations;
    }

    private static class Score {
        String subno;
        String name;
        int score;
        String game;
    }

    private final Map<String, User> users = new HashMap<String, User>();
    private final List<Score> scores = new ArrayList<Score>();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        new ScoreServer().start(port);
        System.out.println("score server stand-in on http://localhost:" + port);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String action = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
        String subno = exchange.getRequestHeaders().getFirst("x-up-subno");
        String reply;
        synchronized (this) {
            reply = answer(action, subno, form);
        }
        byte[] body = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * The reply to one request, as the text the phone parses.
     */
    public String answer(String action, String subno, Map<String, String> form) {
        User user = subno == null ? null : users.get(subno);
        StringBuilder out = new StringBuilder();
        if ("sta".equals(action) || "getPN".equals(action)) {
            if (user == null) {
                return error(action, NO_USER, "No user for this phone");
            }
            if ("sta".equals(action)) {
                user.gamesPlayed++;
                user.lastPlayed = new Date();
            }
            field(out, "name", user.name);
        } else if ("spa".equals(action)) {
            // end of play: nothing to keep
        } else if ("cnu".equals(action)) {
            String name = form.get("name");
            if (name == null || name.length() == 0 || subno == null) {
                return error(action, "5001", "Name and phone are needed");
            }
            for (Map.Entry<String, User> other : users.entrySet()) {
                if (!other.getKey().equals(subno) && name.equalsIgnoreCase(other.getValue().name)) {
                    return error(action, "5002", "The name " + name + " is taken");
                }
            }
            if (user == null) {
                user = new User();
                users.put(subno, user);
            }
            user.name = name;
            user.phone = form.get("phone");
            field(out, "name", user.name);
        } else if ("ptsc".equals(action)) {
            Score score = new Score();
            score.subno = subno;
            score.name = user != null ? user.name : form.get("altName");
            score.game = form.get("code");
            try {
                score.score = Integer.parseInt(form.get("score"));
            } catch (NumberFormatException e) {
                return error(action, "5003", "Score is not a number");
            }
            scores.add(score);
            field(out, "name", score.name);
        } else if ("vt10".equals(action)) {
            List<Score> best = ranked(form.get("code"));
            out.append("leaders(\n");
            for (int i = 0; i < best.size() && i < 10; i++) {
                if (i > 0) {
                    out.append(",\n");
                }
                field(out, "rank:I", String.valueOf(i + 1));
                field(out, "name", best.get(i).name);
                field(out, "score:I", String.valueOf(best.get(i).score));
            }
            out.append(")\n");
        } else if ("vus".equals(action)) {
            if (user == null) {
                return error(action, NO_USER, "No user for this phone");
            }
            List<Score> best = ranked(form.get("code"));
            int rank = 0;
            int high = 0;
            int low = 0;
            long sum = 0;
            int count = 0;
            for (int i = 0; i < best.size(); i++) {
                Score s = best.get(i);
                if (subno.equals(s.subno)) {
                    if (count == 0) {
                        rank = i + 1;
                        high = s.score;
                    }
                    low = s.score;
                    sum += s.score;
                    count++;
                }
            }
            field(out, "bestRank", String.valueOf(rank));
            out.append("highScore{\n");
            field(out, "score:I", String.valueOf(high));
            out.append("}\n");
            field(out, "avgScore", String.valueOf(count == 0 ? 0 : sum / count));
            out.append("lowScore{\n");
            field(out, "score:I", String.valueOf(low));
            out.append("}\n");
            field(out, "gamesPlayed", String.valueOf(user.gamesPlayed));
            field(out, "lastPlayed", user.lastPlayed == null ? "never" : user.lastPlayed.toString());
        } else if ("rtg".equals(action)) {
            if (user == null) {
                return error(action, NO_USER, "No user for this phone");
            }
            user.recommendations++;
        } else if ("rg".equals(action)) {
            if (user == null) {
                return error(action, NO_USER, "No user for this phone");
            }
            try {
                int rating = Integer.parseInt(form.get("rating"));
                if (rating < 0 || rating > 9) {
                    return error(action, "5004", "Rating must be 0 to 9");
                }
                user.rating = rating;
            } catch (NumberFormatException e) {
                return error(action, "5004", "Rating must be 0 to 9");
            }
        } else {
            return error(action, "5000", "Unknown action " + action);
        }
        return "message\n" + "methodKey=" + action + "\n" + out;
    }

    /**
     * The game's scores, best first; a tie keeps the order they came in.
     */
    private List<Score> ranked(String game) {
        List<Score> list = new ArrayList<Score>();
        for (Score s : scores) {
            if (game == null || game.equals(s.game)) {
                int i = list.size();
                while (i > 0 && list.get(i - 1).score < s.score) {
                    i--;
                }
                list.add(i, s);
            }
        }
        return list;
    }


    public int rating(String subno) {
        User user = users.get(subno);
        return user == null ? -1 : user.rating;
    }

    private static void field(StringBuilder out, String key, String value) {
        out.append(key).append('=').append(value).append('\n');
    }

    private static String error(String action, String code, String description) {
        return "error\nmethodKey=" + action + "\ncode=" + code + "\ndescription=" + description + "\n";
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return form;
    }
}
