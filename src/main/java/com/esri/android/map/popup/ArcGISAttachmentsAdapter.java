/*
 * Shows the attachments of a popup's feature as tiles and keeps track of pending edits to them.
 * The constructor resolves the feature's object id and fetches existing attachments, either
 * through an AttachmentManager when the layer has a URL or from a GeodatabaseFeatureTable, and
 * stores each one as CURRENT in an insertion-ordered map. addAttachment copies a local file into
 * attachment storage as NEW, and a tile's menu marks an entry DELETED or drops a NEW one;
 * getNewAttachmentFiles and getDeletedIds read that map when edits are saved. Each AttachmentView
 * tile downloads its file on click, reports progress through its own handler, shows an image
 * thumbnail or a colour chosen by content type, and opens downloaded files with an ACTION_VIEW
 * intent. Refreshes that can start off the UI thread go through a main-looper handler.
 */
package com.esri.android.map.popup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.android.map.AttachmentManager;
import com.esri.android.map.ags.ArcGISPopupInfo;
import com.esri.core.geodatabase.GeodatabaseFeatureTable;
import com.esri.core.map.AttachmentInfo;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.popup.PopupInfo;
import com.esri.core.table.FeatureTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;

/**
 * The adapter that renders ArcGIS attachments in a popup.
 */
public class ArcGISAttachmentsAdapter implements ListAdapter, PopupEditable {

	Context context;

	/**
	 * List views register here through registerDataSetObserver; notifyDataSetChanged and
	 * notifyDataSetInvalidated fan out to them.
	 */
	private final DataSetObservable dataSetObservable = new DataSetObservable();

	/**
	 * Maps each attachment to its pending edit state. DELETED entries stay in the map so
	 * getDeletedIds can report them, but getCount and getItem skip them. Insertion order sets the
	 * order of visible positions, and putting an existing key again keeps its place.
	 */
	protected LinkedHashMap<AttachmentInfo, ATTACHMENT_STATUS> mAttachmentInfos = new LinkedHashMap<AttachmentInfo, ATTACHMENT_STATUS>();

	/**
	 * CURRENT entries came from the service or table, NEW ones were added locally and are not yet
	 * saved, and DELETED ones existed before and are marked for removal.
	 */
	enum ATTACHMENT_STATUS {
		CURRENT, NEW, DELETED
	}

	Popup popup;
	AttachmentManager attachmentManager;
	/**
	 * Absolute path of the attachment manager's download directory. A tile counts as downloaded
	 * when its file already exists under this directory.
	 */
	String downloadDir;
	/**
	 * Tile width in pixels, also used as the bound when downsampling image thumbnails in
	 * loadBitmap.
	 */
	int columnWidth = 300;
	/**
	 * Holds 1 dp until the end of the constructor, which converts it to pixels.
	 */
	private int spacingDp = 1;

	private static final int MSG_REFRESH = 0;
	private static final int MSG_ADDED = 1;

	private boolean editMode = false;
	/**
	 * Source of ids for attachments added locally. It is post-decremented, so the first new
	 * attachment gets id 0, the next -1, then -2, and no two share an id.
	 */
	private int tempId;
	/**
	 * Bound to the main looper, so a refresh sent from any thread notifies the observers on the UI
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper(),
			new Handler.Callback() {

				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case MSG_REFRESH:
						ArcGISAttachmentsAdapter.this.notifyDataSetChanged();
						break;
					}
					return false;
				}
			});

	private boolean attachmentsLoaded = false;

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	public int getColumnWidth() {
		return columnWidth;
	}

	@Override
	public int getCount() {
		// Counts only entries that are not DELETED. For example {A: CURRENT, B: DELETED, C: NEW}
		// gives 2.
		int count = 0;
		if ((mAttachmentInfos != null) && !mAttachmentInfos.isEmpty()) {
			for (ATTACHMENT_STATUS status : mAttachmentInfos.values()) {
				if (!ATTACHMENT_STATUS.DELETED.equals(status)) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Rebuilds the visible list in map order without DELETED entries, then indexes it, so the cost
	 * grows with the map size. In the example {A: CURRENT, B: DELETED, C: NEW}, position 1 returns
	 * C, and any position at or past the visible count returns null.
	 */
	public AttachmentInfo getItem(int position) {
		AttachmentInfo info = null;
		List<AttachmentInfo> attachmentInfos = new ArrayList<AttachmentInfo>();

		if (!(mAttachmentInfos == null) && !mAttachmentInfos.isEmpty()) {
			for (AttachmentInfo ai : mAttachmentInfos.keySet()) {
				if (!mAttachmentInfos.get(ai).equals(ATTACHMENT_STATUS.DELETED)) {
					attachmentInfos.add(ai);
				}
			}
			if (attachmentInfos.size() > position) {
				info = attachmentInfos.get(position);
			}
		}

		return info;
	}

	public long getItemId(int position) {
		return position;
	}

	public int getItemViewType(int position) {
		return 0;
	}

	/**
	 * A new AttachmentView is built on every call and convertView is not reused. The tile is
	 * columnWidth pixels wide and 133 dp tall, and it takes the adapter's current edit mode. An
	 * out-of-range position yields null.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		AttachmentInfo ai = getItem(position);
		if (ai != null) {
			view = new AttachmentView(context, ai);
			((AttachmentView) view).setLayoutParams(new AbsListView.LayoutParams(
					columnWidth, PopupUtil.convertDpInPixels(context, 133)));

			((AttachmentView) view).setEditMode(editMode);

		} else {
			view = null;
		}

		return view;
	}

	public int getViewTypeCount() {
		return 1;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isEmpty() {
		return false;
	}

	public boolean isEnabled(int position) {
		return true;
	}

	/**
	 * Notifies observers on the calling thread. Callers off the UI thread post MSG_REFRESH
	 * instead.
	 */
	public void notifyDataSetChanged() {
		dataSetObservable.notifyChanged();
	}

