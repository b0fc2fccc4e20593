/*
 * Builds the profile report screen and keeps its follow-tracking data in an encrypted preference
 * store. onCreateView fills the counters from InstagramClient's follower and following lists, its
 * profile JSON and values stored earlier. The mutual, friend and not-friend lists are kept in
 * static fields and rebuilt only while they are null or empty. While HomeActivity.isLoaded is
 * false, computeFollowChanges compares the stored follower snapshot with the current followers and
 * adds the differences to the stored unfollower and new-follower lists. Before that, it starts
 * CheckBlockedTask, which checks the previously stored unfollowers in the background and rewrites
 * the "blocking" list. Tapping a counter opens a list screen, a purchase screen or a toast,
 * depending on the list size and the subscription flag.
 */
package talsalio;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.followertracker.analyzer.R;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.firebase.iid.FirebaseInstanceId;

import instagram.Base64Decoder;
import instagram.CropCircleTransformation;
import instagram.InstagramClient;
import instagram.SessionState;
import instagram.api.UserActionRequest;
import app.user.UserSummary;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileInsightFragment extends Fragment {
	private View rootView;
	/**
	 * Filled from the "user" object of InstagramClient.profileResponse. They stay null when that
	 * response is empty or fails to parse.
	 */
	private String followerCount, followingCount, profilePicUrl, mediaCount;
	ROBOTOBoldTextView headerView, followerCountView, followingCountView, newFollowerCountView, unfollowCountView, visitorCountView, admireCountView,notFriendCountView,friendCountView,mutualCountView,mediaCountView,blockerCountView;
	/**
	 * The host activity is cast to ResultListener. If the host does not implement it, the
	 * ClassCastException is caught by the outer catch, and none of the later setup in onCreateView
	 * runs.
	 */
	ResultListener listener;
	private EncryptedPreferences dataStore;
	ImageView profileImageView;
	ImageButton reportButton,shareButton;
	LinearLayout unfollowLayout,newFollowerLayout,admireLayout,visitorLayout,followerLayout,followingLayout,mutualLayout,friendsLayout,notFriendsLayout,blockerLayout;
	String listType;
	ArrayList<UserSummary> cachedFollowers;
	/**
	 * unfollowerList and newFollowerList are the running totals persisted under "unfollowme" and
	 * "newfollow". unfollowers and newFollowers hold only the difference found in the current run.
	 */
	ArrayList<UserSummary> unfollowerList,newFollowerList,unfollowers,newFollowers;
	/**
	 * These are static, so they outlive a single fragment instance. A later instance reuses them
	 * as long as they are non-empty.
	 */
	public static ArrayList<UserSummary> mutualUsers,friendUsers,notFriendUsers;
	/**
	 * Persisted under "blocking". It is read here, changed on CheckBlockedTask's background thread
	 * and saved again in onPostExecute.
	 */
	ArrayList<UserEntry> blockedUsers;
	/**
	 * A copy of the list passed to checkBlockedUsers. CheckBlockedTask iterates over it.
	 */
	ArrayList<UserSummary> pendingUsers;
	public static Fragment newInstance(int pos, String type) {
		ProfileInsightFragment instagramFragment = new ProfileInsightFragment();
		Bundle args = new Bundle();
		args.putInt("position", pos + 1);
		args.putString("type", type);
		instagramFragment.setArguments(args);
		return instagramFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.profileinsight_fragment, container,
				false);
		// All setup shares one try block, so any exception stops the remaining steps and still
		// returns the partly wired view.
		try{
		listener = (ResultListener) getActivity();
		// Every key read and written in this class goes through this one store, opened with
		// arguments that are decoded at runtime.
		dataStore = new EncryptedPreferences(getActivity(), Base64Decoder.decode("SUdEQVRB"), Base64Decoder.decode("RGhhbnVTSEAyMzExMTc="), true);
		reportButton=rootView.findViewById(R.id.imageButton);
		shareButton=rootView.findViewById(R.id.imageButton2);
		unfollowLayout=rootView.findViewById(R.id.unfollowlay);
		newFollowerLayout=rootView.findViewById(R.id.newfollowerlay);
		admireLayout=rootView.findViewById(R.id.secretadmire);
		visitorLayout=rootView.findViewById(R.id.visitorlay);
		followerLayout=rootView.findViewById(R.id.followerlay);
		followingLayout=rootView.findViewById(R.id.followinglay);
		friendsLayout=rootView.findViewById(R.id.fanlay);
		notFriendsLayout=rootView.findViewById(R.id.selfishlay);
		mutualLayout=rootView.findViewById(R.id.mutuallay);
		blockerLayout=rootView.findViewById(R.id.blockerlay);
		followerCountView = (ROBOTOBoldTextView) rootView.findViewById(R.id.textView18);
		mediaCountView=(ROBOTOBoldTextView)rootView.findViewById(R.id.posttxt);
		followingCountView = (ROBOTOBoldTextView) rootView.findViewById(R.id.textView8);
		newFollowerCountView = (ROBOTOBoldTextView) rootView.findViewById(R.id.newfollower);
		unfollowCountView = (ROBOTOBoldTextView) rootView.findViewById(R.id.unfollow);
		mutualCountView=(ROBOTOBoldTextView)rootView.findViewById(R.id.mutualcount);
		notFriendCountView=(ROBOTOBoldTextView)rootView.findViewById(R.id.selfishcount);
		friendCountView=(ROBOTOBoldTextView)rootView.findViewById(R.id.fanscount);
		blockerCountView=rootView.findViewById(R.id.blockerscount);

		profileImageView = (ImageView) rootView.findViewById(R.id.imageView16);
		if(mutualUsers!=null&&mutualUsers.size()>0){
			mutualCountView.setText(mutualUsers.size()+"");
		}else{
			// Rebuilt from InstagramClient's current followers and following through the
			// HomeActivity helper only when no non-empty cached list exists.
			mutualUsers=HomeActivity.intersect(InstagramClient.followers,InstagramClient.following);
			mutualCountView.setText(mutualUsers.size()+"");
		}
		if(friendUsers!=null&&friendUsers.size()>0){
			friendCountView.setText(friendUsers.size()+"");
		}else{
			// friendUsers is derived from the mutualUsers set just above, and notFriendUsers is
			// derived the same way. These three blocks must therefore stay in this order.
			friendUsers=HomeActivity.complement(InstagramClient.followers,mutualUsers);
			friendCountView.setText(friendUsers.size()+"");
		}
		if(notFriendUsers!=null&&notFriendUsers.size()>0){
			notFriendCountView.setText(notFriendUsers.size()+"");
		}else{
			notFriendUsers=HomeActivity.difference(InstagramClient.following,mutualUsers);
			notFriendCountView.setText(notFriendUsers.size()+"");
		}
		if(dataStore.getString("blocking")==null){
			// With no "blocking" key the blocked list starts empty, and the counter below shows
			// "?" instead of 0.
			blockedUsers=new ArrayList<UserEntry>();
		}else{
			Type userEntryType = new TypeToken<ArrayList<UserEntry>>() {
			}.getType();
			blockedUsers = new Gson().fromJson(dataStore.getString("blocking"), userEntryType);
			if(blockedUsers.size()>0){
				Log.e("blocking size",blockedUsers.size()+"");
			}
		}
		if(blockedUsers!=null&&blockedUsers.size()>0){
			blockerCountView.setText(blockedUsers.size()+"");
		}else{
			blockerCountView.setText("?");
		}
		if (InstagramClient.profileResponse != null && InstagramClient.profileResponse.length()>0) {
			try {
				// The four fields are read in order, so a missing key throws at that point and
				// leaves the later fields unset.
				JSONObject jsonObjectUser = new JSONObject(InstagramClient.profileResponse.toString()).getJSONObject("user");
				followerCount = jsonObjectUser.getString("follower_count");
				followingCount = jsonObjectUser.getString("following_count");
				profilePicUrl = jsonObjectUser.getString("profile_pic_url");
				mediaCount=jsonObjectUser.getString("media_count");
				mediaCountView.setText(mediaCount+"");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		FirebaseInstanceId.getInstance().getToken();
		Picasso.with(getActivity()).load(profilePicUrl).transform(new CropCircleTransformation()).into(profileImageView);
		followerCountView.setText(followerCount);
		followingCountView.setText(followingCount);
		ROBOTOBoldTextView titleView=(ROBOTOBoldTextView)rootView.findViewById(R.id.textTitle);
		titleView.setText("Profile Report");
		visitorCountView = (ROBOTOBoldTextView) rootView.findViewById(R.id.arialBoldTextView);
		admireCountView = (ROBOTOBoldTextView) rootView.findViewById(R.id.admirecount);
		visitorCountView.setText(dataStore.getString("visitorCount"));
		admireCountView.setText(dataStore.getString("admireCount"));
		headerView = (ROBOTOBoldTextView) rootView.findViewById(R.id.textView9);
		headerView.setText(SessionState.sessionToken);
		// Reset before the optional diff, so they are empty whenever computeFollowChanges is
		// skipped.
		unfollowers = new ArrayList<UserSummary>();
		newFollowers = new ArrayList<UserSummary>();
		// Must run after admireCountView is looked up above, because updateAdmireCount writes its
		// text.
		updateAdmireCount();
		// A stored list that is missing or empty becomes an empty list, and the unfollow counter
		// keeps its layout text. A non-empty list sets the counter to its size.
		if (dataStore.getString("unfollowme") == null) {
			unfollowerList = new ArrayList<>();
		} else {
			Type followerType = new TypeToken<List<UserSummary>>() {
			}.getType();
			unfollowerList = new Gson().fromJson(dataStore.getString("unfollowme"), followerType);
			if (unfollowerList != null && unfollowerList.size() > 0) {
				unfollowCountView.setText(unfollowerList.size() + "");
			} else {
				unfollowerList = new ArrayList<>();
			}
		}
		if (dataStore.getString("newfollow") == null) {
			newFollowerList = new ArrayList<>();
		} else {
			Type followerType = new TypeToken<List<UserSummary>>() {
			}.getType();
			newFollowerList = new Gson().fromJson(dataStore.getString("newfollow"), followerType);
			if (newFollowerList != null && newFollowerList.size() > 0) {
				try {
					newFollowerCountView.setText(newFollowerList.size() + "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				newFollowerList = new ArrayList<>();
			}
		}

		ArrayList<UserSummary> followers = new ArrayList<>();
		// On the first run there is no snapshot, so the current followers are saved as the
		// baseline. The diff in computeFollowChanges then finds no changes.
		if (dataStore.getString("followers") == null) {
			followers.addAll(InstagramClient.followers);
			String resultString = new Gson().toJson(followers);
			dataStore.setString("followers", resultString);
		}
		String resultString = new Gson().toJson(InstagramClient.followers);
		dataStore.setString("newfollowers", resultString);
		// computeFollowChanges sets HomeActivity.isLoaded to true, so the diff runs only for the
		// first view built while the flag is false.
		if (!HomeActivity.isLoaded) {
			computeFollowChanges();
		}
		unfollowLayout.setOnClickListener(new View.OnClickListener(

		) {
			@Override
			public void onClick(View v) {
				// A tap does nothing useful on an empty list. Otherwise the subscription flag
				// chooses between the user list screen and the purchase screen.
				if (unfollowerList != null&&unfollowerList.size()>0) {
					if(dataStore.getBoolean(LoginActivity.subscribedValue)) {
						startActivity(new Intent(getActivity(), UserListActivity.class).putExtra("type", "unfollower"));
					}else{
						startActivity(new Intent(getActivity(), PurchaseActivity.class));
					}
				} else {
					Toast.makeText(getActivity(), "No User Available.", Toast.LENGTH_SHORT).show();
				}

			}
		});
		newFollowerLayout.setOnClickListener(new View.OnClickListener(

		) {
			@Override
			public void onClick(View v) {
				if (newFollowerList != null && newFollowerList.size() > 0) {
					if(dataStore.getBoolean(LoginActivity.subscribedValue)) {
						startActivity(new Intent(getActivity(), UserListActivity.class).putExtra("type", "newfollower"));
					}else{
						startActivity(new Intent(getActivity(), PurchaseActivity.class));
					}
				} else {
					Toast.makeText(getActivity(), "No User Available.", Toast.LENGTH_SHORT).show();
				}

			}
		});
		admireLayout.setOnClickListener(new View.OnClickListener(

		) {
			@Override
			public void onClick(View v) {
				if (HomeActivity.admirers != null&&HomeActivity.admirers.size()>0) {
					if(dataStore.getBoolean(LoginActivity.subscribedValue)) {
						startActivity(new Intent(getActivity(), stalkeractivity.class));
					}else{
						startActivity(new Intent(getActivity(), PurchaseActivity.class));
					}
				} else {
					Toast.makeText(getActivity(), "No Admire Available.", Toast.LENGTH_SHORT).show();
				}

			}
		});
		visitorLayout.setOnClickListener(new View.OnClickListener(

		) {
			@Override
			public void onClick(View v) {
				// The visitor event goes to the host listener unless the stored count is exactly
				// "0". A missing count (null) also passes this check.
				if (!"0".equals(dataStore.getString("visitorCount"))) {
					listener.onResult("visitor");
				}

			}
		});
		followerLayout.setOnClickListener(new View.OnClickListener(

		) {
			@Override
			public void onClick(View v) {
				listType="followers";
				// Only the type string reaches FollowerListActivity. The list itself is passed
				// only so openUserList can check whether it is empty.
				openUserList(InstagramClient.followers,listType);

			}
		});
		followingLayout.setOnClickListener(new View.OnClickListener(

		) {
			@Override
			public void onClick(View v) {
				listType="following";
				openUserList(InstagramClient.following,listType);

			}
		});
		notFriendsLayout.setOnClickListener(new View.OnClickListener(

		) {
			@Override
			public void onClick(View v) {
				listType="notfriends";
				openUserList(notFriendUsers,listType);

			}
		});
		friendsLayout.setOnClickListener(new View.OnClickListener(

		) {
			@Override
			public void onClick(View v) {
				listType="friends";
				openUserList(friendUsers,listType);

			}
		});
		blockerLayout.setOnClickListener(new View.OnClickListener(

		) {
			@Override
			public void onClick(View v) {
				// Unlike the other counters, this one checks only the subscription flag and not
				// the list size.
				if(dataStore.getBoolean(LoginActivity.subscribedValue)) {
					startActivity(new Intent(getActivity(), BlockingActivity.class));
				}else{
					startActivity(new Intent(getActivity(), PurchaseActivity.class));
				}

			}
		});
			mutualLayout.setOnClickListener(new View.OnClickListener(

			) {
				@Override
				public void onClick(View v) {
					listType="mutual";
					openUserList(mutualUsers,listType);

				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
		return rootView;
	}
	/**
	 * Recomputes only while HomeActivity.admirers is null or empty. It takes each
	 * HomeActivity.recentVisitors entry whose pk is not in InstagramClient.mutualUsers, merges those
	 * with the stored "stalkersdatalist", and saves the distinct-pk count as "admireCount". Once
	 * the list is non-empty, later calls just show the stored count.
	 */
	private void updateAdmireCount() {
		if (HomeActivity.admirers == null || HomeActivity.admirers.size() == 0) {
			HomeActivity.admirers = new ArrayList<app.user.UserEntry>();
			// A visitor counts as an admirer only if its pk does not appear in
			// InstagramClient.mutualUsers.
			for (int i = 0; i < HomeActivity.recentVisitors.size(); i++) {
				if (!containsPk(HomeActivity.recentVisitors.get(i).getPk(), InstagramClient.mutualUsers)) {
					//secret admire added
					HomeActivity.admirers.add(HomeActivity.recentVisitors.get(i));
				}
			}
			ArrayList<app.user.UserEntry> stalkerlist = new ArrayList<>();
			if (dataStore.getString("stalkersdatalist") == null) {
				stalkerlist = new ArrayList<>();
			} else {
				Type followerType = new TypeToken<List<app.user.UserEntry>>() {
				}.getType();
				stalkerlist = new Gson().fromJson(dataStore.getString("stalkersdatalist"), followerType);
				if (stalkerlist != null && stalkerlist.size() > 0) {

				} else {
					stalkerlist = new ArrayList<>();
				}
			}
			dedupeStalkers(HomeActivity.admirers);
			// HomeActivity.admirers is deduplicated before it is appended to the stored list.
			stalkerlist.addAll(HomeActivity.admirers);
			// For example, a stored list with pks [1, 2] plus new admirers with pks [2, 3] merges
			// to [1, 2, 2, 3]. distinctByPk reduces that to 3 entries, so "admireCount" becomes
			// "3".
			ArrayList<app.user.UserEntry> admireUniqueList=distinctByPk(stalkerlist);
			dataStore.setString("admireCount", admireUniqueList.size() + "");
			admireCountView.setText(admireUniqueList.size() + "");
		} else {
			admireCountView.setText(dataStore.getString("admireCount"));
		}
	}


	/**
	 * Scans the whole list without stopping early and returns true if any element has the same pk.
	 * A null list throws.
	 */
	private boolean containsPk(long pk,ArrayList<UserSummary>list){
		boolean isontList=false;
		for(int i=0;i<list.size();i++){
			if(pk==list.get(i).getPk()){
				isontList=true;
			}
		}
		return isontList;
	}


	/**
	 * A null list raises a NullPointerException inside the try, which is caught and shown to the
	 * user as the generic error toast.
	 */
	private void openUserList(ArrayList<UserSummary>list,String typeList){
		try {
			if (list.size() > 0) {
				startActivity(new Intent(getActivity(), FollowerListActivity.class).putExtra("type", typeList));
			} else {
				Toast.makeText(getActivity(), "No People Found.", Toast.LENGTH_SHORT).show();
			}
		}catch (NullPointerException e){
			e.printStackTrace();
			Toast.makeText(getActivity(), "Error Occurred, Please try again after some time", Toast.LENGTH_SHORT).show();
		}catch (Exception e){
			e.printStackTrace();
			Toast.makeText(getActivity(), "Error Occurred, Please try again after some time", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * For example, a stored snapshot of A, B, C and current followers A, C, D give unfollowers [B]
	 * and newFollowers [D]. Matching uses List.contains, so it depends on UserSummary.equals.
	 */
	private void computeFollowChanges() {
		try {
			cachedFollowers = new ArrayList<UserSummary>();
			if (dataStore.getString("followers") != null) {
				Type userSummaryType = new TypeToken<List<UserSummary>>() {
				}.getType();
				cachedFollowers = new Gson().fromJson(dataStore.getString("followers"), userSummaryType);
			}
			// A missing or empty snapshot is seeded from the current followers and saved, so this
			// run's diff is empty.
			if (cachedFollowers == null || cachedFollowers.size() <= 0) {
				cachedFollowers = new ArrayList<UserSummary>();
				cachedFollowers.addAll(InstagramClient.followers);
				String resultString = new Gson().toJson(InstagramClient.followers);
				dataStore.setString("followers", resultString);
			}
			if (InstagramClient.followers != null && InstagramClient.followers.size() > 0) {
				unfollowers = findMissingUsers(cachedFollowers, InstagramClient.followers);
				newFollowers = findNewUsers(InstagramClient.followers, cachedFollowers);
				if (unfollowers != null && unfollowers.size() > 0) {
					// The blocked check is given the stored unfollower list before this run's
					// unfollowers are appended, so only earlier unfollowers are probed.
					checkBlockedUsers(unfollowerList);
					unfollowerList.addAll(unfollowers);
				}
				if (newFollowers != null && newFollowers.size() > 0) {
					newFollowerList.addAll(newFollowers);
				}
				// The loop walks whichever accumulated list is longer and settles each user who
				// appears in both lists.
				if (newFollowerList.size() > unfollowerList.size()) {
					for (int i = 0; i < newFollowerList.size(); i++) {
						// If the user is still a current follower, they stay a new follower and
						// are dropped from the unfollowers. Otherwise they are dropped from the
						// new followers.
						if (unfollowerList.contains(newFollowerList.get(i))) {
							//then check followers list for userSummary
							if (InstagramClient.followers.contains(newFollowerList.get(i))) {
								//still a follower, remove from the unfollower list
								unfollowerList.remove(newFollowerList.get(i));
							} else {
								newFollowerList.remove(newFollowerList.get(i));
								// Removing at i shifts the later items left, so i is decremented
								// to avoid skipping the next one.
								i--;
							}
						}
					}
				} else {
					// In this branch, a user in both lists who is still a follower is dropped from
					// the new followers. A user who is no longer a follower is dropped from the
					// unfollowers.
					for (int i = 0; i < unfollowerList.size(); i++) {
						if (newFollowerList.contains(unfollowerList.get(i))) {
							if (InstagramClient.followers.contains(unfollowerList.get(i))) {
								newFollowerList.remove(unfollowerList.get(i));
							} else {
								unfollowerList.remove(unfollowerList.get(i));
								i--;
							}
						}
					}
				}
				try {
					unfollowCountView.setText(unfollowerList.size() + "");
					newFollowerCountView.setText(newFollowerList.size() + "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				String resultStringUnfollow = new Gson().toJson(unfollowerList);
				dataStore.setString("unfollowme", resultStringUnfollow);
				String resultStringNewFollow = new Gson().toJson(newFollowerList);
				dataStore.setString("newfollow", resultStringNewFollow);
				// The snapshot is replaced with the current followers, so the next run compares
				// against this run's state.
				String resultString = new Gson().toJson(InstagramClient.followers);
				dataStore.setString("followers", resultString);
			}
		} catch (Exception e) {

		}
		// Set even when the try block failed silently, so a failed run is not retried while the
		// flag stays true.
		HomeActivity.isLoaded = true;
	}

	/**
	 * Returns the members of newlist that oldlist does not contain. Each one is stamped in place
	 * with the current time and a "dd MMM yyyy" date string, so the objects in newlist itself
	 * change. Returns null if an exception occurs.
	 */
	private ArrayList<UserSummary> findNewUsers(ArrayList<UserSummary> newlist,
												ArrayList<UserSummary> oldlist) {

		try {
			ArrayList<UserSummary> missing = new ArrayList<UserSummary>();
			for (int i = 0; i < newlist.size(); i++) {
				if (!oldlist.contains(newlist.get(i))) {
					UserSummary userSummary = newlist.get(i);
					userSummary.setDatetime(new Date());
					userSummary.setDateString(new SimpleDateFormat("dd MMM yyyy").format(new Date()));
					missing.add(userSummary);
				}
			}
			return missing;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * The reverse of findNewUsers: returns the members of oldlist missing from newlist, stamping
	 * the old-list objects in place. Returns null on an exception.
	 */
	private ArrayList<UserSummary> findMissingUsers(ArrayList<UserSummary> oldlist,
													ArrayList<UserSummary> newlist) {
		try {
			ArrayList<UserSummary> missing = new ArrayList<UserSummary>();
			for (int x = 0; x < oldlist.size(); x++) {
				if (!newlist.contains(oldlist.get(x))) {
					UserSummary userSummary = oldlist.get(x);
					userSummary.setDatetime(new Date());
					userSummary.setDateString(new SimpleDateFormat("dd MMM yyyy").format(new Date()));
					missing.add(userSummary);
				}
			}
			return missing;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void checkBlockedUsers(ArrayList<UserSummary>users){
		// The task iterates over this copy, so later changes to the passed list do not affect it.
		// The task starts only when there is at least one user to probe.
		pendingUsers=new ArrayList<UserSummary>(users);
		if(pendingUsers!=null&&pendingUsers.size()>0){
			new CheckBlockedTask().execute();
		}

	}
	/**
	 * Sends one UserActionRequest per pending username. A status of "ok" removes every blocked
	 * entry with that pk. A different status, an unparsable reply or a null reply appends the user
	 * as blocked. Any other exception ends the loop, but "true" is still returned, so
	 * onPostExecute saves whatever was gathered.
	 */
	private class CheckBlockedTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				for(int i=0;i<pendingUsers.size();i++){
					String statusResult = LoginActivity.loginClient.sendRequest(new UserActionRequest(0L,pendingUsers.get(i).getUsername()));
					if (statusResult != null) {
						try {
							JSONObject jsonObject = new JSONObject(statusResult);
							if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
								//not blocked, remove from the blocked list
								UserEntry userEntry=new UserEntry();
								userEntry.setPk(pendingUsers.get(i).getPk());
								userEntry.setFullName(pendingUsers.get(i).getFull_name());
								userEntry.setProfilePicUrl(pendingUsers.get(i).getProfile_pic_url());
								userEntry.setUsername(pendingUsers.get(i).getUsername());
								// Iterates from the end so that removing at j does not shift
								// entries that have not been checked yet.
								for (int j = blockedUsers.size() - 1; j >= 0; j--) {
									if (blockedUsers.get(j).getPk() == userEntry.getPk()) {
										blockedUsers.remove(j);
									}
								}
							}
							else {
								UserEntry userEntry=new UserEntry();
								userEntry.setPk(pendingUsers.get(i).getPk());
								userEntry.setFullName(pendingUsers.get(i).getFull_name());
								userEntry.setProfilePicUrl(pendingUsers.get(i).getProfile_pic_url());
								userEntry.setUsername(pendingUsers.get(i).getUsername());
								blockedUsers.add(userEntry);
							}
						}catch(JSONException e){
							e.printStackTrace();
							UserEntry userEntry=new UserEntry();
							userEntry.setPk(pendingUsers.get(i).getPk());
							userEntry.setFullName(pendingUsers.get(i).getFull_name());
							userEntry.setProfilePicUrl(pendingUsers.get(i).getProfile_pic_url());
							userEntry.setUsername(pendingUsers.get(i).getUsername());
							blockedUsers.add(userEntry);

						}
					}else{
						UserEntry userEntry=new UserEntry();
						userEntry.setPk(pendingUsers.get(i).getPk());
						userEntry.setFullName(pendingUsers.get(i).getFull_name());
						userEntry.setProfilePicUrl(pendingUsers.get(i).getProfile_pic_url());
						userEntry.setUsername(pendingUsers.get(i).getUsername());
						blockedUsers.add(userEntry);
					}
				}


			}
			catch (Exception e) {


			}
			return "true";
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after the loop, so the counter and the stored "blocking" JSON
			// both reflect the final list.
			blockerCountView.setText(blockedUsers.size()+"");
			String blockedUserResultString = new Gson().toJson(blockedUsers);
			dataStore.setString("blocking", blockedUserResultString);
		}

	}
	// Removes repeated pks from HomeActivity.admirers; the returned list stays empty
	private ArrayList<app.user.UserEntry>dedupeStalkers(ArrayList<app.user.UserEntry>stalkerslist){
		ArrayList<app.user.UserEntry>userEntries=new ArrayList<app.user.UserEntry>();
		// The call site passes HomeActivity.admirers itself, so each removal also shrinks the list
		// being scanned, and size() is re-read on every pass.
		for(int i=0;i<stalkerslist.size();i++){
			int repcount=0;
			for(int j=0;j<stalkerslist.size();j++){
				if(stalkerslist.get(i).getPk()==stalkerslist.get(j).getPk()){
					repcount++;
					if(repcount==1){

					}else{
						//remove item here.
						HomeActivity.admirers.remove(stalkerslist.get(j));
					}
				}
			}
		}
		return userEntries;
	}
	private ArrayList<app.user.UserEntry>distinctByPk(ArrayList<app.user.UserEntry>stalkerslist){
		// Matching pairs are found in the original list while removals go to the copy, so indices
		// stay stable during the scan. Each later entry with an already-seen pk is passed to
		// List.remove, which drops the first element of the copy equal to it. For pks [1, 2, 2,
		// 3], the second pk-2 entry is the one passed to remove.
		ArrayList<app.user.UserEntry>usersUnique=new ArrayList<app.user.UserEntry>(stalkerslist);
		for(int i=0;i<stalkerslist.size();i++){
			int repcount=0;
			for(int j=0;j<stalkerslist.size();j++){
				if(stalkerslist.get(i).getPk()==stalkerslist.get(j).getPk()){
					repcount++;
					if(repcount==1){

					}else{
						//remove item here.
						usersUnique.remove(stalkerslist.get(j));
					}
				}
			}
		}
		return usersUnique;
	}

}
