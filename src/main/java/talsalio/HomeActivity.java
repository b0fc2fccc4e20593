/*
 * Hosts the main screen. A bottom navigation bar swaps fragments into one container, starting with
 * the visitor details fragment, and a fragment can send the screen back there through onResult.
 * The back button uses a two-press exit with a two-second window, and a press counter in shared
 * preferences makes a rating dialog appear once. Static helpers sort date-keyed user groups newest
 * first and compute intersections and differences of user lists by equals.
 */
package talsalio;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.followertracker.analyzer.R;

import app.user.UserEntry;
import app.user.UserSummary;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HomeActivity extends android.support.v7.app.AppCompatActivity implements ResultListener {
    SharedPreferences prefs;
    public static ArrayList<UserEntry> admirers;
    public static  ArrayList<UserEntry> recentVisitors;
    String userType="visitor";

    /**
     * Static flag, reset to false each time this activity is created.
     */
    public static boolean     isLoaded;
    BottomNavigationView bottomNav;
    /**
     * True for two seconds after a back press that did not exit; a second press inside that window
     * closes the activity.
     */
    public boolean exitPending = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_home);
        isLoaded=false;
       prefs = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
        // The launching intent must carry extras; the value is read under the key "type".
        userType=this.getIntent().getExtras().getString("type");
        bottomNav = (BottomNavigationView) findViewById(R.id.navigation);
        bottomNav.setOnNavigationItemSelectedListener(navListener);
        BottomNavHelper.disableShiftMode(bottomNav);
        // Uses add rather than replace because the container is empty when the activity is first
        // created.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.main_container, DetailsFragment.newInstance(1,"visitor"));
        transaction.commit();
    }
    /**
     * Returns the map's entries as a list ordered newest date first, parsing each key with the "dd
     * MMM" pattern. Keys carry no year, so every parse gets the same default year and only day and
     * month decide the order: "05 Mar" sorts before "12 Jan". A key that fails to parse makes that
     * comparison return 0, so the pair is treated as equal.
     */
    public static  List<  Map.Entry<String, List<UserEntry>> >sortByDateDescending(Map<String, List<UserEntry>> timestampsMap) {
        Set< Map.Entry<String, List<UserEntry>> > mapEntries = timestampsMap.entrySet();

        List< Map.Entry<String, List<UserEntry>> > aList = new ArrayList< Map.Entry<String, List<UserEntry>> >(mapEntries);

// sorting the List, newest date first
        Collections.sort(aList,new Comparator() {


            // The raw Comparator interface passes Object; this casts both arguments and hands them
            // to the typed overload below.
            @Override
            public int compare(Object o1, Object o2) {
                return compare((Map.Entry<String, List<UserEntry>>) o1, (Map.Entry<String, List<UserEntry>>) o2);
            }

            public int compare(Map.Entry<String, List<UserEntry>> ele1,
                               Map.Entry<String, List<UserEntry>> ele2) {
                String date1 = ele1.getKey().toString();
                String date2 = ele2.getKey().toString();
                // A new formatter is built for each comparison; it uses the default locale, so
                // month names in the keys must match that locale's abbreviations.
                SimpleDateFormat format1 = new SimpleDateFormat("dd MMM");
                try {
                    Date datetime2 = format1.parse(date2);
                    Date datetime1 = format1.parse(date1);
                    // The arguments are reversed, second against first, to get descending order.
                    return  datetime2.compareTo(datetime1);
                } catch (ParseException e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        });


        return aList;
    }


    private BottomNavigationView.OnNavigationItemSelectedListener navListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                // Each recognized item replaces the container's fragment and returns true, so the
                // bar shows that item as selected; any other id returns false and the selection
                // stays as it was.
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    switch (item.getItemId()) {
                        case R.id.navigation_home:
                            transaction.replace(R.id.main_container, DetailsFragment.newInstance(1,"visitor"));
                            transaction.commit();
                            return true;

                        case R.id.navigation_notifications:
                            transaction.replace(R.id.main_container, ProfileInsightFragment.newInstance(3,"all"));
                            transaction.commit();

                            return true;
                        case R.id.seetings:
                            transaction.replace(R.id.main_container, SettingsFragment.newInstance(3,"all"));
                            transaction.commit();
                            return true;

                        case R.id.analytics1:
                            transaction.replace(R.id.main_container, InsightFragment.newInstance(3,"all"));
                            transaction.commit();
                            return  true;
                    }

                    return false;
                }
            };

    @Override
    protected void onDestroy() {
        super.onDestroy();


    }

    @Override
    public void onResult(String result) {
        // Only "visitor" is handled, compared ignoring case. The bottom bar's checked item is set
        // by hand because replacing the fragment in code does not update it.
        if (result.equalsIgnoreCase("visitor")) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_container, DetailsFragment.newInstance(1,"visitor"));
            transaction.commit();
            bottomNav.getMenu().findItem(R.id.navigation_home).setChecked(true);

        }
    }

    /**
     * Keeps elements present in both lists, compared by equals through contains. It loops over the
     * larger list (compared when the sizes are equal) and keeps that list's order and duplicates:
     * original [a,b,c] and compared [b,d] give [b]. Returns null on any exception, such as a null
     * argument.
     */
    public static   ArrayList<UserSummary> intersect(ArrayList<UserSummary> original, ArrayList<UserSummary> compared) {
        //List that needs to be returned with the final elements.
        try {
            ArrayList<UserSummary> intersectionList = new ArrayList<UserSummary>();
            //Loop through the longer list, to check if the elements are present in the other list.
            // If present add in the intersection list
            if (original.size() > compared.size()) {
                for (int i = 0; i < original.size(); i++) {
                    if (compared.contains(original.get(i))) {
                        intersectionList.add(original.get(i));
                    }
                }
            } else {
                for (int i = 0; i < compared.size(); i++) {
                    if (original.contains(compared.get(i))) {
                        intersectionList.add(compared.get(i));
                    }
                }
            }

            return intersectionList;
        }catch (Exception e){
            return  null;
        }
    }
    /**
     * Returns the elements of compared that original does not contain, in compared's order:
     * compared [a,b,c] and original [b] give [a,c]. Prints the error and returns null on any
     * exception.
     */
    public static   ArrayList<UserSummary> difference(ArrayList<UserSummary> compared, ArrayList<UserSummary> original) {
        //List that needs to be returned with the final elements.
        try {
            ArrayList<UserSummary> intersectionList = new ArrayList<UserSummary>();

            for (int i = 0; i < compared.size(); i++) {
                if (!original.contains(compared.get(i))) {
                    intersectionList.add(compared.get(i));
                }
            }

            return intersectionList;
        }catch (Exception e){
            e.printStackTrace();
            return  null;
        }
    }
    /**
     * Users in followers that are not in excluded, in their order; null on any
     * exception.
     */
    public static   ArrayList<UserSummary> complement(ArrayList<UserSummary> followers, ArrayList<UserSummary> excluded) {
        //List that needs to be returned with the final elements.
        try {
            ArrayList<UserSummary> list = new ArrayList<UserSummary>();
            for (int i = 0; i < followers.size(); i++) {
                // contains scans excluded by equals for each follower; duplicates in followers are
                // each kept.
                if (!excluded.contains(followers.get(i))) {
                    list.add(followers.get(i));
                }
            }

            return list;
        }catch (Exception e){
            e.printStackTrace();
            return  null;
        }
    }

    /**
     * A press that does not exit shows a toast or the rating dialog and opens a two-second window;
     * a press inside that window exits. The stored "backStar" counter rises on every press that
     * does not exit, and the dialog appears only when the counter reads exactly 1. So the first
     * press ever shows a toast (0 to 1), the next press that does not exit shows the dialog (1 to
     * 2), and later ones show the toast again. Any exception falls back to a normal back press.
     */
    @Override
    public void onBackPressed() {
        try{
        if (exitPending) {
            super.onBackPressed();
            return;
        } else {
            if (prefs.getInt("backStar", 0) == 1) {
                showRateDialog();
                exitPending = true;
                SharedPreferences.Editor editor = prefs.edit(); // To Update value
                editor.putInt("backStar", prefs.getInt("backStar", 0) + 1);
                editor.commit();

            } else {


                SharedPreferences.Editor editor = prefs.edit(); // To Update value

                editor.putInt("backStar", prefs.getInt("backStar", 0) + 1);

                editor.commit();

                Toast.makeText(HomeActivity.this,
                        "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
                exitPending = true;
            }
        }
        // Closes the window after 2000 ms; each press that does not exit posts its own reset.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                exitPending = false;
            }
        }, 2000);
            }catch (Exception e){
            e.printStackTrace();
            super.onBackPressed();
        }

    }

    /**
     * Assigned in showRateDialog after the button listeners are set; the listeners read it only
     * when clicked, and by then it holds the dialog on screen.
     */
    Dialog rateDialog;
    private void showRateDialog() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.ratealert,(ViewGroup) findViewById(R.id.root));

        Button laterBtn = (Button)customView.findViewById(R.id.button4);
        Button rateBtn =(Button)customView.findViewById(R.id.button5);

        rateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateDialog.dismiss();

                String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try {
                    // Opens the store app's listing for this package; if no app handles the market
                    // scheme, it opens the web store page instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }


            }
        });
        laterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateDialog.dismiss();


            }
        });


        // The layout is inflated before the dialog exists, then set as the dialog's content.
        rateDialog = new Dialog(this);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.setContentView(customView);
        rateDialog.show();


    }



}
