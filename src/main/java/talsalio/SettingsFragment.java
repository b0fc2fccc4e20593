/*
 * Settings screen that inflates its layout and wires five text rows to actions. Logout asks for
 * confirmation, then wipes the encrypted preference file and the shared static lists and
 * references held by other classes, opens LoginActivity and finishes the host activity. Rate opens
 * the app's store page, share sends a plain-text promotion, feedback opens an email chooser, and
 * privacy opens PolicyActivity. Each handler needs the fragment to be attached, since all of them
 * call getActivity.
 */
package talsalio;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.followertracker.analyzer.R;
import com.followertracker.igviewer.PolicyActivity;

import instagram.Base64Decoder;
import instagram.InstagramClient;

public class SettingsFragment extends android.support.v4.app.Fragment {
	
	private View rootView;
	private ROBOTOBoldTextView privacyView;
	private ROBOTOBoldTextView feedbackView;
	private ROBOTOBoldTextView rateView;
	private ROBOTOBoldTextView shareView;
	private ROBOTOBoldTextView logoutView;

	/**
	 * Both arguments are ignored; every call returns a fresh fragment with no arguments bundle.
	 */
	public static android.support.v4.app.Fragment newInstance(int sectionNumber, String TitleName) {
		SettingsFragment fragment = new SettingsFragment();
		return fragment;
	}

	public SettingsFragment() {
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.settingslay, container, false);
		privacyView = (ROBOTOBoldTextView) rootView.findViewById(R.id.private_privacy);
		feedbackView = (ROBOTOBoldTextView) rootView.findViewById(R.id.feedback);
		rateView = (ROBOTOBoldTextView) rootView.findViewById(R.id.rateus);
		shareView = (ROBOTOBoldTextView) rootView.findViewById(R.id.shareit);
		logoutView = (ROBOTOBoldTextView) rootView.findViewById(R.id.logout);
		
		logoutView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(getActivity());
				alertDialog.setTitle("Are you sure to logout??")
				.setMessage("Removed All data, Open again and get new details of your accounts.")
				.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The dialog closes first, so it is gone even if the cleanup below throws.
						dialog.dismiss();
						try {
							// The name, password and encryptKeys value must match the ones used
							// when the entries were written. Otherwise encodeKey yields different
							// names and remove finds nothing.
							EncryptedPreferences pref = new EncryptedPreferences(
									getActivity(), Base64Decoder.decode("SUdEQVRB"),
									Base64Decoder.decode("RGhhbnVTSEAyMzExMTc="), true);
							pref.remove("login");
							// clearAll then empties the whole preference file, not just the login
							// entry.
							pref.clearAll();
							
							// These four collections are cleared without a null check; if any is
							// null, the NullPointerException is caught below, the remaining
							// cleanup is skipped and the screen does not move to login.
							InstagramClient.followers.clear();
							InstagramClient.following.clear();
							
							InstagramClient.mutualUsers.clear();
							InstagramClient.usersByPk.clear();
							
							
							// The remaining statics are null-checked before clearing, so a screen
							// that never filled its list does not stop the logout.
							if(InsightFragment.likedMedia!=null)
								InsightFragment.likedMedia.clear();
							
							if(InsightFragment.userMedia!=null)
								InsightFragment.userMedia.clear();
							
							
							if(ProfileInsightFragment.mutualUsers!=null)
								ProfileInsightFragment.mutualUsers.clear();
							
							if(ProfileInsightFragment.friendUsers!=null)
								ProfileInsightFragment.friendUsers.clear();
							
							if(ProfileInsightFragment.notFriendUsers!=null)
								ProfileInsightFragment.notFriendUsers.clear();
							
							
							if(EnagagementActivity.topLikerCounts!=null)
								EnagagementActivity.topLikerCounts.clear();
							
							
							if(EnagagementActivity.notFollowingUsers!=null)
								EnagagementActivity.notFollowingUsers.clear();
							
							if(EnagagementActivity.usersByUsername!=null)
								EnagagementActivity.usersByUsername.clear();
							
							if(EnagagementActivity.mostLikedCounts!=null)
								EnagagementActivity.mostLikedCounts.clear();
							
							
							
							if(MediaReportActivity.mostLikedMedia!=null)
								MediaReportActivity.mostLikedMedia.clear();
							
							if(MediaReportActivity.mostCommentedMedia!=null)
								MediaReportActivity.mostCommentedMedia.clear();
							
							if(MediaReportActivity.popularMedia!=null)
								MediaReportActivity.popularMedia.clear();
							
							// These references are dropped rather than cleared, so later code sees
							// null until they are loaded again.
							InstagramClient.inbox = null;
							InstagramClient.profileResponse = null;
							InstagramClient.directInbox = null;
							
							if(HomeActivity.admirers!=null)
								HomeActivity.admirers.clear();
							
							
						  	if(HomeActivity.recentVisitors!=null)
							HomeActivity.recentVisitors.clear();
						  	
						  	
						  	
						  	
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							startActivity(intent);
							// Finishing the host activity after starting login keeps back
							// navigation from returning to the logged-in screens.
							getActivity().finish();
						} catch (NullPointerException e) {
							// Errors are only printed; the user stays on the settings screen with
							// the dialog closed.
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				})
				.show();
				
			}
		});
		
		rateView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String packageName = getActivity().getPackageName();
				  try {
				    // The market scheme is handled by an installed store app.
				    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
				  } 
				  catch (android.content.ActivityNotFoundException anfe) {
				    // With no app for the market URI, the same page opens over http in a browser.
				    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
				  }
			}
		});
		
		shareView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent sharingIntent = new Intent();
	            sharingIntent.setAction(Intent.ACTION_SEND);
				// The link uses the running package name, so it points at whichever build is
				// installed.
				String shareBody = "Find out who stalks, Who unfollow, who blocks, who is my best followers, Top likers..etc insort best Follower Analyzer App.\n\n"
						+ "Hey check out my app at:"
						+ " https://play.google.com/store/apps/details?id="
						+ getActivity().getPackageName();
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"Superwho - Who Stalks & Find Best Followers");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						shareBody);
				// Any app that accepts plain text may appear as a share target.
				sharingIntent.setType("text/plain");
				startActivity(sharingIntent);
			}
		});
		
		feedbackView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_SEND);
				// The rfc822 type narrows the chooser to apps that handle email messages.
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
				i.putExtra(Intent.EXTRA_SUBJECT,
						"Superwho - Who Stalks My Profile");
				i.putExtra(Intent.EXTRA_TEXT, "Hello, Share your feedback here");
				try {
					startActivity(Intent.createChooser(i, "Send mail..."));
				} catch (android.content.ActivityNotFoundException ex) {
					// With no email app the chooser cannot start, so a short toast explains why
					// nothing opened.
					Toast.makeText(getActivity(),
							"There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		privacyView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens PolicyActivity on top of the host activity without finishing it, so back
				// returns here.
				startActivity(new Intent(getActivity(),
						PolicyActivity.class));
			}
		});
		

		// The click listeners above all hold the views found from this layout, so the fields stay
		// valid as long as this view lives.
		return rootView;
	}
	

	}
