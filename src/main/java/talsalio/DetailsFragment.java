/*
 * Shows people drawn from an activity feed JSON of likes and follows, grouped under day headers,
 * and limits which rows a non-subscriber may open. onCreateView reads the subscription state from
 * Play Billing, restores the per-day map saved as JSON in settings, then calls loadStories.
 * loadStories parses new and old stories into UserEntry objects, removes repeats by pk, merges
 * them into visitorsByDay and saves the map back. buildSections flattens the sorted days into
 * visitors plus header offsets for the pinned list. VisitorAdapter draws rows from visitors and
 * blurs and locks all but the first two unless the subscribed flag is set.
 */
package talsalio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BlurMaskFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.followertracker.analyzer.R;
import com.google.gson.Gson;

import instagram.Base64Decoder;
import instagram.CropCircleTransformation;
import instagram.InstagramClient;
import app.user.UserEntry;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in instance fields shared by loadStories, buildSections and the adapter.
 * buildSections must run after dateSections is set, and the adapter reads visitors and
 * unlockedPositions each time it draws a row.
 */
public class DetailsFragment extends android.support.v4.app.Fragment implements com.android.billingclient.api.PurchasesUpdatedListener {
    com.android.billingclient.api.BillingClient billingClient;
    SharedPreferences preferences;
    int selectedPosition;
    /**
     * Day entries of visitorsByDay sorted newest first; buildSections flattens them in this order,
     * so header offsets and row positions follow it.
     */
    List<Map.Entry<String, List<UserEntry>>> dateSections;
    SimpleDateFormat dateFormat;
    /**
     * Keyed by "dd MMM" day strings such as "05 Mar"; saved as JSON under the "visitor" setting
     * and merged with fresh entries on each load.
     */
    public Map<String, List<UserEntry>> visitorsByDay;
    /**
     * Row positions in visitors that a non-subscriber may open and see unblurred; filled by
     * buildSections.
     */
    ArrayList<Integer> unlockedPositions = new ArrayList();
    /**
     * Working list for the day being grouped in loadStories. Once stored into visitorsByDay it is
     * replaced with a new list, so clearing it after the put would also empty the stored day.
     */
    ArrayList<UserEntry> currentDayVisitors = new ArrayList();
    private VisitorAdapter adapter;

    private ArrayList<SectionedListAdapter.Section> headers = new ArrayList<>();
    private View rootView;
    private EncryptedPreferences settings;
    /**
     * Flat row list in section order; adapter positions and unlockedPositions index into it.
     */
    private ArrayList<UserEntry> visitors;
    private PinnedSectionListView listView;



    public static android.support.v4.app.Fragment newInstance(int sectionNumber, String sectionTitle) {
        DetailsFragment fragment = new DetailsFragment();
        return fragment;
    }

    public DetailsFragment() {


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_details, container, false);
        this.settings = new EncryptedPreferences(getActivity(), Base64Decoder.decode("SUdEQVRB"), Base64Decoder.decode("RGhhbnVTSEAyMzExMTc="), true);
        this.dateFormat = new SimpleDateFormat("dd MMM yyyy");
        this.listView = (PinnedSectionListView) this.rootView.findViewById(R.id.list);
        this.listView.setPinningEnabled(false);
        this.listView.setShadowVisible(false);

