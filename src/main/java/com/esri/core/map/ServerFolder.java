package com.esri.core.map;

import com.esri.core.io.EsriSecurityException;
import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.io.handler.ServiceCredentials;
import com.esri.core.io.UserCredentials;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A node in a folder tree built from JSON. Child folders that carry a url are fetched lazily on
 * the first visit, and the tree can be downloaded into matching directories on disk.
 */
public class ServerFolder {

	private String url;
	private String name;
	private ServerFolder parent;
	private int folderLevel;
	private String downloadDir;

	private ArrayList<ServerFile> files;
	private ArrayList<ServerFolder> childFolders;
	protected long _totalFiles;

	private UserCredentials credentials;
	private ProgressListener progressListener;
	private FileProgressRelay progressRelay = new FileProgressRelay();
	private boolean loaded;
	private boolean childrenLoaded;

	public ServerFolder(String name) {
		this.name = name;
	}

	private ServerFolder(ServerFolder parent) {
		// The root (null parent) is level 0 and each child is one deeper; a grandchild of the root
		// is level 2. toString indents by this level.
		this.folderLevel = parent != null ? parent.getFolderLevel() + 1 : 0;
		this.parent = parent;
	}

	private boolean isLoaded() {
		return loaded;
	}

	/**
	 * Expects the parser on the START_ARRAY of "folders". Children are appended with this folder
	 * as parent, so a repeated fetch adds to the existing list.
	 */
	private static void parseChildFolders(JsonParser jp, ServerFolder folder, UserCredentials credentials) throws IOException {
		ArrayList<ServerFolder> list = folder.getChildFolders();

		while (jp.nextToken() != JsonToken.END_ARRAY) {
			list.add(parseFolder(jp, folder, credentials));
		}
	}

	private static void parseFiles(JsonParser jp, ServerFolder folder, UserCredentials credentials) throws IOException {
		ArrayList<ServerFile> files = folder.getFiles();

		while (jp.nextToken() != JsonToken.END_ARRAY) {
			ServerFile file = ServerFile.fromJson(jp, folder, credentials);
			file.setCredentials(credentials);
			files.add(file);
		}
	}

	/**
	 * The name is assigned after parsing, so it replaces any "name" field read from the JSON. The
	 * result has no parent and is level 0.
	 */
	public static ServerFolder fromJson(JsonParser jp, String name, UserCredentials credentials) throws IOException {
		ServerFolder folder = parseFolder(jp, null, credentials);
		folder.name = name;
		return folder;
	}

	public void add(ServerFile file) {
		getFiles().add(file);
	}

	/**
	 * Removes toDelete from its own parent, whatever folder this is called on. A folder without a
	 * parent is never removed and false is returned.
	 */
	public boolean deleteFolder(ServerFolder toDelete) {
		boolean deleted = false;
		if (toDelete != null) {
			ServerFolder parentFolder = toDelete.parent;
			if (parentFolder != null) {
				parentFolder.childFolders.remove(toDelete);
				deleted = true;
			}
		}
		return deleted;
	}

	public void download(String path) throws IOException, EsriSecurityException {
		downloadDir = path;
		// Force the child folders to be visited again.
		childrenLoaded = false;
		// With a listener set, this walks the whole tree through open(true). The download pass
		// below then recurses through children that are already loaded.
		countTotalFiles();
		// Numbering starts at 0. The root's name becomes a directory under path.
		visitTree(true, true, downloadDir, 0, progressRelay);
	}

	/**
	 * Depth-first search: this folder's own files first, then each child in turn, fetching
	 * unloaded children on the way. name must be non-null.
	 */
	public ServerFile findFile(String name) throws IOException, EsriSecurityException {
		ServerFile file = null;
		// Look in files directly within this folder.
		if (files != null) {
			for (ServerFile f : files) {
				if (name.equals(f.getName())) {
					file = f;
					break;
				}
			}
		}

		// Otherwise look in files in child folders
		if (file == null && childFolders != null) {
			// Populate the child folders themselves before searching them.
			visitTree(false, false, getPath(), 0, null);
			for (ServerFolder folder : childFolders) {
				// Populate the folder's files and children-folders.
				folder.visitTree(false, false, getPath(), 0, null);
				file = folder.findFile(name);
				// note - this returns the first matching name.
				if (file != null)
					break;
			}
		}
		return file;
	}

	public ServerFolder findFolder(String name) throws IOException, EsriSecurityException {
		ServerFolder folder = null;
		if (childFolders != null) {
			// Look in child folders directly within this folder.
			for (ServerFolder f : childFolders) {
				if (f.name.equals(name)) {
					folder = f;
					break;
				}
			}

			// Otherwise look in (populate) child folders of child
			// folders.
			if (folder == null) {
				// Populate the child folders themselves before searching them.
				visitTree(false, false, getPath(), 0, null);
				for (ServerFolder f : childFolders) {
					// Same lazy, one-level-at-a-time loading as findFile.
					f.visitTree(false, false, getPath(), 0, null);
					folder = f.findFolder(name);
					// note - this returns the first matching folder.
					if (folder != null)
						break;
				}
			}
		}

		return folder;
	}

