/*
 * Keeps process-wide state and network entry points for the activities. On start it sets up Fabric
 * with Crashlytics and launches a background task that caches a per-company map of member pictures
 * and positions in the static membersData. Most other methods wrap a single ApiMethods call, catch
 * any Exception, print its stack trace and return null instead, so every caller has to handle null
 * as failure. The wrappers return the result directly, so the call runs on the caller's thread;
 * SplashScreen calls getForceUpdate from a loader's background thread.
 * getMembersPicturesAndPositions only reads the cache and returns null until the background task
 * has filled it.
 */
package com.h2.android.application;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.h2.android.bean.AdvisorStartup;
import com.h2.android.bean.ForceUpdate;
import com.h2.android.bean.GlobalChapter;
import com.h2.android.bean.GlobalTrackInfo;
import com.h2.android.bean.Member;
import com.h2.android.bean.NetworkNew;
import com.h2.android.bean.Response;
import com.h2.android.bean.UserOptions;
import com.h2.android.service.ApiMethods;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @description The application class is used as base class for maintaining the
 *              global application state.
 */
public class H2Application extends Application {

    /**
     * Keyed by company name, with inner maps as returned by ApiMethods.getMembersPictures. Null
     * until onPostExecute stores the result, and still null after a failed fetch. Static, so it is
     * shared across the process.
     */
    static Map<String, Map<String, String>> membersData;

    @Override
    public void onCreate() {
	super.onCreate();

	Fabric.with(this, new Crashlytics());

	// Runs once per process start, so screens asking for member pictures before it completes
	// receive null.
	new GetMembersData().execute();
    }


