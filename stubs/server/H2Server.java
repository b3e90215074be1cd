/*
 * Serves every path through one handler: the query and form-body parameters are merged, with the
 * body winning on a repeated name. The path, without its leading slash, picks an answer while the
 * instance lock is held. The JSON goes back with code 200; an unknown path gets 404 with an empty
 * body, and an answer that throws gets 500 with status "0". One instance lives per process, and
 * each start() call reloads the JSON data and clears the recorded requests, undoing every change
 * made since the last call.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.h2.android.util.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the H2 server, which can't be had here: a small HTTP server on this machine, at the
 * address of Constants.SERVER_URL, answering the requests of ApiMethods and Network from the data
 * in h2_data.json beside it. Connect and introduction requests are recorded in requests; offers,
 * negotiation updates and engagement proposals change the negotiations in data.
 */
public class H2Server {

    private static final String DATA_FILE = "stubs/server/h2_data.json";
    private static H2Server running;

    private final Gson gson = new Gson();
    private final HttpServer httpServer;
    public JsonObject data;
    public final List<Map<String, String>> requests = new ArrayList<>();

    /**
     * Starts the server, or puts the running one back on fresh data with no requests recorded.
     */
    public static synchronized H2Server start() throws IOException {
        if (running == null) {
            running = new H2Server();
        }
        synchronized (running) {
            try (Reader reader = Files.newBufferedReader(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
                running.data = running.gson.fromJson(reader, JsonObject.class);
            }
            running.requests.clear();
        }
        return running;
    }

    private H2Server() throws IOException {
        URI uri = URI.create(Constants.SERVER_URL);
        httpServer = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        httpServer.createContext("/", this::handle);
        httpServer.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        JsonElement answer;
        int code = 200;
        synchronized (this) {
            try {
                answer = answer(exchange.getRequestURI().getPath().substring(1), params);
            } catch (RuntimeException e) {
                e.printStackTrace();
                answer = status("0", String.valueOf(e));
                code = 500;
            }
        }
        byte[] body = answer == null ? new byte[0] : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(answer == null ? 404 : code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonElement answer(String path, Map<String, String> params) {
        switch (path) {
            case "version":
                return data.get("version");
            case "login":
                return status("0", "LinkedIn sign-in is not available here: sign in with your LinkedIn public profile URL.");
            case "login/linkedin":
                return login(params.get("linkedin_url"));
            case "chapters": {
                JsonArray chapters = new JsonArray();
                for (JsonElement chapter : data.getAsJsonArray("chapters")) {
                    chapters.add(withMembers(chapter.getAsJsonObject(), "members"));
                }
                JsonObject answer = status("1", "success");
                answer.add("data", wrap("chapters", chapters));
                return answer;
            }
            case "news": {
                JsonArray news = new JsonArray();
                for (JsonElement item : data.getAsJsonArray("news")) {
                    news.add(withMembers(item.getAsJsonObject(), "related_members"));
                }
                return wrap("data", wrap("news", news));
            }
            case "options":
                return wrap("data", wrap("options", wrap("expertise", data.get("options"))));
            case "members/search":
                return search(gson.fromJson(params.get("filters"), JsonArray.class));
            case "members/pictures": {
                JsonObject pictures = new JsonObject();
                for (JsonElement element : data.getAsJsonArray("members")) {
                    JsonObject member = element.getAsJsonObject();
                    JsonObject picture = new JsonObject();
                    picture.add("headline", member.get("headline"));
                    picture.add("image_url", member.get("image_url"));
                    pictures.add(member.get("linkedin_profile").getAsString(), picture);
                }
                return wrap("data", wrap("members", pictures));
            }
            case "members/areas":
                return areas(params.get("linkedin_url"));
            case "members/connect":
                return record(path, params, "member_id", "filters", "notes");
            case "introduction":
                return record(path, params, "member_id", "company_id", "type", "message");
            case "directory": {
                String key = String.valueOf(params.get("type")).toLowerCase();
                return wrap(key, data.has(key) ? data.get(key) : new JsonArray());
            }
            case "globaltracks":
                return globalTracks();
            case "dashboard":
                return dashboard(params.get("member_type"), params.get("id"), params.get("state"));
            case "profile":
                return profile(params.get("member_type"), params.get("member_id"));
            case "negotiation/offer":
                return negotiation(params, 0, "1", "linkedin_url");
            case "negotiation/update":
                return negotiation(params, -1, params.get("state"), "state");
            case "negotiation/proposal":
                return negotiation(params, Constants.OFFER_ACCEPTED, String.valueOf(Constants.ENGAGEMENT_PROPOSAL_SENT),
                        "title", "description", "date_expiration", "monetary_offer");
            default:
                return null;
        }
    }

    private JsonObject login(String linkedinUrl) {
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            if (account.get("linkedin_url").getAsString().equals(linkedinUrl)) {
                JsonObject answer = status("1", "success");
                answer.add("roles", account.get("roles"));
                answer.add("user", account.get("user"));
                return answer;
            }
        }
        return status("0", "No H2 member has this LinkedIn profile URL.");
    }

    private JsonArray search(JsonArray filters) {
        JsonArray found = new JsonArray();
        for (JsonElement member : data.getAsJsonArray("members")) {
            for (JsonElement area : member.getAsJsonObject().getAsJsonArray("areas")) {
                if (filters.contains(area)) {
                    found.add(member);
                    break;
                }
            }
        }
        return found;
    }

    private JsonArray areas(String linkedinUrl) {
        JsonArray areas = new JsonArray();
        JsonObject member = find("members", "linkedin_profile", linkedinUrl);
        if (member == null) {
            return areas;
        }
        for (JsonElement area : member.getAsJsonArray("areas")) {
            for (Map.Entry<String, JsonElement> group : data.getAsJsonObject("options").entrySet()) {
                for (JsonElement option : group.getValue().getAsJsonArray()) {
                    if (option.getAsJsonObject().get("value").equals(area)) {
                        JsonObject item = new JsonObject();
                        item.addProperty("type", group.getKey());
                        item.add("name", option.getAsJsonObject().get("text"));
                        areas.add(item);
                    }
                }
            }
        }
        return areas;
    }

    private JsonObject record(String path, Map<String, String> params, String... fields) {
        JsonObject missing = missing(params, fields);
        if (missing != null) {
            return missing;
        }
        Map<String, String> request = new LinkedHashMap<>(params);
        request.put("path", path);
        requests.add(request);
        return status("1", "success");
    }

    /**
     * The refusal naming the first field that is missing or empty, or null when all are there.
     */
    private static JsonObject missing(Map<String, String> params, String... fields) {
        for (String field : fields) {
            if (params.get(field) == null || params.get(field).isEmpty()) {
                return status("0", "Missing " + field + ".");
            }
        }
        return null;
    }

    private JsonObject globalTracks() {
        JsonArray tracks = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("global_tracks")) {
            JsonObject track = element.getAsJsonObject().deepCopy();
            track.add("partners", entries(track.getAsJsonArray("partners"), "partners", "id"));
            track.add("startups", entries(track.getAsJsonArray("startups"), "startups", "user_startup_id"));
            tracks.add(track);
        }
        return wrap("data", tracks);
    }

    /**
     * An advisor (6) sees the startups it negotiates with, a startup (7) its advisors, each with
     * the negotiation; the tab picks the negotiations by state.
     */
    private JsonObject dashboard(String memberType, String id, String state) {
        boolean advisor = String.valueOf(Constants.ADVISOR_TYPE).equals(memberType);
        boolean startup = String.valueOf(Constants.STARTUP_TYPE).equals(memberType);
        List<Integer> states = "Active".equals(state) ? Arrays.asList(Constants.ENGAGEMENT_PROPOSAL_ACCEPTED)
                : "In process".equals(state) ? Arrays.asList(Constants.OFFER_SENT, Constants.OFFER_ACCEPTED,
                Constants.INITIAL_SESSION_SET, Constants.ENGAGEMENT_PROPOSAL_SENT,
                Constants.ENGAGEMENT_PROPOSAL_PENDING_STARTUP_RESPONSE, Constants.ENGAGEMENT_PROPOSAL_PENDING_ADVISOR_RESPONSE)
                : Arrays.asList(0);
        JsonArray entries = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("negotiations")) {
            JsonObject negotiation = element.getAsJsonObject();
            if (!states.contains(negotiation.get("id_status").getAsInt())) {
                continue;
            }
            JsonObject entry = null;
            if (advisor && negotiation.get("advisor_id").getAsString().equals(id)) {
                entry = find("startups", "basicData.user_startup_id", negotiation.get("startup_id").getAsString()).deepCopy();
            } else if (startup && negotiation.get("startup_id").getAsString().equals(id)) {
                // An advisor's basicData is sent as a one-element array directly followed by
                // "sectors".
                JsonObject found = find("advisors", "basicData.user_advisor_id", negotiation.get("advisor_id").getAsString());
                entry = new JsonObject();
                JsonArray basicData = new JsonArray();
                basicData.add(found.get("basicData"));
                entry.add("basicData", basicData);
                entry.add("sectors", found.get("sectors"));
                for (Map.Entry<String, JsonElement> field : found.entrySet()) {
                    if (!entry.has(field.getKey())) {
                        entry.add(field.getKey(), field.getValue());
                    }
                }
            }
            if (entry != null) {
                entry.add("negotiation", negotiation);
                entries.add(entry);
            }
        }
        return wrap(advisor ? "startups" : "advisors", entries);
    }

