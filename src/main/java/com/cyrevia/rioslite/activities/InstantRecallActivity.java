package com.cyrevia.rioslite.activities;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyrevia.sound.AudioStreamReceiver;

import java.util.ArrayList;

/**
 * Lists the streams received lately and replays the one tapped.
 */
public class InstantRecallActivity extends SiteViewBaseActivity
{
	ListView listView;
	ArrayAdapter<String> adapter;
	final ArrayList<AudioStreamReceiver.Stream> recent = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		listView = new ListView(this);
		setContentView(listView);
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				final AudioStreamReceiver.Stream stream = recent.get(position);
				// playQueued plays to the end before it returns
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						AudioStreamReceiver.getInstance().playQueued(stream);
					}
				}, "InstantRecall").start();
			}
		});
		initSiteView();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		refreshList();
	}

	/** Stream updates (10) and new streams (64) refresh the list. */
	@Override
	protected void dispatchMessage(Message msg)
	{
		if (msg.what == 10 || msg.what == 64)
		{
			refreshList();
		}
		super.dispatchMessage(msg);
	}

	void refreshList()
	{
		recent.clear();
		recent.addAll(AudioStreamReceiver.getInstance().streams);
		adapter.clear();
		for (AudioStreamReceiver.Stream stream : recent)
		{
			adapter.add(stream.getRxInfo() + "\n" + stream.getLastRxTime());
		}
		adapter.notifyDataSetChanged();
	}
}
