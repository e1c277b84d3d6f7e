/*
 * A stand-in for the history API server, for tests and local runs: plain JDK (com.sun.net.httpserver),
 * no libraries. Start it with `java stubs/HistoryServer.java <port> [data-file]` (the data file
 * defaults to stubs/history-server.json); it prints its URL. Tests start it in-process.
 *
 * The data file holds {"history":{"Days":{"yyyy-M-d":[article, ...], ...}},"updates":{"historyId":[entry, ...]}},
 * where an article is {"id":…,"title":…,"text":…,"linkInfo":[{"title":…,"url":…}],"actual_time":ms}
 * and an entry is {"id":…,"action":"delete","actual_time":ms}.
 *
 * GET /history?from=T answers {"Days":{date:[article, ...]}} with only the articles whose actual_time
 * is after T, leaving out dates with none left; GET /updates?from=T answers {"historyId":[...]} with
 * only the entries after T. A missing from counts as 0. The last from of each path is kept.
 */
package org.fenvotra.history.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads the data file once, in the constructor, through the Parser into nested maps, lists,
 * strings, numbers, booleans and nulls, so edits to the file after that are not seen until a new
 * server is made. Each request to either context first runs from, which reads the query and
 * records the value in mLastFrom under that context's path. Then history or updates picks entries
 * with after, and answer turns the result into text with write and sends it with status 200. Dates
 * keep the file's order because both the parsed objects and the answer's map are LinkedHashMaps.
 */
public class HistoryServer {

    private final Map<?, ?> mData;
    private final HttpServer mServer;
    private final Map<String, Long> mLastFrom = new ConcurrentHashMap<>();

    public HistoryServer(int port, Path dataFile) throws IOException {
        mData = (Map<?, ?>) new Parser(Files.readString(dataFile)).value();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/history", exchange -> answer(exchange, history(from(exchange))));
        mServer.createContext("/updates", exchange -> answer(exchange, updates(from(exchange))));
        mServer.start();
    }

    public static void main(String[] args) throws IOException {
        String dataFile = args.length > 1 ? args[1] : "stubs/history-server.json";
        System.out.println(new HistoryServer(Integer.parseInt(args[0]), Paths.get(dataFile)).getUrl());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** The from of the last request to path ("/history" or "/updates"), or null before any. */
    public Long getLastFrom(String path) {
        return mLastFrom.get(path);
    }

    public void stop() {
        mServer.stop(0);
    }

    private long from(HttpExchange exchange) {
        long from = 0;
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("from=")) {
                from = Long.parseLong(pair.substring(5));
            }
        }
        mLastFrom.put(exchange.getHttpContext().getPath(), from);
        return from;
    }

    private Map<String, Object> history(long from) {
        Map<String, Object> days = new LinkedHashMap<>();
        for (Map.Entry<?, ?> date : ((Map<?, ?>) ((Map<?, ?>) mData.get("history")).get("Days")).entrySet()) {
            List<Object> articles = after((List<?>) date.getValue(), from);
            if (!articles.isEmpty()) {
                days.put((String) date.getKey(), articles);
            }
        }
        return Map.of("Days", days);
    }

    private Map<String, Object> updates(long from) {
        return Map.of("historyId", after((List<?>) ((Map<?, ?>) mData.get("updates")).get("historyId"), from));
    }

    private static List<Object> after(List<?> entries, long from) {
        List<Object> kept = new ArrayList<>();
        for (Object entry : entries) {
            if (((Number) ((Map<?, ?>) entry).get("actual_time")).longValue() > from) {
                kept.add(entry);
            }
        }
        return kept;
    }

    private static void answer(HttpExchange exchange, Object json) throws IOException {
        byte[] body = write(json, new StringBuilder()).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static StringBuilder write(Object json, StringBuilder out) {
        if (json instanceof Map) {
            String comma = "";
            out.append('{');
            for (Map.Entry<?, ?> member : ((Map<?, ?>) json).entrySet()) {
                write(member.getKey(), out.append(comma)).append(':');
                write(member.getValue(), out);
                comma = ",";
            }
            return out.append('}');
        }
        if (json instanceof List) {
            String comma = "";
            out.append('[');
            for (Object item : (List<?>) json) {
                write(item, out.append(comma));
                comma = ",";
            }
            return out.append(']');
        }
        if (json instanceof String) {
            out.append('"');
            for (char c : ((String) json).toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < ' ') {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            return out.append('"');
        }
        return out.append(json);
    }

    /** Just enough JSON for the data file: objects, arrays, strings, numbers, true, false, null. */
    private static final class Parser {
        private final String mText;
        private int mPos;

        Parser(String text) {
            mText = text;
        }

        Object value() {
            skipBlanks();
            char c = mText.charAt(mPos++);
            if (c == '{') {
                Map<String, Object> object = new LinkedHashMap<>();
                while (!next('}')) {
                    String key = (String) value();
                    next(':');
                    object.put(key, value());
                    next(',');
                }
                return object;
            }
            if (c == '[') {
                List<Object> array = new ArrayList<>();
                while (!next(']')) {
                    array.add(value());
                    next(',');
                }
                return array;
            }
            if (c == '"') {
                StringBuilder text = new StringBuilder();
                for (char d; (d = mText.charAt(mPos++)) != '"'; ) {
                    if (d == '\\') {
                        d = mText.charAt(mPos++);
                        if (d == 'u') {
                            d = (char) Integer.parseInt(mText.substring(mPos, mPos + 4), 16);
                            mPos += 4;
                        } else if ("bfnrt".indexOf(d) >= 0) {
                            d = "\b\f\n\r\t".charAt("bfnrt".indexOf(d));
                        }
                    }
                    text.append(d);
                }
                return text.toString();
            }
            int start = mPos - 1;
            while (mPos < mText.length() && ",:]} \t\r\n".indexOf(mText.charAt(mPos)) < 0) {
                mPos++;
            }
            String word = mText.substring(start, mPos);
            if (word.equals("true") || word.equals("false")) {
                return Boolean.valueOf(word);
            }
            if (word.equals("null")) {
                return null;
            }
            return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : Double.valueOf(word);
        }

        /** Skips blanks, then steps over c and returns true if c comes next. */
        private boolean next(char c) {
            skipBlanks();
            if (mPos < mText.length() && mText.charAt(mPos) == c) {
                mPos++;
                return true;
            }
            return false;
        }

        private void skipBlanks() {
            while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos))) {
                mPos++;
            }
        }
    }
}