    private JsonObject profile(String memberType, String memberId) {
        String[][] kinds = {{"6", "user_advisor_id", "advisors", "user_advisor_id"}, {"7", "user_startup_id", "startups", "user_startup_id"},
                {"8", "user_corporate_id", "corporates", "cid"}, {"9", "user_partner_id", "partners", "id"}};
        for (String[] kind : kinds) {
            if (kind[0].equals(memberType)) {
                JsonArray profiles = new JsonArray();
                JsonObject account = find("accounts", "user.uid", memberId);
                JsonElement entryId = account == null ? null : account.getAsJsonObject("user").get(kind[1]);
                JsonObject entry = entryId == null ? null : find(kind[2], "basicData." + kind[3], entryId.getAsString());
                if (entry != null) {
                    profiles.add(entry);
                }
                return wrap(kind[2], profiles);
            }
        }
        return new JsonObject();
    }

    /**
     * Moves the negotiation named in params from state from (any state for -1) to state to,
     * keeping the given fields; an engagement proposal's fields become its proposal.
     */
    private JsonObject negotiation(Map<String, String> params, int from, String to, String... fields) {
        JsonObject negotiation = find("negotiations", "id", params.get("negotiation_id"));
        if (negotiation == null) {
            return status("0", "No negotiation has this id.");
        }
        if (from >= 0 && negotiation.get("id_status").getAsInt() != from) {
            return status("0", "The negotiation is not in the state for this step.");
        }
        JsonObject missing = missing(params, fields);
        if (missing != null) {
            return missing;
        }
        if (fields.length == 4) {
            JsonObject proposal = new JsonObject();
            for (String field : fields) {
                proposal.addProperty(field, params.get(field));
            }
            negotiation.add("engagement_proposal", proposal);
        }
        negotiation.addProperty("id_status", Integer.parseInt(to));
        return status("1", "success");
    }

    /**
     * The first entry of the array key whose field, a dotted path, has the value id.
     */
    private JsonObject find(String key, String field, String id) {
        if (!data.has(key)) {
            return null;
        }
        for (JsonElement element : data.getAsJsonArray(key)) {
            JsonElement value = element;
            for (String part : field.split("\\.")) {
                value = value.isJsonObject() ? value.getAsJsonObject().get(part) : null;
                if (value == null) {
                    break;
                }
            }
            if (value != null && value.getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonArray entries(JsonArray ids, String key, String idField) {
        JsonArray entries = new JsonArray();
        for (JsonElement id : ids) {
            entries.add(find(key, "basicData." + idField, id.getAsString()));
        }
        return entries;
    }

    private JsonObject withMembers(JsonObject item, String key) {
        JsonObject copy = item.deepCopy();
        JsonArray members = new JsonArray();
        for (JsonElement uid : item.getAsJsonArray(key)) {
            members.add(find("members", "uid", uid.getAsString()));
        }
        copy.add(key, members);
        return copy;
    }

    private static JsonObject status(String status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        return answer;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject wrapper = new JsonObject();
        wrapper.add(key, value);
        return wrapper;
    }

    private static Map<String, String> parse(String text) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
