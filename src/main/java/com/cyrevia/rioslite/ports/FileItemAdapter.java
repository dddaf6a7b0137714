package com.cyrevia.rioslite.ports;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.transfer.FileElement;
import app.transfer.ScheduledTransmission;
import app.transfer.ToneData;
import app.transfer.TransferEntry;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The files of one file-transfer request, one row each with the file name and its progress: the
 * bytes sent for an upload (the request's destination is this port), the bytes received and the
 * transfer state for a download. Each row is tagged with its FileItemData.
 */
public class FileItemAdapter extends BaseAdapter {

	/** One file of the request and the row showing it. */
	public class FileItemData {
		public FileElement fileElement;
		TextView statusView;

		FileItemData(FileElement fileElement) {
			this.fileElement = fileElement;
		}

		String describe() {
			long done = 0;
			String state = ToneData.describeFileStatus(fileElement.fileStatus);
			if (request.isSingleDestination()) {
				done = fileElement.timestamp;
			} else {
				for (TransferEntry entry : request.selectTransfers()) {
					if (entry.file == fileElement) {
						done = entry.bytesDone;
						state = ToneData.describeTransferState(entry.status);
					}
				}
			}
			return String.format(Locale.US, "%s  %d / %d bytes", state, done, fileElement.fileSize);
		}

		/** Shows the file's current progress in its row. */
		public void update() {
			if (statusView != null)
				statusView.setText(describe());
		}
	}

	Activity context;
	ScheduledTransmission request;
	ArrayList<FileItemData> items = new ArrayList<>();

	public FileItemAdapter(Activity context) {
		this.context = context;
	}

	public void setRequest(ScheduledTransmission request) {
		this.request = request;
	}

	/** Rebuilds the rows from the request's files. */
	public void refresh() {
		items.clear();
		if (request != null) {
			request.linkFiles();
			for (FileElement f : request.files)
				items.add(new FileItemData(f));
		}
	}

	public FileItemData findItem(FileElement file) {
		for (FileItemData d : items) {
			if (d.fileElement == file)
				return d;
		}
		return null;
	}

	@Override
	public void notifyDataSetChanged() {
		// files may have been added or removed since the last refresh
		if (request != null && items.size() != request.files.size())
			refresh();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public FileItemData getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null)
			row = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		else if (row.getTag() instanceof FileItemData)
			((FileItemData) row.getTag()).statusView = null;
		FileItemData data = getItem(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(data.fileElement.getFileName());
		data.statusView = (TextView) row.findViewById(android.R.id.text2);
		data.update();
		row.setTag(data);
		return row;
	}
}
