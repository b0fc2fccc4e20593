/*
 * Shows either newly gained followers or users who stopped following, as chosen by the "type"
 * extra, reading the list as JSON from EncryptedPreferences and sorting it by datetime before
 * display. onCreate decodes the chosen list with Gson into users, sorts it, and only then attaches
 * UserListAdapter; an empty or missing list leaves the ListView without an adapter. Each row shows
 * picture, username and date, and a tap opens UserInfoActivity with the user's pk and username.
 * For the unfollower list the stored "blocking" entries are loaded as well, and tapping a user
 * whose pk appears among them shows a toast instead of opening the profile.
 */
package talsalio;

import android.content.Context;
import android.content.Intent;
import android.graphics.BlurMaskFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import instagram.Base64Decoder;
import instagram.CropCircleTransformation;
import app.user.UserSummary;

import com.squareup.picasso.Picasso;
import com.followertracker.analyzer.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserListActivity extends AppCompatActivity {

    String listType;
    /**
     * Replaced in onCreate by the decoded JSON; the adapter reads this field directly for its
     * count and for every row.
     */
    ArrayList<UserSummary> users;
    /**
     * Set only in the unfollower branch; it stays null for the new-follower list, so every tap
     * there opens the profile.
     */
    ArrayList<UserEntry> blockedUsers;
    EncryptedPreferences prefs;
    ListView listView;
    UserListAdapter adapter;

    private class UserListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        BlurMaskFilter blurFilter;

        public UserListAdapter(Context context)
        {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            blurFilter = new BlurMaskFilter(15f, BlurMaskFilter.Blur.NORMAL);
        }

        @Override
        public int getCount() {

            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            // A row is inflated only when no recycled one is passed in. Child views are looked up
            // through DetailsFragment.ViewHolder.findCachedView on each bind.
            if(view == null) {

                view = inflater.inflate(R.layout.list_item_raw,viewGroup,false);
            }

            try {

                ImageView profileImage = DetailsFragment.ViewHolder.findCachedView(view,R.id.image);
                TextView name = DetailsFragment.ViewHolder.findCachedView(view, R.id.name);
                TextView date = DetailsFragment.ViewHolder.findCachedView(view, R.id.textView2);
                LinearLayout mainLay = DetailsFragment.ViewHolder.findCachedView(view, R.id.mainLay);

                Picasso.with(UserListActivity.this).load(users.get(position).getProfile_pic_url()).transform(new CropCircleTransformation()).into(profileImage);
                name.setText(users.get(position).getUsername());
                date.setText(users.get(position).getDateString());


                // A new listener is set on each bind and replaces the one from the row's previous
                // position, so a recycled row opens the user it now shows.
                mainLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            // A null or empty blocked list skips the scan and opens the profile
                            // directly.
                            if (blockedUsers != null && blockedUsers.size() > 0) {
                               boolean found = false;

                               // The scan runs over every blocked entry even after a match; found
                               // only records whether any pk matched.
                               for(int i =0; i < blockedUsers.size(); i++)
                               {
                                   if(users.get(position).getPk() == blockedUsers.get(i).getPk())
                                   {
                                       found = true;
                                   }
                               }

                               if(found)
                               {
                                   Toast.makeText(UserListActivity.this, users.get(position).getFull_name() + " blocked you", Toast.LENGTH_SHORT).show();
                               }
                               else
                               {
                                   // Passes the "pk" and "username" extras that UserInfoActivity
                                   // reads in its onCreate.
                                   startActivity(new Intent(UserListActivity.this, UserInfoActivity.class).putExtra("pk", users.get(position).getPk()).putExtra("username", users.get(position).getUsername()));
                               }
                            } else {
                                startActivity(new Intent(UserListActivity.this, UserInfoActivity.class).putExtra("pk", users.get(position).getPk()).putExtra("username", users.get(position).getUsername()));
                            }
                        }catch (Exception e)
                        {
                            throw e;
                        }
                    }
                });


            }catch(IndexOutOfBoundsException e)
            {
                // An out-of-range position or a missing child view is printed, and the row is
                // returned with only the steps before the failure applied.
                e.printStackTrace();
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }

            return view;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_userdetails);

        // The lists below are read from this store as JSON strings under the keys "newfollow",
        // "unfollowme" and "blocking".
        prefs = new EncryptedPreferences(UserListActivity.this, Base64Decoder.decode("SUdEQVRB"),
                Base64Decoder.decode("RGhhbnVTSEAyMzExMTc="), true);

        listView = (ListView) findViewById(R.id.listview);

        // Only "newfollower" and "unfollower", in any letter case, load a list; any other type
        // leaves users empty and the ListView without an adapter.
        listType = getIntent().getExtras().getString("type");

        // Both branches replace this with the Gson result, which is null when nothing is stored
        // under the key.
        users = new ArrayList<>();

        if(listType.equalsIgnoreCase("newfollower")) {

            try {

                ROBOTOBoldTextView textView = (ROBOTOBoldTextView) findViewById(R.id.title);
                textView.setText("Gain Followers");
            } catch (Exception e) {
                e.printStackTrace();
            }

            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the element type, so Gson builds UserSummary
            // objects instead of generic maps.
            Type followerlist = new TypeToken<List<UserSummary>>(){}.getType();
            users = gson.fromJson(prefs.getString("newfollow"), followerlist);

            // A null or empty list, as when nothing has been stored, leaves the ListView with no
            // adapter.
            if (users != null && users.size() > 0) {


                try {
                    // Sorts ascending by getDatetime(); a pair where either value is null compares
                    // as equal, whatever the other holds.
                    Collections.sort(users, new Comparator() {

                        @Override
                        public int compare(Object o1, Object o2) {

                            return compareDatetime((UserSummary)o1, (UserSummary)o2);
                        }

                        public int compareDatetime(UserSummary i1, UserSummary i2) {
                            if (i1.getDatetime() == null || i2.getDatetime() == null) {
                                return 0;
                            }
                            return i1.getDatetime().compareTo(i2.getDatetime());
                        }
                    });
                }catch (IllegalArgumentException e) {
                    // Collections.sort can throw IllegalArgumentException when it finds
                    // comparisons that disagree, which null datetimes counted equal to everything
                    // can cause; the list is then shown in the order the sort left it.
                    e.printStackTrace();
                }
                adapter  = new UserListAdapter(UserListActivity.this);
                listView.setAdapter(adapter);
            }
        }
        else if(listType.equalsIgnoreCase("unfollower")) {

            Gson gson = new Gson();

            // No stored "blocking" value means an empty blocked list, so every tap in this list
            // opens the profile.
            if(prefs.getString("blocking") == null) {
                blockedUsers = new ArrayList<>();
            }
            else
            {
                Type blockedusers = new TypeToken<ArrayList<UserEntry>>(){}.getType();
                // Blocked entries decode as UserEntry objects and are matched against rows only by
                // pk.
                blockedUsers = gson.fromJson(prefs.getString("blocking"), blockedusers);
                blockedUsers.size();
            }


            try {
                ROBOTOBoldTextView textView = (ROBOTOBoldTextView) findViewById(R.id.title);
                textView.setText("UnFollow Me");
            }catch (Exception e)
            {
                e.printStackTrace();
            }

            Type unfollowme = new TypeToken<List<UserSummary>>(){}.getType();
            users = gson.fromJson(prefs.getString("unfollowme"), unfollowme);

            if (users != null && users.size() > 0) {


                try {
                    // Same ordering rule as the new-follower list, including equal treatment of
                    // null datetimes.
                    Collections.sort(users, new Comparator() {

                        @Override
                        public int compare(Object o1, Object o2) {

                            return compareDatetime((UserSummary)o1, (UserSummary)o2);
                        }

                        public int compareDatetime(UserSummary i1, UserSummary i2) {
                            if (i1.getDatetime() == null || i2.getDatetime() == null) {
                                return 0;
                            }
                            return i1.getDatetime().compareTo(i2.getDatetime());
                        }
                    });
                }catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                adapter  = new UserListAdapter(UserListActivity.this);
                listView.setAdapter(adapter);
            }
        }
    }

}