	public void notifyDataSetInvalidated() {
		dataSetObservable.notifyInvalidated();
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		dataSetObservable.registerObserver(observer);
	}

	public void setColumnWidth(int columnWidth) {
		this.columnWidth = columnWidth;
	}

	/**
	 * Switches the attachment views into or out of edit mode, in which the
	 * attachment options (such as deletion) can be opened.
	 */
	public void setEditMode(boolean editable) {
		// Acts only on a real change. The refresh makes the list call getView again, so every tile
		// is rebuilt with the new mode.
		if (editable != editMode) {
			editMode = editable;
			handler.sendEmptyMessage(MSG_REFRESH);
		}
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		dataSetObservable.unregisterObserver(observer);
	}

	/** Used to listen for Attachment related events internally */
	interface InternalAttachmentAdapterListener {
		void onAttachmentAdded(AttachmentInfo attachmentInfo);

		void onAttachmentRemoved(AttachmentInfo attachmentInfo);

		void onAttachmentRetrieving();

		/**
		 * @param attachmentInfos
		 *            a list of the retrieved attachment infos
		 */
		void onAttachmentsRetrieved(List<AttachmentInfo> attachmentInfos);
	}

	/**
	 * Receives add, remove and retrieval events. It may be null, and every call site checks before
	 * using it.
	 */
	InternalAttachmentAdapterListener listener;

	InternalAttachmentAdapterListener getListener() {
		return listener;
	}

	/**
	 * @return true if the attachments have been retrieved and there are none.
	 */
	boolean isLoadedAndEmpty() {
		// attachmentsLoaded is set only after a retrieval callback has finished, so before that
		// this returns false even when the map is empty. A NEW entry also makes it false.
		return attachmentsLoaded && mAttachmentInfos != null && mAttachmentInfos.isEmpty();
	}

	void setListener(InternalAttachmentAdapterListener listener) {
		this.listener = listener;
	}

	/**
	 * Adds a new Attachment from a URI and marks it to be uploaded as a new
	 * Attachment for this feature.
	 * 
	 * @param uri
	 *            - The Uri of the Attachment
	 */
	void addAttachment(Uri uri) {
		// Only content and file URIs are handled. Any other scheme leaves file null and nothing is
		// added.
		File file = null;

		// Content URIs are resolved to a file path through the "_data" column. The extension is
		// lowercased, so "/sdcard/IMG_1.JPG" becomes "/sdcard/IMG_1.jpg"; a path without a dot is
		// kept as it is.
		if ("content".equals(uri.getScheme())) {
			String[] filePathColumn = { "_data" };
			// Looks up the file path of a content URI through its "_data" column and reads the
			// first row.
			Cursor cursor = context.getContentResolver().query(uri,
					filePathColumn, null, null, null);
			int columnIndex = cursor
					.getColumnIndexOrThrow("_data");
			cursor.moveToFirst();

			String path = cursor.getString(columnIndex);
			if (path != null) {
				String extension = path.lastIndexOf(".") < 0 ? "" : path.substring(path.lastIndexOf("."));
				String newPath = path.replace(extension,
						extension.toLowerCase());
				file = new File(newPath);
			}
		} else if ("file".equals(uri.getScheme())) {
			try {
				// Goes through java.net.URI to build the File. A malformed URI leaves file null,
				// so nothing is added.
				file = new File(new URI(uri.toString()));
			} catch( URISyntaxException e) {
				//nothing to do here
			}
		}
		if (file != null) {
			// On success the entry is stored as NEW, the listener is told, a refresh is posted and
			// the popup listener is told the popup was modified. If createAttachmentInfo returns
			// null, none of this happens.
			AttachmentInfo attInfo = createAttachmentInfo(file);
			if (attInfo != null) {
				mAttachmentInfos.put(attInfo, ATTACHMENT_STATUS.NEW);
				if (listener != null) {
					listener.onAttachmentAdded(attInfo);
				}
				handler.sendEmptyMessage(MSG_REFRESH);
				if (popup.getPopupListener() != null) {
					popup.getPopupListener().onPopupModified();
				}
			}
		}
	}

	/**
	 * Gets the name of the file used to store an attachment in the local
	 * download directory.
	 * 
	 * @param info
	 *            The AttachmentInfo for which a file name is needed.
	 * 
	 * @return A String containing the name of the file or NULL if the necessary
	 *         information for naming the file is missing.
	 */
	String getAttachmentFileName(AttachmentInfo info) {

		// Returns null unless the popup info is an ArcGISPopupInfo with a layer name. Callers that
		// build a File from the result must handle that null.
		if (!(popup.getPopupInfo() instanceof ArcGISPopupInfo)) {
			return null;
		}

		ArcGISPopupInfo arcGISPopupInfo = (ArcGISPopupInfo) popup
				.getPopupInfo();
		if (arcGISPopupInfo.getLayerName() == null) {
			return null;
		}
		// Layer name, object id, attachment id and name are joined with underscores. For example
		// layer "Parcels", objectId 12, id -1 and name "a.jpg" give "Parcels_12_-1_a.jpg". The id
		// keeps apart two attachments that share a file name.
		return toFileName(arcGISPopupInfo.getLayerName() + "_" + objectId + "_"
				+ info.getId() + "_" + info.getName());
	}

	/**
	 * Replaces path separators so that the given name denotes a single file
	 * inside the download directory.
	 */
	private static String toFileName(String name) {
		// For example "a/b\c" becomes "a_b_c", so a name cannot reach into a subdirectory.
		return name.replace('/', '_').replace('\\', '_');
	}

