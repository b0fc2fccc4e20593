/*
 * Shows one user's profile header and a grid of their posted images, loaded in pages as the grid
 * is scrolled. onCreate reads the user's pk and username from the launching intent and starts
 * UserInfoLoadTask, which fetches the profile through LoginActivity.loginClient on a background
 * thread and fills the header on the main thread. For a public account that task then starts
 * FeedLoadTask, which calls loadFeedPage to fetch a page, resolve one image URL per item and store
 * the list in feedItems, after which the adapter is told to redraw. nextMaxId and moreAvailable
 * carry the paging state between loads, and a scroll listener asks for the next page when the grid
 * comes to rest at its end.
 */
package talsalio;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import instagram.CropCircleTransformation;
import instagram.api.FeedPageRequest;
import instagram.api.UserActionRequest;
import app.user.FeedItem;
import app.user.FeedResponse;

import com.squareup.picasso.Picasso;
import com.followertracker.analyzer.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends AppCompatActivity {

    /**
     * Numeric id of the profile being shown, taken from the "pk" extra and sent with both the
     * profile request and every feed request.
     */
    long userPk;
    String username;
    /**
     * Written by loadUserInfo on the background thread and read by showUserInfo afterwards; the
     * counts are kept as the strings read from the JSON.
     */
    String fullName, profilePicUrl, followerCount, followingCount, mediaCount;

    ProgressBar progressBar;
    ImageView profileImage;
    GridView gridView;
    ROBOTOBoldTextView followerCountView, followingCountView, mediaCountView, fullNameView, privateNotice;
    Button openButton;

    /**
     * Reads the feedItems field on every call, so a list that loadFeedPage swaps in is picked up
     * at the next notifyDataSetChanged.
     */
    FeedAdapter feedAdapter;
    /**
     * Null means no page has been loaded yet, or, once moreAvailable is false, that the last page
     * is in. loadFeedPage then asks for the first page with "none" and replaces feedItems. Any
     * other value appends the page that follows that cursor.
     */
    String nextMaxId = null;
    /**
     * loadFeedPage replaces this reference rather than changing the list in place: a first page
     * swaps in the response's own list, a later page a new copy with the page appended.
     */
    ArrayList<FeedItem> feedItems = new ArrayList<>();
    /**
     * moreAvailable is true only while the last response carried a next cursor, and the scroll
     * listener requests nothing while it is false. isPrivate, set from the profile JSON, keeps the
     * feed from being requested at all.
     */
    boolean isPrivate, moreAvailable = false;
    String emptyText = "";

    public class FeedAdapter extends BaseAdapter {

        Context context;

        FeedAdapter(Context context)
        {
            this.context = context;
        }

        @Override
        public int getCount() {
            return feedItems.size();
        }

        @Override
        public Object getItem(int position) {
            return feedItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids are not tied to particular feed items.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            FeedItemViewHolder holder;
            // A row is inflated and given a holder only when no recycled view is passed in; a
            // recycled view reuses the holder stored in its tag, so the image view lookup runs
            // once per row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.userinfo_feed_item, parent, false);
                holder = new FeedItemViewHolder(convertView);
                convertView.setTag(holder);

            } else {

                holder = (FeedItemViewHolder) convertView.getTag();
            }

            // A failure while starting the image load, such as a position outside feedItems, is
            // printed and the row is returned with whatever image it already showed.
            try {
                // bind the data
                Picasso.with(UserInfoActivity.this).load(feedItems.get(position).getImageUrl()).into(holder.imageView);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            return convertView;
        }

        class FeedItemViewHolder {
            SquareImageView imageView;
            FeedItemViewHolder(View view) {
                imageView = (SquareImageView) view.findViewById(R.id.imageView);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags and requestWindowFeature are applied before setContentView, because the
        // platform rejects window features requested after the content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_info);

        gridView = (GridView) findViewById(R.id.gridview);
        profileImage = (ImageView) findViewById(R.id.profile_image);
        followerCountView = (ROBOTOBoldTextView) findViewById(R.id.textView18);
        followingCountView = (ROBOTOBoldTextView) findViewById(R.id.textView8);
        progressBar = (ProgressBar) findViewById(R.id.progressBar3);
        fullNameView = (ROBOTOBoldTextView) findViewById(R.id.textView9);
        mediaCountView = (ROBOTOBoldTextView) findViewById(R.id.posttxt);
        openButton = (Button) findViewById(R.id.button4);
        privateNotice = (ROBOTOBoldTextView) findViewById(R.id.roboto1);

        // getExtras() is used directly, so the activity has to be started with extras; a missing
        // "pk" reads as 0 and a missing "username" as null.
        userPk = getIntent().getExtras().getLong("pk");
        username = getIntent().getExtras().getString("username");


        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile link is built from the username extra, so the button depends on that
                // value, not on the pk.
                Intent intent = FollowerListActivity.openInInstagram(getPackageManager(), "http://instagram.com/_u/"+username);
                startActivity(intent);

            }
        });

        // The feed is requested only from this task's onPostExecute, which runs on the main thread
        // after onCreate has returned, so the adapter and scroll listener set up below are in
        // place by then.
        new UserInfoLoadTask().execute(new String[0]);

        feedItems = new ArrayList<>();
        feedAdapter = new FeedAdapter(this);
        gridView.setAdapter(feedAdapter);

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With a threshold of 1, a load starts once the last visible position reaches
                // count - 1; with 24 items that is position 23.
                int threshold = 1;
                int count = gridView.getCount();

                // Checking only on SCROLL_STATE_IDLE means the end-of-list test runs once each
                // time scrolling stops, not on every scroll frame.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (gridView.getLastVisiblePosition() >= count - threshold && moreAvailable) {

                            new FeedLoadTask().execute(new String[0]);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * A raw AsyncTask, so its parameters and result are plain Objects; execute(new String[0])
     * passes a String array as the varargs array, which is what lets doInBackground cast it to
     * String[].
     */
    private class UserInfoLoadTask extends  AsyncTask
    {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadUserInfo((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            showUserInfo((String) result);
        }

        /**
         * Returns a status code, not data: "0" once every profile field is parsed into the
         * activity's fields, "1" when the response is null, a JSON field is missing or wrongly
         * typed, or the request throws.
         */
        protected String loadUserInfo(String... urls) {
            String serverResponse = "0";

            try {
                // The request runs synchronously; this method is called only from doInBackground,
                // off the main thread.
                serverResponse = LoginActivity.loginClient.sendRequest(new UserActionRequest(userPk, null));

              if (serverResponse != null) {

                  try {
                      JSONObject jsonObject = new JSONObject(serverResponse);
                      JSONObject userJson = jsonObject.getJSONObject("user");

                      // An empty full_name falls back to the username: full_name "" with username
                      // "abc" puts "abc" in the header.
                      if (userJson.getString("full_name").length() > 0) {
                          fullName = userJson.getString("full_name");
                      } else {
                          fullName = userJson.getString("username");
                      }

                      profilePicUrl = userJson.getString("profile_pic_url");
                      followerCount = userJson.getString("follower_count");
                      followingCount = userJson.getString("following_count");
                      mediaCount = userJson.getString("media_count");
                      // getBoolean throws JSONException when is_private is missing or not a
                      // boolean, which lands in the branch below and yields "1".
                      isPrivate = userJson.getBoolean("is_private");

                      // The raw JSON is discarded here; "0" only tells showUserInfo that the
                      // fields above are filled.
                      serverResponse = "0";
                  } catch (JSONException e) {
                      e.printStackTrace();
                      serverResponse = "1";
                  }
              } else {
                  serverResponse = "1";
              }

            } catch (Exception e) {

                serverResponse = "1";
            }

            return serverResponse;
        }

        protected void showUserInfo(String value) {

            if (value.equalsIgnoreCase("0")) {

                fullNameView.setText(fullName);
                Picasso.with(UserInfoActivity.this).load(profilePicUrl).transform(new CropCircleTransformation()).into(profileImage);
                followingCountView.setText(followingCount);
                followerCountView.setText(followerCount);
                mediaCountView.setText(mediaCount);

                // A private profile stops here with the spinner hidden; a public one goes on to
                // request its first feed page, with nextMaxId still null.
                if(isPrivate)
                {
                    progressBar.setVisibility(View.GONE);
                    privateNotice.setVisibility(View.VISIBLE);
                    Toast.makeText(UserInfoActivity.this, "Private Account, Not to get feeds", Toast.LENGTH_LONG).show();
                }
                else
                {
                    new FeedLoadTask().execute(new String[0]);
                }
            } else {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(UserInfoActivity.this, "Error Occurred getting data.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class FeedLoadTask extends AsyncTask
    {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchFeedPage((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            showFeedResult((String) result);
        }

        /**
         * Maps the outcome of one loadFeedPage call with the current cursor to a string:
         * "SUCCESS", or the message of the exception that ended it.
         */
        protected String fetchFeedPage(String... nextUrls) {

            // loadFeedPage wraps every failure in a RuntimeException, so its message is the
            // cause's toString; an IOException with message "timeout" gives "java.io.IOException:
            // timeout".
            try {
                loadFeedPage(nextMaxId);
                return "SUCCESS";
            }catch (IllegalArgumentException e) {
                e.printStackTrace();
                return e.getMessage();
            }catch (NullPointerException e) {
                e.printStackTrace();
                return e.getMessage();
            }catch (Exception e) {
                e.printStackTrace();
                return e.getMessage();
            }
        }

        protected void showFeedResult(String result) {

            // The spinner is hidden after every page attempt, successful or not.
            progressBar.setVisibility(View.GONE);

            if (!result.equals("SUCCESS")) {
                Toast.makeText(UserInfoActivity.this, "NETWORK SPEED ERROR. TRY AGAIN.", Toast.LENGTH_LONG).show();
            } else {
                // A successful load with no items skips the redraw, so the grid keeps what it
                // showed.
                if (feedItems != null && feedItems.size() > 0)
                    feedAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Fetches one page of the user's feed synchronously, giving each item one image URL before it
     * becomes visible: the first carousel image when the item has a carousel, otherwise a
     * candidate from its image versions. Called only from FeedLoadTask's background thread, and it
     * ends by setting the paging fields from the response's cursor.
     */
    private void loadFeedPage(String nextUrl) {
        FeedResponse response;

        try
        {
            if (nextUrl != null) {
                response = LoginActivity.loginClient.sendRequest(new FeedPageRequest(userPk, nextUrl, 0l));

                // URLs are resolved before the items are merged, so the adapter only ever needs
                // getImageUrl.
                for(int i = 0; i < response.getItems().size(); i++)
                {
                    String imageUrl = "";
                    if(response.getItems().get(i).getCarousel_media() != null)
                    {
                        imageUrl = MediaReportActivity.fetchFirstImageUrl(response.getItems().get(i).getCarousel_media());
                    }
                    else
                    {
                        imageUrl = MediaReportActivity.fetchCandidateUrl(response.getItems().get(i).getImage_versions2());
                    }

                    response.getItems().get(i).setImageUrl(imageUrl);
                }

                // A new list holding the old items plus the page is built and then assigned; with
                // 18 items shown and a 12-item page, the grid holds 30 after the swap.
                ArrayList<FeedItem> loaded = new ArrayList<>(feedItems);
                loaded.addAll(response.getItems());
                feedItems = loaded;
            }
            else
            {
                response = LoginActivity.loginClient.sendRequest(new FeedPageRequest(userPk, "none", 0l));
                // The response's own list becomes feedItems through an unchecked cast, dropping
                // any items from earlier loads.
                feedItems = (ArrayList) response.getItems();

                for(int i = 0; i<feedItems.size(); i++)
                {
                    String imageUrl ="";

                    if(feedItems.get(i).getCarousel_media() != null)
                    {
                        imageUrl = MediaReportActivity.fetchFirstImageUrl(feedItems.get(i).getCarousel_media());
                    }
                    else
                    {
                        imageUrl = MediaReportActivity.fetchCandidateUrl(feedItems.get(i).getImage_versions2());
                    }

                    feedItems.get(i).setImageUrl(imageUrl);
                }
            }

            // This becomes the cursor for the next scroll-triggered load. Without one there is no
            // further page to load.
            nextMaxId = response.getNext_max_id();
            moreAvailable = nextMaxId != null;
        }
        catch (IOException e)
        {
            // Every failure is rethrown as a RuntimeException; nextMaxId and moreAvailable keep
            // their previous values because they are set only after the request and URL loop
            // succeed.
            throw new RuntimeException(e);
        }catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
}
