/*
 * Shows one of three user lists built by EnagagementActivity, chosen by the "type" extra, and
 * opens a user's details when a row is tapped. "most_liked" and "not_following" are built directly
 * from that activity's static collections. "topLikers" holds only usernames, so UserDetailsTask
 * looks each one up over the network and caches the result in loadedUsers before the list is
 * shown. UserListAdapter draws whatever is currently in users, and the item click handler indexes
 * into the same list, so users is replaced together with a new adapter.
 */
package talsalio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BlurMaskFilter;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.followertracker.analyzer.R;
import instagram.CropCircleTransformation;
import instagram.api.UserActionRequest;
import app.user.UserInfo;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EnagagementDetailsActivity extends AppCompatActivity {
  /**
   * Usernames in the descending-count order of the chosen map.
   */
  ArrayList<String> usernames;
  /**
   * Rows shown by the adapter and read by the item click listener; null until one of the branches
   * fills it.
   */
  ArrayList<UserInfo> users;
  UserListAdapter adapter;
  ListView listView;
  String listType;
  ProgressDialog progressDialog;
  /**
   * Top-liker profiles fetched by UserDetailsTask. The field is static, so once filled it is
   * reused on later openings of the "topLikers" list without refetching.
   */
  public static ArrayList<UserInfo> loadedUsers;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_userreportdetails);
    listView = (ListView) findViewById(R.id.listview);
    // The activity must be started with a "type" extra; any value other than the three matched
    // below leaves the list without an adapter.
    listType = getIntent().getExtras().getString("type");

    if (listType.equalsIgnoreCase("topLikers")) {
      if (EnagagementActivity.topLikerCounts != null && EnagagementActivity.topLikerCounts.size() > 0) {
        try {
          usernames = new ArrayList<>();
          // The key order of the sorted LinkedHashMap carries over, so the most frequent top liker
          // comes first.
          for (String f : EnagagementActivity.topLikerCounts.keySet()) {
            usernames.add(f);
          }

          if (usernames != null && usernames.size() > 0) {
            if (loadedUsers != null && loadedUsers.size() > 0) {
              users = new ArrayList<>(loadedUsers);
              adapter = new UserListAdapter(EnagagementDetailsActivity.this);
              listView.setAdapter(adapter);
            } else {
              // Inflating with the root as parent adds the loader layout to the screen while the
              // task runs.
              LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
              inflater.inflate(R.layout.loader, (ViewGroup) findViewById(R.id.root));
              showProgress();
              new UserDetailsTask().execute(new String[0]);
            }
          }

          ((ROBOTOBoldTextView) findViewById(R.id.title)).setText("SuperWho - Best Followers");
        } catch (NullPointerException nullP) {
          nullP.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        Toast.makeText(EnagagementDetailsActivity.this, "No Data Available.", Toast.LENGTH_SHORT).show();
      }
    } else if (listType.equalsIgnoreCase("most_liked")) {
      if (EnagagementActivity.mostLikedCounts != null && EnagagementActivity.mostLikedCounts.size() > 0) {
        try {
          users = new ArrayList<>();
          usernames = new ArrayList<>();
          // Each username is mapped back to the UserInfo that processFeed kept, preserving the
          // descending-count order.
          for (String f : EnagagementActivity.mostLikedCounts.keySet()) {
            usernames.add(f);
          }

          if (usernames != null && usernames.size() > 0) {
            for (int i = 0; i < usernames.size(); i++) {
              users.add(EnagagementActivity.usersByUsername.get(usernames.get(i)));
            }
          }

          adapter = new UserListAdapter(EnagagementDetailsActivity.this);
          listView.setAdapter(adapter);

          ((ROBOTOBoldTextView) findViewById(R.id.title)).setText("Best Following");
        } catch (NullPointerException nullP) {
          nullP.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        Toast.makeText(EnagagementDetailsActivity.this, "No Data Available.", Toast.LENGTH_SHORT).show();
      }
    } else if (listType.equalsIgnoreCase("not_following")) {
      if (EnagagementActivity.notFollowingUsers != null && EnagagementActivity.notFollowingUsers.size() > 0) {
        try {
          users = new ArrayList<UserInfo>();
          // The list is copied so duplicates are removed from this screen's copy, while the shared
          // list keeps its contents.
          users.addAll(EnagagementActivity.notFollowingUsers);
          // Passes the shared list to drive the scan; the removals are applied to users.
          removeDuplicates(EnagagementActivity.notFollowingUsers);
          adapter = new UserListAdapter(EnagagementDetailsActivity.this);
          listView.setAdapter(adapter);
          ((ROBOTOBoldTextView) findViewById(R.id.title)).setText("I Liked Most but Not Follow theme");
        } catch (NullPointerException nullP) {
          nullP.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        Toast.makeText(EnagagementDetailsActivity.this, "No Data Available.", Toast.LENGTH_SHORT).show();
      }
    }

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
        try {
          // pk and username come from the row at the tapped position.
          startActivity(new Intent(EnagagementDetailsActivity.this,
              UserInfoActivity.class).putExtra("pk", users.get(position).getPk()).putExtra("username", users.get(position).getUsername()));
        } catch (Exception e) {
          throw e;
        }
      }
    });
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Dismissing here keeps the dialog from outliving the activity's window if the activity closes
   * while the task runs.
   */
  @Override protected void onDestroy() {
    hideProgress();
    super.onDestroy();
  }

  private class UserDetailsTask extends AsyncTask {
    @Override protected void onPreExecute() {
    }

    @Override protected Object doInBackground(Object[] params) {
      return loadUserDetails((String[]) params);
    }

    @Override protected void onPostExecute(Object result) {
      onUserDetailsLoaded((String) result);
    }

    /**
     * Fetches each username one request at a time, in list order. A null response, a status other
     * than "ok" or a JSON error skips that user, so loaded can be shorter than usernames but keeps
     * the order of the users that succeeded.
     */
    protected String loadUserDetails(String... params) {
      try {
        ArrayList<UserInfo> loaded = new ArrayList<>();
        for (int i = 0; i < usernames.size(); i++) {
          UserInfo responseUser = new UserInfo();

          String response = LoginActivity.loginClient.sendRequest(new UserActionRequest(0L, usernames.get(i)));
          if (response != null) {
            JSONObject jsonObj;
            try {
              jsonObj = new JSONObject(response);
              if (jsonObj.getString("status").equalsIgnoreCase("ok")) {
                JSONObject user = jsonObj.getJSONObject("user");

                responseUser.setUsername(user.getString("username"));
                responseUser.setFull_name(user.getString("full_name"));
                responseUser.setPk(user.getLong("pk"));
                responseUser.setProfile_pic_url(user.getString("profile_pic_url"));
                loaded.add(responseUser);
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        }
        // Published only after every request has finished, so a run that throws leaves the
        // previous cache untouched.
        loadedUsers = loaded;
        return "success";
      } catch (IOException e) {
        e.printStackTrace();
        // Any of these checked failures aborts the whole loop and reports failure with "2".
        return "2";
      } catch (IllegalAccessException e) {
        e.printStackTrace();
        return "2";
      } catch (InstantiationException e) {
        e.printStackTrace();
        return "2";
      }
    }

    /**
     * Runs on the UI thread. An empty successful result leaves the screen without a list, and any
     * result other than "success" shows a toast.
     */
    protected void onUserDetailsLoaded(String details) {
      hideProgress();
      if (details.equalsIgnoreCase("success")) {
        if (loadedUsers != null && loadedUsers.size() > 0) {
          users = new ArrayList<>(loadedUsers);
          adapter = new UserListAdapter(EnagagementDetailsActivity.this);
          listView.setAdapter(adapter);
        }
      } else {
        Toast.makeText(EnagagementDetailsActivity.this, "NETWORK ERROR. TRY AGAIN.", Toast.LENGTH_SHORT).show();
      }
    }
  }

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

  private void hideProgress() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  // Removes repeated users (same pk) from the displayed list, keeping the first occurrence
  private ArrayList<UserInfo> removeDuplicates(ArrayList<UserInfo> users) {
    // For each entry of the parameter list it counts pk matches across that list. The first match
    // is kept, and each later match is removed from this.users, the displayed copy, via
    // ArrayList.remove(Object), which drops the first equal element. The parameter list itself is
    // not changed, so the scan indexes stay valid.
    ArrayList<UserInfo> newList = new ArrayList<>();

    for (int i = 0; i < users.size(); i++) {
      int occurance = 0;
      for (int j = 0; j < users.size(); j++) {
        if (users.get(i).getPk() == users.get(j).getPk()) {
          if (occurance == 0) {
            occurance++;
          } else {
            this.users.remove(users.get(j));
          }
        }
      }
    }
    return newList;
  }

  /**
   * Draws one row per entry in users: a circular profile picture, the username and the full name.
   * A tap on the row's main layout passes the profile address to
   * DetailsFragment.buildInstagramIntent.
   */
  private class UserListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    BlurMaskFilter blurFilter;

    public UserListAdapter(Context context) {
      inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      blurFilter = new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL);
    }

    @Override public int getCount() {
      return users.size();
    }

    @Override public Object getItem(int position) {
      return null;
    }

    @Override public long getItemId(int position) {
      return position;
    }

    @Override public View getView(final int position, View convertView, ViewGroup parent) {
      // Recycled rows are reused; a new row is inflated only when none is offered.
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.list_item_raw, parent, false);
      }

      try {
        // Child views are looked up by id through DetailsFragment.ViewHolder.findCachedView.
        final ImageView img = DetailsFragment.ViewHolder.findCachedView(convertView, R.id.image);
        final TextView textDet = DetailsFragment.ViewHolder.findCachedView(convertView, R.id.textView2);
        final LinearLayout mainLay = DetailsFragment.ViewHolder.findCachedView(convertView, R.id.mainLay);

        // Picasso loads the profile picture asynchronously and applies CropCircleTransformation
        // before placing it in the image view.
        Picasso.with(EnagagementDetailsActivity.this)
            .load(users.get(position).getProfile_pic_url())
            .transform(new CropCircleTransformation())
            .into(img);

        ((TextView) DetailsFragment.ViewHolder.findCachedView(convertView, R.id.name)).setText(users.get(position).getUsername());

        textDet.setText(users.get(position).getFull_name());

        // position is final, so the listener opens the profile of the row it was bound to; it is
        // bound again every time the row view is reused.
        mainLay.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            try {
              startActivity(DetailsFragment.buildInstagramIntent(getPackageManager(), "http://instagram.com/_u/" + users.get(position).getUsername()));
            } catch (Exception e) {
              throw e;
            }
          }
        });
      } catch (IndexOutOfBoundsException iObE) {
        iObE.printStackTrace();
      } catch (NullPointerException nullP) {
        nullP.printStackTrace();
      }

      return convertView;
    }
  }
}
