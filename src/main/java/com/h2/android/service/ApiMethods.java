/*
 * Wraps each H2 server request in a static method. get and post build an OkHttp request from name,
 * value pairs appended to Constants.SERVER_URL. execute runs the request synchronously and returns
 * the body text, and each public method hands that text to one JsonParser method. Every call
 * blocks the calling thread, so it belongs off the main thread, as the screens' AsyncTasks do.
 */
package com.h2.android.service;

import android.content.Context;

import com.h2.android.bean.AdvisorStartup;
import com.h2.android.bean.ForceUpdate;
import com.h2.android.bean.GlobalChapter;
import com.h2.android.bean.GlobalTrackInfo;
import com.h2.android.bean.Member;
import com.h2.android.bean.NetworkNew;
import com.h2.android.bean.Response;
import com.h2.android.bean.UserOptions;
import com.h2.android.util.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The requests to the H2 server. Each one throws when the request fails; H2Application turns that
 * into null. The answers are read by the JsonParser method for their shape.
 */
public class ApiMethods {

    /**
     * One client is shared by every request, so OkHttp reuses its connection pool and threads
     * across calls.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * GET of path with the given query parameters, given as name, value pairs.
     */
    private static String get(String path, String... query) throws IOException {
        // HttpUrl.get parses the joined base and path and throws IllegalArgumentException if they
        // do not form a valid http or https URL.
        HttpUrl.Builder url = HttpUrl.get(Constants.SERVER_URL + path).newBuilder();
        // Pairs are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException on
        // the last name. addQueryParameter encodes each value, so get("members/search", "filters",
        // "a&b") requests members/search?filters=a%26b.
        for (int i = 0; i < query.length; i += 2) {
            url.addQueryParameter(query[i], query[i + 1]);
        }
        return execute(new Request.Builder().url(url.build()).build());
    }

