/*
 * Lets the user search accounts, check whether a chosen account is blocking them, and keep a saved
 * list of such accounts, stored as Gson JSON under the key "blocking" in EncryptedPreferences. On
 * start it parses the account's own blocked list from InstagramClient.directInbox and loads the
 * saved list. It drops saved entries that are in the blocked list or repeat an id, then starts
 * UnblockTask to re-check each saved name and remove those whose lookup now answers "ok". Typing
 * three or more characters runs UserSearchTask, which fills the search ListView. Tapping a result
 * or pressing the button runs BlockCheckTask, whose dialog can add the checked user to the saved
 * list. Every change to blockingList happens on the UI thread; the background loop only reads a
 * copy of it.
 */
package talsalio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BlurMaskFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import instagram.InstagramClient;
import instagram.Base64Decoder;
import instagram.CropCircleTransformation;
import instagram.api.UserActionRequest;

import com.followertracker.analyzer.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockingActivity extends AppCompatActivity {

    /**
     * Built in onCreate. Two of its constructor arguments are Base64-decoded at run time; it holds
     * the saved list under "blocking".
     */
    EncryptedPreferences preferenceStore;
    ListView listView;
    ListView blockedListView;
    ROBOTOBoldTextView countTitle;
    /**
     * Renders blockingList directly, so every change to that list must be followed by
     * notifyDataSetChanged to show.
     */
    BlockingListAdapter blockingAdapter;
    AutoCompleteTextView searchInput;
    LinearLayout blockedLayout;
    /**
     * Last query of three or more characters; UserSearchTask reads it from this field rather than
     * taking a parameter.
     */
    String searchQuery;
    Button blockButton;
    UserSearchAdapter searchResultAdapter;
    /**
     * searchResults is replaced by each finished search; blockedUsers stays null unless
     * directInbox had a non-empty "blocked_list"; blockingSnapshot is the copy UnblockTask
     * iterates.
     */
    ArrayList<UserEntry> searchResults, blockedUsers, blockingList, blockingSnapshot;
    /**
     * Set by showBlockResult and read later by the dialog's OK handler, so both must see the same
     * check.
     */
    boolean isInBlockedList = false;
    ProgressDialog progressDialog;
    /**
     * Only the list-tap path sets and tests this; a value of 0 means no check is started.
     */
    long selectedUserId;
    String selectedUsername;
    UserEntry selectedUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Android requires requestWindowFeature before setContentView, so this call must stay
        // above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_blockinglist);

        // Parsed before the saved list is loaded because the filtering below needs blockedUsers
        // filled.
        if(InstagramClient.directInbox!=null){
            parseBlockedList(InstagramClient.directInbox);
        }
        preferenceStore = new EncryptedPreferences(this, Base64Decoder.decode("SUdEQVRB"), Base64Decoder.decode("RGhhbnVTSEAyMzExMTc="), true);
        listView = (ListView) findViewById(R.id.listview);
        blockedListView = (ListView) findViewById(R.id.listview2);
        blockedLayout = (LinearLayout) findViewById(R.id.blocklay);
        countTitle = (ROBOTOBoldTextView) findViewById(R.id.counttitle);
        blockingList = new ArrayList<UserEntry>();
        blockingAdapter = new BlockingListAdapter(this);
        blockedListView.setAdapter(blockingAdapter);
        // With nothing saved yet, the search list is shown instead of the saved-list panel.
        if (preferenceStore.getString("blocking") == null) {
            blockedLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            Type listType = new TypeToken<ArrayList<UserEntry>>() {
            }.getType();
            blockingList = new Gson().fromJson(preferenceStore.getString("blocking"), listType);
            if (blockingList.size()>0) {
                removeDuplicates(blockingList);
                // Drop saved entries that are already in the account's own blocked list
                if (blockedUsers != null && blockedUsers.size() > 0) {
                    for (int i = 0; i < blockedUsers.size(); i++) {
                        for (int j = 0; j < blockingList.size(); j++) {
                            try {
                                // Names are compared case-insensitively, so "Abc" and "abc" count
                                // as the same account.
                                if (blockingList.get(j).getUsername().equalsIgnoreCase(blockedUsers.get(i).getUsername())) {
                                    blockingList.remove(j);
                                }
                            } catch (ArrayIndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // UnblockTask loops over this copy, then removes the entries from blockingList.
                blockingSnapshot = new ArrayList<UserEntry>(blockingList);
                // Starts the background re-check right away; the list below is shown and counted
                // before that check finishes.
                startUnblockAll();
                listView.setVisibility(View.GONE);
                blockedLayout.setVisibility(View.VISIBLE);
                blockingAdapter.notifyDataSetChanged();
                // Shows the count after duplicate and blocked-list filtering, e.g. five saved
                // entries with one repeat show "Total Blocking :4".
                countTitle.setText("Total Blocking :" + blockingList.size());
            }else{
                blockedLayout.setVisibility(View.GONE);
            }
        }
        searchInput = (AutoCompleteTextView) findViewById(R.id.editblock);
        blockButton = (Button) findViewById(R.id.button2);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, long l) {
                try {
                    // The check starts one second after the tap. The tapped entry is kept in
                    // selectedUser so the OK handler adds the user that was checked.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // position is read from searchResults when the delay ends, so a
                                // search finishing within that second can change which entry is
                                // picked.
                                selectedUser = searchResults.get(position);
                                selectedUserId = searchResults.get(position).getPk();
                                selectedUsername = searchResults.get(position).getUsername();
                                if (selectedUserId != 0) {
                                    // Only this tap path shows the progress dialog;
                                    // showBlockResult hides it on every outcome.
                                    showProgressDialog();
                                    new BlockCheckTask().execute();

                                }
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1000);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Any edit, even one too short to search, switches back from the saved-list panel
                // to the search list.
                listView.setVisibility(View.VISIBLE);
                blockedLayout.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // For example, typing "a", "ab", "abc" starts one search at "abc", and each
                // further character starts another.
                if (editable.length() >= 3) {
                    searchQuery = editable.toString();
                    new UserSearchTask().execute();
                }
            }
        });
        blockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check uses the typed name, and the search result of that name when there is
                // one, and shows no progress dialog.
                if (searchInput.getText().toString().length() > 0) {
                    selectedUsername = searchInput.getText().toString();
                    selectedUser = new UserEntry();
                    selectedUser.setUsername(selectedUsername);
                    // When several results match the typed name, the last match wins; with no
                    // match the entry carries only the username.
                    for (int i = 0; searchResults != null && i < searchResults.size(); i++) {
                        if (searchResults.get(i).getUsername().equalsIgnoreCase(selectedUsername)) {
                            selectedUser = searchResults.get(i);
                        }
                    }
                    new BlockCheckTask().execute();
                }else{
                    searchInput.setError("Please enter username.");
                }
            }
        });
    }

    /**
     * Reads each object of "blocked_list" as user_id, username, full_name and profile_pic_url. A
     * missing key or invalid JSON is logged and leaves blockedUsers as it was, null on first use.
     */
    private void parseBlockedList(String json){
        Log.e("blcokeddata",json);
        try {
            JSONObject jsonO = new JSONObject(json);
            JSONArray jsonArray = jsonO.getJSONArray("blocked_list");
            if (jsonArray != null && jsonArray.length() > 0) {
                blockedUsers = new ArrayList<UserEntry>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    UserEntry entry = new UserEntry();
                    entry.setPk(jsonArray.getJSONObject(i).getLong("user_id"));
                    entry.setUsername(jsonArray.getJSONObject(i).getString("username"));
                    entry.setFullName(jsonArray.getJSONObject(i).getString("full_name"));
                    entry.setProfilePicUrl(jsonArray.getJSONObject(i).getString("profile_pic_url"));
                    blockedUsers.add(entry);

                }
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }


    // Removes repeated ids from blockingList; the returned list is always empty
    private ArrayList<UserEntry> removeDuplicates(ArrayList<UserEntry> list) {
        // For each entry, the first entry met with the same pk is kept and later ones are removed
        // through List.remove(Object) on blockingList. Example: pks 5, 7, 5 end as two entries,
        // one with each pk. Every caller passes blockingList itself, so removals shrink the list
        // being looped over.
        ArrayList<UserEntry> temp = new ArrayList<UserEntry>();
        for (int i = 0; i < list.size(); i++) {
            int count = 0;
            for (int j = 0; j < list.size(); j++) {
                if (list.get(i).getPk() == list.get(j).getPk()) {
                    if (count == 0) {
                        count++;
                    } else {
                        blockingList.remove(list.get(j));
                    }
                }
            }
        }
        return temp;
    }

    private void startUnblockAll() {
        // Only a non-empty snapshot starts the task, so nothing is saved back when the filtered
        // list is empty.
        if (blockingSnapshot != null && blockingSnapshot.size() > 0) {
            new UnblockTask().execute();
        }
    }


    private void showProgressDialog() {
        try {
            // Each call dismisses the dialog before it and makes a new one.
            hideProgressDialog();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideProgressDialog() {
        // Safe to call with no dialog yet, which is why showProgressDialog can call it first.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * Binds each row of the saved list to a username, full name, circular profile picture and a
     * tap that opens that profile.
     */
    private class BlockingListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        BlurMaskFilter blurFilter;

        public BlockingListAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            blurFilter = new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL);
        }

        @Override
        public int getCount() {
            // The count comes from the live blockingList, not a copy, so it follows every removal
            // once notified.
            return blockingList.size();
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
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // Recycled row views are reused; only a null view is inflated.
            if (view == null)
                view = inflater.inflate(R.layout.list_item_raw, viewGroup, false);
            try {
                // Child views are fetched through DetailsFragment.ViewHolder.findCachedView
                // instead of findViewById on each bind.
                ImageView imageView = DetailsFragment.ViewHolder.findCachedView(view, R.id.image);
                TextView fullNameView = DetailsFragment.ViewHolder.findCachedView(view, R.id.textView2);
                LinearLayout mainLayout = DetailsFragment.ViewHolder.findCachedView(view, R.id.mainLay);
                Picasso.with(BlockingActivity.this).load(blockingList.get(position).getProfilePicUrl()).transform(new CropCircleTransformation()).into(imageView);
                TextView textView = DetailsFragment.ViewHolder.findCachedView(view, R.id.name);
                textView.setText(blockingList.get(position).getUsername());
                fullNameView.setText(blockingList.get(position).getFullName());
                // A new listener is set on every bind so a recycled row opens the profile of its
                // current position.
                mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Builds an instagram.com/_u/ link from the row's username and asks
                            // DetailsFragment.buildInstagramIntent for the intent to launch.
                            startActivity(DetailsFragment.buildInstagramIntent(getPackageManager(),"http://instagram.com/_u/"+blockingList.get(position).getUsername()));
                        } catch (Exception e) {
                            throw e;
                        }

                    }
                });
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            return view;
        }
    }

    /**
     * Shows search results with a layout of username, full name and picture, and offers a prefix
     * filter on usernames.
     */
    public class UserSearchAdapter extends ArrayAdapter<UserEntry> {
        ArrayList<UserEntry> filteredUsers, originalUsers, allUsers;
        /**
         * performFiltering runs on a Filter worker thread and publishResults on the UI thread, the
         * usual split for android.widget.Filter.
         */
        Filter resultFilter = new Filter() {
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((UserEntry) resultValue).getUsername();
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                if (charSequence == null) {
                    return new FilterResults();
                }
                // filteredUsers is reused across calls, so the results object points to the same
                // list each time.
                filteredUsers.clear();
                for (UserEntry entry : originalUsers) {
                    // Match is a case-insensitive prefix, e.g. "ab" matches "Abby" but not
                    // "Gabby".
                    if (entry.getUsername().toLowerCase().startsWith(charSequence.toString().toLowerCase())) {
                        filteredUsers.add(entry);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = filteredUsers;
                results.count = filteredUsers.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                ArrayList<UserEntry> filteredList = (ArrayList<UserEntry>) results.values;
                // When nothing matches, the adapter keeps showing its earlier items instead of
                // emptying.
                if (results != null && results.count > 0) {
                    clear();
                    for (UserEntry userEntry : filteredList) {
                        add(userEntry);
                        notifyDataSetChanged();
                    }
                }
            }
        };

        public UserSearchAdapter(Context context, ArrayList<UserEntry> users) {
            super(context, android.R.layout.simple_list_item_1, users);
            allUsers = users;
            // originalUsers is a fixed copy that every filter pass searches, whatever the adapter
            // currently shows.
            originalUsers = new ArrayList<UserEntry>(users);
            filteredUsers = new ArrayList<UserEntry>(users);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            UserEntry entry = getItem(position);
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(R.layout.list_item_block, parent, false);
            }
            ROBOTOBoldTextView name = (ROBOTOBoldTextView) view.findViewById(R.id.name);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            ROBOTOTextView fullName = (ROBOTOTextView) view.findViewById(R.id.textView2);
            if (name != null) {
                name.setText(entry.getUsername());
            }
            fullName.setText(entry.getFullName());
            // The picture comes from allUsers at the same position, while the text comes from the
            // adapter's current item.
            Picasso.with(BlockingActivity.this).load(allUsers.get(position).getProfilePicUrl()).transform(new CropCircleTransformation()).into(image);
            return view;

        }

        @Override
        public Filter getFilter() {
            return resultFilter;
        }
    }

    /**
     * Fetches search results for searchQuery and replaces the search list's adapter with them.
     */
    private class UserSearchTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            // Starts empty, so a failed request or a non-200 reply hands "" to the parser, which
            // fails as JSON and leaves the list unchanged.
            String data = "";
            try {
                // The query is URL-encoded so spaces or symbols the user types stay inside the
                // query parameter.
                URL searchUrl = new URL(InstagramClient.webBase() + "web/search/topsearch/?query=" + URLEncoder.encode(searchQuery, "UTF-8"));
                HttpURLConnection connection = (HttpURLConnection) searchUrl.openConnection();
                // A fixed browser user agent, keep-alive and referer header are sent with every
                // search.
                connection.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:25.0) Gecko/20100101 Firefox/25.0");
                connection.addRequestProperty("Connection", "keep-alive");
                connection.addRequestProperty("Referer", "www.google.com");
                connection.connect();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        // Lines are joined without their line breaks, which JSON parsing does not
                        // need.
                        data = data + line;
                    }
                    reader.close();
                    connection.disconnect();
                    return data;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String s) {
            // AsyncTask.execute runs tasks one after another by default, so searches finish in the
            // order they were started and the last query's results are shown last.
            parseSearchResults(s);
        }

        protected void parseSearchResults(String data) {
            if (data != null) {
                try {
                    JSONObject mainObject = new JSONObject(data);
                    // Each item of "users" wraps the account fields in a nested "user" object.
                    JSONArray jsonArray = mainObject.getJSONArray("users");
                    searchResults = new ArrayList<>();
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            UserEntry entry = new UserEntry();
                            entry.setUsername(jsonArray.getJSONObject(i).getJSONObject("user").getString("username"));
                            entry.setFullName(jsonArray.getJSONObject(i).getJSONObject("user").getString("full_name"));
                            entry.setPk(jsonArray.getJSONObject(i).getJSONObject("user").getLong("pk"));
                            entry.setProfilePicUrl(jsonArray.getJSONObject(i).getJSONObject("user").getString("profile_pic_url"));
                            searchResults.add(entry);
                            // The break comes after the add, so at most 26 entries are kept
                            // (indices 0 to 25).
                            if (i == 25) {
                                break;
                            }
                        }
                        // A fresh adapter is built for each non-empty result; an empty "users"
                        // array still replaces searchResults with an empty list but leaves the old
                        // adapter on screen.
                        searchResultAdapter = new UserSearchAdapter(BlockingActivity.this, searchResults);
                        listView.setAdapter(searchResultAdapter);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends one lookup for selectedUsername and turns the answer into a code string read by
     * showBlockResult.
     */
    private class BlockCheckTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            String response;
            try {
                // The id argument is 0L; the lookup goes by name, so typed names without a known
                // pk still work.
                UserActionRequest request = new UserActionRequest(0L, selectedUsername);
                response = LoginActivity.loginClient.sendRequest(request);
                if (response != null) {
                    try {
                        JSONObject resObject = new JSONObject(response);
                        // Status "ok" gives "2" and any other status gives "1". A null response,
                        // unparsable JSON, a missing "status" key or any exception give "0".
                        if (resObject.getString("status").equalsIgnoreCase("ok")) {
                            return "2";//Not Blocking
                        } else {
                            return "1";//Blocking
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return "0";
                    }
                }
            } catch (Exception e) {
                return "0";
            }
            return "0";
        }

        @Override
        protected void onPostExecute(String s) {
            showBlockResult(s);
        }

        protected void showBlockResult(String data) {
            hideProgressDialog();
            // "1" means the lookup was not "ok". If the name is also in the account's own blocked
            // list, the failure is put down to that block: the message flips to "not blocking" and
            // the user is not added.
            if (data.equals("1")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BlockingActivity.this);
                builder.setTitle("Result");
                builder.setMessage(selectedUsername + " is blocking you.");
                isInBlockedList = false;
                // Each match sets the flag, and the flag is never cleared inside the loop, so one
                // match is enough.
                if (blockedUsers != null && blockedUsers.size() > 0) {
                    for (int i = 0; i < blockedUsers.size(); i++) {
                        if (blockedUsers.get(i).getUsername().equalsIgnoreCase(selectedUsername)) {
                            isInBlockedList = true;
                            builder.setMessage(selectedUsername + " is not blocking you.");
                        }
                    }
                } else {
                    isInBlockedList = false;
                    builder.setMessage(selectedUsername + " is blocking you.");
                }
                builder.setPositiveButton("Ok, Got it", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Reads the field at tap time, so a check that finishes before this dialog
                        // is answered changes the outcome.
                        if (!isInBlockedList) {
                            // This adds the user that was checked.
                            blockingList.add(selectedUser);
                            // Adding the same account twice is undone here when both entries carry
                            // the same pk.
                            removeDuplicates(blockingList);
                            String saveJson = new Gson().toJson(blockingList);
                            // Saved before the visibility check, so an add is stored even if the
                            // panel stays hidden.
                            preferenceStore.setString("blocking", saveJson);
                            if (blockingList.size() > 0) {
                                blockedLayout.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                                countTitle.setText("All Blockers : " + blockingList.size());
                                blockingAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
                builder.create().show();
            } else if (data.equals("2")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BlockingActivity.this);
                builder.setTitle("Result");
                builder.setMessage(selectedUsername + " is not blocking you.");
                builder.setPositiveButton("Ok, Got it.", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.create().show();
            } else {
                // Code "0" covers network failures and malformed replies alike.
                Toast.makeText(BlockingActivity.this, "NETWORK ERROR. TRY AGAIN.", Toast.LENGTH_SHORT).show();
            }
        }
    }


    // Re-checks every saved entry and drops those whose lookup now answers "ok"
    private class UnblockTask extends AsyncTask<String, String, String> {
        /**
         * Collected in the background and applied only in onPostExecute, so blockingList is never
         * touched off the UI thread.
         */
        final ArrayList<UserEntry> unblocked = new ArrayList<UserEntry>();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Requests run one at a time, one per saved entry. An exception stops the loop,
                // but entries already collected are still removed afterwards.
                for (int i = 0; i < blockingSnapshot.size(); i++) {
                    String response = LoginActivity.loginClient.sendRequest(new UserActionRequest(0L, blockingSnapshot.get(i).getUsername()));
                    if (response != null) {
                        try {
                            JSONObject resObject = new JSONObject(response);
                            if (resObject.getString("status").equalsIgnoreCase("ok")) {
                                // The snapshot holds the same instances as blockingList, so
                                // removeAll finds them even without an equals override.
                                unblocked.add(blockingSnapshot.get(i));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {

            }

            // The result string is fixed; saveBlockingList ignores it and works from unblocked
            // alone.
            return "true";
        }

        @Override
        protected void onPostExecute(String s) {
            saveBlockingList(s);
        }

        protected void saveBlockingList(String data) {
            // Runs on the UI thread after the loop, drops the entries that no longer block and
            // stores whatever entries remain.
            blockingList.removeAll(unblocked);
            blockingAdapter.notifyDataSetChanged();
            countTitle.setText("Total Blocking :" + blockingList.size());
            // Writes back the whole remaining list, replacing the stored JSON, so removals persist
            // across launches.
            String saveJson = new Gson().toJson(blockingList);
            preferenceStore.setString("blocking", saveJson);
        }
    }
}
