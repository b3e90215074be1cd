/*
 * Feeds JsonParser small JSON texts and checks the beans it builds from them. The texts are
 * written with single quotes, which json turns into double quotes. One test passes each response
 * shape the server sends through its parse method; the other checks that a text missing a key its
 * shape needs ends in a RuntimeException instead of a partly filled result.
 */
package com.h2.android;

import com.h2.android.bean.AdvisorStartup;
import com.h2.android.bean.GlobalChapter;
import com.h2.android.bean.GlobalTrackInfo;
import com.h2.android.bean.Response;
import com.h2.android.bean.UserOptions;
import com.h2.android.service.JsonParser;
import com.h2.android.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

    /**
     * Every single quote becomes a double quote, so test strings cannot hold an apostrophe inside
     * a value.
     */
    private static String json(String text) {
        return text.replace('\'', '"');
    }

    /**
     * Flattens options into "category:text" pairs in list order, so that both the order and the
     * categories are checked in one comparison.
     */
    private static String categories(ArrayList<UserOptions> options) {
        StringBuilder text = new StringBuilder();
        for (UserOptions option : options) {
            text.append(option.getCategoryName()).append(':').append(option.getText()).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void readsEachShapeTheServerSends() {
        ArrayList<GlobalChapter> chapters = JsonParser.getGlobalChaptersFromJson(json(
                "{'data':{'chapters':[{'id':4,'title':'London','members':[{'name':'Ana','job':{'company':'Lima Labs'}}]}]}}"));
        assertEquals("Lima Labs", chapters.get(0).getMembers().get(0).getJob().getCompany());

        // Options come back in the order sector, competencies_ps, competencies_bs, countries,
        // whatever the order of the keys in the JSON.
        assertEquals("sector:Fintech competencies_ps:Design competencies_bs:Sales countries:UK", categories(JsonParser.getUserOptionsFromJson(json(
                "{'data':{'options':{'expertise':{'countries':[{'text':'UK','value':31}],'competencies_bs':[{'text':'Sales','value':21}],"
                        + "'sector':[{'text':'Fintech','value':1}],'competencies_ps':[{'text':'Design','value':11}]}}}}"))));
        // Areas are regrouped as sector, competencies_bs, countries, and an unknown type such as
        // hobby lands under countries, after the real country.
        assertEquals("sector:Health competencies_bs:Sales countries:UK countries:Chess", categories(JsonParser.getAreasOfExpertiseFromJson(json(
                "[{'type':'countries','name':'UK'},{'type':'competencies_bs','name':'Sales'},{'type':'hobby','name':'Chess'},{'type':'sector','name':'Health'}]"))));

        // In the Advisors shape, basicData and sectors are both arrays.
        ArrayList<AdvisorStartup> advisors = JsonParser.getInsigthsFromJson(json(
                "{'advisors':[{'basicData':[{'h2_name':'Chen'}],'sectors':[{'name':'Fintech'}]}]}"), "Advisors");
        assertEquals("Chen", advisors.get(0).getBasicData().getName());
        assertEquals("Fintech", advisors.get(0).getSectors().get(0).getName());
        // Of several basicData elements only the first is kept. An empty array still yields a
        // basic data object, whose name is null.
        advisors = JsonParser.getInsigthsFromJson(json(
                "{'advisors':[{'basicData':[],'sectors':[]},{'basicData':[{'h2_name':'Chen'},{'h2_name':'Wei'}],'sectors':[]}]}"), "Advisors");
        assertNull(advisors.get(0).getBasicData().getName());
        assertEquals("Chen", advisors.get(1).getBasicData().getName());
        // For Global Tracks with an empty startups list, the parser returns null rather than an
        // empty list.
        assertNull(JsonParser.getInsigthsFromJson(json("{'startups':[]}"), "Global Tracks"));

        // Each track maps to one list holding its partners and then its startups. A non-numeric id
        // reads as 0, and null partners and startups give an empty list.
        HashMap<GlobalTrackInfo, ArrayList<AdvisorStartup>> tracks = JsonParser.getGlobalTracksFromJson(json(
                "{'data':[{'id':'x','name':'Fintech','partners':[{'basicData':{'id':'501'}}],'startups':[{'basicData':{'user_startup_id':'301'}}]},"
                        + "{'id':'2','name':'Health','partners':null,'startups':null}]}"));
        // HashMap order is not fixed, so the entries are told apart by name.
        for (Map.Entry<GlobalTrackInfo, ArrayList<AdvisorStartup>> track : tracks.entrySet()) {
            if (track.getKey().getName().equals("Fintech")) {
                assertEquals(0, track.getKey().getId());
                assertEquals("501", track.getValue().get(0).getBasicData().getPartnerId());
                assertEquals("301", track.getValue().get(1).getBasicData().getStartupId());
            } else {
                assertEquals(2, track.getKey().getId());
                assertTrue(track.getValue().isEmpty());
            }
        }

        // For the corporate type the profile comes from the corporates array, even when a startups
        // array is also present.
        assertEquals("401", JsonParser.getMyProfileFromJson(json(
                "{'startups':[{'basicData':{'user_startup_id':'301'}}],'corporates':[{'basicData':{'cid':'401'}}]}"),
                Constants.CORPORATE_TYPE).getBasicData().getCorporateId());

        // The login reply gives the status, the role ids, and the advisor id and registration flag
        // from the user object.
        Response signedIn = JsonParser.getResultOfApiMethodWid(json(
                "{'status':'1','message':'success','roles':[{'id':6}],'user':{'uid':'103','status':'9','user_advisor_id':'201','h2_registered':1}}"));
        assertEquals("1", signedIn.getStatus());
        assertEquals(6, signedIn.getRoles().get(0).getId());
        assertEquals("201", signedIn.getAdvisorIdLogged());
        assertEquals(1, signedIn.getH2Registered());
        // A status of 0 leaves the logged member id null, even though the user object carries a
        // uid.
        Response refused = JsonParser.getResultOfApiMethodWid(json("{'status':'0','message':'No','user':{'uid':'103'}}"));
        assertNull(refused.getIdMemberLogged());

        // Member data is keyed first by member id and then by field name.
        assertEquals("CEO", JsonParser.getMemberDataFromJson(json("{'data':{'members':{'u':{'headline':'CEO'}}}}")).get("u").get("headline"));
    }

    /**
     * A local functional interface so that each failing parse can be passed as a lambda.
     */
    private interface Parse {
        void run();
    }

    /**
     * Any RuntimeException counts, so the test does not fix which exception each parser throws.
     */
    private static void assertThrows(Parse parse) {
        try {
            parse.run();
            fail("no exception");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void throwsWhereAKeyTheShapeNeedsIsMissing() {
        // An empty text, a missing data wrapper, a missing status, an incomplete set of option
        // categories, an area without a type, a track without a startups key, an empty startups
        // list and a startup with no basicData must each throw.
        assertThrows(() -> JsonParser.getForceUpdate(""));
        assertThrows(() -> JsonParser.getGlobalChaptersFromJson(json("{'chapters':[]}")));
        assertThrows(() -> JsonParser.getResultOfApiMethodWid(json("{'message':'success'}")));
        assertThrows(() -> JsonParser.getUserOptionsFromJson(json("{'data':{'options':{'expertise':{'sector':[]}}}}")));
        assertThrows(() -> JsonParser.getAreasOfExpertiseFromJson(json("[{'name':'UK'}]")));
        assertThrows(() -> JsonParser.getGlobalTracksFromJson(json("{'data':[{'id':'1','name':'Fintech','partners':null}]}")));
        assertThrows(() -> JsonParser.getMyProfileFromJson(json("{'startups':[]}"), Constants.STARTUP_TYPE));
        assertThrows(() -> JsonParser.getMyProfileFromJson(json("{'startups':[{}]}"), Constants.AUTHENTICATED_H2_MEMBER_TYPE));
    }
}
