/*
 * Stand-in for the songs cloud server behind RestApi: a small HTTP server on 127.0.0.1 that keeps
 * the songs in memory (empty or loaded from a JSON seed file) and answers RestApi's endpoints.
 */
package songserver;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class SongsServer {
    private static final String AUTH_HEADER = "OurAuthorization";
    private static final String AUTH_VALUE = "Our YOUR_API_TOKEN";
    private static final int LIST_LIMIT = 50;

    static class Note {
        int startTime;
        int channel;
        int noteNumber;
        int duration;
    }

    static class Song {
        int id;
        String name;
        int likes;
        long created;
        List<Note> notes = new ArrayList<>();
        transient Set<String> likedBy = new HashSet<>();
    }

    static class Draft {
        String name;
        List<Note> notes;
    }

    /** An answer other than 200 with a short message. */
    static class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final Gson gson = new Gson();
    private final List<Song> songs = new ArrayList<>();
    private final int port;
    private int nextId = 1;
    private HttpServer server;

    public SongsServer(int port, String seedFileOrNull) {
        this.port = port;
        if (seedFileOrNull != null) {
            try (Reader reader = Files.newBufferedReader(Paths.get(seedFileOrNull), StandardCharsets.UTF_8)) {
                for (Song song : gson.fromJson(reader, Song[].class)) {
                    if (song.notes == null) song.notes = new ArrayList<>();
                    songs.add(song);
                    nextId = Math.max(nextId, song.id + 1);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            synchronized (this) {
                body = answer(exchange);
            }
        } catch (HttpError e) {
            status = e.status;
            body = gson.toJson(Map.of("error", e.getMessage()));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (method.equals("GET")) {
            switch (path) {
                case "/users-songs":
                    return page(exchange, new ArrayList<>(songs), query);
                case "/users-songs/view":
                    return gson.toJson(find(intParam(query, "id", null)));
                case "/users-songs/search":
                    String name = query.getOrDefault("name", "").toLowerCase(Locale.ROOT);
                    return page(exchange, songs.stream()
                            .filter(s -> s.name != null && s.name.toLowerCase(Locale.ROOT).contains(name))
                            .collect(Collectors.toList()), query);
                case "/users-songs/hot":
                    return gson.toJson(songs.stream()
                            .sorted(Comparator.comparingInt((Song s) -> -s.likes).thenComparingInt(s -> s.id))
                            .limit(LIST_LIMIT).collect(Collectors.toList()));
                case "/users-songs/new":
                    return gson.toJson(songs.stream()
                            .sorted(Comparator.comparingLong((Song s) -> -s.created).thenComparingInt(s -> -s.id))
                            .limit(LIST_LIMIT).collect(Collectors.toList()));
            }
        } else if (method.equals("POST") && (path.equals("/users-songs") || path.equals("/users-songs/like"))) {
            if (!AUTH_VALUE.equals(exchange.getRequestHeaders().getFirst(AUTH_HEADER))) {
                throw new HttpError(401, "missing or wrong " + AUTH_HEADER);
            }
            if (path.equals("/users-songs/like")) {
                Song song = find(intParam(query, "id", null));
                String instanceId = query.get("instance_id");
                if (instanceId == null) throw new HttpError(400, "instance_id required");
                if (song.likedBy.add(instanceId)) song.likes++;
                return gson.toJson(song);
            }
            Draft draft;
            try {
                draft = gson.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), Draft.class);
            } catch (JsonParseException e) {
                throw new HttpError(400, "bad JSON");
            }
            if (draft == null || draft.name == null || draft.name.isEmpty()) throw new HttpError(400, "name required");
            Song song = new Song();
            song.id = nextId++;
            song.name = draft.name;
            song.created = System.currentTimeMillis();
            if (draft.notes != null) song.notes = draft.notes;
            songs.add(song);
            return gson.toJson(song);
        }
        throw new HttpError(404, "no such endpoint");
    }

    /** Songs by id ascending, one 1-based page of them, with the pagination headers. */
    private String page(HttpExchange exchange, List<Song> list, Map<String, String> query) {
        int page = intParam(query, "page", 1);
        int perPage = intParam(query, "per-page", LIST_LIMIT);
        if (page < 1 || perPage < 1) throw new HttpError(400, "page and per-page must be positive");
        list.sort(Comparator.comparingInt(s -> s.id));
        exchange.getResponseHeaders().set("X-Pagination-Page-Count", String.valueOf((list.size() + perPage - 1) / perPage));
        exchange.getResponseHeaders().set("X-Pagination-Total-Count", String.valueOf(list.size()));
        int from = (int) Math.min(list.size(), (long) (page - 1) * perPage);
        return gson.toJson(list.subList(from, Math.min(list.size(), from + perPage)));
    }

    private Song find(int id) {
        for (Song song : songs) {
            if (song.id == id) return song;
        }
        throw new HttpError(404, "no song " + id);
    }

    private static int intParam(Map<String, String> query, String name, Integer defaultValue) {
        String value = query.get(name);
        if (value == null || value.isEmpty()) {
            if (defaultValue == null) throw new HttpError(400, name + " required");
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new HttpError(400, name + " must be a number");
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    public static void main(String[] args) {
        SongsServer songsServer = new SongsServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
        songsServer.start();
        System.out.println("Songs server listening on http://127.0.0.1:" + songsServer.server.getAddress().getPort() + "/");
    }
}
