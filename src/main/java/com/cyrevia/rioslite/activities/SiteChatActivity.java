package com.cyrevia.rioslite.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.garteren.RiosSiteClient;
import app.garteren.TalkGroupRegistry;
import app.settings.ChatItem;
import app.settings.ChatSession;
import app.settings.FileUtils;
import app.settings.Port;

import com.cyrevia.chat.ChatController;
import com.cyrevia.rioslite.FileActionListener;
import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.ports.ChatScriptAdapter;

import java.io.File;

/**
 * One chat session: its messages and a send box, plus sending a picture from the camera or files
 * picked on the device. Extras: "sessionId" (ChatSession.number), "siteId", "notification" (opened
 * from the chat notification). A received picture or file shows as "|path"; tapping it opens the
 * snapshot viewer.
 */
public class SiteChatActivity extends SiteViewBaseActivity implements FileActionListener {

	static final int REQUEST_PICTURE = 6;

	ChatSession session;
	ChatScriptAdapter adapter;
	ListView listView;
	EditText textBox;
	int shownEntries = 0;
	File pictureFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.site_chat_layout);
		listView = (ListView) findViewById(R.id.lv_chat_messages);
		textBox = (EditText) findViewById(R.id.et_chat_text);
		adapter = new ChatScriptAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openEntry(session.getEntry(position));
			}
		});

		int number = getIntent().getIntExtra("sessionId", -1);
		for (ChatSession s : TalkGroupRegistry.getChats()) {
			if (s.number == number)
				session = s;
		}
		if (session == null) {
			showMessage("Error loading chat session.");
			finish();
			return;
		}
		((TextView) findViewById(R.id.tv_chat_title)).setText(session.name);
		if (getIntent().getBooleanExtra("notification", false))
			RiosSiteClient.notifyService(33, null);
		// A chatroom opened for the first time asks the site for its recent messages.
		if (session.mode == ChatSession.ChatMode.New && session.entryCount() == 0)
			ChatController.getInstance().requestChatroomHistory(session.getChatroom().getCrid());
		showNewEntries();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (session != null) {
			ChatController.getInstance().setCurrentSession(session);
			session.unreadCount = 0;
			showNewEntries();
		}
	}

	@Override
	protected void onPause() {
		ChatController.getInstance().setCurrentSession(null);
		super.onPause();
	}

	@Override
	protected void dispatchMessage(Message msg) {
		super.dispatchMessage(msg);
		switch (msg.what) {
			case 18:
			case 6:
				showNewEntries();
				session.unreadCount = 0;
				break;
		}
	}

	/** Appends the session's entries not shown yet (the script only grows). */
	void showNewEntries() {
		while (shownEntries < session.entryCount()) {
			ChatItem item = session.getEntry(shownEntries++);
			String line = item.toString();
			if (item.text.startsWith("|"))
				line = String.format("%s: [%s]", item.getSenderName(), new File(item.text.substring(1)).getName());
			adapter.addLine(item.isMine() ? 2 : 1, line);
		}
	}

	void openEntry(ChatItem item) {
		if (item == null || !item.text.startsWith("|"))
			return;
		Intent i = new Intent(this, SnapshotViewerActivity.class);
		i.putExtra("img_path", item.text.substring(1));
		startActivity(i);
	}

	public void onSendClicked(View v) {
		String text = textBox.getText().toString();
		if (text.length() == 0)
			return;
		if (session.mode == ChatSession.ChatMode.New) {
			session.addMessage(ChatController.getInstance().sendTextMessage(session.getChatroom().getCrid(), text));
		} else {
			getCurrentSite().sendPortMessage(session.getLegacyPorts(), text);
			session.addText(Port.selectedPortId, text);
		}
		textBox.setText("");
		showNewEntries();
	}

	public void onPictureClicked(View v) {
		File dir = new File(FileUtils.getAppFilesDir(), "RIOSLite/Snapshot");
		dir.mkdirs();
		FileUtils.getSentSnapshotDir();
		pictureFile = new File(dir, FileUtils.newTimestampedFileName("jpg"));
		Uri uri = FileProvider.getUriForFile(this, "com.cyrevia.rioslite.chatpicsprovider", pictureFile);
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivityForResult(i, REQUEST_PICTURE);
	}

	public void onFileClicked(View v) {
		openFilePicker();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK)
			return;
		if (requestCode == REQUEST_PICTURE && pictureFile != null && pictureFile.exists()) {
			new SnapshotSendTask(this, session).execute(pictureFile);
		} else if (requestCode == 8 && data.getIntExtra("fileCount", -1) > 0) {
			for (String path : data.getStringExtra("files").split("\\|")) {
				if (path.length() == 0)
					continue;
				File file = new File(path);
				saveFile(file, session.mode == ChatSession.ChatMode.New
						&& ChatController.getInstance().sendChatFile(session.getChatroom().getCrid(), file));
			}
		}
	}

	@Override
	public void saveFile(File file, boolean sent) {
		if (!sent) {
			showMessage("Error sending " + file.getName());
			return;
		}
		session.addText(Port.selectedPortId, "|" + file.getAbsolutePath());
		showNewEntries();
	}

	@Override
	public void onSnapshotSendTask(SnapshotSendTask task) {
		showMessage("Picture not sent.");
	}
}
