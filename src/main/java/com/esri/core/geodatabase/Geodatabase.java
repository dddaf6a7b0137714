package com.esri.core.geodatabase;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.internal.util.RuntimeInfo;
import com.esri.core.internal.util.TempDirUtil;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.geodatabase.GenerateGeodatabaseParameters;
import com.esri.core.tasks.geodatabase.SyncGeodatabaseParameters;
import com.esri.core.tasks.geodatabase.SyncModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps a native geodatabase handle. It can open or create a geodatabase,
 * list its tables and synchronize its edits with a feature service.
 */

public class Geodatabase {
	/**
	 * Starts with a slash because it is appended directly to the temp directory path.
	 */
	private static final String TEMP_FOLDER_NAME = "/GeodatabaseTempFolder";

	private static File tempFolder;

	// On Android, the temporary folder is created or emptied and handed to the native library.
	static {

		// The native loader must be initialized before setTempFolder reaches nativeSetTempDir.
		RuntimeInfo.getNativeLoader().initialize();

		if (RuntimeInfo.getNativeLoader().isAndroid()) {
			try {
				String tempPath = TempDirUtil.getTempDir().getAbsolutePath()
						+ TEMP_FOLDER_NAME;
				tempFolder = new File(tempPath);
				if (!(tempFolder).exists()) {
					tempFolder.mkdir();

				} else {
					// An existing folder is emptied first. Entries that cannot be deleted, such as
					// non-empty subfolders, are left in place.
					File[] files = tempFolder.listFiles();
					if (files != null) {
						for (File file : files) {
							try {
								file.delete();
							} catch (Exception e) {
								// a file that cannot be deleted is left in place
							}
						}

					}
				}
				// Throws if mkdir failed or the folder is not writable, and a throw here makes
				// class loading fail with ExceptionInInitializerError.
				Geodatabase.setTempFolder(tempPath);

			} catch (IOException ex) {
				throw new RuntimeException(ex);
			}
		}
	}

	@Deprecated
	public static void setTempFolder(String folder) {
		boolean isTempFolderValid = false;
		if (null != folder && folder.length() > 0) {
			File f = new File(folder);
			if (f != null && f.isDirectory() && f.canWrite()) {
				isTempFolderValid = true;
			}
		}

		if (isTempFolderValid) {
			nativeSetTempDir(folder);
		} else {
			throw new RuntimeException("The geodatabase temporary folder "
					+ folder + " is not set.");
		}
	}

	private long handle = 0;

	/**
	 * Ensures the native release runs at most once, even if dispose and finalize are called on
	 * different threads.
	 */
	private final AtomicBoolean released = new AtomicBoolean(false);

	static native void nativeSetTempDir(String folder);

	static native long nativeOpenShapefile(String filepath);

	native void nativeSetUserInfo(long handle, String username, String password);

	native void nativeReRegister(long handle, String mapServiceUrl,
			String arcgisTokenLocal);

	native void nativeAddTable(long handle, String name, String query,
			int spatialReferenceId);

	native String nativeGetSyncParameters(long handle);

	native void nativeSetSyncParameters(long handle, String syncParameters);

	native void nativeAcknowledgeUpload(long handle);

	native boolean nativeCheckTableValid(long handle, int serverGenLayerId);

	native long nativeCreate(String name, String description, String filePath,
			int spatialReferenceId);

	native void nativeCreateDeltaDatabase(long handle, String deltaPath);

	native boolean nativeRelease(long gdbHandle);

	native int[] nativeGetLayerIds(long handle);

	native String[] nativeGetLayerNames(long handle);

	native String[] nativeGetRasterLayerNames(String path);

	native String nativeGetServiceURL(long handle);

	native boolean nativeHasChanges(long handle);

	native long nativeOpen(String filepath, boolean overwrite);

	native boolean nativeIsSyncEnabled(long handle);

	native String nativeSyncServerDeltaDatabase(long handle, String deltaPath);

	native void nativeAcknowledgeUploadByIds(long handle, int[] layerIds);