	/**
	 * Creates a new instance of AttachmentInfo and copies the passed in File
	 * into the attachment storage.
	 * 
	 * @param file
	 *            the file to attach
	 * @return AttachmentInfo - The newly created instance of AttachmentInfo
	 */
	AttachmentInfo createAttachmentInfo(File file) {

		// The info is built by writing JSON and parsing it back with AttachmentInfo.fromJson. Its
		// id is tempId, which counts down from 0 so each new attachment has its own, and the
		// content type is guessed from the extension, falling back to application/octet-stream.
		AttachmentInfo attInfo = null;

		// Returns null for a null or missing file, so addAttachment adds nothing.
		if ((null == file) || !file.exists()) {
			return null;
		}

		String jsonString = null;
		try {

			JsonFactory jsonFactory = new JsonFactory();
			StringWriter sw = new StringWriter();
			JsonGenerator jg = jsonFactory.createJsonGenerator(sw);

			jg.writeStartObject();
			jg.writeNumberField("id", tempId--);
			jg.writeNumberField("size", file.length());
			jg.writeStringField("name", file.getName());
			// For example "/sdcard/photo.jpg" yields extension "jpg", which MimeTypeMap maps to
			// its type. A path with no dot, or an extension MimeTypeMap does not know, keeps
			// application/octet-stream.
			String mimeType = "application/octet-stream";
			String path = file.getAbsolutePath();
			if (path.contains(".")) {
				String ext = path.substring(path.lastIndexOf(".") + 1);
				if ((ext != null) && !"".equals(ext)) {
					String guessedType = MimeTypeMap.getSingleton()
							.getMimeTypeFromExtension(ext);
					if (guessedType != null) {
						mimeType = guessedType;
					}
				}
			}

			jg.writeStringField("contentType", mimeType);
			jg.writeEndObject();

			// Closing the generator flushes it into the StringWriter, and that must happen before
			// toString reads the JSON.
			jg.close();
			jsonString = sw.toString();
			sw.close();

		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A failed generation leaves jsonString null and the parser is skipped. Parse errors are
		// swallowed, so attInfo stays null and the caller adds nothing.
		try {
			JsonParser jp = null;
			if (null != jsonString) {
				jp = new JsonFactory().createJsonParser(jsonString);
			}

			if (null != jp) {
				jp.nextToken();
				attInfo = AttachmentInfo.fromJson(jp);
			}
		} catch (Exception e) {

		}

		// The file is copied under the same name that getNewAttachmentFiles later resolves. If no
		// name can be built, nothing is copied but the info is still returned.
		if (attInfo != null) {
			String fileName = getAttachmentFileName(attInfo);
			if (null != fileName) {
				copyFile(file, attachmentManager.getAttachmentFile(fileName));
			}
		}

		return attInfo;
	}

	/**
	 * Utility method to copy one file to another.
	 * 
	 * @param src
	 *            the file to copy
	 * @param dst
	 *            the file to copy to
	 */
	private void copyFile(File src, File dst) {

		// Copies the whole source with a single FileChannel.transferFrom at position 0. A missing
		// source returns without doing anything, an existing destination is overwritten by the
		// truncating FileOutputStream, and I/O errors are logged rather than thrown. Both streams
		// are closed in finally.
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		FileInputStream in = null;
		FileOutputStream out = null;

		if (!src.exists()) {
			return;
		}

		try {
			if (!dst.exists()) {
				dst.createNewFile();
			}

			in = new FileInputStream(src);
			inChannel = in.getChannel();
			out = new FileOutputStream(dst);
			outChannel = out.getChannel();

			if ((null != outChannel) && (null != inChannel)) {
				outChannel.transferFrom(inChannel, 0, inChannel.size());
			}

		} catch (FileNotFoundException e) {
			Log.e("ArcGIS", "Error copying the file", e);
		} catch (IOException e) {
			Log.e("ArcGIS", "Error copying the file", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Returns, in map order, the storage file of each NEW entry, found by the same file name that
	 * createAttachmentInfo used for its copy.
	 */
	List<File> getNewAttachmentFiles() {
		List<File> files = new ArrayList<File>();
		for (AttachmentInfo ai : mAttachmentInfos.keySet()) {
			if (ATTACHMENT_STATUS.NEW.equals(mAttachmentInfos.get(ai))) {
				files.add(attachmentManager.getAttachmentFile(getAttachmentFileName(ai)));
			}
		}
		return files;
	}

	/**
	 * Ids of the entries marked DELETED, cast to int. A NEW entry is removed from the map when
	 * deleted, so its id never appears here.
	 */
	List<Integer> getDeletedIds() {
		List<Integer> ids = new ArrayList<Integer>();
		for (AttachmentInfo ai : mAttachmentInfos.keySet()) {
			if (ATTACHMENT_STATUS.DELETED.equals(mAttachmentInfos.get(ai))) {
				ids.add((int) ai.getId());
			}
		}
		return ids;
	}

	/**
	 * The object Id of the Graphic associated with this Popup
	 */
	private long objectId;

	/**
	 * Popup info that is not an ArcGISPopupInfo is wrapped so its layer URL and object id field
	 * can be read. The attachment manager is created only for a layer URL or a
	 * FeatureTablePopupInfo; otherwise attachmentManager and downloadDir stay null.
	 */
	public ArcGISAttachmentsAdapter(Context context, Popup popup, File tempDir) {
		this.popup = popup;
		this.context = context;

		PopupInfo info = popup.popupInfo;

		ArcGISPopupInfo arcGisPopupInfo;

		if (!(info instanceof ArcGISPopupInfo)) {
			arcGisPopupInfo = new ArcGISPopupInfo(info);
		} else {
			arcGisPopupInfo = (ArcGISPopupInfo) info;
		}

		if (arcGisPopupInfo != null
				&& (arcGisPopupInfo.getLayerUrl() != null || popup.popupInfo instanceof FeatureTablePopupInfo)) {
			this.attachmentManager = new AttachmentManager(context,
					arcGisPopupInfo.getLayerUrl(),
					popup.credentials, tempDir);
			downloadDir = attachmentManager.getAttachmentDownloadDir()
					.getAbsolutePath();
			objectId = -1;
			Object objId = null;

			String objectIdField = arcGisPopupInfo.getObjectIdField();
			if (objectIdField == null) {
				// The object id field defaults to "objectid", and "OBJECTID" is tried if the first
				// lookup yields null.
				objectIdField = "objectid";
			}

			objId = popup.feature.getAttributeValue(objectIdField);
			if (objId == null) {
				objId = popup.feature.getAttributeValue("OBJECTID");
			}

			if (objId != null) {
				// Only Integer and Long values are accepted. For example a Double attribute leaves
				// objectId at -1.
				if (objId instanceof Integer) {
					objectId = Integer.parseInt(objId.toString());
				} else if (objId instanceof Long) {
					objectId = Long.parseLong(objId.toString());
				}
			}

			if (objectId == -1) {
				// Without an object id no attachments are fetched, and the early return also skips
				// the dp conversion of spacingDp at the end.
				return;
			}

			// A layer URL is used only when the popup info says the layer has attachments.
			// Otherwise a FeatureTablePopupInfo backed by a GeodatabaseFeatureTable is queried.
			if (arcGisPopupInfo.getLayerUrl() != null
					&& arcGisPopupInfo.isHasAttachments()) {
				attachmentManager
						.retrieveAttachmentInfos(
								objectId,
								new AttachmentManager.AttachmentRetrievalListener() {

									// Each result is stored as CURRENT, a refresh is posted and
									// the listener is notified. attachmentsLoaded is set last, so
									// isLoadedAndEmpty stays false while the listener runs.
									public void onAttachmentRetrieved(
											List<AttachmentInfo> objects) {
										for (AttachmentInfo a : objects) {
											mAttachmentInfos.put(a,
													ATTACHMENT_STATUS.CURRENT);
										}
										handler.sendEmptyMessage(MSG_REFRESH);
										if (listener != null) {
											listener.onAttachmentsRetrieved(objects);
										}
										attachmentsLoaded = true;
									}

									public void onAttachmentRetrieving() {
										if (listener != null) {
											listener.onAttachmentRetrieving();
										}
									}

								});
			} else if (arcGisPopupInfo instanceof FeatureTablePopupInfo) {
				final FeatureTable table = ((FeatureTablePopupInfo) arcGisPopupInfo)
						.getTable();
				if (table instanceof GeodatabaseFeatureTable) {
					((GeodatabaseFeatureTable) table).queryAttachmentInfos(
							objectId, new CallbackListener<List<AttachmentInfo>>() {

								// The error is logged; the table then calls onCallback with an
								// empty list, which ends the search as no attachments.
								public void onError(Throwable e) {
									Log.e("ArcGIS", "Error retrieving the attachments", e);
								}

								public void onCallback(
										List<AttachmentInfo> objects) {
									// A null list adds nothing, but the refresh, the listener call
									// (which may receive null) and the loaded flag still happen.
									if (objects != null) {
										for (AttachmentInfo a : objects) {
											mAttachmentInfos.put(a,
													ATTACHMENT_STATUS.CURRENT);
										}
									}
									handler.sendEmptyMessage(MSG_REFRESH);
									if (listener != null) {
										listener.onAttachmentsRetrieved(objects);
									}
									attachmentsLoaded = true;
								}

							});
				}
			}
		}

		spacingDp = PopupUtil.convertDpInPixels(context, spacingDp);
	}

	enum MENU_OPTIONS {
		DOWNLOAD, OPEN, DELETE
	}

	/**
	 * One tile: a thumbnail filling the tile, a centred type label, and a menu strip along the
	 * bottom. Field initializers such as mode and messageHandler run after super and before the
	 * constructor body, whatever their place in the class.
	 */
	private class AttachmentView extends RelativeLayout implements
			PopupEditable {

		private static final int MSG_DOWNLOADING = 0;
		private static final int MSG_DOWNLOADED = 1;
		private static final int MSG_FAILED = 2;

		AttachmentInfo attachmentInfo;
		AttachmentMenu menu;

		ImageView loadingIndicator;
		ImageView thumbnail;
		TextView label;
		/**
		 * Decides whether a click downloads or opens the file, and which options the menu offers.
		 */
		boolean downloaded;
		
		private final int colorWord = Color.parseColor("#FF0099CC");
		private final int colorExcel = Color.parseColor("#FF669900");
		private final int colorPdf = Color.parseColor("#FFCC0000");
		private final int colorImage = Color.parseColor("#FFA6ACA9");
		private final int colorVideo = Color.parseColor("#FF9933CC");
		private final int colorAudio = Color.parseColor("#FFAA66CC");
		private final int colorDefault = Color.parseColor("#FFA6ACA9");

		public AttachmentView(Context context, AttachmentInfo attachmentInfo) {
			super(context);
			this.attachmentInfo = attachmentInfo;
			// The content type must contain a slash, as in "image/jpeg", because both halves are
			// read.
			String[] splits = attachmentInfo.getContentType().split("/");
			String prefix = splits[0];
			String postfix = splits[1];
			label = new TextView(context);
			thumbnail = new ImageView(context);
			thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
			File download = new File(downloadDir,
					getAttachmentFileName(this.attachmentInfo));
			if (download.exists()) {
				downloaded = true;
			}
			// The colour follows the content type. For example "application/pdf" gets colorPdf. An
			// "image" type is put into MODE_IMAGE, so a later download replaces the colour with a
			// decoded thumbnail. An image that is already on disk is decoded right away and its
			// label is hidden.
			if ("video".equalsIgnoreCase(prefix)) {
				thumbnail.setBackgroundColor(colorVideo);
			} else if ("image".equalsIgnoreCase(prefix)) {
				mode = MODE_IMAGE;
				if (download.exists()) {
					Bitmap image = loadBitmap(download);
					thumbnail.setImageBitmap(image);
					thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
					label.setVisibility(GONE);
				} else {
					thumbnail.setBackgroundColor(colorImage);
				}
			} else if ("audio".equalsIgnoreCase(prefix)) {
				thumbnail.setBackgroundColor(colorAudio);
			} else if ("application".equalsIgnoreCase(prefix)) {
				if ("msword".equals(postfix)
						|| "vnd.openxmlformats-officedocument.wordprocessingml.document"
								.equals(postfix)) {
					thumbnail.setBackgroundColor(colorWord);
				} else if ("excel".equals(postfix)
						|| "vnd.openxmlformats-officedocument.spreadsheetml.sheet"
								.equals(postfix)) {
					thumbnail.setBackgroundColor(colorExcel);
				} else if ("pdf".equals(postfix)) {
					thumbnail.setBackgroundColor(colorPdf);
				} else {
					thumbnail.setBackgroundColor(colorDefault);
				}
			} else {
				thumbnail.setBackgroundColor(colorDefault);
			}

			// A tile that is not downloaded downloads its file, through the table for
			// FeatureTablePopupInfo and through the attachment manager otherwise. A downloaded
			// tile opens its file instead.
			thumbnail.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					if (!downloaded) {
						if (popup.popupInfo instanceof FeatureTablePopupInfo) {
							downloadFromTable();
						} else {
							attachmentManager.downloadAttachment(
									objectId,
									(int) attachmentInfo.getId(),
									getAttachmentFileName(attachmentInfo),
									new AttachmentManager.AttachmentDownloadListener() {
										// The download callbacks only post messages, so every view
										// change happens in messageHandler on the thread that owns
										// the view.
										public void onAttachmentDownloaded(
												File attachmentFile) {
											Message msg = messageHandler
													.obtainMessage(MSG_DOWNLOADED);
											msg.obj = attachmentFile;
											msg.sendToTarget();
										}

										public void onAttachmentDownloading() {
											messageHandler
													.sendEmptyMessage(MSG_DOWNLOADING);
										}

										public void onAttachmentDownloadFailed(
												Exception ex) {
											Message msg = messageHandler
													.obtainMessage(MSG_FAILED);
											msg.obj = ex;
											msg.sendToTarget();
										}
									});
						}
					} else {
						File file = new File(downloadDir,
								getAttachmentFileName(attachmentInfo));

						if (file.exists()) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file),
									attachmentInfo.getContentType());
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							try {
								((Activity) getContext()).startActivity(intent);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(
										getContext(),
										Popup.getPopupString(
												"ags_no_application_available_to_view_this_file_type",
												"No application available to view this file type",
												getContext()), Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				}
			});
			addView(thumbnail, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			// set label

			label.setId(1);

			// Shows the last dot-separated part of the name in upper case, for example
			// "report.final.pdf" gives "PDF". A name without a dot shows the type prefix instead,
			// for example "IMAGE".
			String[] ext = attachmentInfo.getName().split("[.]");
			if (ext.length >= 2) {
				label.setText(ext[ext.length - 1].toUpperCase(Locale
						.getDefault()));
			} else {
				label.setText(prefix.toUpperCase(Locale.getDefault()));
			}
			label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
			label.setTypeface(Typeface.DEFAULT_BOLD);
			label.setTextColor(Color.WHITE);
			LayoutParams labelParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			labelParams.addRule(RelativeLayout.CENTER_IN_PARENT,
					RelativeLayout.TRUE);
			addView(label, labelParams);

			// A tile that is already downloaded shows "Downloaded" in place of its size.
			menu = new AttachmentMenu(ArcGISAttachmentsAdapter.this.context);
			if (downloaded) {
				menu.showDownloaded();
			}

			LayoutParams menuParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			menuParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
					RelativeLayout.TRUE);
			addView(menu, menuParams);
		}

		public void setEditMode(boolean value) {
			menu.setEditMode(value);
		}

		/**
		 * Each call adds another red text view under the label, so repeated failures add further
		 * messages.
		 */
		private void showError(String errorString) {
			TextView error = new TextView(getContext());
			error.setTextColor(Color.RED);
			error.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
			error.setPadding(5, 3, 5, 3);
			error.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			error.setText(Popup.getPopupString("ags_error", "Error: ", context) + ":\n" + errorString);
			error.setGravity(Gravity.CENTER_HORIZONTAL);
			LayoutParams msgIndicatorParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			msgIndicatorParams.addRule(RelativeLayout.BELOW, label.getId());
			AttachmentView.this.addView(error, msgIndicatorParams);
		}

		int mode = MODE_FILE;

		private static final int MODE_IMAGE = 1;
		private static final int MODE_FILE = 2;

		/**
		 * Created without a looper, so it is bound to the looper of the thread that builds the
		 * view, and the download messages are handled there.
		 */
		Handler messageHandler = new Handler(new Handler.Callback() {

			public boolean handleMessage(Message msg) {

				switch (msg.what) {

				case MSG_DOWNLOADING:
					// The menu is disabled while a download runs. The indeterminate drawable of a
					// throwaway ProgressBar is started by hand, and its callback is set to the
					// thumbnail so the animation frames redraw.
					menu.setEnabled(false);

					ProgressBar progressBarIndicator = new ProgressBar(
							ArcGISAttachmentsAdapter.this.context);
					loadingIndicator = new ImageView(
							ArcGISAttachmentsAdapter.this.context);
					Drawable loadingDrawable = progressBarIndicator
							.getIndeterminateDrawable();
					if (loadingDrawable instanceof Animatable) {
						((Animatable) loadingDrawable).start();
						loadingDrawable.setCallback(thumbnail);
					}
					loadingIndicator.setBackgroundDrawable(loadingDrawable);

					LayoutParams msgIndicatorParams = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					msgIndicatorParams.addRule(RelativeLayout.CENTER_IN_PARENT,
							RelativeLayout.TRUE);
					AttachmentView.this.addView(loadingIndicator,
							msgIndicatorParams);
					break;

				case MSG_DOWNLOADED:
					menu.setEnabled(true);

					if (loadingIndicator != null) {
						AttachmentView.this.removeView(loadingIndicator);
						loadingIndicator = null;
					}

					// A null file, sent by the table path when writing fails, only removes the
					// spinner and leaves the tile not downloaded.
					if (null != msg.obj) {
						if (MODE_IMAGE == mode) {
							Bitmap image = loadBitmap((File) msg.obj);
							thumbnail.setImageBitmap(image);

							thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
							thumbnail.postInvalidate();

							label.setVisibility(GONE);
						}
						menu.showDownloaded();
						downloaded = true;
					}
					break;

				case MSG_FAILED:
					menu.setEnabled(true);

					if (loadingIndicator != null) {
						AttachmentView.this.removeView(loadingIndicator);
						loadingIndicator = null;
					}

					Exception ep = (Exception) msg.obj;

					// The text shown is the exception's message.
					String errorString = ep.getMessage();
					showError(errorString);

					break;
				}
				return false;
			}
		});

		/**
		 * Reads the whole file into memory, then decodes only the bounds first. A width or height
		 * of -1 means the bytes could not be decoded, and null is returned.
		 */
		Bitmap loadBitmap(File file) {
			int size = (int) file.length();
			byte[] b = new byte[size];
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);

				fis.read(b);
			} catch (FileNotFoundException fnfe) {
				showError(Popup.getPopupString("ags_attachment_does_not_exist_on_disk", "The Attachment does not exist on disk", context));
				fnfe.printStackTrace();
			} catch (IOException ioe) {
				showError(Popup.getPopupString("ags_attachment_could_not_be_read_from_disk", "The Attachment could not be read from disk", context));
				ioe.printStackTrace();
			} finally {
				if (null != fis) {
					try {
						fis.close();
					} catch (IOException e) {
					}
				}
			}

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(b, 0, size, opts);
			int width = opts.outWidth;
			int height = opts.outHeight;
			if (width == -1 || height == -1) {
				return null;
			} else {
				// Picks the smallest sample ratio that brings the longer side within columnWidth.
				// For example 1000x600 with columnWidth 300 gives 1000, 500 and 333 for ratios 1
				// to 3, then 250 for ratio 4, so 4 is used.
				int imageScaleRatio = 1;
				int desiredScale = (width > height ? width : height);
				while (desiredScale / imageScaleRatio > columnWidth) {
					imageScaleRatio++;
				}

				opts = new BitmapFactory.Options();
				opts.inSampleSize = imageScaleRatio;
				opts.inPurgeable = true;
				return BitmapFactory.decodeByteArray(b, 0, size, opts);
			}
		}

		/**
		 * A ListView inside a PopupWindow, anchored to a view. An item click is forwarded to the
		 * item-selected listener, and then the window is dismissed.
		 */
		private class ListPopupMenu {
			public ListPopupMenu(View view) {
				listView = new ListView(view.getContext());
				listView.setBackgroundColor(Color.DKGRAY);

				listView.setPadding(2, 2, 2, 2);
				listView.setLayoutParams(new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View view,
							int arg2, long arg3) {

						if (null != listView.getOnItemSelectedListener()) {
							listView.getOnItemSelectedListener()
									.onItemSelected(arg0, view, arg2, arg3);
						}

						popupWindow.dismiss();
					}

				});

				anchor = view;
				popupWindow = new PopupWindow(listView);
			}

