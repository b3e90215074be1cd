/*
 * Holds shared fixed values: the server and store addresses, numeric codes for user roles and
 * account types, and status codes for offers, engagement proposals and responses to them.
 */
package com.h2.android.util;

public class Constants {

    /**
     * The H2 server's address, read by ApiMethods and Network. It points at this machine, where
     * the server replacement in stubs/ listens.
     */
    public final static String SERVER_URL = "http://localhost:8089/";

    public final static String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=co.h2";

    public final static int REQUEST_EXIT = 0;
    public final static int AUTHENTICATED_H2_MEMBER_TYPE = 2;
    public final static int ADMINISTRATOR_TYPE = 5;
    /**
     * ACTIVE has the same value as CORPORATE_TYPE, so the number alone does not tell which is
     * meant; the surrounding code decides.
     */
    public final static int ACTIVE = 8;
    /**
     * getMyProfileFromJson compares the account type against these four codes to pick the JSON key
     * that holds the profile.
     */
    public final static int ADVISOR_TYPE = 6;
    public final static int STARTUP_TYPE = 7;
    public final static int CORPORATE_TYPE = 8;
    public final static int PARTNER_TYPE = 9;

    public final static int OFFER_SENT = 1;
    public final static int OFFER_ACCEPTED = 2;
    public final static int OFFER_REJECTED = 3;
    public final static int INITIAL_SESSION_SET = 4;

    public final static int ENGAGEMENT_PROPOSAL_SENT = 5;
    public final static int ENGAGEMENT_PROPOSAL_ACCEPTED = 6;
    public final static int ENGAGEMENT_PROPOSAL_REJECTED = 7;
    public final static int NEGOTIATION_EXPIRED = 9;
    public final static int ENGAGEMENT_PROPOSAL_PENDING_STARTUP_RESPONSE = 10;
    public final static int ENGAGEMENT_PROPOSAL_PENDING_ADVISOR_RESPONSE = 11;

    /**
     * These reuse 10 and 11, the same values as the two pending-proposal codes above.
     */
    public final static int STARTUP_RESPONSE = 10;
    public final static int ADVISOR_RESPONSE = 11;

    public final static int PROPOSAL_RESPONSE_ACCEPTED = 12;
    public final static int PROPOSAL_RESPONSE_REJECTED = 13;

}