	/**
	 * Created on demand so callers can append. A null field means the list was never populated,
	 * and hasFiles and toString treat that as empty.
	 */
	public ArrayList<ServerFolder> getChildFolders() {
		if (childFolders == null) {
			childFolders = new ArrayList<ServerFolder>();
		}
		return childFolders;
	}

	public ArrayList<ServerFile> getFiles() {
		if (files == null) {
			files = new ArrayList<ServerFile>();
		}
		return files;
	}

	public int getFolderLevel() {
		return folderLevel;
	}

	public String getName() {
		return name;
	}

	public ServerFolder getParent() {
		return parent;
	}

	/**
	 * downloadDir takes priority over the parent chain. For example, downloadDir "/tmp" with name
	 * "maps" gives "/tmp/maps"; with neither set the result is just the name.
	 */
	public String getPath() {
		File file;
		if (downloadDir != null)
			file = new File(downloadDir, name);
		else if (parent != null)
			file = new File(parent.getPath(), name);
		else
			file = new File(name);
		return file.getPath();
	}

	public String getUrl() {
		return this.url;
	}

	public boolean hasFiles() {
		return (files != null && !files.isEmpty());
	}

	/**
	 * Move a child folder from one parent to another.
	 * 
	 * @param toMove
	 *            The child folder to move.
	 * @param destination
	 *            The folder to move <code>toMove</code> into. If
	 *            <code>destination</code> is null, then this folder will be
	 *            the target.
	 * @return true if the child was moved
	 */
	public boolean moveFolder(ServerFolder toMove, ServerFolder destination) {
		// A move happens only when destination has a parent and that parent is not this folder.
		// toMove must have a parent, and destination's child list must already exist.
		boolean moved = false;

		// If no explicit 'destination' then move into this folder.
		if (destination == null)
			destination = this;

		if (toMove != null && destination != null) {
			ServerFolder destinationParent = destination.parent;

			if (destinationParent != this && destinationParent != null) {
				toMove.parent.childFolders.remove(toMove);
				toMove.parent = destination;
				toMove.updateFolderLevel(destination.getFolderLevel() + 1);
				destination.childFolders.add(toMove);
				moved = true;
			}
		}

		return moved;
	}

	/**
	 * Open all files and child folders encountered beginning with "this" folder
	 * and including all directories beneath it.
	 * 
	 * @param recurse
	 *            flag where <code>true</code> means to recurse through child
	 *            subfolders
	 * @throws IOException
	 */
	public void open(boolean recurse) throws IOException, EsriSecurityException {
		visitTree(recurse, false, null, 0, null);
	}

	public void setCredentials(UserCredentials uc) {
		this.credentials = uc;
	}

	/**
	 * Optional callback for reporting download progress.
	 * 
	 * @param listener
	 */
	public void setProgressListener(ProgressListener listener) {
		this.progressListener = listener;
	}

	/**
	 * Important note:<br>
	 * When using this method, any folders in the tree that have not been
	 * expanded (populated), will appear as empty.
	 * 
	 * @see #open(boolean)
	 */
	@Override
	public String toString() {
		// Each line ends in "\r". Child folders recurse through their own toString, and files
		// follow at one extra indent level.
		StringBuilder text = new StringBuilder();
		StringBuilder curr = new StringBuilder();
		for (int x = 0; x < this.folderLevel; x++) {
			curr.append("| ");
		}

		String nest = curr.toString();
		text.append(nest).append("|_");
		if (name != null)
			text.append(name);
		else
			text.append("<root>");
		text.append("\r");

		if (childFolders != null) {
			for (ServerFolder sf : childFolders) {
				text.append(sf);
			}
		}
		if (files != null) {
			for (ServerFile sf : files) {
				text.append(nest).append("| |_").append(sf);
			}
		}

		return text.toString();
	}

