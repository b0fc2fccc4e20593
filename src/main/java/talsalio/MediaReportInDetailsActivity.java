/*
 * Shows a grid of the user's posts chosen by the "type" extra: posts ranked by likes or comments
 * and cut to the first 20, the posts kept in InsightFragment.likedMedia, or a media feed loaded on
 * the spot. onCreate builds the list, stores it in the items field and attaches a new
 * MediaAdapter, which reads that same field for counts, labels and images. For "most_popular",
 * MediaLoadTask fetches the feed off the main thread, fills in each post's image URL, and attaches
 * the adapter when it is done. Tapping a cell opens that post through buildInstagramIntent.
 */
package talsalio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import app.user.FeedItem;
import app.user.FeedResponse;
import instagram.InstagramClient;
import instagram.api.MediaFeedRequest;

import com.squareup.picasso.Picasso;
import com.followertracker.analyzer.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MediaReportInDetailsActivity extends AppCompatActivity {

    /**
     * Backing list for both the grid and the click handler. Each branch, and MediaLoadTask,
     * replaces it as a whole, and MediaAdapter reads it on every call, so the grid shows whatever
     * list it points to when it draws.
     */
    ArrayList<FeedItem> items;
    GridView gridView;
    MediaReportInDetailsActivity.MediaAdapter adapter;
    /**
     * Holds the "type" extra, which picks the branch in onCreate and the label text in
     * MediaAdapter.getView, so both must use the same strings.
     */
    String mediaType;
    /**
     * Created only in the "most_popular" branch; dismissProgressDialog allows it to be null.
     */
    ProgressDialog progressDialog;

    private String username = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mediadetails);

        gridView = findViewById(R.id.listview);
        // If no branch below matches this value, no adapter is set and the grid stays empty.
        mediaType = getIntent().getExtras().getString("type");

        // The four ranked branches share one shape: build a sorted copy, keep the first 20, attach
        // a fresh adapter and set the title. A null or empty list shows a toast instead.
        if (mediaType.equalsIgnoreCase("mostliked")){
            try {
                items = getMostLikedMedia();
                if (items != null && items.size() > 0) {
                    if (items.size() > 20) {
                        // Clearing the tail sublist removes those entries from items itself. With
                        // 35 sorted posts, indices 20 to 34 go and the top 20 stay.
                        items.subList(20, items.size()).clear();
                    }
                    adapter = new MediaReportInDetailsActivity.MediaAdapter(this);
                    gridView.setAdapter(adapter);
                    ((ROBOTOBoldTextView) findViewById(R.id.title)).setText("Top Liked Post");
                } else {
                    Toast.makeText(this, "No Data Available.", Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (mediaType.equalsIgnoreCase("mostcommented")){
            try {
                items = getMostCommentedMedia();
                if (items != null && items.size() > 0) {
                    if (items.size() > 20) {
                        items.subList(20, items.size()).clear();
                    }
                    adapter = new MediaReportInDetailsActivity.MediaAdapter(this);
                    gridView.setAdapter(adapter);
                    ((ROBOTOBoldTextView) findViewById(R.id.title)).setText("Top Commented Post");
                } else {
                    Toast.makeText(this, "No Data Available.", Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (mediaType.equalsIgnoreCase("leatlike")){
            try {
                items = getLeastLikedMedia();
                if (items != null && items.size() > 0) {
                    if (items.size() > 20) {
                        items.subList(20, items.size()).clear();
                    }
                    adapter = new MediaReportInDetailsActivity.MediaAdapter(this);
                    gridView.setAdapter(adapter);
                    ((ROBOTOBoldTextView) findViewById(R.id.title)).setText("Least Like Post");
                } else {
                    Toast.makeText(this, "No Data Available.", Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (mediaType.equalsIgnoreCase("leastcommented")){
            try {
                items = getLeastCommentedMedia();
                if (items != null && items.size() > 0) {
                    if (items.size() > 20) {
                        items.subList(20, items.size()).clear();
                    }
                    adapter = new MediaReportInDetailsActivity.MediaAdapter(this);
                    gridView.setAdapter(adapter);
                    ((ROBOTOBoldTextView) findViewById(R.id.title)).setText("Least Commented Post");
                } else {
                    Toast.makeText(this, "No Data Available.", Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (mediaType.equalsIgnoreCase("mylikes")){
            try {
                // Uses InsightFragment's list as it is, with no copy, sort or 20-item cap, so
                // items and that static field refer to the same list.
                items = InsightFragment.likedMedia;
                if (items != null && items.size() > 0) {
                    adapter = new MediaReportInDetailsActivity.MediaAdapter(this);
                    gridView.setAdapter(adapter);
                    ((ROBOTOBoldTextView) findViewById(R.id.title)).setText("I Likes Most");
                } else {
                    Toast.makeText(this, "No Data Available.", Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (mediaType.equalsIgnoreCase("most_popular")){
            try {
                // The dialog is shown before the task starts. MediaLoadTask.showResult dismisses
                // it on both success and failure.
                showProgressDialog();
                // execute returns at once, so the title below is set while the feed is still
                // loading, and the adapter is attached later on the main thread.
                new MediaReportInDetailsActivity.MediaLoadTask().execute();
                ((ROBOTOBoldTextView) findViewById(R.id.title)).setText("Most Popular Influenced Post");
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Registered for every type. The position indexes items, which matches the adapter because
        // both read the same field.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // getCode supplies the post's code, which is appended to the post path.
                final String instagramUrl = "http://instagram.com/p/" + items.get(position).getCode();
                MediaReportInDetailsActivity.this.startActivity(buildInstagramIntent(getPackageManager(),instagramUrl));
            }
        });
    }

    /**
     * Returns a VIEW intent for a post URL. It is aimed at the Instagram app when the package
     * manager finds that package; otherwise it is a generic VIEW intent that any matching handler
     * can resolve.
     */
    public static Intent buildInstagramIntent(PackageManager pm, String url) {

        Intent shareIntent = new Intent(Intent.ACTION_VIEW);

        try {
            if (pm.getPackageInfo("com.instagram.android", 0) != null) {
                if (url.endsWith("/")) {
                    url = url.substring(0, url.length() - 1);
                }
                final String mediaId = url.substring(url.lastIndexOf("/") + 1);
                shareIntent.setData(Uri.parse("http://instagram.com/p/" + mediaId));
                shareIntent.setPackage("com.instagram.android");
                return shareIntent;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Instagram app not installed; fall back to opening the plain URL.
        }
        // Reached when the package is not found; the URL is used unchanged.
        shareIntent.setData(Uri.parse(url));
        return shareIntent;
    }

    private ArrayList<FeedItem> getMostLikedMedia() {
        // Copies the static list so that sorting here does not reorder
        // MediaReportActivity.mostLikedMedia.
        final ArrayList<FeedItem> items = new ArrayList<>(MediaReportActivity.mostLikedMedia);
        Collections.sort(items, new Comparator<FeedItem>() {
            @Override
            public int compare(FeedItem item, FeedItem item2) {
                return compareLikeCountDesc(item, item2);
            }

            public int compareLikeCountDesc(FeedItem item, FeedItem item2) {
                // Sorts by likes, highest first. For posts with 10 and 30 likes the result is 30 -
                // 10 = 20, which is positive, so the 10-like post sorts after the 30-like one.
                return item2.getLike_count() - item.getLike_count();
            }
        });
        return items;
    }

    private ArrayList<FeedItem> getLeastLikedMedia() {
        // Sorts a copy of InsightFragment.userMedia by likes, lowest first. After onCreate trims
        // it, this leaves the 20 least-liked posts.
        final ArrayList<FeedItem> items = new ArrayList<>(InsightFragment.userMedia);
        Collections.sort(items, new Comparator<FeedItem>() {
            @Override
            public int compare(FeedItem item, FeedItem item2) {
                return compareLikeCountAsc(item, item2);
            }

            public int compareLikeCountAsc(FeedItem item, FeedItem item2) {
                return item.getLike_count() - item2.getLike_count();
            }
        });
        return items;
    }

    private ArrayList<FeedItem> getMostCommentedMedia() {
        // Same pattern as getMostLikedMedia, but on mostCommentedMedia and comment counts, highest
        // first.
        final ArrayList<FeedItem> items = new ArrayList<>(MediaReportActivity.mostCommentedMedia);
        Collections.sort(items, new Comparator<FeedItem>() {
            @Override
            public int compare(FeedItem item, FeedItem item2) {
                return compareCommentCountDesc(item, item2);
            }

            public int compareCommentCountDesc(FeedItem item, FeedItem item2) {
                return item2.getComment_count() - item.getComment_count();
            }
        });
        return items;
    }

    private ArrayList<FeedItem> getLeastCommentedMedia() {
        // Sorts a copy of InsightFragment.userMedia by comment count, so posts with the fewest
        // comments come first.
        final ArrayList<FeedItem> items = new ArrayList<>(InsightFragment.userMedia);
        Collections.sort(items, new Comparator<FeedItem>() {
            @Override
            public int compare(FeedItem item, FeedItem item2) {
                return compareCommentCountAsc(item, item2);
            }

            public int compareCommentCountAsc(FeedItem item, FeedItem item2) {
                return item.getComment_count() - item2.getComment_count();
            }
        });
        return items;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Has no list of its own: every method reads the activity's items field. Replacing items and
     * setting a new adapter is how the grid is refreshed.
     */
    public class MediaAdapter extends BaseAdapter {

        Context context;

        MediaAdapter(Context c) {
            context = c;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, because items carry no stable id here.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Reuses a recycled cell and its cached ViewHolder when the grid supplies one. It
            // inflates and tags a new cell only when view is null.
            MediaReportInDetailsActivity.MediaAdapter.ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.media_image, viewGroup, false);
                holder = new MediaReportInDetailsActivity.MediaAdapter.ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (MediaReportInDetailsActivity.MediaAdapter.ViewHolder) view.getTag();
            }

            try {
                // The label depends on mediaType: comment counts for the two comment rankings, the
                // post owner's full name for "mylikes", and like counts for every other type,
                // including "most_popular".
                if (mediaType.equalsIgnoreCase("mostcommented") || mediaType.equalsIgnoreCase("leastcommented")) {
                    holder.text.setText(items.get(i).getComment_count() + " Comments");
                } else if (mediaType.equalsIgnoreCase("mylikes")) {
                    holder.text.setText(items.get(i).getUser().getFull_name());
                } else {
                    holder.text.setText(items.get(i).getLike_count() + " Likes");
                }
                // Picasso loads the item's image URL into the cached ImageView asynchronously. For
                // "most_popular", that URL was set by MediaLoadTask.showResult.
                Picasso.with(MediaReportInDetailsActivity.this).load(items.get(i).getImageUrl()).into(holder.picture);
            }  catch (NullPointerException e) {
                throw e;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return view;
        }

        /**
         * Caches a cell's two child views so that getView skips findViewById on recycled cells.
         */
        class ViewHolder {
            ImageView picture;
            ROBOTOBoldTextView text;

            ViewHolder(View view) {
                // The cast means the view with id picture in media_image must be a
                // SquareImageView.
                picture = (SquareImageView) view.findViewById(R.id.picture);
                text = view.findViewById(R.id.text);
            }
        }
    }

    /**
     * Loads the media feed on a background thread and passes a status string to the main thread:
     * "SUCCESS" on success, otherwise the exception's message.
     */
    private class MediaLoadTask extends AsyncTask<String, String, String> {

        FeedResponse response;

        @Override
        protected void onPreExecute() {}

        @Override
        protected String doInBackground(String... params) {
            return loadMedia(params);
        }

        protected String loadMedia(String... params) {
            try {
                // Replaces items with a new empty list before the request, so the grid only ever
                // sees fetched posts. If the request fails, items is left empty.
                items = new ArrayList<FeedItem>();
                response = LoginActivity.loginClient.sendRequest(new MediaFeedRequest(InstagramClient.loggedInUserPk, username, 0L));
                items.addAll(response.getItems());
                return "SUCCESS";
            } catch (IllegalArgumentException e){
                e.printStackTrace();
                // The message may be null. showResult then treats it as a failure, because it
                // tests with "SUCCESS".equals.
                return e.getMessage();
            }catch (IOException e){
                e.printStackTrace();
                return e.getMessage();
            } catch (Exception e){
                e.printStackTrace();
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        /**
         * Runs on the main thread after the load. On success it sets every item's image URL,
         * dismisses the dialog and attaches the adapter; otherwise it dismisses the dialog and
         * shows a network toast.
         */
        protected void showResult(String result)
        {
            try {
                boolean apiResult = "SUCCESS".equals(result);
                if (apiResult && response != null) {
                    for (int i = 0; i < items.size(); i++) {

                        String imageUrl;

                        // Carousel posts take the URL of their first image; single posts take a
                        // candidate URL from image_versions2.
                        if (items.get(i).getCarousel_media() != null) {
                            imageUrl = MediaReportActivity.fetchFirstImageUrl(items.get(i).getCarousel_media());
                        } else {
                            imageUrl = MediaReportActivity.fetchCandidateUrl(items.get(i).getImage_versions2());
                        }
                        items.get(i).setImageUrl(imageUrl);
                    }
                    dismissProgressDialog();
                    adapter = new MediaReportInDetailsActivity.MediaAdapter(MediaReportInDetailsActivity.this);
                    gridView.setAdapter(adapter);
                } else {
                    dismissProgressDialog();
                    Toast.makeText(MediaReportInDetailsActivity.this, "NETWORK ERROR. TRY AGAIN.",Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e){
                e.printStackTrace();
                throw e;
            }
        }
    }

    private void showProgressDialog()
    {
        try {
            // The dialog is not cancelable, so the user cannot dismiss it while the feed loads;
            // only dismissProgressDialog removes it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void dismissProgressDialog(){
        // Covers a dialog that was never created and one that has already been dismissed.
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
}
