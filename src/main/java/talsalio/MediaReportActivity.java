/*
 * Builds a media report screen that shows counts of liked posts, commented posts, all posts and
 * the user's own likes, and opens a detail screen from each row. On creation it shows a blocking
 * progress dialog and fills two static lists held on InsightFragment: likedMedia through
 * LikedMediaLoadTask, then userMedia through loadMediaData, which either reuses the list or starts
 * MediaLoadTask. Each task pages a feed request through LoginActivity.loginClient on a background
 * thread and reports back on the UI thread. populateViews then extracts image URLs, tallies top
 * likers and writes the counts. Because the lists are static, a later opening reuses them instead
 * of going back to the network.
 */
package talsalio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.followertracker.analyzer.R;

import instagram.Base64Decoder;
import instagram.InstagramClient;
import instagram.api.FeedPageRequest;
import instagram.api.UserFeedRequest;
import app.user.FeedItem;
import app.user.FeedResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaReportActivity extends AppCompatActivity {

    /**
     * Static, so other screens can read these lists without passing them in an Intent. Each filter
     * call replaces its list with a new one rather than appending to it.
     */
    public static ArrayList<FeedItem> mostLikedMedia, mostCommentedMedia,popularMedia;

    /**
     * Count labels. The least-like and least-comment labels both receive the total size of
     * userMedia.
     */
    ROBOTOBoldTextView mostLikeCountView, mostCommentCountView, leastLikeCountView, leastCommentCountView, myLikesCountView;

    LinearLayout mostLikeLayout, mostCommentLayout, leastLikeLayout, leastCommentLayout, myLikesLayout,popularLayout;

    /**
     * Its boolean under LoginActivity.subscribedValue gates the most-liked, most-commented,
     * least-like and least-comment rows.
     */
    EncryptedPreferences accessChecker;

    /**
     * Distinct top-liker names in first-seen order. populateViews also uses this list to test
     * whether a name already has an entry in its count map.
     */
    ArrayList<String> topLikerNames;

    /**
     * Maps each liker name to the number of posts that list it, with the highest count first.
     */
    Map<String, Integer> topLikerCounts;

    ProgressDialog progressDialog;

    /**
     * True when userMedia was reused, so its items already carry image URLs. False right after a
     * fetch, which tells populateViews to extract the URLs.
     */
    boolean dataLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen, and the screen is kept on while the paged loads run.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature must come before setContentView. Android rejects feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mediareports);
        accessChecker = new EncryptedPreferences(this, Base64Decoder.decode("SUdEQVRB"), Base64Decoder.decode("RGhhbnVTSEAyMzExMTc="), true);
        mostLikeLayout = (LinearLayout) findViewById(R.id.lay_mostlike);
        mostCommentLayout = (LinearLayout) findViewById(R.id.lay_mostcomment);
        leastLikeLayout = (LinearLayout) findViewById(R.id.lay_leastlike);
        leastCommentLayout = (LinearLayout) findViewById(R.id.lay_leastcomment);
        myLikesLayout = (LinearLayout) findViewById(R.id.lay_mylikes);
        popularLayout = (LinearLayout) findViewById(R.id.lay_popular);
        mostLikeCountView = (ROBOTOBoldTextView) findViewById(R.id.mostliker_count);
        mostCommentCountView = (ROBOTOBoldTextView) findViewById(R.id.most_commet_count);
        leastLikeCountView = (ROBOTOBoldTextView) findViewById(R.id.least_like_count);
        leastCommentCountView = (ROBOTOBoldTextView) findViewById(R.id.least_com_count);
        myLikesCountView = (ROBOTOBoldTextView) findViewById(R.id.mylikes_count);
        LayoutInflater inflaterloader = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing a non-null root attaches the loader layout directly to the view with id root.
        inflaterloader.inflate(R.layout.loader, (ViewGroup) findViewById(R.id.root));
        showProgress();
        // The liked-media list is static and shared with InsightFragment, so a list that is
        // already filled skips the network. dataLoaded is then set again in loadMediaData from the
        // state of the userMedia list.
        if (InsightFragment.likedMedia != null && InsightFragment.likedMedia.size() > 0) {
            dataLoaded = true;
            loadMediaData();
        } else {
            dataLoaded = false;
            // The empty list is a placeholder. loadLikesPage replaces it with the first page it
            // receives.
            InsightFragment.likedMedia = new ArrayList<FeedItem>();
            // The fetch runs off the UI thread. Its onPostExecute continues the chain by calling
            // loadMediaData.
            new LikedMediaLoadTask().execute();
        }
        mostLikeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the subscription flag, the row opens PurchaseActivity instead of the
                // report.
                if (!accessChecker.getBoolean(LoginActivity.subscribedValue)) {
                    startActivity(new Intent(MediaReportActivity.this,
                            PurchaseActivity.class));
                } else if (InsightFragment.userMedia != null && InsightFragment.userMedia.size() > 0) {
                    // The "type" extra tells MediaReportInDetailsActivity which report to show.
                    startActivity(new Intent(MediaReportActivity.this,
                            MediaReportInDetailsActivity.class).putExtra("type", "mostliked"));
                } else {
                    Toast.makeText(MediaReportActivity.this, "No Data Available.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mostCommentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!accessChecker.getBoolean(LoginActivity.subscribedValue)) {
                    startActivity(new Intent(MediaReportActivity.this,
                            PurchaseActivity.class));
                } else if (InsightFragment.userMedia!=null && InsightFragment.userMedia.size() > 0) {
                    startActivity(new Intent(MediaReportActivity.this,
                            MediaReportInDetailsActivity.class).putExtra("type", "mostcommented"));
                } else {
                    Toast.makeText(MediaReportActivity.this, "No Data Available.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        leastLikeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!accessChecker.getBoolean(LoginActivity.subscribedValue)) {
                    startActivity(new Intent(MediaReportActivity.this,
                            PurchaseActivity.class));
                } else if (InsightFragment.userMedia!=null && InsightFragment.userMedia.size() > 0) {
                    startActivity(new Intent(MediaReportActivity.this,
                            MediaReportInDetailsActivity.class).putExtra("type", "leatlike"));
                } else {
                    Toast.makeText(MediaReportActivity.this, "No Data Available.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        leastCommentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!accessChecker.getBoolean(LoginActivity.subscribedValue)) {
                    startActivity(new Intent(MediaReportActivity.this,
                            PurchaseActivity.class));
                } else if (InsightFragment.userMedia!=null && InsightFragment.userMedia.size() > 0) {
                    startActivity(new Intent(MediaReportActivity.this,
                            MediaReportInDetailsActivity.class).putExtra("type", "leastcommented"));
                } else {
                    Toast.makeText(MediaReportActivity.this, "No Data Available.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        myLikesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the four rows above, this row is not gated by the subscription flag. It
                // only needs likedMedia to be non-empty.
                if (InsightFragment.likedMedia != null && InsightFragment.likedMedia.size() > 0) {
                    startActivity(new Intent(MediaReportActivity.this,
                            MediaReportInDetailsActivity.class).putExtra("type", "mylikes"));
                } else {
                    Toast.makeText(MediaReportActivity.this, "No Data Available.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        popularLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens without checking the subscription flag or whether any data was loaded.
                startActivity(new Intent(MediaReportActivity.this,
                        MediaReportInDetailsActivity.class).putExtra("type", "most_popular"));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before the activity goes away, so its window is not left attached
        // to a destroyed activity.
        hideProgress();
        super.onDestroy();
    }

    /**
     * If userMedia already holds items, they are reused and image URLs are not extracted again.
     * Otherwise MediaLoadTask fetches them and populateViews runs once the task finishes. Every
     * exception caught here is rethrown unchanged.
     */
    private void loadMediaData() {
        try {
            if (InsightFragment.userMedia!=null && InsightFragment.userMedia.size() > 0) {
                dataLoaded = true;
                populateViews();
            } else {
                dataLoaded = false;
                // A placeholder that loadMediaPage replaces with the first page.
                InsightFragment.userMedia = new ArrayList<FeedItem>();
                new MediaLoadTask().execute();
            }
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (NullPointerException e) {
            throw e;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Keeps only items whose like count is non-zero, in their original order. For example, like
     * counts of 5, 0 and 2 give a list of two items and the label "2".
     */
    private void filterMostLiked(ArrayList<FeedItem> userMedia) {
        mostLikedMedia = new ArrayList<FeedItem>();
        for (int j = 0; j < userMedia.size(); j++) {
            if (userMedia.get(j).getLike_count() != 0) {
                mostLikedMedia.add(userMedia.get(j));
            }
        }
        // Appending "" turns the int into a String. This makes the call use setText(CharSequence)
        // rather than setText(int), which would treat the number as a resource id.
        mostLikeCountView.setText(mostLikedMedia.size() + "");
    }

    /**
     * The dialog cannot be cancelled. It is dismissed through hideProgress when the data is shown,
     * when a load fails, or when the activity is destroyed.
     */
    private void showProgress() {
        try {
            progressDialog = new ProgressDialog(MediaReportActivity.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideProgress() {
        // progressDialog stays null if showProgress threw before it was assigned.
        if (progressDialog != null)
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
    }

    /**
     * Same rule as filterMostLiked, applied to comment count. Items with zero comments are left
     * out and the order is kept.
     */
    private void filterMostCommented(ArrayList<FeedItem> userMedia) {
        mostCommentedMedia = new ArrayList<FeedItem>();
        for (int j = 0; j < userMedia.size(); j++) {
            if (userMedia.get(j).getComment_count() != 0) {
                mostCommentedMedia.add(userMedia.get(j));
            }
        }
        mostCommentCountView.setText(mostCommentedMedia.size() + "");

    }

    /**
     * dataLoaded is false only when userMedia was just fetched. In that case each item's image URL
     * is extracted once here. A carousel item takes the first image of its first element.
     */
    private void populateViews() {
        try {
            // Liker name to count. Each post adds one for every name in its top-likers list.
            HashMap<String, Integer> likerWithCount = new HashMap<String, Integer>();
            topLikerNames = new ArrayList<String>();
            for (int i = 0; i < InsightFragment.userMedia.size(); i++) {
                if (!dataLoaded) {
                    String imageUrl = "";
                    if (InsightFragment.userMedia.get(i).getCarousel_media() != null) {
                        // Carousel items take their URL from the first element. All other items
                        // take it from their own image_versions2. A failed extraction stores null.
                        imageUrl = fetchFirstImageUrl(InsightFragment.userMedia.get(i).getCarousel_media());
                    } else {
                        imageUrl = fetchCandidateUrl(InsightFragment.userMedia.get(i).getImage_versions2());
                    }
                    InsightFragment.userMedia.get(i).setImageUrl(imageUrl);
                }
                // count how often each top liker appears across all media
                for (int j = 0; j < InsightFragment.userMedia.get(i).getTop_likers().size(); j++) {
                    // Worked example: post A with likers [x, y] and post B with likers [y] give
                    // x=1 and y=2, with topLikerNames equal to [x, y].
                    if (topLikerNames.contains(InsightFragment.userMedia.get(i).getTop_likers().get(j))) {
                        int curr_count = likerWithCount.get(InsightFragment.userMedia.get(i).getTop_likers().get(j));
                        likerWithCount.put(InsightFragment.userMedia.get(i).getTop_likers().get(j), curr_count + 1);
                    } else {
                        topLikerNames.add(InsightFragment.userMedia.get(i).getTop_likers().get(j));
                        likerWithCount.put(InsightFragment.userMedia.get(i).getTop_likers().get(j), 1);
                    }
                }
            }
            // Orders the tallies from most to fewest posts. Ties come out in the reverse of the
            // HashMap's iteration order.
            topLikerCounts = sortByValueDesc(likerWithCount);
            Log.e("data", topLikerNames.toString());
            // On the fetch path, likedMedia is already complete here, because its task calls
            // loadMediaData only after succeeding.
            myLikesCountView.setText(InsightFragment.likedMedia.size() + "");
            filterMostLiked(InsightFragment.userMedia);
            filterMostCommented(InsightFragment.userMedia);
            leastLikeCountView.setText(InsightFragment.userMedia.size() + "");
            leastCommentCountView.setText(InsightFragment.userMedia.size() + "");
            // This is the success path's dismissal. Failures are dismissed in the tasks' result
            // handlers instead.
            hideProgress();
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (NullPointerException e) {
            throw e;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Fetches one page per call and recurses with the next max id. A null maxId marks the first
     * page, which is requested with the literal string "null". If every page held 18 items, the
     * sizes would go 18, 36, … 108, so the list can pass 100 by up to one page.
     */
    private void loadLikesPage(String maxId) {
        try {
            FeedResponse response = null;
            if (maxId != null) {
                response = LoginActivity.loginClient.sendRequest(new UserFeedRequest(InstagramClient.loggedInUserPk, maxId, 0L));
                InsightFragment.likedMedia.addAll(response.getItems());
            } else {
                response = LoginActivity.loginClient.sendRequest(new UserFeedRequest(InstagramClient.loggedInUserPk, "null", 0L));
                // The cast assumes the response holds an ArrayList at runtime. Any other list type
                // throws ClassCastException, which the catch below passes on as a failure.
                InsightFragment.likedMedia = (ArrayList<FeedItem>) response.getItems();
            }
            // A null next max id means no further pages, which ends the recursion.
            maxId = response.getNext_max_id();
            Log.e("Feed size", InsightFragment.likedMedia.size() + "");

            // keep paging while more pages exist and fewer than 101 items are loaded
            if (maxId != null && InsightFragment.likedMedia.size() < 101) {
                loadLikesPage(maxId);
            }
        } catch (IOException e) {
            // Any failure is wrapped in a RuntimeException whose message is the cause's
            // toString(). doInBackground catches it and returns that message as a result other
            // than "SUCCESS".
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Serializes the map to JSON with Jackson, reparses it with org.json, and returns
     * candidates[0].url. For example, {"candidates":[{"url":"a"},{"url":"b"}]} gives "a". A
     * missing key, an empty array or a serialization error prints a stack trace and returns null.
     */
    public static String fetchCandidateUrl(Map<String, Object> imageVersions) {
        ObjectMapper objectMapper = new ObjectMapper();
        String imageUrl = null;
        try {
            String jsonString = objectMapper.writeValueAsString(imageVersions);
            try {
                JSONObject json = new JSONObject(jsonString);
                JSONArray candidatesArray = json.getJSONArray("candidates");
                JSONObject imageObject = candidatesArray.getJSONObject(0);
                imageUrl = imageObject.getString("url");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return imageUrl;

    }

    /**
     * Sorts the entries by value in ascending order, reverses the list, and copies it into a
     * LinkedHashMap so that iteration follows the new order. Example: {a=1, b=3, c=2} sorts to a,
     * c, b and reverses to b=3, c=2, a=1. The declared return type is HashMap, but the object is a
     * LinkedHashMap.
     */
    public static HashMap<String, Integer> sortByValueDesc(HashMap<String, Integer> map) {
        List<Map.Entry<String, Integer>> list = new LinkedList<Map.Entry<String, Integer>>(map.entrySet());
        // A raw Comparator casts each value to Comparable. This relies on every value being an
        // Integer.
        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((Comparable) ((Map.Entry) (o1)).getValue()).compareTo(((Map.Entry) (o2)).getValue());
            }
        });
        Collections.reverse(list);
        HashMap<String, Integer> result = new LinkedHashMap<String, Integer>();
        for (Map.Entry<String, Integer> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    /**
     * Same paging rules as loadLikesPage, but for the userMedia list. The first request uses the
     * literal "none" as its max id.
     */
    private void loadMediaPage(String maxId) {
        try {
            FeedResponse response = null;
            if (maxId != null) {
                response = LoginActivity.loginClient.sendRequest(new FeedPageRequest(InstagramClient.loggedInUserPk, maxId, 0L));
                InsightFragment.userMedia.addAll(response.getItems());
            } else {
                response = LoginActivity.loginClient.sendRequest(new FeedPageRequest(InstagramClient.loggedInUserPk, "none", 0L));
                // As in loadLikesPage, the first page replaces the placeholder list, and the cast
                // needs the response to hold an ArrayList.
                InsightFragment.userMedia = (ArrayList<FeedItem>) response.getItems();
            }
            maxId = response.getNext_max_id();
            Log.e("Feed size", InsightFragment.userMedia.size() + "");

            // keep paging while more pages exist and fewer than 101 items are loaded
            if (maxId != null && InsightFragment.userMedia.size() < 101) {
                loadMediaPage(maxId);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads image_versions2.candidates[0].url from the first carousel element only. An empty list
     * makes getJSONObject(0) throw JSONException, which is printed, and the method returns null.
     */
    public static String fetchFirstImageUrl(List<Object> carouselMedia) {
        ObjectMapper objectMapper = new ObjectMapper();
        String imageUrl = null;
        try {
            String jsonString = objectMapper.writeValueAsString(carouselMedia);
            try {
                JSONArray array = new JSONArray(jsonString);
                JSONObject imageVersions = array.getJSONObject(0).getJSONObject("image_versions2");
                JSONArray candidatesArray = imageVersions.getJSONArray("candidates");
                JSONObject imageObject = candidatesArray.getJSONObject(0);
                imageUrl = imageObject.getString("url");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return imageUrl;
    }

    /**
     * Fetches likedMedia on a background thread. The result string is "SUCCESS" or an error
     * message, which onLikedLoaded checks.
     */
    private class LikedMediaLoadTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override

        protected String doInBackground(String... args) {
            // Exceptions become a returned message here, so the UI-thread handler decides what to
            // show rather than the background thread crashing.
            try {
                loadLikesPage(null);
                return "SUCCESS";
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return e.getMessage();
            } catch (NullPointerException e) {
                e.printStackTrace();
                return e.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                return e.getMessage();
            }
        }

        /**
         * Runs on the UI thread through onPostExecute. loadMediaData is called before image URLs
         * are set on likedMedia. When userMedia is already cached, populateViews therefore runs
         * before this loop.
         */
        protected void onLikedLoaded(String message) {
            if (!message.equals("SUCCESS")) {
                Toast.makeText(MediaReportActivity.this, "NETWORK SPEED ERROR. TRY AGAIN.", Toast.LENGTH_LONG).show();
                // Dropping the list makes the next opening fetch likes again instead of reusing a
                // partial list.
                InsightFragment.likedMedia = null;
                hideProgress();
            } else {
                loadMediaData();
                // Each liked item gets its image URL through the same carousel-or-single rule that
                // populateViews applies to userMedia.
                if (InsightFragment.likedMedia != null && InsightFragment.likedMedia.size() > 0)

                    for (int i = 0; i < InsightFragment.likedMedia.size(); i++) {
                        String imageUrl = "";
                        if (InsightFragment.likedMedia.get(i).getCarousel_media() != null) {
                            imageUrl = fetchFirstImageUrl(InsightFragment.likedMedia.get(i).getCarousel_media());
                        } else {
                            imageUrl = fetchCandidateUrl(InsightFragment.likedMedia.get(i).getImage_versions2());
                        }
                        InsightFragment.likedMedia.get(i).setImageUrl(imageUrl);
                    }
            }
        }

        @Override
        protected void onPostExecute(String message) {
            // onPostExecute runs on the UI thread, so the handler can show toasts and touch views.
            onLikedLoaded(message);
        }
    }

    /**
     * Fetches userMedia in pages on a background thread. It is started only from loadMediaData
     * when the list is empty.
     */
    private class MediaLoadTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override

        protected String doInBackground(String... args) {
            try {
                // Starts paging from the first page. loadMediaPage recurses until it has no next
                // id or holds at least 101 items.
                loadMediaPage(null);
                return "SUCCESS";
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return e.getMessage();
            } catch (NullPointerException e) {
                e.printStackTrace();
                return e.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                return e.getMessage();
            }
        }

        /**
         * On any result other than "SUCCESS" a toast appears, the partial list is dropped so that
         * the next opening loads it again, and the progress dialog is dismissed.
         */
        protected void onMediaLoaded(String message) {
            if (!message.equals("SUCCESS")) {
                Toast.makeText(MediaReportActivity.this, "NETWORK SPEED ERROR. TRY AGAIN.", Toast.LENGTH_LONG).show();
                InsightFragment.userMedia = null;
                hideProgress();
            } else {
                // dataLoaded was set to false in loadMediaData before this task started, so
                // populateViews extracts image URLs for the fresh items.
                populateViews();
            }
        }

        @Override
        protected void onPostExecute(String message) {
            onMediaLoaded(message);
        }
    }

}