	private Geodatabase(long handle) {
		this.handle = handle;
	}

	static File getTempFolder() {
		return tempFolder;
	}

	private UserCredentials credentials;
	private String path;

	private void release() {
		// Only the first caller wins compareAndSet. Afterwards the handle is 0, and later native
		// calls receive 0.
		if (released.compareAndSet(false, true)) {
			nativeRelease(this.getHandle());
			this.handle = 0;
		}
	}

	/**
	 * Acknowledges the features that have been uploaded to the server.
	 * 
	 * @param parameters
	 *            {@link SyncGeodatabaseParameters} object; it is not used.
	 */
	public void acknowledgeUpload(SyncGeodatabaseParameters parameters) {
		nativeAcknowledgeUpload(handle);
	}

	/**
	 * Adds a new geospatial table.
	 * 
	 * @param tablename
	 *            name of the table.
	 * @param tableQuery
	 *            query to add the table.
	 * @param sr
	 *            {@link SpatialReference}.
	 */
	void addTable(String tablename, String tableQuery, SpatialReference sr) {
		// 0 is passed when no spatial reference is given.
		int sridValue = 0;
		if (sr != null) {
			sridValue = sr.getID();
		}
		nativeAddTable(handle, tablename, tableQuery, sridValue);
	}

	/**
	 * Tells if this geodatabase has a layer with the given id.
	 * 
	 * @param layerId
	 *            the layer id to check.
	 * 
	 * @return True if this geodatabase has the layer, false otherwise.
	 */
	boolean hasLayer(int layerId) {
		int[] layerIds = this.nativeGetLayerIds(this.handle);
		boolean hasLayer = false;
		// A null array from the native side is treated as having no layers.
		if (layerIds != null) {
			for (int l : layerIds) {
				if (l == layerId) {
					hasLayer = true;
					break;
				}
			}
		}

		return hasLayer;
	}

	/**
	 * Returns the names of the layers in this geodatabase.
	 * 
	 * @return List of layer names, empty if there are none.
	 */
	List<String> getLayerNames() {
		String[] layerNames = this.nativeGetLayerNames(this.handle);
		// Arrays.asList returns a fixed-size list backed by the array, so callers cannot add or
		// remove names.
		List<String> names = layerNames == null ? Collections
				.<String> emptyList() : Arrays.asList(layerNames);
		return names;
	}

	/**
	 * Returns a list of raster layer names available at the path of this
	 * geodatabase.
	 * 
	 * @return List of layer names.
	 */
	List<String> getRasterLayerNames() {
		// Uses the path, not the handle. The path is null for shapefiles and for objects made from
		// a bare handle.
		String[] layerNames = this.nativeGetRasterLayerNames(this.path);
		List<String> names = layerNames == null ? Collections
				.<String> emptyList() : Arrays.asList(layerNames);
		return names;
	}

	/**
	 * Creates a client delta of the source geodatabase.
	 * 
	 * @param destination
	 *            destination.
	 */
	public void createClientDelta(String destination) {
		this.nativeCreateDeltaDatabase(this.handle, destination);
	}

	/**
	 * Releases the native resources associated with this class.
	 */
	public void dispose() {
		this.release();
	}

	/**
	 * Indicates if the specified {@link Geodatabase}'s object is equal to this
	 * Geodatabase Object. If the passed object is not a Geodatabase, return
	 * false.
	 */
	@Override
	public boolean equals(Object object) {
		if (this == object)
			return true;
		if (object == null)
			return false;
		// Exact class match, so a subclass instance is never equal to a Geodatabase.
		if (Geodatabase.class != object.getClass())
			return false;

		Geodatabase other = (Geodatabase) object;
		// Equality and hashCode depend only on path. Two objects for the same file are equal even
		// with different handles, and all path-less objects are equal to each other.
		if (path == null) {
			if (other.path != null)
				return false;
		} else if (!path.equals(other.path))
			return false;
		return true;
	}