	/**
	 * Returns null unless the parser sits on START_OBJECT.
	 */
	private static ServerFolder parseFolder(JsonParser jp, ServerFolder parent, UserCredentials credentials) throws IOException {
		ServerFolder folder = null;
		if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
			folder = new ServerFolder(parent);
			folder.setCredentials(credentials);
			parseFolderFields(jp, folder, credentials);
		}
		return folder;
	}

	/**
	 * Reads fields up to the matching END_OBJECT. The same code fills a fetched child in place, so
	 * its lists grow rather than being replaced.
	 */
	private static void parseFolderFields(JsonParser jp, ServerFolder folder, UserCredentials credentials) throws IOException {
		String currentName;

		while (jp.nextToken() != JsonToken.END_OBJECT) {
			currentName = jp.getCurrentName();
			// Moves to the value. The array parsers expect to start on its START_ARRAY.
			jp.nextToken();

			if (currentName.equals("folders")) {
				parseChildFolders(jp, folder, credentials);
			} else if (currentName.equals("files")) {
				parseFiles(jp, folder, credentials);
			} else if (currentName.equals("name")) {
				folder.name = jp.getText();
			} else if (currentName.equals("url")) {
				// The presence of the url indicates this folder
				// can be re-visited.
				folder.url = jp.getText();
			} else {
				// Skips nested objects or arrays as a whole so the loop stays on field boundaries.
				jp.skipChildren();
			}
		}
	}

	/**
	 * The total is computed only when someone will receive it. Any failure is swallowed and leaves
	 * the total at 0, so the download still proceeds.
	 */
	private void countTotalFiles() {
		if (progressListener != null) {
			_totalFiles = 0;
			try {
				open(true);
				_totalFiles = countFiles(0);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns the count of downloaded individual files or a sum of
	 * completedFiles (if the only operation is 'open').
	 */
	private long visitTree(boolean recurse, boolean download, String baseUrl, long completedFiles,
			FileProgressRelay progressRelay) throws IOException, EsriSecurityException {

		// A null baseUrl yields a path of just the name. The returned count is threaded through
		// the recursion, so 3 files in the root and 2 in a child are reported as 1 to 5.
		File folder = new File(baseUrl, name);

		if (download) {
			// The root is exempt. Every other name must be a single path segment so that no folder
			// is written outside its parent directory.
			if (parent != null && !isSingleSegment(name))
				throw new IOException("Invalid folder name: " + name);

			if (!folder.isDirectory())
				folder.mkdir();

			if (files != null) {
				for (ServerFile file : files) {
					file.setProgressListener(progressRelay);
					// The counter is incremented before the download, so progress carries the
					// 1-based index of the file in progress.
					completedFiles++;
					progressRelay.setCompletedFiles(completedFiles);
					file.download(folder);
				}
			}
		}

		if (childFolders != null) {
			// On the first visit each unloaded child is fetched from its url and filled in place;
			// later visits only recurse.
			if (!childrenLoaded) {
				for (ServerFolder childFolder : childFolders) {
					JsonParser jp = null;
					try {
						if (!childFolder.isLoaded() && childFolder.getUrl() != null) {
							jp = JsonRequestHandler.fetchJsonWithCredentials(childFolder.getUrl(), null,
									ServiceCredentials.create(childFolder.getUrl(), credentials));
							parseFolderFields(jp, childFolder, credentials);
							// A folder is marked only after parsing succeeds, so a failed fetch is
							// retried on the next visit.
							childFolder.markLoaded();
						}

						if (recurse) {
							completedFiles = childFolder.visitTree(recurse, download, folder.getPath(), completedFiles,
									progressRelay);
						}
					} finally {
						if (jp != null) {
							try {
								jp.close();
							} catch (IOException ioex) {
								ioex.printStackTrace();
							}
						}
					}
				}
				// Set only after every child has been handled. An exception leaves it false.
				childrenLoaded = true;
			} else {
				if (recurse) {
					for (ServerFolder childFolder : childFolders) {
						completedFiles = childFolder.visitTree(recurse, download, folder.getPath(), completedFiles,
								progressRelay);
					}
				}
			}
		}

		return completedFiles;
	}

	private void markLoaded() {
		this.loaded = true;
	}

	private void updateFolderLevel(int level) {
		this.folderLevel = level;
		if (childFolders != null) {
			for (ServerFolder child : childFolders) {
				child.updateFolderLevel(level + 1);
			}
		}
	}

	/**
	 * File.getName keeps only the last segment, so "a/b" yields "b", which differs and is
	 * rejected. Null, empty, ".", ".." and absolute names are rejected as well.
	 */
	private static boolean isSingleSegment(String segment) {
		if (segment == null || segment.isEmpty() || ".".equals(segment) || "..".equals(segment))
			return false;
		File f = new File(segment);
		return !f.isAbsolute() && segment.equals(f.getName());
	}

	/**
	 * Counts only the part of the tree already loaded. As a side effect, empty lists are created
	 * on every folder it reaches.
	 */
	private long countFiles(long currentCount) {
		long append = getFiles().size();

		currentCount += append;
		for (ServerFolder child : getChildFolders()) {
			currentCount = child.countFiles(currentCount);
		}
		return currentCount;
	}

	/**
	 * Adds the folder-level counts (current file index and _totalFiles) to per-file byte progress,
	 * and forwards it only when a listener is set.
	 */
	private final class FileProgressRelay implements ServerFile.ProgressListener {
		private long completedFiles;

		public void setCompletedFiles(long completedFiles) {
			this.completedFiles = completedFiles;
		}

		@Override
		public void reportProgress(String statusMessage, long bytesCompleted, long totalBytes) {
			if (progressListener != null) {
				progressListener.reportProgress(completedFiles, _totalFiles, statusMessage, bytesCompleted, totalBytes);
			}
		}
	}

	public interface ProgressListener {
		/**
		 * n is the 1-based index of the file being downloaded.
		 */
		public void reportProgress(long n, long _totalFiles, String statusMessage, long bytesCompleted, long totalBytes);
	}
}
