/*
 * Shows stored and newly found profile visitors grouped by day in a list with pinned day headers.
 * On creation it loads a day-keyed map from encrypted preferences, then merges
 * HomeActivity.admirers into it, building that static list from recentVisitors whose pk is not in
 * InstagramClient.mutualUsers when it is empty. groupStalkersByDay merges and saves the map, and
 * buildSections flattens it into one ordered list with a header position for each day.
 * StalkerAdapter draws rows from that flat list, and a row tap opens UserInfoActivity with that
 * user's pk and username.
 */
package talsalio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BlurMaskFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.followertracker.analyzer.R;
import com.google.gson.Gson;
import instagram.Base64Decoder;
import instagram.CropCircleTransformation;
import instagram.InstagramClient;
import app.user.UserEntry;
import app.user.UserSummary;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class StalkerFragment extends android.support.v4.app.Fragment {
    /**
     * Maps a "dd MMM" local date string to that day's visitors; the key has no year, so visits on
     * the same day and month of different years share one entry.
     */
    public Map<String, List<UserEntry>> stalkersByDay;
    /**
     * Days of stalkersByDay as returned by HomeActivity.sortByDateDescending; their order sets
     * both header order and row order.
     */
    List<Map.Entry<String, List<UserEntry>>> sections;
    int clickedIndex;
    SectionedListAdapter headerAdapter;
    SharedPreferences defaultPrefs;
    ProgressBar loadingBar;
    ArrayList<Integer> unlockedPositions = new ArrayList<>();
    ArrayList<UserEntry> currentDayStalkers;
    /**
     * One header per day, each holding the flat row index where that day's rows begin.
     */
    private ArrayList<SectionedListAdapter.Section> sectionHeaders = new ArrayList<>();
    private PinnedSectionListView listView;
    private StalkerAdapter stalkerAdapter;
    private View rootView;
    private LayoutInflater inflater;
    /**
     * Every day's users concatenated in section order; StalkerAdapter rows index straight into it.
     */
    private ArrayList<UserEntry> stalkers;
    private EncryptedPreferences prefStore;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_details, container, false);

        // Both constructor strings are decoded at runtime; the same prefStore later reads and
        // writes "stalkers", "admireCount" and "stalkersdatalist".
        prefStore = new EncryptedPreferences(getActivity(), Base64Decoder.decode("SUdEQVRB"), Base64Decoder.decode("RGhhbnVTSEAyMzExMTc="), true);

        listView = rootView.findViewById(R.id.list);
        listView.setShadowEnabled(false);
        listView.setShadowVisible(false);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        ROBOTOBoldTextView headerTxt = rootView.findViewById(R.id.title2);
        headerTxt.setText("Secret Admirer");


        try {
            stalkersByDay = new HashMap<>();
            // The persisted map is loaded and shown first, so stored days appear even when no new
            // admirers are merged below.
            if (prefStore.getString("stalkers") != null) {
                Type mapType = new com.google.gson.reflect.TypeToken<HashMap<String, List<UserEntry>>>() {
                }.getType();
                // The anonymous TypeToken subclass keeps the generic type, so Gson builds lists of
                // UserEntry rather than untyped maps.
                stalkersByDay = new Gson().fromJson(prefStore.getString("stalkers"), mapType);
                buildSections();
            }

            // This fragment field is overwritten again in the StalkerAdapter constructor, which
            // gets the service from the context it is given.
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The static list outlives this fragment. If it is already filled it is reused;
            // otherwise it is rebuilt from recentVisitors whose pk is not in mutualUsers.
            if (HomeActivity.admirers != null && HomeActivity.admirers.size() > 0) {
                groupStalkersByDay();
            } else {
                HomeActivity.admirers = new ArrayList<>();
                for (int i = 0; i < HomeActivity.recentVisitors.size(); i++) {
                    // Only visitors outside mutualUsers are kept, e.g. visitor pks 5, 7 and 9
                    // against mutual pks 7 and 9 keep just 5.
                    if (!containsPk(HomeActivity.recentVisitors.get(i).getPk(), InstagramClient.mutualUsers)) {
                        HomeActivity.admirers.add(HomeActivity.recentVisitors.get(i));
                    }
                }

                // groupStalkersByDay reads element 0, so it is called only on a non-empty list.
                if (HomeActivity.admirers.size() > 0) {
                    groupStalkersByDay();
                } else {
                    loadingBar.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // Any failure is only logged, and the inflated view is still returned.
            e.printStackTrace();
        }

        return rootView
                ;
    }

    private void openUserInfo(int bypos) {
        try {
            // bypos is a row index into the flat stalkers list, so it is valid only after
            // buildSections has filled that list.
            startActivity(new Intent(getActivity(), UserInfoActivity.class)
                    .putExtra("pk", stalkers.get(bypos).getPk())
                    .putExtra("username", stalkers.get(bypos).getUsername()));
        } catch (Exception ue) {
            throw ue;
        }

    }

    private String formatVisitTime(long timeSec) {

        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,hh:mm a");
        // Timestamps are in seconds while Date takes milliseconds, e.g. 90 becomes 90000.
        Date netDate = new Date(timeSec * 1000);
        sdf.setTimeZone(TimeZone.getDefault());
        String formattedTime = sdf.format(netDate);
        return "Visited At: " + formattedTime;
    }


    /**
     * Requires HomeActivity.admirers to be non-empty, since the first date is read from element 0.
     * Consecutive admirers with the same day string form one group; on a day change the group is
     * stored under the previous day and a new one starts, seeded with entries already saved for
     * the new day. Groups are merged only with stored entries, so if admirers are not in date
     * order a later run of an earlier day replaces that day's stored group rather than joining it.
     */
    private void groupStalkersByDay() {

        try {

            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");

            Date netDate = new Date(HomeActivity.admirers.get(0).getTimestamp() * 1000);
            sdf.setTimeZone(TimeZone.getDefault());
            String formattedTime = sdf.format(netDate);

            String prevoiusDate = formattedTime;

            currentDayStalkers = new ArrayList<>();
            // Seeds the first group with what is already stored for its day, so the put on the
            // first day change keeps old entries.
            if (stalkersByDay.get(prevoiusDate) != null) {
                currentDayStalkers.addAll(stalkersByDay.get(prevoiusDate));
            }
            Date date = new Date();
            SimpleDateFormat s = new SimpleDateFormat("dd MMM");

            for (int i = 0; i < HomeActivity.admirers.size(); i++) {
                SimpleDateFormat sdf2 = new SimpleDateFormat("dd MMM");

                Date date2 = new Date(HomeActivity.admirers.get(i).getTimestamp() * 1000);
                sdf2.setTimeZone(TimeZone.getDefault());
                String formattedTime2 = sdf2.format(date2);


                if (formattedTime2.equalsIgnoreCase(prevoiusDate)) {
                    //same day as the previous entry
                    currentDayStalkers.add(HomeActivity.admirers.get(i));

                } else {

                    //new date
                    removeDuplicates(currentDayStalkers);

                    stalkersByDay.put(prevoiusDate, currentDayStalkers);
                    currentDayStalkers = new ArrayList<>();

                    // The new day's stored entries come first, so the admirers added after them
                    // keep their input order.
                    if (stalkersByDay.get(formattedTime2) != null && stalkersByDay.get(formattedTime2).size() > 0) {
                        //day already stored: keep its earlier entries
                        currentDayStalkers.addAll(stalkersByDay.get(formattedTime2));
                    }

                    currentDayStalkers.add(HomeActivity.admirers.get(i));
                    prevoiusDate = formattedTime2;
                }

                // The last group is never ended by a day change, so it is stored here; with one
                // admirer this is the only put.
                if (i == HomeActivity.admirers.size() - 1) {
                    removeDuplicates(currentDayStalkers);
                    stalkersByDay.put(prevoiusDate, currentDayStalkers);
                }

            }

            String json = new Gson().toJson(stalkersByDay);
            // The merged map is saved before the list is rebuilt, so the next onCreateView loads
            // it.
            prefStore.setString("stalkers", json);

            buildSections();
        } catch (NullPointerException ne) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If stalkersByDay is empty, sections keeps its earlier value, and the Toast shows only when
     * that value is also null or empty.
     */
    private void buildSections() {

        try {
            if (stalkersByDay != null && stalkersByDay.size() > 0) {
                sections = HomeActivity.sortByDateDescending(stalkersByDay);
            }

            if (sections != null && sections.size() > 0) {
                stalkers = new ArrayList<>();
                sectionHeaders = new ArrayList<>();
                // each header sits at the first list position of its day
                int x = 0;
                for (int l = 0; l < sections.size(); l++) {
                    if (l == 0) {

                        sectionHeaders.add(new SectionedListAdapter.Section(0, sections.get(l).getKey()));

                    } else {

                        // Each header starts where the previous day ended, e.g. day sizes 3, 2 and
                        // 4 give header positions 0, 3 and 5.
                        x = x + sections.get(l - 1).getValue().size();
                        sectionHeaders.add(new SectionedListAdapter.Section(x, sections.get(l).getKey()));

                    }

                    for (UserEntry uj : sections.get(l).getValue()) {

                        stalkers.add(uj);
                    }

                }

                // Indexes are appended on every call and never cleared, so each rebuild adds 0 and
                // 1 again.
                if (stalkers.size() >= 2) {
                    unlockedPositions.add(0);
                    unlockedPositions.add(1);
                } else if (stalkers.size() == 1) {
                    unlockedPositions.add(0);
                }

                stalkerAdapter = new StalkerAdapter(getActivity());

                headerAdapter = new SectionedListAdapter(getActivity(), stalkerAdapter, R.layout.list_header, R.id.header);
                headerAdapter.setSections(sectionHeaders.toArray(new SectionedListAdapter.Section[0]));
                listView.setAdapter(headerAdapter);

                // Stores the flattened row count, with headers not counted.
                prefStore.setString("admireCount", "" + stalkers.size());

                String jsonUserlnfo = new Gson().toJson(stalkers);
                prefStore.setString("stalkersdatalist", jsonUserlnfo);
            } else {
                Toast.makeText(getActivity(), "No Stalker captured.", Toast.LENGTH_LONG).show();
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Scans the whole list with no early exit; an empty list gives false.
     */
    private boolean containsPk(long id, ArrayList<UserSummary> followers) {
        boolean isFollowing = false;

        for (int l = 0; l < followers.size(); l++) {
            if (id == followers.get(l).getPk()) {
                isFollowing = true;
            }
        }

        return isFollowing;
    }


    /**
     * Callers ignore the returned list, which nothing here fills, and rely on the removals made on
     * currentDayStalkers. For each index i, every later match of its pk after the first one found
     * is removed by object equality.
     */
    private ArrayList<UserEntry> removeDuplicates(ArrayList<UserEntry> list) {
        ArrayList<UserEntry> userList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            int found = 0;
            for (int j = 0; j < list.size(); j++) {
                if (list.get(i).getPk() == list.get(j).getPk()) {
                    if (found == 0) {
                        found++;
                    } else {
                        currentDayStalkers.remove(list.get(j));
                    }
                }
            }
        }

        return userList;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null until buildSections finds at least one day, so there is nothing to refresh before
        // then.
        if (stalkerAdapter != null) {
            stalkerAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Serves the flat stalkers list to SectionedListAdapter, which adds the day headers.
     */
    private class StalkerAdapter extends BaseAdapter {
        BlurMaskFilter filter;

        public StalkerAdapter(Context context) {
            StalkerFragment.this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            filter = new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL);
        }

        @Override
        public int getCount() {
            // Throws NullPointerException if stalkers was never built; the adapter is created only
            // after buildSections fills it.
            return StalkerFragment.this.stalkers.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View view;
            // Rows are recycled, so every view below is set again on each bind.
            if (convertView == null) {
                view = inflater.inflate(R.layout.list_item_raw, parent,
                        false);
            } else {
                view = convertView;
            }

            ImageView profPic = ViewCache.findCachedView(view, R.id.image);
            TextView visitedAt = ViewCache.findCachedView(view, R.id.textView2);
            LinearLayout modLay = ViewCache.findCachedView(view, R.id.mainLay);
            ROBOTOBoldTextView blurtxt = ViewCache.findCachedView(view, R.id.arialBoldTextView12);


            Picasso.with(getActivity()).load(stalkers.get(position).getProfile_pic_url()).
                    transform(new CropCircleTransformation()).into(profPic);

            TextView name = ViewCache.findCachedView(view, R.id.name);

            name.setText(stalkers.get(position).getUsername());

            visitedAt.setText(formatVisitTime(stalkers.get(position).getTimestamp()));

            // The listener is replaced on every bind so a recycled row opens the user at its
            // current position.
            modLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickedIndex = position;

                    openUserInfo(clickedIndex);
                }
            });

            // Resets visibility and clears mask filters so a recycled row always shows name and
            // time and hides the overlay text.
            name.setVisibility(View.VISIBLE);
            visitedAt.setVisibility(View.VISIBLE);
            blurtxt.setVisibility(View.GONE);
            name.getPaint().setMaskFilter(null);
            visitedAt.getPaint().setMaskFilter(null);
            return view;
        }
    }


    /**
     * Keeps each row's child lookups in a SparseArray stored as the row's tag.
     */
    public static class ViewCache {
        // caches child views in the parent's tag to avoid repeated lookups
        @SuppressWarnings("unchecked")
        public static <T extends View> T findCachedView(View parentView, int viewId) {
            // The cast assumes the tag is unset or was set here; a tag of another type throws
            // ClassCastException.
            SparseArray<View> viewHolder = (SparseArray<View>) parentView.getTag();
            if (viewHolder == null) {
                viewHolder = new SparseArray<>();
                parentView.setTag(viewHolder);
            }
            View childView = viewHolder.get(viewId);
            if (childView == null) {
                // A null result is cached as well, but SparseArray.get returns null for it, so the
                // lookup is repeated on the next call.
                childView = parentView.findViewById(viewId);
                viewHolder.put(viewId, childView);
            }
            return (T) childView;
        }

    }

}
