/*
 * Turns server JSON text into the app's bean objects using one Gson instance, built once at class
 * load with default settings. Each static method parses the text, walks down to a named member of
 * the tree, and binds it to a bean or list through a TypeToken, so bean field names have to match
 * the JSON keys. Some methods first reshape the tree, tag results with a category, or merge
 * several arrays into one list. The only caught exception is the id parse in
 * getGlobalTracksFromJson, so missing members mostly show up as NullPointerException.
 */
package com.h2.android.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.h2.android.bean.AdvisorStartup;
import com.h2.android.bean.AreaOfExpertise;
import com.h2.android.bean.ForceUpdate;
import com.h2.android.bean.GlobalChapter;
import com.h2.android.bean.GlobalTrackInfo;
import com.h2.android.bean.Member;
import com.h2.android.bean.NetworkNew;
import com.h2.android.bean.Response;
import com.h2.android.bean.UserOptions;
import com.h2.android.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonParser {

    /**
     * Gson instances keep no per-call state, so this one instance serves every method and every
     * thread.
     */
    private static Gson sGson;

    static {
        sGson = initGson();
    }

    private static Gson initGson() {
        GsonBuilder builder = new GsonBuilder();
        return builder.create();
    }

    /**
     * Parses the text to a tree, then binds the whole top-level object to ForceUpdate. Empty text
     * makes Gson return null, so the chained getAsJsonObject then throws NullPointerException.
     */
    public static ForceUpdate getForceUpdate(String text) {
        JsonObject jsonObject = sGson.fromJson(text, JsonObject.class).getAsJsonObject();
        return sGson.fromJson(jsonObject, new TypeToken<ForceUpdate>() {
        }.getType());
    }

    /**
     * Expects the shape {"data":{"chapters":[...]}}. Gson fills a List type with an ArrayList,
     * which is why the result can be returned as an ArrayList. A missing "chapters" key gives a
     * null result, and a missing "data" key throws NullPointerException.
     */
    public static ArrayList<GlobalChapter> getGlobalChaptersFromJson(String text) {

        JsonObject jsonObject = sGson.fromJson(text, JsonObject.class);

        JsonElement element = jsonObject.get("data").getAsJsonObject().get("chapters");

        return sGson.fromJson(element,
                new TypeToken<List<GlobalChapter>>() {
                }.getType());
    }

    /**
     * Follows the same path as the chapters method, but reads data.news instead of data.chapters.
     */
    public static ArrayList<NetworkNew> getNetworkNewsFromJson(String text) {

        JsonObject jsonObject = sGson.fromJson(text, JsonObject.class);

        JsonElement element = jsonObject.get("data").getAsJsonObject().get("news");

        return sGson.fromJson(element,
                new TypeToken<List<NetworkNew>>() {
                }.getType());
    }

    /**
     * The text itself must be the JSON array of members, with no wrapping object around it.
     */
    public static ArrayList<Member> getMemberFromJson(String json) {

        return sGson.fromJson(json,
                new TypeToken<List<Member>>() {
                }.getType());
    }

    /**
     * Parses in two stages for responses that may nest the user. The "user" object becomes the
     * result only when the top level has status "1", message "success" and a "user" member;
     * status, message and roles are then copied from the top level over the user object's own
     * values. Example: {"status":"1","message":"success","user":{...}} returns the user fields
     * plus those three, while status "0" returns the top-level Response unchanged.
     */
    public static Response getResultOfApiMethodWid(String json) {

        Response response;
        Response sessionResponse = sGson.fromJson(json, Response.class);

        // Both matches are exact and case-sensitive; a missing status or message makes equals
        // throw NullPointerException instead of reaching the else branch.
        if (sessionResponse.getStatus().equals("1") && sessionResponse.getMessage().equals("success")) {
            // The text is parsed a second time, as a raw tree, to reach the nested "user" member.
            JsonElement element = sGson.fromJson(json, JsonObject.class).get("user");
            if (element!= null) {
                response = sGson.fromJson(element, Response.class);
                response.setStatus(sessionResponse.getStatus());
                response.setMessage(sessionResponse.getMessage());
                response.setRoles(sessionResponse.getRoles());
            } else {
                return sessionResponse;
            }
        } else {
            return sessionResponse;
        }

        return response;
    }

    /**
     * Binds the whole text to Response as-is, without the user unwrapping that
     * getResultOfApiMethodWid performs.
     */
    public static Response getResultOfApiMethod(String json) {

        return sGson.fromJson(json, Response.class);
    }

    /**
     * Merges four option arrays under data.options.expertise into one list and tags each item with
     * the key it came from, so callers can split the list again. The order is fixed: sectors,
     * competencies_ps, competencies_bs, countries, each kept in array order. Example: sector [A,B]
     * and countries [C], with both competency arrays empty, give [A,B,C] tagged sector, sector,
     * countries.
     */
    public static  ArrayList<UserOptions> getUserOptionsFromJson(String text) {

        ArrayList<UserOptions> userOptionsList = new ArrayList<>();

        JsonObject jsonObject = sGson.fromJson(text, JsonObject.class);

        // Each category walks the same path again from the root. If any of the four arrays is
        // missing, Gson returns null and the loop after it throws NullPointerException.
        JsonElement element = jsonObject.get("data").getAsJsonObject().get("options").getAsJsonObject().get("expertise").getAsJsonObject().get("sector");

        ArrayList<UserOptions> sectors = sGson.fromJson(element, new TypeToken<List<UserOptions>>() {
        }.getType());

        for (UserOptions sectorsOp : sectors) {
            sectorsOp.setCategoryName("sector");
        }

        element = jsonObject.get("data").getAsJsonObject().get("options").getAsJsonObject().get("expertise").getAsJsonObject().get("competencies_ps");

        ArrayList<UserOptions> competenciesPs = sGson.fromJson(element, new TypeToken<List<UserOptions>>() {
        }.getType());

        for (UserOptions competenciesPsOp : competenciesPs) {
            competenciesPsOp.setCategoryName("competencies_ps");
        }

        element = jsonObject.get("data").getAsJsonObject().get("options").getAsJsonObject().get("expertise").getAsJsonObject().get("competencies_bs");

        ArrayList<UserOptions> competenciesBs = sGson.fromJson(element, new TypeToken<List<UserOptions>>() {
        }.getType());

        for (UserOptions competenciesBsOp : competenciesBs) {
            competenciesBsOp.setCategoryName("competencies_bs");
        }

        element = jsonObject.get("data").getAsJsonObject().get("options").getAsJsonObject().get("expertise").getAsJsonObject().get("countries");

        ArrayList<UserOptions> countries = sGson.fromJson(element, new TypeToken<List<UserOptions>>() {
        }.getType());

        for (UserOptions countriesOp : countries) {
            countriesOp.setCategoryName("countries");
        }

        userOptionsList.addAll(sectors);
        userOptionsList.addAll(competenciesPs);
        userOptionsList.addAll(competenciesBs);
        userOptionsList.addAll(countries);

        return userOptionsList;

    }

    public static Map<String, Map<String,String>> getMemberDataFromJson(String text) {

        // data.members is an object whose values are flat string maps.
        JsonElement element = sGson.fromJson(text, JsonObject.class).get("data").getAsJsonObject().get("members");

        // A missing "members" key gives a null map rather than an empty one.
        return sGson.fromJson(element, new TypeToken<Map<String, Map<String,String>>>() {
        }.getType());
    }

    /**
     * Rebuilds a flat top-level array of typed names into UserOptions, setting only categoryName
     * and text and using the same four category names as getUserOptionsFromJson. Items are grouped
     * as sector, competencies_ps, competencies_bs, countries, keeping input order within each
     * group. Example: types [country, sector, competencies_bs] come out ordered sector,
     * competencies_bs, countries.
     */
    public static ArrayList<UserOptions> getAreasOfExpertiseFromJson(String text) {

        ArrayList<UserOptions> areasOfExpertise = new ArrayList<>();
        ArrayList<UserOptions> sectionSectors = new ArrayList<>();
        ArrayList<UserOptions> sectionPersonalCompetencies = new ArrayList<>();
        ArrayList<UserOptions> sectionBusinessCompetencies = new ArrayList<>();
        ArrayList<UserOptions> sectionCountries = new ArrayList<>();

        ArrayList<AreaOfExpertise> areaOfExpertises = sGson.fromJson(text,
                new TypeToken<List<AreaOfExpertise>>() {
                }.getType());

        for (int i = 0; i<areaOfExpertises.size(); i++) {
            // A null type throws NullPointerException here. The checks are exact string matches,
            // so any other type, including an unknown one, falls to the final else branch.
            if (areaOfExpertises.get(i).getType().equals("sector")) {
                UserOptions sector = new UserOptions();
                sector.setCategoryName(areaOfExpertises.get(i).getType());
                sector.setText(areaOfExpertises.get(i).getName());
                sectionSectors.add(sector);
            } else {
                if (areaOfExpertises.get(i).getType().equals("competencies_ps")) {
                    UserOptions competenciePS = new UserOptions();
                    competenciePS.setCategoryName(areaOfExpertises.get(i).getType());
                    competenciePS.setText(areaOfExpertises.get(i).getName());
                    sectionPersonalCompetencies.add(competenciePS);
                } else {
                    if (areaOfExpertises.get(i).getType().equals("competencies_bs")) {
                        UserOptions competencieBS = new UserOptions();
                        competencieBS.setCategoryName(areaOfExpertises.get(i).getType());
                        competencieBS.setText(areaOfExpertises.get(i).getName());
                        sectionBusinessCompetencies.add(competencieBS);
                    } else {
                        // The category is set to "countries" rather than copied from the type, so
                        // every type that reaches this branch is relabelled.
                        UserOptions country = new UserOptions();
                        country.setCategoryName("countries");
                        country.setText(areaOfExpertises.get(i).getName());
                        sectionCountries.add(country);
                    }
                }
            }
        }

        areasOfExpertise.addAll(sectionSectors);
        areasOfExpertise.addAll(sectionPersonalCompetencies);
        areasOfExpertise.addAll(sectionBusinessCompetencies);
        areasOfExpertise.addAll(sectionCountries);

        return areasOfExpertise;
    }

    /**
     * dataSearched picks the top-level key to bind and must exactly match "Startups", "Advisors",
     * "Corporates" or "Partners". Any other value leaves jsonElement null, and Gson then returns
     * null instead of a list.
     */
    public static ArrayList<AdvisorStartup> getInsigthsFromJson(String text, String dataSearched) {

        JsonElement jsonElement = null;
        JsonObject jsonElementAsJsonObject = sGson.fromJson(text, JsonObject.class);

        if (dataSearched.equals("Startups")) {
            jsonElement = jsonElementAsJsonObject.get("startups");
        } else if (dataSearched.equals("Advisors")) {
            // basicData comes wrapped in an array; unwrap it so it maps to a single object. Each
            // advisor keeps the array's first element, or an empty object when the array is empty.
            JsonArray advisorsAsJsonWrapped = jsonElementAsJsonObject.getAsJsonArray("advisors");
            // Advisors are edited in place in the parsed tree before binding. A missing "advisors"
            // key makes this loop throw NullPointerException, and so does an advisor that has no
            // basicData array.
            for (JsonElement advisor : advisorsAsJsonWrapped) {
                JsonArray basicData = advisor.getAsJsonObject().getAsJsonArray("basicData");
                advisor.getAsJsonObject().add("basicData", basicData.size() > 0 ? basicData.get(0) : new JsonObject());
            }
            jsonElement = advisorsAsJsonWrapped;
        } else if (dataSearched.equals("Corporates")) {
            jsonElement = jsonElementAsJsonObject.get("corporates");
        } else if (dataSearched.equals("Partners")) {
            jsonElement = jsonElementAsJsonObject.get("partners");
        }

        return sGson.fromJson(jsonElement,
                new TypeToken<List<AdvisorStartup>>() {
                }.getType());
    }

    /**
     * Builds one map entry per element of the data array. Each key is a GlobalTrackInfo holding
     * the track's id and name, and each value lists the track's partners followed by its startups.
     * A HashMap keeps no iteration order, so the order of tracks in data is lost.
     */
    public static HashMap<GlobalTrackInfo, ArrayList<AdvisorStartup>> getGlobalTracksFromJson(String text) {

        HashMap<GlobalTrackInfo, ArrayList<AdvisorStartup>> globalInsigthsMap = new HashMap<>();

        JsonElement jsonElement;
        JsonArray jsonElementAsJsonArray;

        JsonObject jsonElementAsJsonObject = sGson.fromJson(text, JsonObject.class);
        jsonElement = jsonElementAsJsonObject.get("data");
        jsonElementAsJsonArray = jsonElement.getAsJsonArray();

        JsonObject insigth;
        for (int i = 0; i < jsonElementAsJsonArray.size(); i++) {
            ArrayList<AdvisorStartup> advisors = new ArrayList<>();
            ArrayList<AdvisorStartup> startups = new ArrayList<>();
            insigth = jsonElementAsJsonArray.get(i).getAsJsonObject();
            GlobalTrackInfo globalTrackInfo = new GlobalTrackInfo();
            // getAsString also accepts a JSON number, so 12 and "12" both give id 12. A
            // non-integer such as "abc" makes parseInt throw, and the id falls back to 0. A
            // missing id throws NullPointerException before the try is reached.
            String id = insigth.get("id").getAsString();
            try {
                globalTrackInfo.setId(Integer.parseInt(id));
            }
            catch (Exception e) {
                globalTrackInfo.setId(0);
            }
                globalTrackInfo.setName(insigth.get("name").getAsString());
            // The list named advisors is read from the "partners" key.
            JsonElement advisorsOfGlobalTrack = insigth.get("partners");
            JsonElement startupsOfGlobalTrack = insigth.get("startups");
            // Both keys must be present. A JSON null keeps the empty list created above, but an
            // absent key makes get return null and isJsonNull throw NullPointerException.
            if (!startupsOfGlobalTrack.isJsonNull()) {
                startups = sGson.fromJson(startupsOfGlobalTrack,
                        new TypeToken<List<AdvisorStartup>>() {
                        }.getType());
            }
            if (!advisorsOfGlobalTrack.isJsonNull()) {
                advisors = sGson.fromJson(advisorsOfGlobalTrack,
                        new TypeToken<List<AdvisorStartup>>() {
                        }.getType());
            }
            // Partners come first in the merged list. With 2 partners and 3 startups the value
            // holds 5 entries, with the partners at indices 0 and 1.
            advisors.addAll(startups);
            globalInsigthsMap.put(globalTrackInfo, advisors);
        }

        return globalInsigthsMap;
    }

    /**
     * userAccountType is compared with the type codes in Constants to pick the key whose array
     * holds the profile; only the array's first element is returned. An empty array throws
     * IndexOutOfBoundsException. A type matching none of the four leaves jsonElement null, so Gson
     * returns null and get(0) throws NullPointerException.
     */
    public static AdvisorStartup getMyProfileFromJson(String text, int userAccountType) {

        JsonElement jsonElement = null;
        JsonObject jsonElementAsJsonObject = sGson.fromJson(text, JsonObject.class);

        if (userAccountType == Constants.STARTUP_TYPE) {
            jsonElement = jsonElementAsJsonObject.get("startups");
        } else if (userAccountType == Constants.ADVISOR_TYPE) {
            jsonElement = jsonElementAsJsonObject.get("advisors");
        } else if (userAccountType == Constants.CORPORATE_TYPE) {
            jsonElement = jsonElementAsJsonObject.get("corporates");
        } else if (userAccountType == Constants.PARTNER_TYPE) {
            jsonElement = jsonElementAsJsonObject.get("partners");
        }

        ArrayList<AdvisorStartup> profileData = sGson.fromJson(jsonElement,
                new TypeToken<List<AdvisorStartup>>() {
                }.getType());

        return profileData.get(0);
    }

}