        // With "subFirst" set, the subscribed flag comes from Play Billing; otherwise it is forced
        // true and every row is shown unlocked.
        if (settings.getBoolean("subFirst")) {
            try {
                billingClient = com.android.billingclient.api.BillingClient.newBuilder(getActivity()).setListener(this).build();

                // startConnection is asynchronous, so the flag changes only after the view is
                // built; rows drawn before then use the value already stored.
                billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {

                    @Override
                    public void onBillingSetupFinished(int i) {
                        // Response code 0 means the billing service connected; any other code
                        // leaves the stored flag as it was.
                        if (i == 0) {
                            Log.e("Play Billing", "connected");
                            com.android.billingclient.api.Purchase.PurchasesResult result = billingClient.queryPurchases("subs");
                            if (result != null && result.getPurchasesList() != null && result.getPurchasesList().size() > 0 ) {
                                // Reset first so that a purchase list holding only non-renewing
                                // subscriptions ends as not subscribed.
                                settings.setBoolean(LoginActivity.subscribedValue,false);
                                // Subscribed as long as any subscription is still renewing.
                                for (int i1 = 0; i1 < result.getPurchasesList().size(); i1++) {
                                    if (((com.android.billingclient.api.Purchase)result.getPurchasesList().get(i1)).isAutoRenewing()) {
                                        settings.setBoolean(LoginActivity.subscribedValue,true);
                                    }
                                }
                            } else {
                                settings.setBoolean(LoginActivity.subscribedValue,false);

                            }

                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        Log.e("Play Billing", "conneectioin failed");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            settings.setBoolean(LoginActivity.subscribedValue,true);

        }

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        this.visitorsByDay = new HashMap();

        // Restores days saved by earlier loads so they can be merged with the fresh feed below.
        if (settings.getString("visitor") != null) {
            Type type = new com.google.gson.reflect.TypeToken<HashMap<String, List<UserEntry>>>() {
            }.getType();
            this.visitorsByDay = (Map) new Gson().fromJson(settings.getString("visitor"), type);
        }

        // The static inbox string may be null, in which case only the restored map is shown.
        this.loadStories(InstagramClient.inbox);


        return this.rootView;
    }

    @Override
    public void onPurchasesUpdated(int i, List<com.android.billingclient.api.Purchase> list) {
    }

    public static Intent buildInstagramIntent(PackageManager pm, String profileUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String internalUrl;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which falls
            // through to the plain profile URL below.
            PackageInfo info = pm.getPackageInfo("com.instagram.android", 0);
            if (info == null) {
                intent.setData(Uri.parse(profileUrl));
                return intent;
            }

            // Chop of final slash from the URL if it exists.
            if (profileUrl.endsWith("/")) {
                profileUrl = profileUrl.substring(0, profileUrl.length() - 1);
            }

            // Take the username from the last part of the URL.
            String username = profileUrl.substring(profileUrl.lastIndexOf("/") + 1);

            // Link the user to the instagram app.
            internalUrl = "http://instagram.com/_u/" + username;
            intent.setData(Uri.parse(internalUrl));
            intent.setPackage("com.instagram.android");
            // If the user has the instagram app, then return intent with
            // url pointing to the app.
            return intent;
        } catch (PackageManager.NameNotFoundException e) {
            // If the user doesn't have the instagram app, then link them
            // to the given profile URL.
        }

        intent.setData(Uri.parse(profileUrl));
        return intent;
    }


    /**
     * Builds visitorsByDay and dateSections from a feed JSON string, or from the restored map
     * alone when result is null, then calls buildSections. With a null result and no stored days
     * it returns before buildSections, so the list gets no adapter.
     */
    private void loadStories(String result) {

        if (result == null) {
            if (this.visitorsByDay != null && this.visitorsByDay.size() > 0) {

                // Copying into a new map gives a separate entry set to sort without touching
                // visitorsByDay.
                HashMap<String, List<UserEntry>> map = new HashMap();
                map.putAll(this.visitorsByDay);
                Set<Map.Entry<String, List<UserEntry>>> set = map.entrySet();
                this.dateSections = new ArrayList(set);
                // Newest day first.
                Collections.sort(this.dateSections, new Comparator<Map.Entry<String, List<UserEntry>>>() {

                    public int compare(Map.Entry<String, List<UserEntry>> entry,
                                       Map.Entry<String, List<UserEntry>> entry1) {
                        int i = 0;
                        try {
                            // Keys carry no year, so both parse into the same default year and
                            // days compare by day and month only; a key that fails to parse
                            // compares as equal.
                            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");

                            i = sdf.parse(entry1.getKey()).compareTo(sdf.parse(entry.getKey()));
                        } catch (ParseException e) {
                            e.printStackTrace();

                        }


                        return i;
                    }

                });
                this.buildSections();
            } else {
                return;
            }
        } else {
            try {
                JSONObject root = new JSONObject(result);
                ArrayList<UserEntry> tempList = new ArrayList();
                JSONArray new_stories = root.getJSONArray("new_stories");
                if (new_stories != null && new_stories.length() > 0) {

                    for (int i = 0; i < new_stories.length(); i++) {


                        // getJSONObject throws JSONException when a story has no args. The catch
                        // at the end of this method then aborts the whole load.
                        JSONObject args = new_stories.getJSONObject(i).getJSONObject("args");

                        String[] usernameparts;
                        String secondUsername = null;
                        // Stories without inline_follow become like entries. Stories with it are
                        // kept only when their text contains "following", and all others are
                        // skipped.
                        if (args.isNull("inline_follow")) {
                            UserEntry tempUser = new UserEntry();
                            tempUser.setFollowing(false);
                            tempUser.setLikes(true);
                            if (args.getString("text").contains("liked your post")) {
                                String firstUsername;
                                // Usernames come from the text. "user1, user2 and 3 others liked
                                // your post" splits on the comma into user1 and user2; "user1 and
                                // user2 liked your post" splits on " and "; "user1 liked your
                                // post" takes the first word. Spaces are removed from each name.
                                if (args.getString("text").contains(",")) {
                                    usernameparts = args.getString("text").split(",");
                                    firstUsername = usernameparts[0].trim().replace(" ", "");
                                    secondUsername = usernameparts[1].trim().split(" ")[0].trim().replace(" ", "");
                                } else if (args.getString("text").contains(" and ")) {
                                    usernameparts = args.getString("text").split(" and ");
                                    firstUsername = usernameparts[0].trim().replace(" ", "");
                                    secondUsername = usernameparts[1].trim().split(" ")[0].trim().replace(" ", "");

                                } else {

                                    firstUsername = args.getString("text").split(" ")[0].trim().replace(" ", "");

                                }
                                tempUser.setUsername(firstUsername);
                                tempUser.setPk(args.getLong("profile_id"));
                                tempUser.setProfile_pic_url(args.getString("profile_image"));
                                tempUser.setProfile_pic_id(args.getLong("profile_id"));

                                tempUser.setTimestamp(args.getLong("timestamp"));
                                // The feed timestamp is in seconds and Date needs milliseconds, so
                                // 1,700 s becomes 1,700,000 ms.
                                Date d2 = new Date(args.getLong("timestamp") * 1000);
                                tempUser.setDateTime(d2);

                                tempList.add(tempUser);

                                // A second person is added only when second_profile_id is present;
                                // its name is the one parsed from the text above.
                                if (!args.isNull("second_profile_id")) {
                                    UserEntry secondUserEntry = new UserEntry();
                                    secondUserEntry.setFollowing(false);
                                    secondUserEntry.setLikes(true);
                                    secondUserEntry.setUsername(secondUsername);
                                    secondUserEntry.setPk(args.getLong("second_profile_id"));
                                    secondUserEntry.setProfile_pic_url(args.getString("second_profile_image"));
                                    secondUserEntry.setProfile_pic_id(args.getLong("second_profile_id"));

                                    secondUserEntry.setTimestamp(args.getLong("timestamp"));
                                    Date d3 = new Date(args.getLong("timestamp") * 1000);
                                    secondUserEntry.setDateTime(d3);

                                    tempList.add(secondUserEntry);
                                }
                            } else {
                                // Texts without "liked your post" and without inline_follow still
                                // count as like entries, named from profile_name.
                                tempUser.setUsername(args.getString("profile_name"));
                                tempUser.setPk(args.getLong("profile_id"));
                                tempUser.setProfile_pic_url(args.getString("profile_image"));
                                tempUser.setProfile_pic_id(args.getLong("profile_id"));
                                tempUser.setTimestamp(args.getLong("timestamp"));
                                Date d22 = new Date(args.getLong("timestamp") * 1000);
                                tempUser.setDateTime(d22);
                                tempList.add(tempUser);

                            }
                        } else if (args.getString("text").contains("following")) {
                            UserEntry user = new UserEntry();
                            user.setFollowing(true);
                            user.setLikes(false);
                            user.setUsername(args.getString("profile_name"));
                            user.setPk(args.getLong("profile_id"));
                            user.setProfile_pic_url(args.getString("profile_image"));
                            user.setProfile_pic_id(args.getLong("profile_id"));

                            user.setTimestamp(args.getLong("timestamp"));
                            Date date = new Date(args.getLong("timestamp") * 1000);
                            user.setDateTime(date);
                            tempList.add(user);


                        }

                    }
                }
                // getJSONArray throws when old_stories is absent, and the catch then skips
                // everything below, including the new entries parsed above.
                JSONArray old_stories = root.getJSONArray("old_stories");
                if (old_stories != null && old_stories.length() > 0) {
                    for (int i = 0; i < old_stories.length(); i++) {
                        JSONObject args = old_stories.getJSONObject(i).getJSONObject("args");
                        String[] usernameparts;
                        String secondUsername = null;

                        if (args.isNull("inline_follow")) {
                            UserEntry tempUser = new UserEntry();
                            tempUser.setFollowing(false);
                            tempUser.setLikes(true);
                            if (args.getString("text").contains("liked your post")) {
                                String firstUsername;
                                if (args.getString("text").contains(",")) {
                                    usernameparts = args.getString("text").split(",");
                                    firstUsername = usernameparts[0].trim().replace(" ", "");
                                    secondUsername = usernameparts[1].trim().split(" ")[0].trim().replace(" ", "");
                                } else if (args.getString("text").contains(" and ")) {
                                    usernameparts = args.getString("text").split(" and ");
                                    firstUsername = usernameparts[0].trim().replace(" ", "");
                                    secondUsername = usernameparts[1].trim().split(" ")[0].trim().replace(" ", "");

                                } else {

                                    firstUsername = args.getString("text").split(" ")[0].trim().replace(" ", "");

                                }
                                tempUser.setUsername(firstUsername);
                                tempUser.setPk(args.getLong("profile_id"));
                                tempUser.setProfile_pic_url(args.getString("profile_image"));
                                tempUser.setProfile_pic_id(args.getLong("profile_id"));

                                tempUser.setTimestamp(args.getLong("timestamp"));
                                // Unlike new stories, a zero timestamp here gives a null date. The
                                // date sort below treats a null date as equal to anything, and
                                // such entries are removed after sorting.
                                if (args.getLong("timestamp") == 0) {
                                    tempUser.setDateTime(null);
                                } else {

                                    Date d2 = new Date(args.getLong("timestamp") * 1000);
                                    tempUser.setDateTime(d2);
                                }
                                tempList.add(tempUser);

                                if (!args.isNull("second_profile_id")) {
                                    UserEntry secondUserEntry = new UserEntry();
                                    secondUserEntry.setFollowing(false);
                                    secondUserEntry.setLikes(true);
                                    secondUserEntry.setUsername(secondUsername);
                                    secondUserEntry.setPk(args.getLong("second_profile_id"));
                                    secondUserEntry.setProfile_pic_url(args.getString("second_profile_image"));
                                    secondUserEntry.setProfile_pic_id(args.getLong("second_profile_id"));

                                    secondUserEntry.setTimestamp(args.getLong("timestamp"));
                                    if (args.getLong("timestamp") == 0) {
                                        secondUserEntry.setDateTime(null);
                                    } else {
                                        Date d3 = new Date(args.getLong("timestamp") * 1000);
                                        secondUserEntry.setDateTime(d3);
                                    }
                                    tempList.add(secondUserEntry);
                                }
                            } else {
                                tempUser.setUsername(args.getString("profile_name"));
                                tempUser.setPk(args.getLong("profile_id"));
                                tempUser.setProfile_pic_url(args.getString("profile_image"));
                                tempUser.setProfile_pic_id(args.getLong("profile_id"));
                                tempUser.setTimestamp(args.getLong("timestamp"));
                                if (args.getLong("timestamp") == 0) {
                                    tempUser.setDateTime(null);
                                } else {
                                    Date d22 = new Date(args.getLong("timestamp") * 1000);
                                    tempUser.setDateTime(d22);
                                }
                                tempList.add(tempUser);

                            }
                        } else if (args.getString("text").contains("following")) {
                            UserEntry user = new UserEntry();
                            user.setFollowing(true);
                            user.setLikes(false);
                            user.setUsername(args.getString("profile_name"));
                            user.setPk(args.getLong("profile_id"));
                            user.setProfile_pic_url(args.getString("profile_image"));
                            user.setProfile_pic_id(args.getLong("profile_id"));

                            user.setTimestamp(args.getLong("timestamp"));
                            if (args.getLong("timestamp") == 0) {
                                user.setDateTime(null);
                            } else {
                                Date date = new Date(args.getLong("timestamp") * 1000);
                                user.setDateTime(date);
                            }
                            tempList.add(user);


                        }



                    }


                }
                // Entries with an equal pk are treated as the same user.
                Set<UserEntry> unique = new TreeSet<UserEntry>(new Comparator<UserEntry>() {

                    // Returning 0 for equal pks makes the TreeSet keep only the first entry added
                    // per pk. New stories are added first, so they win over old ones with the same
                    // pk. The set is ordered by ascending pk.
                    public int compare(UserEntry o1, UserEntry o2) {
                        if (o1.getPk() == o2.getPk()) {

                            return 0;
                        }
                        return o1.getPk() < o2.getPk() ? -1 : 1;
                    }
                });
                unique.addAll(tempList);
                // The result is published in the static HomeActivity.recentVisitors, which
                // removeDuplicateVisitors and the grouping below change in place.
                HomeActivity.recentVisitors = new ArrayList();
                HomeActivity.recentVisitors.addAll(unique);
                HomeActivity.recentVisitors.trimToSize();

                removeDuplicateVisitors(HomeActivity.recentVisitors);
                try {
                    // Orders by date ascending, and a pair with a null date compares as 0. A sort
                    // that throws IllegalArgumentException is logged and processing continues.
                    Collections.sort(HomeActivity.recentVisitors, new Comparator<UserEntry>() {

                        @Override
                        public int compare(UserEntry lhs, UserEntry rhs) {
                            int compare = 0;
                            if (!(lhs.getDateTime() == null || rhs.getDateTime() == null)) {
                                compare = lhs.getDateTime().compareTo(rhs.getDateTime());

                            }

                            return compare;
                        }
                    });
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // Entries with timestamp 0 are dropped; t-- makes the loop recheck the element
                // that shifted into index t.
                for (int t = 0; t < HomeActivity.recentVisitors.size(); t++) {
                    if (HomeActivity.recentVisitors.get(t).getTimestamp() == 0) {
                        HomeActivity.recentVisitors.remove(t);
                        t--;

                    }

                }
                // The grouping below starts a new day whenever the day string changes, so it
                // relies on this order keeping each day's entries together.
                Collections.sort(HomeActivity.recentVisitors,Collections.reverseOrder());



                String currentDay = null;
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");

                    // The first entry fixes the starting day. With an empty list, get(0) throws
                    // IndexOutOfBoundsException, which leaves currentDay null and keeps the loop
                    // below from running.
                    long d = HomeActivity.recentVisitors.get(0).getTimestamp();
                    Date d1 = new Date(d * 1000);

                    sdf.setTimeZone(TimeZone.getDefault());
                    String formated = sdf.format(d1);
                    currentDay = formated;

                    this.currentDayVisitors.clear();
                    // Seeds the working list with what was already stored for that day, so new
                    // entries are merged into it and do not replace it.
                    if (this.visitorsByDay.get(currentDay) != null) {
                        this.currentDayVisitors.addAll(this.visitorsByDay.get(currentDay));
                    }
                } catch (NullPointerException e1) {
                    e1.printStackTrace();
                } catch (IndexOutOfBoundsException e2) {
                    e2.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }


                Date today = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");
                // Group the entries by day, merging them with the days already stored.
                for (int i = 0; i < HomeActivity.recentVisitors.size(); i++) {
                    SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM");
                    long d = HomeActivity.recentVisitors.get(i).getTimestamp();
                    Date d1 = new Date(d * 1000);
                    sdf1.setTimeZone(TimeZone.getDefault());
                    String formated = sdf1.format(d1);
                    // Example with days 05 Mar, 05 Mar, 04 Mar: the first two are appended to the
                    // 05 Mar list. The third stores that list and starts a 04 Mar list seeded from
                    // the stored 04 Mar entries plus itself. Being last, it then stores that list
                    // too.
                    if (formated.equalsIgnoreCase(currentDay)) {
                        this.currentDayVisitors.add(HomeActivity.recentVisitors.get(i));
                    } else {
                        // Each day's list is cleared of repeated pks before it is stored, since
                        // the seeded stored entries may repeat a fresh one.
                        removeDuplicatesFromDay(this.currentDayVisitors);
                        this.visitorsByDay.put(currentDay, this.currentDayVisitors);
                        this.currentDayVisitors = new ArrayList();
                        if (!(this.visitorsByDay.get(formated) == null || this.visitorsByDay.get(formated).size() <= 0)) {
                            this.currentDayVisitors.addAll(this.visitorsByDay.get(formated));
                        }

                        this.currentDayVisitors.add(HomeActivity.recentVisitors.get(i));
                        currentDay = formated;
                    }
                    // The last day never reaches a day change, so it is stored here.
                    if (i == HomeActivity.recentVisitors.size() - 1) {
                        removeDuplicatesFromDay(this.currentDayVisitors);
                        this.visitorsByDay.put(currentDay, this.currentDayVisitors);
                    }
                }


                // The merged map is saved so later loads, including ones with a null result, can
                // show it.
                String json = new Gson().toJson(this.visitorsByDay);
                this.settings.setString("visitor", json);
                HashMap<String, List<UserEntry>> map = new HashMap();
                map.putAll(this.visitorsByDay);
                Set<Map.Entry<String, List<UserEntry>>> set = map.entrySet();
                this.dateSections = new ArrayList(set);
                Collections.sort(this.dateSections, new Comparator<Map.Entry<String, List<UserEntry>>>() {

                    public int compare(Map.Entry<String, List<UserEntry>> entry, Map.Entry<String, List<UserEntry>> entry1) {
                        int i = 0;
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");

                            i = sdf.parse(entry1.getKey()).compareTo(sdf.parse(entry.getKey()));
                        } catch (ParseException e) {
                            e.printStackTrace();

                        }


                        return i;
                    }
                });


                this.buildSections();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Flattens dateSections into visitors and records each day header at the row where that day
     * starts. Example: days of 3 and 2 entries give headers at 0 and 3 and five rows. It also sets
     * the unlocked rows, attaches the sectioned adapter and saves the row count.
     */
    private void buildSections() {
        try {
            this.visitors = new ArrayList();
            this.headers = new ArrayList();
            int index = 0;
            for (int i = 0; i < this.dateSections.size(); i++) {
                if (i == 0) {
                    this.headers.add(new SectionedListAdapter.Section(0, this.dateSections.get(i).getKey()));
                } else {

                    // index is the running total of the earlier days' sizes, which is the first
                    // row of day i.
                    index += this.dateSections.get(i - 1).getValue().size();
                    this.headers.add(new SectionedListAdapter.Section(index, this.dateSections.get(i).getKey()));
                }
                for (UserEntry v : this.dateSections.get(i).getValue()) {
                    this.visitors.add(v);
                }

            }
            // Without a subscription only these positions can be opened.
            if (this.visitors.size() >= 2) {
                // The first two rows are unlocked, or only row 0 when there is a single row; with
                // no rows nothing is added.
                this.unlockedPositions.add(Integer.valueOf(0));
                this.unlockedPositions.add(Integer.valueOf(1));
            } else if (this.visitors.size() == 1) {
                this.unlockedPositions.add(Integer.valueOf(0));
            }
            this.adapter = new VisitorAdapter(getActivity());
            SectionedListAdapter adapter1 = new SectionedListAdapter(getActivity(), this.adapter, R.layout.list_header, R.id.header);
            adapter1.setSections(this.headers.toArray(new SectionedListAdapter.Section[0]));
            this.listView.setAdapter(adapter1);
            // The count is stored as a decimal string, e.g. "5".
            this.settings.setString("visitorCount", "" + this.visitors.size());
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * For each entry it scans the list and keeps the first entry with the same pk. Each later
     * match is removed from HomeActivity.recentVisitors, the same list the caller passes, and j--
     * rechecks the shifted index. The returned list is always empty, so the caller depends on the
     * in-place change.
     */
    private ArrayList<UserEntry> removeDuplicateVisitors(ArrayList<UserEntry> visitors) {
        ArrayList<UserEntry> outList = new ArrayList();
        for (int i = 0; i < visitors.size(); i++) {
            int countDuplicate = 0;
            for (int j = 0; j < visitors.size(); j++) {
                if (visitors.get(i).getPk() == visitors.get(j).getPk()) {
                    if (countDuplicate == 0) {
                        countDuplicate++;
                    } else {
                        HomeActivity.recentVisitors.remove(visitors.get(j));
                        j--;
                    }
                }
            }
        }
        return outList;
    }

    /**
     * Opens the user screen with the row's pk and username taken from visitors at position; any
     * exception is rethrown unchanged.
     */
    private void openProfile(int position) {
        try {
            startActivity(new Intent(getActivity(), UserInfoActivity.class).putExtra("pk", DetailsFragment.this.visitors.get(position).getPk()).putExtra("username", DetailsFragment.this.visitors.get(position).getUsername()));
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Takes a timestamp in seconds and formats it in the device time zone with a 12-hour clock,
     * giving text shaped like "Visited At: Mar 05,03:15 PM".
     */
    private String formatVisitTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,hh:mm a");
        Date d1 = new Date(time * 1000);

        sdf.setTimeZone(TimeZone.getDefault());
        String formated = sdf.format(d1);
        return "Visited At: " + formated;
    }

    /**
     * Keeps the first entry per pk and calls remove on currentDayVisitors for each later match;
     * both call sites pass currentDayVisitors itself. The returned list is always empty.
     */
    private ArrayList<UserEntry> removeDuplicatesFromDay(ArrayList<UserEntry> visitors) {
        ArrayList<UserEntry> outList = new ArrayList();
        for (int i = 0; i < visitors.size(); i++) {
            int countDuplicate = 0;
            for (int j = 0; j < visitors.size(); j++) {
                if (visitors.get(i).getPk() == visitors.get(j).getPk()) {
                    if (countDuplicate == 0) {
                        countDuplicate++;


                    } else {
                        this.currentDayVisitors.remove(visitors.get(j));
                    }
                }
            }
        }
        return outList;
    }

    /**
     * Redraws rows on return, for example from the purchase screen, so they pick up a changed
     * subscribed flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    public static class ViewHolder {
        // Caches child view lookups in the view's tag.
        public static <T extends View> T findCachedView(View v, int id) {
            // The tag holds a SparseArray from view id to child view, so a view passed here must
            // not have its tag set to anything else.
            SparseArray allViewTags = (SparseArray) v.getTag();
            if (allViewTags == null) {
                allViewTags = new SparseArray();
                v.setTag(allViewTags);
            }
            View view = (View) allViewTags.get(id);
            // A cached null misses this check and is looked up again.
            if (view != null) {
                return (T) view;
            }
            view = v.findViewById(id);
            allViewTags.put(id, view);
            return (T) view;
        }
    }

    /**
     * Row adapter over visitors. getItem returns null, so rows read their data from visitors by
     * position.
     */
    private class VisitorAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        BlurMaskFilter blurFilter;

        public VisitorAdapter(Context context) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A single blur filter of radius 15 is shared by all locked rows.
            this.blurFilter = new BlurMaskFilter(15.0f, BlurMaskFilter.Blur.NORMAL);
        }

        public int getCount() {
            return DetailsFragment.this.visitors.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            LinearLayout mainLay;
            ROBOTOBoldTextView arialBoldTextView12;
            View view = convertView;
            // Recycled rows keep the previous row's blur, visibility and alpha, so every branch
            // below sets them again.
            if (view == null) {
                view = this.inflater.inflate(R.layout.list_item_raw, parent, false);
            }
            try {

                ImageView photo = ViewHolder.findCachedView(view, R.id.image);
                TextView idText = ViewHolder.findCachedView(view, R.id.textView2);
                mainLay = ViewHolder.findCachedView(view, R.id.mainLay);
                arialBoldTextView12 = ViewHolder.findCachedView(view, R.id.arialBoldTextView12);
                // Loads the avatar cropped to a circle; for locked rows it is replaced below with
                // the lock image.
                Picasso.with(DetailsFragment.this.getActivity()).load(DetailsFragment.this.visitors.get(position).getProfile_pic_url()).transform(new CropCircleTransformation()).into(photo);
                // Resets the alpha that a locked row may have left at 0.5.
                photo.setAlpha(1f);

                TextView nameText = ViewHolder.findCachedView(view, R.id.name);


                nameText.setText(DetailsFragment.this.visitors.get(position).getUsername());

                idText.setText(DetailsFragment.this.formatVisitTime(DetailsFragment.this.visitors.get(position).getTimestamp()));
                // position is final, so the listener opens the row it was bound for, and
                // selectedPosition records it.
                mainLay.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        DetailsFragment.this.selectedPosition = position;

                        // Access rule: subscribers open any row, others only unlocked rows, and
                        // any other row opens PurchaseActivity.
                        if (!DetailsFragment.this.settings.getBoolean(LoginActivity.subscribedValue)) {
                            if (DetailsFragment.this.unlockedPositions.contains(Integer.valueOf(position))) {
                                DetailsFragment.this.openProfile(DetailsFragment.this.selectedPosition);
                            } else {
                                DetailsFragment.this.getActivity().startActivity(new Intent(DetailsFragment.this.getActivity(), PurchaseActivity.class));
                            }
                        } else {
                            DetailsFragment.this.openProfile(DetailsFragment.this.selectedPosition);
                        }
                    }
                });
                // Display follows the same rule: unblurred for subscribers or unlocked rows, and
                // blurred with the lock image and half alpha otherwise.
                if (DetailsFragment.this.settings.getBoolean(LoginActivity.subscribedValue)) {
                    nameText.setVisibility(View.VISIBLE);
                    idText.setVisibility(View.VISIBLE);
                    arialBoldTextView12.setVisibility(View.GONE);
                    nameText.getPaint().setMaskFilter(null);
                    idText.getPaint().setMaskFilter(null);
                } else if (DetailsFragment.this.unlockedPositions.contains(Integer.valueOf(position))) {
                    nameText.getPaint().setMaskFilter(null);
                    idText.getPaint().setMaskFilter(null);
                    nameText.setVisibility(View.VISIBLE);
                    idText.setVisibility(View.VISIBLE);
                    arialBoldTextView12.setVisibility(View.GONE);
                } else {
                    // Blur mask filters need a software layer.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        nameText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        idText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                    nameText.setVisibility(View.VISIBLE);
                    idText.setVisibility(View.VISIBLE);
                    arialBoldTextView12.setVisibility(View.GONE);
                    nameText.getPaint().setMaskFilter(this.blurFilter);
                    idText.getPaint().setMaskFilter(this.blurFilter);

                    Picasso.with(DetailsFragment.this.getActivity()).load(R.mipmap.lock).transform(new CropCircleTransformation()).into(photo);
                    photo.setAlpha(0.5f);

                }
            } catch (IndexOutOfBoundsException e1) {
                // A row position outside visitors or a missing child view is logged, and the row
                // is returned as far as it was filled.
                e1.printStackTrace();
            } catch (NullPointerException e2) {
                e2.printStackTrace();
            }
            return view;
        }

    }
}
