/*
 * Shows the insight menu screen: it inflates the layout, sets the header title and turns two
 * layout areas into buttons, one opening EnagagementActivity and the other MediaReportActivity.
 * newInstance builds the fragment with an argument bundle, and onCreateView also loads the default
 * preferences and the "IGDATA" preferences.
 */
package talsalio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.followertracker.analyzer.R;

import app.user.FeedItem;

import java.util.ArrayList;

public class InsightFragment extends Fragment {
	private View rootView;
	LinearLayout insightLayout,mediaLayout;
	SharedPreferences defaultPrefs,igPrefs;
	public static ArrayList<FeedItem>userMedia,likedMedia;
	/**
	 * The argument bundle stores pos + 1 under "position" and the given type under "type", so a
	 * pos of 0 is stored as position 1.
	 */
	public static Fragment newInstance(int pos, String type) {
		InsightFragment instagramFragment = new InsightFragment();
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
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.insight_fragment, container,
				false);
		// Both preference stores are taken from the host activity, which is attached by the time
		// onCreateView runs.
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		igPrefs = getActivity().getSharedPreferences("IGDATA", Context.MODE_PRIVATE);
		ROBOTOBoldTextView headerTitle=rootView.findViewById(R.id.title_);
		headerTitle.setText("IG Insight");
		insightLayout=rootView.findViewById(R.id.userinsight);
		insightLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), EnagagementActivity.class));
			}
		});
		mediaLayout=rootView.findViewById(R.id.mediainsight);
		mediaLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), MediaReportActivity.class));
			}
		});
		return rootView;
	}

}
