/*
 * Shows the registry's video feeds and keeps them in step with nets and alert frames received
 * through handleMessage. Code 2 drops feeds whose channel no longer has an active talk group or
 * video, and resets site state when a qualifying member port lacks a feed. Code 22 only redraws.
 * Code 29 handles frames with id 131366, deleting a feed or resetting state according to the
 * payload. The add button forces a full reset, and the camera button works only when the site
 * reports a camera view.
 */
package com.cyrevia.rioslite.frags;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import app.garteren.RiosSiteClient;
import app.garteren.TalkGroupRegistry;
import app.settings.Frame;
import app.settings.NetEntry;
import app.settings.Port;
import app.settings.VideoTrack;

import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.ports.VideoFeedAdapter;

import java.util.ArrayList;

public class VideoFeedFragment extends BaseFragment {

	private View rootView;
	private ListView feedList;
	private VideoFeedAdapter videoAdapter;
	private Button launchCamButton;

	@Override
	public void handleMessage(Message msg) {

		super.handleMessage(msg);

		// Nets arrived. Refresh
		switch (msg.what) {

		case 2:

			NetEntry netData = (NetEntry) msg.obj;

			if (RiosSiteClient.getLogonSite().isLogonComplete()) {

				boolean resetNeeded = false;
				// Feeds are collected first and deleted after the scan, because deleting inside
				// the index loop over getFeeds() would shift the list and skip entries.
				ArrayList<VideoTrack> feedsToDelete = new ArrayList<VideoTrack>();

				// Check all feeds in play (Registry) to see if their talkgroup
				// or video has disappeared
				for (int f = 0; f < TalkGroupRegistry.getFeeds().size(); f++) {

					VideoTrack feed = TalkGroupRegistry.getFeeds().get(f);
					if (!TalkGroupRegistry.hasActiveTalkGroupOrVideo(feed.channel))
						feedsToDelete.add(feed);

				}

				if (netData != null) {

					// A reset is needed if a qualifying member port has no feed
					for (int i = 0; i < netData.members.length; i++) {
						// A port qualifies when its note flag is set and its priority exceeds 1,
						// so priority 2 counts and priority 1 does not.
						Port port = TalkGroupRegistry.findPort(netData.members[i].address);
						if (port.isNoteSet() && port.getPriority() > 1) {
							if (TalkGroupRegistry.findFeed(port.portId) == null)
								resetNeeded = true;

						}

					}
				}

				// Delete unrelated feeds.
				for (int d = 0; d < feedsToDelete.size(); d++) {

					VideoTrack feed = feedsToDelete.get(d);
					TalkGroupRegistry.deleteFeed(feed.channel);

				}

				// Reset state if needed
				if (resetNeeded)
					RiosSiteClient.getLogonSite().resetState(false);

				// The list is redrawn only when feeds were deleted; a reset alone does not redraw
				// here.
				if (feedsToDelete.size() > 0)
					videoAdapter.notifyDataSetChanged();

			}

			break;
		case 22:
			videoAdapter.notifyDataSetChanged();
			break;

		case 29:
			Frame frame = (Frame) msg.obj;
			if (frame.frameId == 131366) {

				// The payload picks the action. 0 deletes the feed on the channel in
				// frame.reserved and redraws only if the delete succeeded. 2 resets state if that
				// channel is still active and logon is complete. Other values do nothing.
				int alertType = frame.getPayloadAsInt();
				switch (alertType) {

				case 0:

					if (TalkGroupRegistry.deleteFeed(frame.reserved)) {
						videoAdapter.notifyDataSetChanged();
					}

					break;
				case 2:

					if (TalkGroupRegistry.hasActiveTalkGroupOrVideo(frame.reserved)
							&& RiosSiteClient.getLogonSite().isLogonComplete())
						RiosSiteClient.getLogonSite().resetState(false);

					break;

				}
			}

			break;

		}

	}

	@Override
	public void refresh() {

		if (videoAdapter != null)
			videoAdapter.notifyDataSetChanged();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (videoAdapter == null) {
			videoAdapter = new VideoFeedAdapter(activity, getLogonSite());
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.frag_video_feeds, container, false);
		feedList = (ListView) rootView.findViewById(R.id.videofeed_list);

		feedList.setSmoothScrollbarEnabled(true);
		if (videoAdapter != null)
			feedList.setAdapter(videoAdapter);

		Button btnAdd = (Button) rootView.findViewById(R.id.btn_new_item);
		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Passes true, unlike the message paths, which reset with false.
				if (getLogonSite() != null)
					getLogonSite().resetState(true);

			}

		});

		launchCamButton = (Button) rootView.findViewById(R.id.btn_launch_cam);
		// Disabled by default and enabled only when the site exists and its camera view flag is
		// set.
		launchCamButton.setEnabled(false);

		if (getLogonSite() != null
				&& getLogonSite().udbHandler.getViews()
						.getCameraView()) {
			launchCamButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					siteActivity.openCamera();

				}
			});
			launchCamButton.setEnabled(true);
		}

		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Redraws on resume to show registry changes made while the fragment was paused.
		if (videoAdapter != null)
			videoAdapter.notifyDataSetChanged();

	}
}