	@Override
	protected void finalize() {
		this.release();
	}

	/**
	 * Returns a {@link GeodatabaseFeatureTable} object for the given layer.
	 * 
	 * @param layerId
	 *            id of the layer.
	 * @return GeodatabaseFeatureTable object.
	 * @see GeodatabaseFeatureTable
	 */
	public GeodatabaseFeatureTable getGeodatabaseFeatureTableByLayerId(int layerId) {
		// Fails with RuntimeException when the native side reports no table for this layer id.
		if (!nativeCheckTableValid(handle, layerId)) {
			throw new RuntimeException("Table for layer " + layerId
					+ " does not exist in the geodatabase.");
		}

		return new GeodatabaseFeatureTable(layerId, this);
	}

	/**
	 * Returns a list of {@link GeodatabaseFeatureTable} contained in this
	 * geodatabase.
	 * 
	 * @return List of GeodatabaseFeatureTable
	 * @see GeodatabaseFeatureTable
	 */
	public List<GeodatabaseFeatureTable> getGeodatabaseTables() {
		List<GeodatabaseFeatureTable> tables = new ArrayList<GeodatabaseFeatureTable>();
		int[] tableIds = this.nativeGetLayerIds(this.handle);
		if (tableIds != null) {
			for (int tableId : tableIds) {
				tables.add(new GeodatabaseFeatureTable(tableId, this));
			}
		}

		return tables;
	}

	public long getHandle() {
		return handle;
	}

	/**
	 * Returns the physical path of this geodatabase.
	 * 
	 * @return the geodatabase path.
	 */
	public String getPath() {
		return this.path;
	}

	/**
	 * Returns a {@link GenerateGeodatabaseParameters} object built from the
	 * sync parameters of this geodatabase.
	 * 
	 * @return GenerateGeodatabaseParameters object for this geodatabase, or
	 *         null if it has no sync parameters.
	 */
	public GenerateGeodatabaseParameters getRegisterParameters() throws IOException {
		SyncGeodatabaseParameters parameters = this.getSyncParameters();
		return parameters == null ? null : new GenerateGeodatabaseParameters(
				parameters.toJson(true));
	}

	/**
	 * Returns the URL of the service this geodatabase is linked to.
	 * 
	 * @return the source service URL, or an empty string if there is none.
	 */
	public String getServiceURL() {
		String serviceURL = nativeGetServiceURL(this.handle);
		// A null URL from the native side becomes an empty string.
		return serviceURL == null ? "" : serviceURL;
	}

	/**
	 * Returns the model used to sync this Geodatabase.
	 * 
	 * @return model used to sync, {@link SyncModel#GEODATABASE} if no sync
	 *         parameters are available.
	 */
	public SyncModel getSyncModel() throws IOException {
		// GEODATABASE is the fallback when no sync parameters are set.
		SyncModel model = SyncModel.GEODATABASE;
		SyncGeodatabaseParameters parameters = this.getSyncParameters();
		if (parameters != null) {
			model = parameters.getSyncModel();
		}

		return model;
	}

	/**
	 * Returns the {@link SyncGeodatabaseParameters} set for this geodatabase.
	 * 
	 * @return SyncGeodatabaseParameters object or null.
	 * @see SyncGeodatabaseParameters
	 * 
	 */
	public SyncGeodatabaseParameters getSyncParameters() throws IOException {

		// Parsed from the native JSON on every call.
		return SyncGeodatabaseParameters.fromJson(GeometryJsonUtils
				.createParser(this.nativeGetSyncParameters(this.handle)));
	}

	/**
	 * Returns true if the geodatabase has local edits (adds. deletes, updates)
	 * 
	 * @return True if the geodatabase has local edits.
	 */
	public boolean hasLocalEdits() {
		return this.nativeHasChanges(this.handle);
	}

