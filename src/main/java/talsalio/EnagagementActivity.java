/*
 * Builds three engagement summaries for the logged-in account, shows their sizes, and opens a
 * detail list for each one when the user is subscribed. onCreate shows a progress dialog, then
 * either reuses InsightFragment.likedMedia or starts FeedTask. FeedTask pages the feed in the
 * background and calls processFeed on the UI thread. processFeed tallies likes per author, then
 * either reuses InsightFragment.userMedia or starts TopLikersTask, whose result reaches
 * processTopLikers. processTopLikers tallies top likers, fills the count views and hides the
 * dialog. EnagagementDetailsActivity reads the static maps and list left behind, so they must be
 * filled before a detail screen opens.
 */
package talsalio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.followertracker.analyzer.R;
import instagram.Base64Decoder;
import instagram.InstagramClient;
import instagram.api.FeedPageRequest;
import instagram.api.UserFeedRequest;
import app.user.FeedResponse;
import app.user.UserInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnagagementActivity extends AppCompatActivity {
  /**
   * Created by showProgress; hideProgress dismisses it at the end of the processing chain or after
   * a failed load.
   */
  ProgressDialog progressDialog;
  /**
   * Maps each author username in likedMedia to how many of those items they posted, in descending
   * count order; the "most_liked" detail list reads it.
   */
  public static Map<String, Integer> mostLikedCounts;
  /**
   * Checked on every tile tap for LoginActivity.subscribedValue to choose between the purchase
   * screen and a detail list.
   */
  EncryptedPreferences purchaseChecker;
  /**
   * Holds the first UserInfo seen for each author username in likedMedia, so the detail screen can
   * turn the count keys back into users.
   */
  public static Map<String, UserInfo> usersByUsername;
  /**
   * Gets one entry per liked item whose author's friendship status says not following, so a user
   * repeats once per item until removeDuplicates trims the list.
   */
  public static ArrayList<UserInfo> notFollowingUsers;
  /**
   * Maps usernames from the top_likers lists of userMedia to how many items list them, in
   * descending count order.
   */
  public static Map<String, Integer> topLikerCounts;

  ROBOTOBoldTextView topLikersCountView, mostLikeCountView, mostLikePeCountView;
  LinearLayout topLikerLayout, mostPeopleLayout, mostLikeNotFollowLayout;
  /**
   * Holds names already counted; contains() on these decides whether a tally starts at 1 or is
   * incremented.
   */
  ArrayList<String> seenUsernames, seenTopLikers;
  Boolean pending = false;
  /**
   * True when the current media list was already processed once, so per-item image URLs and follow
   * flags are not derived again; processFeed resets it for the second list.
   */
  boolean usingCachedData = false;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_userreport);

    purchaseChecker = new EncryptedPreferences(this, Base64Decoder.decode("SUdEQVRB"), Base64Decoder.decode("RGhhbnVTSEAyMzExMTc="),
        true);

    mostLikeNotFollowLayout = (LinearLayout) findViewById(R.id.mostlikenotfollowlay);
    mostPeopleLayout = (LinearLayout) findViewById(R.id.mostpeoplelay);
    topLikerLayout = (LinearLayout) findViewById(R.id.toplikerlay);

    mostLikeCountView = (ROBOTOBoldTextView) findViewById(R.id.most_like_count);
    mostLikePeCountView = (ROBOTOBoldTextView) findViewById(R.id.most_like_pe_count);
    topLikersCountView = (ROBOTOBoldTextView) findViewById(R.id.toplikers_count);

    // The dialog stays up until processTopLikers or a failed load hides it.
    showProgress();
    // A non-empty list left by an earlier run is taken as already enriched, so processing starts
    // at once without a network request.
    if (InsightFragment.likedMedia != null && InsightFragment.likedMedia.size() > 0) {
      usingCachedData = true;
      processFeed();
    } else {
      usingCachedData = false;
      // Cleared before the task starts; loadFeedPage replaces it with the first page anyway.
      InsightFragment.likedMedia = new ArrayList<>();
      new FeedTask().execute(new String[0]);
    }

    mostPeopleLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Each tile checks the subscription flag at tap time. Non-subscribers go to
        // PurchaseActivity; subscribers get a detail screen whose "type" extra selects which
        // static collection it shows.
        if (!purchaseChecker.getBoolean(LoginActivity.subscribedValue)) {
          startActivity(new Intent(EnagagementActivity.this, PurchaseActivity.class));
        } else {
          // Opening is refused with a toast when the collection is empty or was never built, for
          // example after a failed load.
          if (mostLikedCounts != null && mostLikedCounts.size() > 0) {
            startActivity(new Intent(EnagagementActivity.this, EnagagementDetailsActivity.class).putExtra("type", "most_liked"));
          } else {
            Toast.makeText(EnagagementActivity.this, "No Data Available.", Toast.LENGTH_SHORT).show();
          }
        }
      }
    });
    mostLikeNotFollowLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (!purchaseChecker.getBoolean(LoginActivity.subscribedValue)) {
          startActivity(new Intent(EnagagementActivity.this, PurchaseActivity.class));
        } else {
          if (notFollowingUsers != null && notFollowingUsers.size() > 0) {
            startActivity(new Intent(EnagagementActivity.this, EnagagementDetailsActivity.class).putExtra("type", "not_following"));
          } else {
            Toast.makeText(EnagagementActivity.this, "No Data Available.", Toast.LENGTH_SHORT).show();
          }
        }
      }
    });
    topLikerLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (!purchaseChecker.getBoolean(LoginActivity.subscribedValue)) {
          startActivity(new Intent(EnagagementActivity.this, PurchaseActivity.class));
        } else {
          if (topLikerCounts != null && topLikerCounts.size() > 0) {
            startActivity(new Intent(EnagagementActivity.this, EnagagementDetailsActivity.class).putExtra("type", "topLikers"));
          } else {
            Toast.makeText(EnagagementActivity.this, "No Data Available.", Toast.LENGTH_SHORT).show();
          }
        }
      }
    });
  }

  /**
   * Runs on the UI thread, either straight from onCreate or from FeedTask.onPostExecute. It must
   * run before processTopLikers, which reads notFollowingUsers and mostLikedCounts.
   */
  private void processFeed() {
    try {
      notFollowingUsers = new ArrayList<>();
      seenUsernames = new ArrayList<>();
      usersByUsername = new HashMap<String, UserInfo>();
      HashMap<String, Integer> likedCounts = new HashMap<String, Integer>();
      for (int i = 0; i < InsightFragment.likedMedia.size(); i++) {
        // On a fresh load each item gets its display image URL and follow flag stored on it; a
        // cached list already carries them.
        if (!usingCachedData) {
          String url;
          // Carousel posts take the URL from their first child; single posts take it from their
          // own image_versions2.
          if (InsightFragment.likedMedia.get(i).getCarousel_media() != null) {
            url = fetchFirstImageUrl(InsightFragment.likedMedia.get(i).getCarousel_media());
          } else {
            url = fetchCandidateUrl(InsightFragment.likedMedia.get(i).getImage_versions2());
          }

          InsightFragment.likedMedia.get(i).setImageUrl(url);

          if (InsightFragment.likedMedia.get(i).getUser().getFriendship_status() != null) {
            InsightFragment.likedMedia.get(i)
                .getUser()
                .setIsfollowing(isFollowing(InsightFragment.likedMedia.get(i).getUser().getFriendship_status()));
          } else {
            InsightFragment.likedMedia.get(i).getUser().setIsfollowing(false);
          }
        }
        // The not-following list is rebuilt from the raw friendship status on every run, cached or
        // not. Items with no status are never added, even though their flag was set false above.
        if (InsightFragment.likedMedia.get(i).getUser().getFriendship_status() != null) {
          if (!isFollowing(InsightFragment.likedMedia.get(i).getUser().getFriendship_status())) {
            notFollowingUsers.add(InsightFragment.likedMedia.get(i).getUser());
          }
        }
        // Tallies per username: the first sighting stores 1 and remembers the user, and later
        // sightings add 1. For example, authors [a, b, a] give a=2, b=1.
        if (seenUsernames.contains(InsightFragment.likedMedia.get(i).getUser().getUsername())) {
          likedCounts.put(InsightFragment.likedMedia.get(i).getUser().getUsername(),
              likedCounts.get(InsightFragment.likedMedia.get(i).getUser().getUsername()) + 1);
        } else {
          seenUsernames.add(InsightFragment.likedMedia.get(i).getUser().getUsername());
          likedCounts.put(InsightFragment.likedMedia.get(i).getUser().getUsername(), 1);
          usersByUsername.put(InsightFragment.likedMedia.get(i).getUser().getUsername(), InsightFragment.likedMedia.get(i).getUser());
        }
      }

      // Reordered so the detail list shows the most-liked authors first.
      mostLikedCounts = sortByValueDescending(likedCounts);

      Log.e("data", mostLikedCounts.toString());
      // Same cache rule as for likedMedia; from here on the flag describes userMedia.
      if (InsightFragment.userMedia != null && InsightFragment.userMedia.size() > 0) {
        usingCachedData = true;
        processTopLikers();
      } else {
        usingCachedData = false;
        InsightFragment.userMedia = new ArrayList<>();
        new TopLikersTask().execute(new String[0]);
      }
    } catch (IllegalArgumentException arge) {
      throw arge;
    } catch (NullPointerException nullP) {
      throw nullP;
    } catch (Exception e) {
      throw e;
    }
  }

  // Loads feed pages recursively until there is no next page or 101 items are reached
  private void loadFeedPage(String feedData) {
    try {
      FeedResponse feedRes = null;
      // A null argument means the first page. That request goes out with the literal "null" as its
      // page marker and its response replaces likedMedia; later calls pass next_max_id and append.
      if (feedData != null) {
        feedRes = LoginActivity.loginClient.sendRequest(new UserFeedRequest(InstagramClient.loggedInUserPk, feedData, 0L));
        InsightFragment.likedMedia.addAll(feedRes.getItems());
      } else {
        feedRes = LoginActivity.loginClient.sendRequest(new UserFeedRequest(InstagramClient.loggedInUserPk, "null", 0L));
        InsightFragment.likedMedia = (ArrayList) feedRes.getItems();
      }

      String feedStr = feedRes.getNext_max_id();

      Log.e("Feed size", "" + InsightFragment.likedMedia.size());

      // The size check runs after appending, so the list can pass 101 by up to one page; with 40
      // items per page it stops at 120. Each further page is one more recursive call on the
      // background thread.
      if (feedStr != null && InsightFragment.likedMedia.size() < 101) {
        loadFeedPage(feedStr);
      }
    } catch (IOException e) {
      // Wrapping lets the failure reach FeedTask.loadFeed, which turns it into a result other than
      // "SUCCESS".
      throw new RuntimeException(e);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Converts the map to JSON text with Jackson, reparses it with org.json and reads
   * candidates[0].url. A missing key, an empty array or a serialization problem is logged and
   * yields null, which is then stored as the image URL.
   */
  private String fetchCandidateUrl(Map<String, Object> image_versions2) {
    String url = null;
    try {
      String jsonString = new ObjectMapper().writeValueAsString(image_versions2);
      try {
        JSONObject jsonObj = new JSONObject(jsonString);
        JSONArray arr = jsonObj.getJSONArray("candidates");
        url = arr.getJSONObject(0).getString("url");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } catch (com.fasterxml.jackson.core.JsonProcessingException ex) {
      ex.printStackTrace();
    }
    return url;
  }

  /**
   * Reads the "following" boolean from the friendship status the same way; a missing or
   * non-boolean value is logged and counts as not following.
   */
  private boolean isFollowing(Map<String, Object> friendshipStatus) {
    boolean isfollower = false;
    try {
      String jsonString = new ObjectMapper().writeValueAsString(friendshipStatus);
      try {
        JSONObject jsonObj = new JSONObject(jsonString);
        isfollower = jsonObj.getBoolean("following");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } catch (com.fasterxml.jackson.core.JsonProcessingException ex) {
      ex.printStackTrace();
    }
    return isfollower;
  }

  /**
   * Sorts entries ascending by count, reverses the list, then copies it into a LinkedHashMap so
   * iteration keeps that order. For example, {a=1, b=3, c=2} sorts to [a=1, c=2, b=3] and reverses
   * to [b=3, c=2, a=1]. Because the sort is stable, entries with equal counts come out in the
   * reverse of the input map's iteration order.
   */
  public static HashMap<String, Integer> sortByValueDescending(HashMap<String, Integer> map) {
    List<Map.Entry<String, Integer>> list = new LinkedList<Map.Entry<String, Integer>>(map.entrySet());
    Collections.sort(list, new Comparator() {
      public int compare(Object o1, Object o2) {
        return ((Comparable) ((Map.Entry<String, Integer>) (o1)).getValue()).compareTo(((Map.Entry<String, Integer>) (o2)).getValue());
      }
    });
    Collections.reverse(list);
    HashMap<String, Integer> result = new LinkedHashMap<String, Integer>();
    for (Iterator<Map.Entry<String, Integer>> it = list.iterator(); it.hasNext(); ) {
      Map.Entry<String, Integer> entry = (Map.Entry) it.next();
      result.put(entry.getKey(), entry.getValue());
    }
    return result;
  }

  /**
   * Runs loadFeedPage off the UI thread and hands a status string back to the UI thread, where
   * processFeed may touch views.
   */
  private class FeedTask extends AsyncTask {
    @Override protected void onPreExecute() {
    }

    @Override protected Object doInBackground(Object[] params) {
      return loadFeed((String[]) params);
    }

    @Override protected void onPostExecute(Object result) {
      onFeedLoaded((String) result);
    }

    /**
     * Any exception becomes its message as the result; only the exact string "SUCCESS" means every
     * page loaded.
     */
    protected String loadFeed(String... params) {
      try {
        loadFeedPage(null);
        return "SUCCESS";
      } catch (IllegalArgumentException arge) {
        arge.printStackTrace();
        return arge.getMessage();
      } catch (NullPointerException nullP) {
        nullP.printStackTrace();
        return nullP.getMessage();
      } catch (Exception e) {
        e.printStackTrace();
        return e.getMessage();
      }
    }

    protected void onFeedLoaded(String feedAsync) {
      if (!feedAsync.equals("SUCCESS")) {
        Toast.makeText(EnagagementActivity.this, "NETWORK SPEED ERROR. TRY AGAIN.", Toast.LENGTH_LONG).show();
        // Nulling the possibly partial list keeps the next onCreate from treating it as a cached,
        // complete feed.
        InsightFragment.likedMedia = null;
        hideProgress();
      } else {
        processFeed();
      }
    }
  }

  /**
   * Counts how often each username appears in the top_likers lists across userMedia, then writes
   * the three totals and ends the progress dialog. Expects processFeed to have filled
   * notFollowingUsers and mostLikedCounts first.
   */
  private void processTopLikers() {
    try {
      HashMap<String, Integer> mostLikers = new HashMap<String, Integer>();
      seenTopLikers = new ArrayList<>();
      for (int i = 0; i < InsightFragment.userMedia.size(); i++) {
        if (!usingCachedData) {
          String url;

          if (InsightFragment.userMedia.get(i).getCarousel_media() != null) {
            url = fetchFirstImageUrl(InsightFragment.userMedia.get(i).getCarousel_media());
          } else {
            url = fetchCandidateUrl(InsightFragment.userMedia.get(i).getImage_versions2());
          }

          InsightFragment.userMedia.get(i).setImageUrl(url);
        }
        // Every occurrence in every item's list adds one, so a name listed on three posts ends
        // with a count of 3.
        for (int j = 0; j < InsightFragment.userMedia.get(i).getTop_likers().size(); j++) {
          if (seenTopLikers.contains(InsightFragment.userMedia.get(i).getTop_likers().get(j))) {
            mostLikers.put(InsightFragment.userMedia.get(i).getTop_likers().get(j),
                mostLikers.get(InsightFragment.userMedia.get(i).getTop_likers().get(j)) + 1);
          } else {
            seenTopLikers.add(InsightFragment.userMedia.get(i).getTop_likers().get(j));
            mostLikers.put(InsightFragment.userMedia.get(i).getTop_likers().get(j), 1);
          }
        }
      }

      topLikerCounts = sortByValueDescending(mostLikers);

      Log.e("data", seenTopLikers.toString());
      // Shows the number of distinct top likers, which is the number of keys.
      topLikersCountView.setText("" + topLikerCounts.size());

      // Trims the shared list in place before it is counted, so the number shown counts users by
      // pk rather than by liked item. The return value is not used.
      removeDuplicates(notFollowingUsers, 1);
      mostLikeCountView.setText("" + notFollowingUsers.size());

      // Shows the number of distinct authors among the liked items.
      mostLikePeCountView.setText("" + mostLikedCounts.size());

      hideProgress();
    } catch (IllegalArgumentException argE) {
      throw argE;
    } catch (NullPointerException nullP) {
      throw nullP;
    } catch (Exception e) {
      throw e;
    }
  }

  // Loads top-liker feed pages recursively until there is no next page or 101 items are reached
  private void loadTopLikersPage(String feedData) {
    try {
      FeedResponse topLikerRes = null;
      if (feedData != null) {
        topLikerRes = LoginActivity.loginClient.sendRequest(new FeedPageRequest(InstagramClient.loggedInUserPk, feedData, 0L));
        InsightFragment.userMedia.addAll(topLikerRes.getItems());
      } else {
        // The first request uses the literal "none" as its page marker and its items replace
        // userMedia; later pages append. Paging stops under the same 101-item rule as
        // loadFeedPage.
        topLikerRes = LoginActivity.loginClient.sendRequest(new FeedPageRequest(InstagramClient.loggedInUserPk, "none", 0L));
        InsightFragment.userMedia = (ArrayList) topLikerRes.getItems();
      }

      String feedStr = topLikerRes.getNext_max_id();

      Log.e("Feed size", "" + InsightFragment.userMedia.size());

      if (feedStr != null && InsightFragment.userMedia.size() < 101) {
        loadTopLikersPage(feedStr);
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Serializes the carousel children and reads image_versions2.candidates[0].url of the first one;
   * an empty carousel or a missing field is logged and gives null.
   */
  private String fetchFirstImageUrl(List<Object> carousel_media) {
    String url = null;
    try {
      String jsonString = new ObjectMapper().writeValueAsString(carousel_media);
      try {
        JSONArray jsonObj = new JSONArray(jsonString);
        JSONObject object = jsonObj.getJSONObject(0);
        JSONArray arr = object.getJSONObject("image_versions2").getJSONArray("candidates");
        url = arr.getJSONObject(0).getString("url");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } catch (com.fasterxml.jackson.core.JsonProcessingException ex) {
      ex.printStackTrace();
    }
    return url;
  }

  /**
   * Follows the same pattern as FeedTask, for loadTopLikersPage and then processTopLikers.
   */
  private class TopLikersTask extends AsyncTask {
    @Override protected void onPreExecute() {
    }

    @Override protected Object doInBackground(Object[] params) {
      return loadTopLikers((String[]) params);
    }

    @Override protected void onPostExecute(Object result) {
      onTopLikersLoaded((String) result);
    }

    protected String loadTopLikers(String... params) {
      try {
        loadTopLikersPage(null);
        return "SUCCESS";
      } catch (IllegalArgumentException arge) {
        arge.printStackTrace();
        return arge.getMessage();
      } catch (NullPointerException nullP) {
        nullP.printStackTrace();
        return nullP.getMessage();
      } catch (Exception e) {
        e.printStackTrace();
        return e.getMessage();
      }
    }

    protected void onTopLikersLoaded(String topLikers) {
      if (!topLikers.equals("SUCCESS")) {
        Toast.makeText(EnagagementActivity.this, "NETWORK SPEED ERROR. TRY AGAIN.", Toast.LENGTH_LONG).show();
        // As in FeedTask, the partial list is dropped so it is fetched again next time.
        InsightFragment.userMedia = null;
        hideProgress();
      } else {
        processTopLikers();
      }
    }
  }

  /**
   * A failure to show the dialog is only logged, so processing continues without it.
   */
  private void showProgress() {
    try {
      progressDialog = new ProgressDialog(this);
      progressDialog.setMessage("Please Wait...");
      progressDialog.setCancelable(false);
      progressDialog.show();
    } catch (Exception iAccess) {
      iAccess.printStackTrace();
    }
  }

  /**
   * Does nothing when no dialog was created or it is already dismissed.
   */
  private void hideProgress() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  // Removes repeated users (same pk) from notFollowingUsers, keeping the first occurrence
  private ArrayList<UserInfo> removeDuplicates(ArrayList<UserInfo> users, int i) {
    // For each user i it scans the whole list. The first pk match is kept and each later match is
    // removed from notFollowingUsers, the same list that was passed in. j then steps back so the
    // element shifted into that slot is examined too.
    ArrayList<UserInfo> newList = new ArrayList<>();

    for (int i1 = 0; i1 < users.size(); i1++) {
      int occurance = 0;
      for (int j = 0; j < users.size(); j++) {

        if (users.get(i1).getPk() == users.get(j).getPk()) {
          if (occurance == 0) {
            occurance++;
          } else {
            notFollowingUsers.remove(users.get(j));
            j--;
          }
        }
      }
    }

    return newList;
  }
}
