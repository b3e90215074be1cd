/*
 * Unit checks for the app's small helpers and beans, run under Robolectric so that the Android
 * Parcel class works. Each test builds its input inline, mostly by letting Gson read JSON text
 * into a bean, and then asserts on its getters. None of the tests uses the server or shared
 * preferences, so they have no state in common and can run in any order.
 */
package com.h2.android;

import android.os.Parcel;

import com.google.gson.Gson;
import com.h2.android.bean.Insight;
import com.h2.android.bean.Member;
import com.h2.android.util.StringDateShorter;
import com.h2.android.util.UnescaperHtml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class BeansAndUtilTest {

    @Test
    public void shortDateShortensFullMonthNamesAndRefusesOtherWords() {
        // Every full English month name must shorten to its first three letters, so "September"
        // gives "Sep" and not "Sept".
        String[] months = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
        for (String month : months) {
            assertEquals(month.substring(0, 3), StringDateShorter.shortDate(month));
        }
        // A lowercase name, an already short name and null must each throw. Because the catch
        // accepts either exception for every value, the test does not fix which of the two is
        // thrown for which input.
        for (String other : new String[]{"march", "Mar", null}) {
            try {
                StringDateShorter.shortDate(other);
                fail(other);
            } catch (IllegalArgumentException | NullPointerException expected) {
            }
        }
    }

    @Test
    public void unescaperGivesTheLettersOfTheEntities() {
        // Named entities for accented letters and the right single quote, the &amp; entity and the
        // numeric &#039; entity must all become their characters in a single call.
        assertEquals("Jos\u00e9\u2019s Espa\u00f1a & \u00c1frica's",
                UnescaperHtml.replaceSpecialCharacters("Jos&eacute;&rsquo;s Espa&ntilde;a &amp; &Aacute;frica&#039;s"));
    }

    @Test
    public void memberSurvivesTheParcelRoundTrip() {
        // The JSON uses the server's snake_case keys and gives no avatar, so the avatar of the
        // copy must come back null after the round trip.
        Member member = new Gson().fromJson("{\"uid\":7,\"company\":\"Lima Labs\",\"headline\":\"CEO at Lima Labs\",\"summary\":\"S\","
                + "\"h2_profile_url\":\"h\",\"name\":\"Ana\",\"last_first_name\":\"Lima, Ana\",\"linkedin_profile\":\"l\",\"image_url\":\"i\","
                + "\"job\":{\"company\":\"Lima Labs\",\"position\":\"CEO\"},\"h2_chapter_name\":\"London\",\"mail\":\"ana@x\"}", Member.class);
        Parcel parcel = Parcel.obtain();
        member.writeToParcel(parcel, 0);
        // The read position has to be rewound to the start after writing; otherwise
        // createFromParcel would begin reading at the end of the written data.
        parcel.setDataPosition(0);
        Member copy = Member.CREATOR.createFromParcel(parcel);
        // The checks cover the nested job object as well as the top-level fields, so writeToParcel
        // and the creator must write and read the same fields in the same order.
        assertEquals(7, copy.getUid());
        assertEquals("Lima, Ana", copy.getLastFirstName());
        assertEquals("i", copy.getUrlImage());
        assertEquals("CEO", copy.getJob().getPosition());
        assertNull(copy.getAvatar());
        assertEquals("London", copy.getChapterName());
        assertEquals("ana@x", copy.getMail());
    }

    @Test
    public void insightCompanyFallsBackToTheCompanyName() {
        Gson gson = new Gson();
        // A non-empty h2_company_name wins. An empty or absent one falls back to company_name, and
        // when neither key is present the result is null rather than an empty string.
        assertEquals("H2 Co", gson.fromJson("{\"h2_company_name\":\"H2 Co\",\"company_name\":\"Acme\"}", Insight.class).getCompany());
        assertEquals("Acme", gson.fromJson("{\"h2_company_name\":\"\",\"company_name\":\"Acme\"}", Insight.class).getCompany());
        assertEquals("Acme", gson.fromJson("{\"company_name\":\"Acme\"}", Insight.class).getCompany());
        assertNull(gson.fromJson("{}", Insight.class).getCompany());
    }
}
