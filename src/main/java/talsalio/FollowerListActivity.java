/*
 * Shows one of several user lists, chosen by the launching intent's "type" extra, lets the user
 * narrow it by username while typing, and opens a profile screen for a tapped row. onCreate copies
 * the chosen static list into users and then builds the adapter, whose constructor copies that
 * list into allUsers. The adapter draws rows from users, and filtering rebuilds users from
 * allUsers in place, so the list view, getCount and click handling all read the same filtered
 * list. A static helper builds a view intent for a profile URL, aimed at the Instagram app when it
 * is installed.
 */
package talsalio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BlurMaskFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.squareup.picasso.Picasso;
import com.followertracker.analyzer.R;

import app.user.UserSummary;
import instagram.CropCircleTransformation;
import instagram.InstagramClient;

import java.util.ArrayList;
import java.util.Locale;

public class FollowerListActivity extends  android.support.v7.app.AppCompatActivity {
    ListView listView;
    FollowerAdapter adapter;
    ProgressDialog progressDialog;
    boolean loadingFlag=false;
    PackageManager packageManager;
    String type;
    /**
     * Full, unfiltered list for the current screen; the adapter constructor writes it and
     * filterByUsername reads it to rebuild users.
     */
    ArrayList<UserSummary> allUsers;
    private EditText searchField;
    ROBOTOBoldTextView titleView;
    /**
     * Rows currently shown; filterByUsername clears and refills this same list, so positions from
     * the list view index straight into it.
     */
    ArrayList<UserSummary> users;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay above it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_followers_list);
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Please wait..");
        progressDialog.setCancelable(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        searchField = (EditText) findViewById(R.id.editText);
        titleView=(ROBOTOBoldTextView)findViewById(R.id.title5);

        // The launching intent must carry extras with a "type" value; each recognized value below
        // picks a source list and a title, compared ignoring case.
        type=this.getIntent().getExtras().getString("type");

        listView = (ListView) findViewById(R.id.listview);
        // Each branch copies its source into a new list, so later in-place filtering never changes
        // the shared static lists. A value that matches no branch leaves users and adapter null.
        try {
            if (type.equalsIgnoreCase("followers")){
                users = new ArrayList<>();
                users.addAll(InstagramClient.followers);
                // Must come after users is filled, since the constructor snapshots users into
                // allUsers.
                adapter=new FollowerAdapter(FollowerListActivity.this);
                titleView.setText("Followers");


            }else if (type.equalsIgnoreCase("following")){
                users = new ArrayList<>();
                users.addAll(InstagramClient.following);
                adapter=new FollowerAdapter(FollowerListActivity.this);
                titleView.setText("Following");

            }
            else if (type.equalsIgnoreCase("notfriends")){
                users = new ArrayList<>();
                users.addAll(ProfileInsightFragment.notFriendUsers);
                adapter=new FollowerAdapter(FollowerListActivity.this);
                titleView.setText("Not Follow Back");

            }

            else if (type.equalsIgnoreCase("friends")){
                users = new ArrayList<>();
                users.addAll(ProfileInsightFragment.friendUsers);
                adapter=new FollowerAdapter(FollowerListActivity.this);
                titleView.setText("Loyal Friends");

            }

            else if (type.equalsIgnoreCase("mutual")){
                users = new ArrayList<>();
                users.addAll(ProfileInsightFragment.mutualUsers);
                adapter=new FollowerAdapter(FollowerListActivity.this);
                titleView.setText("Mutual Friends");

            }


        }catch (Exception ex){
            // An exception here, such as a null source list, is only printed; the screen still
            // opens with whatever users and adapter were assigned.
            ex.printStackTrace();
        }
        // Skipped when no branch matched, which leaves the list view empty.
        if (users!=null) {
            listView.setAdapter(adapter);
        }
        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)  {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The query is lowercased here and each username is lowercased in
                // filterByUsername, so matching ignores case. When no type matched, adapter is
                // null and the resulting NullPointerException is swallowed, so typing does
                // nothing.
                try {
                    String text = searchField.getText().toString().toLowerCase(Locale.getDefault());
                    adapter.filterByUsername(text);
                }catch (NullPointerException e){

                }
            }
        });

        packageManager = getPackageManager();




       listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               try {


                   // position comes from the list view, which is backed by users, so after
                   // filtering it still names the tapped row; the profile screen gets that user's
                   // pk and username as extras.
                   String  username= users.get(position).getUsername();
                  FollowerListActivity.this.startActivity(new Intent(FollowerListActivity.this, UserInfoActivity.class).
                           putExtra("pk", FollowerListActivity.this.users.get(position).getPk()).putExtra("username",username));
               } catch (Exception e) {
                   throw e;
               }
           }
       }); }

    /**
     * Adapter over the activity's users list; as an inner class it reads and writes the activity's
     * users and allUsers fields directly.
     */
    public class FollowerAdapter extends BaseAdapter {
        Context context;
        BlurMaskFilter blurFilter;



       private SparseBooleanArray selectedItems;

        FollowerAdapter(Context context){
            this.context = context;
            // A separate copy rather than the same list, since filterByUsername clears users and
            // must refill it from here.
            allUsers=new ArrayList<>();
            allUsers.addAll(users);
            blurFilter = new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL);
            selectedItems = new SparseBooleanArray();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            // View holder pattern: a new row is inflated and its child views are looked up once,
            // then the holder is kept in the view's tag and reused when the list view recycles the
            // row.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_followers, parent, false);
                holder = new ItemViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            try {

                // The username goes to idText and the full name to nameText. Picasso loads the
                // avatar asynchronously with the application context and crops it to a circle
                // before placing it in the row's image view.
                holder.idText.setText(users.get(position).getUsername());
                holder.nameText.setText(users.get(position).getFull_name());


                Picasso.with(getApplication())
                        .load(users.get(position).getProfile_pic_url()).transform(new CropCircleTransformation())
                        .into(holder.avatar);

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }




            return convertView;
        }

        @Override
        public int getCount() {
            // Counts the filtered list, so the row count follows the current search.
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        /**
         * Rebuilds users from allUsers. An empty query restores every user; otherwise it keeps
         * users whose lowercased username contains the query anywhere, in allUsers order. For
         * example, the query "an" keeps "Daniel" and "anna" but drops "bob".
         */
        public void filterByUsername(String charText) {
            try {
                charText = charText.toLowerCase(Locale.getDefault());

                // Cleared in place; the full list survives only in allUsers.
                users.clear();
                if (charText.length() == 0) {
                    users.addAll(allUsers);
                } else {
                    // A user with a null username throws here and ends the scan; matches found
                    // before that user stay in users.
                    try {
                        for (UserSummary followerUser : allUsers) {
                            if (followerUser.getUsername().toLowerCase(Locale.getDefault()).contains(charText)) {
                                users.add(followerUser);
                            }
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                // Needed so the list view reads getCount again and rebinds its rows after users
                // changed.
                notifyDataSetChanged();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids change whenever filtering changes the
            // rows.
            return position;
        }

        /**
         * Holds a row's child views, looked up once when the row is inflated.
         */
        class ItemViewHolder {
            View rowLayout;
            ImageView avatar;
            ROBOTOBoldTextView nameText;
            ROBOTOTextView idText;


            ItemViewHolder(View view) {

                avatar = (ImageView) view.findViewById(R.id.imageView2);
                nameText = (ROBOTOBoldTextView) view.findViewById(R.id.txtUsername);
                idText = (ROBOTOTextView) view.findViewById(R.id.txtUserId);
                rowLayout = view.findViewById(R.id.insidelay);
            }
        }

    }

    /**
     * Builds an intent that opens the profile named by the last URL segment in the
     * Instagram app when it is installed, otherwise an intent for the URL itself.
     */
    public static Intent openInInstagram(PackageManager packageManager, String url) {
        Intent tryIntent = new Intent(Intent.ACTION_VIEW);


        try {
            // getPackageInfo throws NameNotFoundException when the app is absent, which falls
            // through to the plain URL intent below.
            if (packageManager.getPackageInfo("com.instagram.android", 0) != null) {
                // One trailing slash is dropped so that the last segment is the username:
                // "a/b/name/" becomes "name".
                if (url.endsWith("/")) {
                    url = url.substring(0, url.length() - 1);
                }
                final String username = url.substring(url.lastIndexOf("/") + 1);
                tryIntent.setData(Uri.parse("http://instagram.com/_u/" + username));
                tryIntent.setPackage("com.instagram.android");
                return tryIntent;

            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Fallback: views the given URL unchanged with whatever handler the system picks.
        tryIntent.setData(Uri.parse(url));
        return tryIntent;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();



    }
}