			private View anchor;
			PopupWindow popupWindow;
			ListView listView;

			/**
			 * The window is shown as a drop-down first and then resized to the list's measured
			 * width. Its height is the measured height times the item count, for example 48 px
			 * rows with 2 options give 96. The background drawable is set so that touches outside
			 * can dismiss the window.
			 */
			public void show() {

				popupWindow.setWidth(anchor.getWidth());
				popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
				Drawable d = new BitmapDrawable();
				popupWindow.setBackgroundDrawable(d);
				popupWindow.setTouchable(true);
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				popupWindow.setClippingEnabled(false);
				popupWindow.showAsDropDown(anchor);

				listView.measure(anchor.getWidth(), 0);

				int width = listView.getMeasuredWidth();
				int height = Math.round(listView.getMeasuredHeight()
						* getAdapter().getCount());
				popupWindow.update(anchor, 0, 0, width, height);
			}

			public ListAdapter getAdapter() {
				return listView.getAdapter();
			}

			public void setOnItemSelectedListener(
					AdapterView.OnItemSelectedListener listener) {
				listView.setOnItemSelectedListener(listener);
			}

			public void setAdapter(ListAdapter adapter) {
				listView.setAdapter(adapter);
			}
		}

		/**
		 * Works only when the table is a GeodatabaseFeatureTable. The table reports no progress,
		 * so MSG_DOWNLOADING is sent here before the request.
		 */
		private void downloadFromTable() {
			FeatureTable table = ((FeatureTablePopupInfo) popup.popupInfo)
					.getTable();
			if (table instanceof GeodatabaseFeatureTable) {
				messageHandler.sendEmptyMessage(MSG_DOWNLOADING);
				((GeodatabaseFeatureTable) table).retrieveAttachment(
						objectId, attachmentInfo.getId(),
						new CallbackListener<InputStream>() {

							public void onError(Throwable e) {
								Message msg = messageHandler
										.obtainMessage(MSG_FAILED);
								msg.obj = e;
								msg.sendToTarget();
							}

							// Copies the stream to storage in 1 KB chunks. msg.obj is set only
							// after a complete copy, so an I/O error still sends MSG_DOWNLOADED
							// but with a null file.
							public void onCallback(InputStream is) {
								File outFile = null;
								Message msg = messageHandler
										.obtainMessage(MSG_DOWNLOADED);
								outFile = attachmentManager
										.getAttachmentFile(getAttachmentFileName(attachmentInfo));
								final byte[] buffer = new byte[1024];
								int len = 0;
								FileOutputStream os = null;
								try {
									os = new FileOutputStream(outFile);
									while ((len = is.read(buffer)) != -1) {
										os.write(buffer, 0, len);
									}
									msg.obj = outFile;
								} catch (IOException e) {
									e.printStackTrace();
								} finally {
									try {
										if (is != null) {
											is.close();
										}
										if (os != null) {
											os.close();
										}
									} catch (Exception ex) {
									}
								}
								msg.sendToTarget();
							}
						});
			}
		}

		/**
		 * Internal {@link View} at the bottom of an attachment showing its name
		 * and size; in edit mode a click on it shows the attachment options.
		 */
		private class AttachmentMenu extends LinearLayout implements PopupEditable {

			/**
			 * Fills the strip with translucent grey. In edit mode it also draws a light grey
			 * triangle in the bottom-right corner whose legs are a third of the height minus 2.
			 * For example a 60 px strip gives a size of 18 and corners at (right-2, bottom-2),
			 * (right-2, bottom-18) and (right-18, bottom-2).
			 */
			protected class AttachmentMenuBackgroundDrawable extends
					ShapeDrawable implements PopupEditable {

				boolean editMode = false;

				public AttachmentMenuBackgroundDrawable() {
					super(new RectShape());
				}

				@Override
				public void draw(Canvas canvas) {

					Paint paint = new Paint();
					Rect bounds = getBounds();
					RectF rectf = new RectF(bounds.left, bounds.top, bounds.right,
							bounds.bottom);
					paint.setAntiAlias(true);
					paint.setColor(Color.argb(180, 100, 100, 100));
					paint.setStyle(Paint.Style.FILL);
					canvas.drawRect(rectf, paint);

					// paint for the edit mode marker
					paint.setStrokeWidth(2);
					paint.setAntiAlias(true);
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(Color.LTGRAY);
					if (editMode) {
						// draw triangle if in edit mode
						Path polyPath = new Path();
						int size = (bounds.bottom - bounds.top) / 3 - 2;
						polyPath.moveTo(bounds.right - 2, bounds.bottom - 2);
						polyPath.lineTo(bounds.right - 2, bounds.bottom - size);
						polyPath.lineTo(bounds.right - size, bounds.bottom - 2);
						polyPath.close();
						canvas.drawPath(polyPath, paint);
					}

				}

				public void setEditMode(boolean editable) {
					editMode = editable;
				}

			}
			
			/**
			 * Offers Open and Delete once the tile is downloaded, and Download and Delete before
			 * that. The downloaded flag is read on each call.
			 */
			private class MenuOptionsAdapter implements ListAdapter {
				
				private MENU_OPTIONS[] downloadOptions = { MENU_OPTIONS.DOWNLOAD, MENU_OPTIONS.DELETE };
				private MENU_OPTIONS[] openOptions = { MENU_OPTIONS.OPEN, MENU_OPTIONS.DELETE };
				
				/**
				 * An index past the current option list returns null.
				 */
				public MENU_OPTIONS getOption(int index) {
					MENU_OPTIONS result = null;
					if (downloaded && (index < openOptions.length)) {
						result = openOptions[index];
					} else if (index < downloadOptions.length) {
						result = downloadOptions[index];
					}
					return result;
				}

				@Override
				public boolean areAllItemsEnabled() {
					return true;
				}

				@Override
				public int getCount() {
					return downloaded ? openOptions.length : downloadOptions.length;
				}

				@Override
				public Object getItem(int location) {
					return getOption(location);
				}

				@Override
				public long getItemId(int index) {
					return index;
				}

				@Override
				public int getItemViewType(int index) {
					return 1;
				}

				@Override
				public View getView(int index, View cv, ViewGroup parent) {
					TextView tv;
					if (cv != null) {
						tv = (TextView) cv;
					} else {
						tv = new TextView(context);
						tv.setMinHeight(PopupUtil.convertDpInPixels(context, 48));
						tv.setMinWidth(PopupUtil.convertDpInPixels(context, 196));
						tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
						tv.setPadding(
								PopupUtil.convertDpInPixels(context, 16),
								0,
								PopupUtil.convertDpInPixels(context, 16),
								0);
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
						tv.setBackgroundColor(Color.WHITE);
						tv.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					}

					String label = null;
					switch (getOption(index)) {
					case DOWNLOAD:
						label = Popup.getPopupString("ags_download", context);
						if (label == null) {
							label = "Download";
						}
						break;
					case OPEN:
						label = Popup.getPopupString("ags_open", context);
						if (label == null) {
							label = "Open";
						}
						break;
					case DELETE:
						label = Popup.getPopupString("ags_delete", context);
						if (label == null) {
							label = "Delete";
						}
					}
					tv.setText(label);

					return tv;
				}

				@Override
				public int getViewTypeCount() {
					return 1;
				}

				@Override
				public boolean hasStableIds() {
					return false;
				}

				@Override
				public boolean isEmpty() {
					return false;
				}

				@Override
				public boolean isEnabled(int location) {
					return true;
				}

				/**
				 * Observers are not kept, because a new adapter is set each time the menu opens.
				 */
				@Override
				public void registerDataSetObserver(DataSetObserver arg0) {
				}

				@Override
				public void unregisterDataSetObserver(DataSetObserver arg0) {
				}
				
			}

			private boolean editMode = false;

			AttachmentMenuBackgroundDrawable backgroundDrawable;

			private TextView sizeLabel;

			private View.OnClickListener toggleClickListener;

			public AttachmentMenu(Context context) {
				super(context);
				setOrientation(LinearLayout.VERTICAL);
				setPadding(0, 0, 0, 0);

				backgroundDrawable = new AttachmentMenuBackgroundDrawable();
				setBackgroundDrawable(backgroundDrawable);

				// The popup menu is created once, anchored to this tile's menu strip. It is given
				// a fresh adapter and selection listener on every click, so the options match the
				// current downloaded state.
				toggleClickListener = new View.OnClickListener() {

					ListPopupMenu popupMenu;

					public void onClick(View arg0) {

						if (popupMenu == null) {
							popupMenu = new ListPopupMenu(AttachmentView.this.menu);
						}

						popupMenu.setAdapter(new MenuOptionsAdapter());
						popupMenu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							public void onItemSelected(AdapterView<?> view,
									View view2, int vIndex, long l) {
								MENU_OPTIONS option = ((MenuOptionsAdapter) popupMenu
										.getAdapter()).getOption(vIndex);
								switch (option) {
								case DOWNLOAD:

									if (popup.popupInfo instanceof FeatureTablePopupInfo) {
										downloadFromTable();
									} else {
										attachmentManager.downloadAttachment(
												objectId,
												(int) attachmentInfo.getId(),
												getAttachmentFileName(
														attachmentInfo),
												new AttachmentManager.AttachmentDownloadListener() {
													public void onAttachmentDownloaded(
															File attachmentFile) {
														Message msg = messageHandler
																.obtainMessage(MSG_DOWNLOADED);
														msg.obj = attachmentFile;
														msg.sendToTarget();
													}

													public void onAttachmentDownloading() {
														messageHandler
																.sendEmptyMessage(MSG_DOWNLOADING);
													}

													public void onAttachmentDownloadFailed(
															Exception ex) {
														Message msg = messageHandler
																.obtainMessage(MSG_FAILED);
														msg.obj = ex;
														msg.sendToTarget();
													}
												});
									}
									break;

								case OPEN:

									File file = new File(downloadDir,
											getAttachmentFileName(attachmentInfo));

									if (file.exists()) {
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_VIEW);
										intent.setDataAndType(
												Uri.fromFile(file),
												attachmentInfo.getContentType());
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										try {
											((Activity) getContext()).startActivity(intent);
										} catch (ActivityNotFoundException e) {
											Toast.makeText(
													getContext(),
													Popup.getPopupString(
															"ags_no_application_available_to_view_this_file_type",
															"No application available to view this file type",
															getContext()), Toast.LENGTH_SHORT)
													.show();
										}
									}
									break;

								case DELETE		:

									// The stored copy is deleted when a file name is known. A NEW
									// entry is dropped entirely because it was never saved. Any
									// other entry is marked DELETED for getDeletedIds, and the
									// listener and popup listener are told.
									String attachmentFileName = getAttachmentFileName(attachmentInfo);
									if (attachmentFileName != null)
										attachmentManager
												.deleteAttachment(attachmentFileName);

									if (ATTACHMENT_STATUS.NEW.equals(mAttachmentInfos.get(attachmentInfo))) {
										mAttachmentInfos.remove(attachmentInfo);
									} else {
										mAttachmentInfos.put(attachmentInfo, ATTACHMENT_STATUS.DELETED);
										if (listener != null) {
											listener.onAttachmentRemoved(attachmentInfo);
										}
										if (popup.getPopupListener() != null) {
											popup.getPopupListener().onPopupModified();
										}
									}		
									// Runs inside a click on the UI thread, so observers are
									// notified directly instead of through the handler.
									notifyDataSetChanged();
									AttachmentView.this.postInvalidate();
									break;
								}
							}

							public void onNothingSelected(AdapterView<?> arg0) {
							}
						});
						popupMenu.show();
					}
				};

				TextView label = new TextView(context);
				label.setTextColor(Color.WHITE);
				label.setSingleLine();
				label.setEllipsize(TextUtils.TruncateAt.START);
				label.setSelected(true);
				label.setPadding(5, 0, 5, 0);
				label.setGravity(Gravity.LEFT);
				label.setText(attachmentInfo.getName());
				addView(label);

				sizeLabel = new TextView(context);
				sizeLabel.setTextColor(Color.WHITE);
				sizeLabel.setSingleLine();
				sizeLabel.setPadding(5, 0, 5, 0);
				sizeLabel.setGravity(Gravity.LEFT);

				String sizeString = "";
				// Integer division truncates the size. For example 500,000 bytes shows "488 KB",
				// and 2,000,000 bytes (1953 KB, at or over 1000) shows "1 MB".
				if (attachmentInfo.getSize() / 1024 < 1000) {
					String kbAbbr = Popup.getPopupString("ags_kilobyte_abbreviation", context);
					if (kbAbbr == null) {
						kbAbbr = "KB";
					}
					sizeString = attachmentInfo.getSize() / 1024 + " " + kbAbbr;
				} else {
					String mbAbbr = Popup.getPopupString("ags_megabyte_abbreviation", context);
					if (mbAbbr == null) {
						mbAbbr = "MB";
					}
					sizeString = (attachmentInfo.getSize() / 1024) / 1024 + " " + mbAbbr;
				}

				sizeLabel.setText(sizeString);
				addView(sizeLabel);

			}
			
			/**
			 * Replaces the size text with the localized "Downloaded" string.
			 */
			public void showDownloaded() {
				String downloadedString = Popup.getPopupString("ags_attachment_downloaded", "Downloaded", getContext());
				sizeLabel.setText(downloadedString);
			}

			/**
			 * The click listener is attached only in edit mode, so the options popup can be opened
			 * only then. The drawable's flag controls the corner triangle.
			 */
			public void setEditMode(boolean value) {
				if (value != editMode) {
					backgroundDrawable.setEditMode(value);
					setOnClickListener(value ? toggleClickListener : null);
					editMode = value;
				}
			}
		}
	}

}