    /**
     * Called from SplashScreen's loader thread; any exception becomes null, which lets the splash
     * continue to the next screen instead of failing.
     */
    public ForceUpdate getForceUpdate() {
	ForceUpdate forceUpdate = null;
	try {
	    forceUpdate = ApiMethods.getForceUpdate();
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return forceUpdate;
    }


    public Response login(Context context, String linkedinToken) {
	Response response = null;
	try {
	    // The application context is passed here rather than the context argument; the same holds
	    // for the negotiation, proposal and introduction calls below.
	    response = ApiMethods.login(getApplicationContext(), linkedinToken);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return response;
    }
    
    
    public Response loginWithLinkedInId(Context context, String linkedinToken) {
	Response response = null;
	try {
	    response = ApiMethods.loginWithLinkedInId(getApplicationContext(), linkedinToken);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return response;
    }
    

    public ArrayList<GlobalChapter> getGlobalChaptersList(Context context) {
	ArrayList<GlobalChapter> chapters = null;
	try {
	    // Logs at error level on every call, whether or not the request later succeeds.
	    Log.e("GlobalChapterList", "processTaskResults: ApiCalled");
	    chapters = ApiMethods.getGlobalChaptersList(context);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return chapters;
    }


    public ArrayList<NetworkNew> getNetworkNewsList(Context context) {
	ArrayList<NetworkNew> networkNews = null;
	try {
	    networkNews = ApiMethods.getNetworkNewsList(context);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return networkNews;
    }


    public ArrayList<Member> getMembersResult(Context context, String id) {
	ArrayList<Member> members = null;
	try {
	    members = ApiMethods.getMembersResult(context, id);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return members;
    }


    public ArrayList<UserOptions> getUserOptions(Context context) {
	ArrayList<UserOptions> userOptions = null;
	try {
	    userOptions = ApiMethods.getUserOptions(context);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return userOptions;
    }


    public Response connectMember(Context context, String memberId, String message, String mediaType) {
	Response response = null;
	try {
	    response = ApiMethods.connectMember(context, memberId, message, mediaType);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return response;
    }


    /**
     * Makes no network call. It returns null both before the background fetch has finished and
     * when companyName has no entry in the cache.
     */
    public Map<String, String> getMembersPicturesAndPositions(Context context, String companyName) {
	if(membersData != null)
	    return membersData.get(companyName);
	else 
	    return null;
    }
    
    public ArrayList<UserOptions> getAreasOfExpertise(Context context, String id) {
	ArrayList<UserOptions> userOptions = null;
	try {
	    userOptions = ApiMethods.getAreasOfExpertise(context, id);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return userOptions;
    }
    
    /**
     * Builds a new map on every call from fixed entries. Keys run 1 to 9 and then 11, so a lookup
     * of 10 or any other id returns null.
     */
    public Map<Integer, String> getChaptersMap(Context context) {
	Map<Integer, String> chaptersMap = new HashMap<Integer, String>();
	
	chaptersMap.put(1, "Beijing");
	chaptersMap.put(2, "Berlin");
	chaptersMap.put(3, "India");
	chaptersMap.put(4, "London");
	chaptersMap.put(5, "New York");
	chaptersMap.put(6, "Sao Paulo");
	chaptersMap.put(7, "Silicon Valley");
	chaptersMap.put(8, "Singapore");
	chaptersMap.put(9, "Tokyo");
	chaptersMap.put(11, "Tel Aviv");
	
	return chaptersMap;
    }
    
    
    public ArrayList<AdvisorStartup> getProgramDirectoryList(Context context, String device) {
	ArrayList<AdvisorStartup> advisorStartups = null;
	try {
	    advisorStartups = ApiMethods.getProgramDirectoryList(context, device);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return advisorStartups;
    }
    
    
    /**
     * Same as the overload above, with an added region argument forwarded to ApiMethods.
     */
    public ArrayList<AdvisorStartup> getProgramDirectoryList(Context context, String region, String device) {
	ArrayList<AdvisorStartup> advisorStartups = null;
	try {
	    advisorStartups = ApiMethods.getProgramDirectoryList(context, region, device);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return advisorStartups;
    }


    /**
     * Unlike the other wrappers, it takes no context and passes none to ApiMethods.
     */
    public HashMap<GlobalTrackInfo, ArrayList<AdvisorStartup>> getGlobalTracks() {
	HashMap<GlobalTrackInfo, ArrayList<AdvisorStartup>> globalTracks = null;
	try {
	    globalTracks = ApiMethods.getGlobalTracks();
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return globalTracks;
    }

    
    public ArrayList<AdvisorStartup> getAdvisorDashboardList(Context context, int chapterId, String advisorId, String global) {
	ArrayList<AdvisorStartup> advisorStartups = null;
	try {
	    advisorStartups = ApiMethods.getAdvisorDashboardList(context, chapterId, advisorId, global);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return advisorStartups;
    }
    
    
    public AdvisorStartup getMyProfile(Context context, int chapterId, int global) {
	AdvisorStartup advisorStartup = null;
	try {
	    advisorStartup = ApiMethods.getMyProfile(context, chapterId, global);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return advisorStartup;
    }

    public Response sendOfferToStartNegotiation(Context context, String negotiationId, String token) {
	Response response = null;
	try {
	    response = ApiMethods.sendOfferToStartNegotiation(getApplicationContext(), negotiationId, token);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return response;
    }
    
    public Response updateNegotiation(Context context, String negotiationId, String state) {
	Response response = null;
	try {
	    response = ApiMethods.updateNegotiation(getApplicationContext(), negotiationId, state);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return response;
    }
    
    /**
     * Overload keyed by user id and chapter numbers; unlike the other negotiation calls, it passes
     * the caller's context through.
     */
    public Response updateNegotiation(Context context, String userId, int chapterId, int global) {
	Response response = null;
	try {
	    response = ApiMethods.updateNegotiation(context, userId, chapterId, global);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return response;
    }
    
    public Response sendEngagementProposal
    	(Context context, String engagementId, String title, String description, String dateExpiration, String monetaryOffer) {
	Response response = null;
	try {
	    response = ApiMethods.sendEngagementProposal(getApplicationContext(), engagementId, title, description, dateExpiration, monetaryOffer);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return response;
    }
    
    public Response sendIntroductionRequest(Context context, String memberId, String companyId, String typePublisher, String msg) {
	Response response = null;
	try {
	    response = ApiMethods.sendIntroductionRequest(getApplicationContext(), memberId, companyId, typePublisher, msg);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return response;
    }

    /**
     * Async Task to make http call
     */
    private class GetMembersData extends AsyncTask<Void, Void, Map<String, Map<String, String>>> {

	@Override
	protected void onPreExecute() {

	}


	/**
	 * Runs on a worker thread; a failed request yields null, which onPostExecute still stores.
	 */
	@Override
	protected Map<String, Map<String, String>> doInBackground(Void... arg0) {
	    Map<String, Map<String, String>> data = null;
	    
	    try {
		data = ApiMethods.getMembersPictures(H2Application.this);
	    } catch (Exception e) {
		e.printStackTrace();
	    }

	    return data;
	}


	@Override
	protected void onPostExecute(Map<String, Map<String, String>> membersData) {
	    // Runs on the main thread and overwrites the static cache. Nothing in this class starts
	    // the task again, so after a failure the cache stays null for the life of the process.
	    H2Application.membersData = membersData;
	}

    }

}