	/**
	 * Return hash code of the Geodatabase based on Path.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((path == null) ? 0 : path.hashCode());
		return result;
	}

	/**
	 * Tells if sync is enabled for this {@link Geodatabase}.
	 * 
	 * @return true if sync is enabled for this geodatabase.
	 */
	public boolean isSyncEnabled() {
		return this.nativeIsSyncEnabled(this.getHandle());
	}

	/**
	 * Registers the geodatabase sync again against a new url or access token.
	 * 
	 * @param mapServiceUrl
	 *            new url.
	 * @param arcgisTokenLocal
	 *            the access token.
	 */
	public void reRegister(String mapServiceUrl, String arcgisTokenLocal) {
		nativeReRegister(handle, mapServiceUrl, arcgisTokenLocal);
	}

	/**
	 * Sets the parameters that control the geodatabase synchronization and
	 * delta generation.
	 * 
	 * @param syncParameters
	 *            SyncGeodatabaseParameters object.
	 * @see SyncGeodatabaseParameters
	 */
	public void setSyncParameters(SyncGeodatabaseParameters syncParameters) throws IOException {
		// A null argument throws NullPointerException before the native call.
		nativeSetSyncParameters(this.handle, syncParameters.toJson(false));
	}

	/**
	 * Applies a server delta to this geodatabase.
	 * 
	 * @param deltaPath
	 *            path of the server delta.
	 * @return the result returned by the native sync.
	 */
	public String syncServerDelta(String deltaPath) {
		return nativeSyncServerDeltaDatabase(handle, deltaPath);
	}

	@Override
	public String toString() {
		return "Geodatabase [gdbPath=" + path + "]";
	}

	static Geodatabase openShapefile(String filePath)
			throws FileNotFoundException {
		File file = new File(filePath);
		if (file.exists()) {
			// Shapefile geodatabases get no path, which affects equals, hashCode and
			// getRasterLayerNames.
			return new Geodatabase(nativeOpenShapefile(filePath));
		}

		throw new FileNotFoundException(file + " does not exist.");

	}

	/**
	 * Initializes geodatabase object from a file path.
	 * 
	 * @param filepath
	 *            path to the database.
	 * @throws FileNotFoundException
	 */

	public Geodatabase(String filepath) throws FileNotFoundException {
		this(filepath, false);
	}

	/**
	 * Opens the specified geodatabase file.
	 * 
	 * @param filepath
	 *            geodatabase file to open.
	 * @param overwrite
	 *            flag passed to the native open.
	 * @throws FileNotFoundException
	 */
	public Geodatabase(String filepath, boolean overwrite)
			throws FileNotFoundException {
			File file = new File(filepath);
			if (file.exists()) {
				// The stored path is absolute and is what equals compares. The native open
				// receives the path as given.
				this.path = file.getAbsolutePath();
				this.handle = (nativeOpen(filepath, overwrite));
			} else {
				throw new FileNotFoundException(file + " does not exist.");
			}
	}

	void setUserInfo(String userName, String password) {
		this.nativeSetUserInfo(this.getHandle(), userName, password);
	}

	/**
	 * Creates a new geodatabase file.
	 * 
	 * @param geodatabasename
	 *            name of the new geodatabase.
	 * @param geodatabasedescription
	 *            geodatabase description.
	 * @param geodatabasefilePath
	 *            path of the geodatabase file.
	 * @param spatialReference
	 *            spatial reference, or null.
	 * @param credentials
	 *            user credentials.
	 */
	Geodatabase(String geodatabasename, String geodatabasedescription,
			String geodatabasefilePath, SpatialReference spatialReference,
			UserCredentials credentials) {

		// 0 is sent when no spatial reference is given.
		int sridValue = 0;
		if (spatialReference != null) {
			sridValue = spatialReference.getID();
		}

		this.handle = nativeCreate(geodatabasename, geodatabasedescription,
				geodatabasefilePath, sridValue);
		// Unlike the public constructor, this stores the path exactly as given.
		this.path = geodatabasefilePath;
		this.credentials = credentials;
	}

	/**
	 * Leaves the handle 0 and the path null.
	 */
	Geodatabase() {
	}

}