    /**
     * POST of path with the given form fields, given as name, value pairs; a null value is sent
     * empty.
     */
    private static String post(String path, String... fields) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            // For example, post("login", "token", null) sends the form body token= .
            body.add(fields[i], fields[i + 1] == null ? "" : fields[i + 1]);
        }
        return execute(new Request.Builder().url(Constants.SERVER_URL + path).post(body.build()).build());
    }

    private static String execute(Request request) throws IOException {
        // A synchronous call that waits until the server answers or the client's timeouts expire.
        // Network errors surface as IOException.
        okhttp3.Response response = client.newCall(request).execute();
        try {
            // A status outside 2xx becomes an IOException naming the code and URL, so callers see
            // it the same way as a network failure.
            if (!response.isSuccessful()) {
                throw new IOException("H2 server answered " + response.code() + " to " + request.url());
            }
            // string reads the whole body into memory, and it can be read only once per response.
            return response.body().string();
        } finally {
            // Closes the response on both the return path and the throw path, which releases the
            // connection.
            response.close();
        }
    }

    public static ForceUpdate getForceUpdate() throws IOException {
        return JsonParser.getForceUpdate(get("version"));
    }

    public static Response login(Context context, String linkedinToken) throws IOException {
        // login and loginWithLinkedInId post to different paths with different fields, and read
        // the answer with different JsonParser methods.
        return JsonParser.getResultOfApiMethod(post("login", "token", linkedinToken));
    }

    public static Response loginWithLinkedInId(Context context, String linkedinUrl) throws IOException {
        return JsonParser.getResultOfApiMethodWid(post("login/linkedin", "linkedin_url", linkedinUrl));
    }

    public static ArrayList<GlobalChapter> getGlobalChaptersList(Context context) throws IOException {
        return JsonParser.getGlobalChaptersFromJson(get("chapters"));
    }

    public static ArrayList<NetworkNew> getNetworkNewsList(Context context) throws IOException {
        return JsonParser.getNetworkNewsFromJson(get("news"));
    }

    public static ArrayList<Member> getMembersResult(Context context, String filters) throws IOException {
        // The filters string is sent as one query value, encoded by get.
        return JsonParser.getMemberFromJson(get("members/search", "filters", filters));
    }

    public static ArrayList<UserOptions> getUserOptions(Context context) throws IOException {
        return JsonParser.getUserOptionsFromJson(get("options"));
    }

    public static Response connectMember(Context context, String memberId, String filters, String notes) throws IOException {
        return JsonParser.getResultOfApiMethod(post("members/connect", "member_id", memberId, "filters", filters, "notes", notes));
    }

    public static Map<String, Map<String, String>> getMembersPictures(Context context) throws IOException {
        return JsonParser.getMemberDataFromJson(get("members/pictures"));
    }

    public static ArrayList<UserOptions> getAreasOfExpertise(Context context, String linkedinUrl) throws IOException {
        return JsonParser.getAreasOfExpertiseFromJson(get("members/areas", "linkedin_url", linkedinUrl));
    }

    public static ArrayList<AdvisorStartup> getProgramDirectoryList(Context context, String type) throws IOException {
        // type is both the query value and what tells JsonParser how to read the entries.
        return JsonParser.getInsigthsFromJson(get("directory", "type", type), type);
    }

    /**
     * The entries of the global track named track, or null when no track has that name.
     */
    public static ArrayList<AdvisorStartup> getProgramDirectoryList(Context context, String type, String track) throws IOException {
        // Fetches every track in one request and searches them locally.
        HashMap<GlobalTrackInfo, ArrayList<AdvisorStartup>> globalTracks = getGlobalTracks();
        for (GlobalTrackInfo info : globalTracks.keySet()) {
            // Matching is exact and case-sensitive. If two tracks share a name, the one met first
            // in the HashMap's unordered iteration is returned.
            if (info.getName().equals(track)) {
                return globalTracks.get(info);
            }
        }
        return null;
    }

    public static HashMap<GlobalTrackInfo, ArrayList<AdvisorStartup>> getGlobalTracks() throws IOException {
        return JsonParser.getGlobalTracksFromJson(get("globaltracks"));
    }

    /**
     * An advisor's dashboard holds startups, a company's holds advisors.
     */
    public static ArrayList<AdvisorStartup> getAdvisorDashboardList(Context context, int memberType, String insightId, String state) throws IOException {
        String text = get("dashboard", "member_type", String.valueOf(memberType), "id", insightId, "state", state);
        // Any memberType other than ADVISOR_TYPE parses the entries as "Advisors".
        return JsonParser.getInsigthsFromJson(text, memberType == Constants.ADVISOR_TYPE ? "Startups" : "Advisors");
    }

    public static AdvisorStartup getMyProfile(Context context, int memberType, int memberId) throws IOException {
        // Both ints are sent as decimal strings, and memberType also selects how JsonParser reads
        // the profile.
        String text = get("profile", "member_type", String.valueOf(memberType), "member_id", String.valueOf(memberId));
        return JsonParser.getMyProfileFromJson(text, memberType);
    }

    public static Response sendOfferToStartNegotiation(Context context, String negotiationId, String linkedinUrl) throws IOException {
        return JsonParser.getResultOfApiMethod(post("negotiation/offer", "negotiation_id", negotiationId, "linkedin_url", linkedinUrl));
    }

    public static Response updateNegotiation(Context context, String negotiationId, String state) throws IOException {
        return JsonParser.getResultOfApiMethod(post("negotiation/update", "negotiation_id", negotiationId, "state", state));
    }

    public static Response updateNegotiation(Context context, String negotiationId, int state, int global) throws IOException {
        // Delegates to the String form, so both forms send identical requests for the same state.
        return updateNegotiation(context, negotiationId, String.valueOf(state));
    }

    public static Response sendEngagementProposal(Context context, String negotiationId, String title, String description,
                                                  String dateExpiration, String monetaryOffer) throws IOException {
        // The fields are sent in this order, and a null argument goes out as an empty field
        // through post.
        return JsonParser.getResultOfApiMethod(post("negotiation/proposal", "negotiation_id", negotiationId, "title", title,
                "description", description, "date_expiration", dateExpiration, "monetary_offer", monetaryOffer));
    }

    public static Response sendIntroductionRequest(Context context, String memberId, String companyId, String type, String message) throws IOException {
        // type is sent as given. DetailInsightsActivityFragment passes its spinner_selection extra
        // here.
        return JsonParser.getResultOfApiMethod(post("introduction", "member_id", memberId, "company_id", companyId,
                "type", type, "message", message));
    }
}
