/*
 * Keeps one in-memory list of SiteConfig entries and stores it per named profile in an SQLCipher
 * database file in the app's RIOSLite/profiles directory. Each profile is one row holding a
 * serialized RIOSSiteList blob. Loading opens the database with a password, usually the pin kept
 * in AppSettings.logTag, rebuilds the list from the blob and writes CA certificate files for SSL
 * sites. Saving sorts the list, serializes it and replaces the profile's row. Only SLStoreDB loads
 * or saves, and results are small integer codes that getErrorMessage turns into text. openProfile
 * first migrates a legacy encrypted .rsp file, creates the database if it is missing, then loads.
 */
package com.cyrevia.rioslite;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import app.log.AppLog;
import app.settings.AppSettings;
import app.settings.CryptoUtils;
import app.settings.FileUtils;
import app.settings.KeyChainInstaller;
import app.settings.SiteConfig;

import com.cyrevia.rios.config.RiosConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;

import javax.crypto.spec.SecretKeySpec;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.DatabaseObjectNotClosedException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class SiteListManager {

	/**
	 * Static, so it is shared by all instances. It is set from every loaded or imported site list
	 * and read by sortSiteList and buildSiteList. Until a list is loaded it is 0, so any site
	 * whose id is 0 is treated as the logon site.
	 */
	private static int mLogonSiteId = 0;
	/**
	 * Only SLStoreDB is handled by loadByStoreType and saveToStore. SLStoreFile is used only to
	 * list and delete profile files, and SLStoreRSP does nothing in this class.
	 */
	public enum StoreType { SLStoreFile, SLStoreDB, SLStoreRSP };
	// selects the storage backend used for site lists
	public static StoreType storeType = StoreType.SLStoreDB;
	private static String TAG = "SiteListManager";
    /**
     * When set, writeCaCert also installs each CA certificate through KeyChainInstaller. When it
     * is null, certificates are only written to file.
     */
    private Activity mActivity = null;
	private Context mContext;
	/**
	 * The one working list returned by loadSiteList and getSiteList. Callers hold this same
	 * object, so loads that clear and refill it also change lists they already have.
	 */
	private ArrayList<SiteConfig> siteList;
	/**
	 * Every profile shares this single database file inside RIOSLite/profiles.
	 */
	private String dbFileName = "default.rdb";
	/**
	 * Name of the legacy encrypted profile file. It is also the key-store name that importProfile
	 * uses for the decoded list, and the prefix of the IV entry name.
	 */
	private String rspFileName = "default.rsp";
	/**
	 * Row key in the SiteLists table used by loadSiteList, saveSiteList, importProfile and
	 * openProfile. It is changed only through setCurrentProfile.
	 */
	private String currentProfile = "default.rdb";
    /**
     * Open only between openDatabase and the close at the end of the calling load, save, list or
     * delete. readProfileBlob, insertProfile and deleteProfile require it to be open already.
     */
    SQLiteDatabase mDb = null;
    private String mClientName;

    /**
     * Creating the profiles directory here lets the later file and database paths resolve. The
     * result of mkdirs is ignored.
     */
    public SiteListManager(Context context) {
		mContext = context;
		siteList = new ArrayList<SiteConfig>(5);
		// ensure app directories exist
		new File(FileUtils.getAppFilesDir(), "RIOSLite/profiles").mkdirs();
	}

	// get the current Database file
	private File getDatabaseFile() {
		File profilesDir = new File(FileUtils.getAppFilesDir(), "RIOSLite/profiles");
		return new File(profilesDir, dbFileName);
	}

	// get the legacy profile file passed in
	private File getProfileFile(String profileName) {
		File profilesDir = new File(FileUtils.getAppFilesDir(), "RIOSLite/profiles");
		return new File(profilesDir, profileName);
	}

	/**
	 * Reads the IV that importProfile saved under getIvFileName, using the same pin as the
	 * key-store password.
	 */
	private byte[] loadIv(String password) {
		return CryptoUtils.loadKeyFromStore(getIvFileName(), password);
	}

	/**
	 * With the default rspFileName this gives "default.rsp-sites.iv".
	 */
	private String getIvFileName() {
		return String.format("%s-sites.iv", rspFileName);
	}

	/**
	 * SLStoreFile returns the names of every file in the profiles directory. SLStoreDB returns the
	 * profile names stored in the database, or an empty array if they cannot be read. SLStoreRSP
	 * returns null.
	 */
	public String[] listProfiles(Context context) {
		switch ( storeType ) {
			case SLStoreFile:
				String[] profileNames = null;
				Environment.getExternalStorageState();
				File rioslite_dir = new File(FileUtils.getAppFilesDir(), "RIOSLite/profiles");
				profileNames = rioslite_dir.list();
				if ( profileNames == null )
					profileNames = new String[0];
				return profileNames;
			case SLStoreDB:
				ArrayList<String> pArray = listProfileNames();
				if ( pArray == null )
					return new String[0];
				String[] profiles = new String[pArray.size()];
				pArray.toArray(profiles);
				return profiles;
			case SLStoreRSP:
			default:
				break;
		}
		return null;
	}

    /**
     * Lists the names ending in .rsp at the top level of external storage, which is where
     * migrateOldSiteList copies migrated files. Returns an empty array if that directory cannot be
     * listed.
     */
    public String[] listLegacyRspFiles(){

        String[] fileNames = Environment.getExternalStorageDirectory().list();
        if ( fileNames == null )
            fileNames = new String[0];
        ArrayList<String> rspFiles = new ArrayList<>();

        for (String filename : fileNames ) {
            if(filename.endsWith(".rsp")){
                rspFiles.add(filename);
            }
        }

        String[] rspFileNames = new String[rspFiles.size()];
        for ( int i = 0; i < rspFiles.size(); ++i ) {
            rspFileNames[i] = rspFiles.get(i);
        }
        return rspFileNames;
    }

    // loads the current profile and returns the sorted site list
	public ArrayList<SiteConfig> loadSiteList() {
		AppLog.info(TAG, "loadSiteList()");
        // The load result code is discarded. If the load fails before clearing, the previous
        // contents are sorted and returned.
        loadByStoreType(currentProfile, AppSettings.logTag);
        sortSiteList();
		AppLog.info(TAG, String.format("loadSiteList() : returning sitelist [%s] with %d sites", currentProfile, siteList.size()));
		return siteList;
	}
	
    /**
     * Also clears AppSettings.logTag, so saveToDatabase stops with code 3 until openProfile or
     * importProfile sets a pin again.
     */
    public void clearSiteList() {
        siteList.clear();
		AppSettings.logTag = null;
    }

    /**
     * Removes the first site with this id and saves at once. Nothing is saved when no site
     * matches.
     */
    public void removeSiteById(int siteId) {
        int index = -1;
        for ( int i = 0; i < siteList.size(); ++i ) {
            if ( siteList.get(i).siteId == siteId ) {
                index = i;
                break;
            }
        }
        if ( index != -1 ) {
            siteList.remove(index);
			saveSiteList();
        }
    }

    /**
     * Matches by siteId rather than object identity. Unlike removeSiteById it does not save, so
     * call saveSiteList to persist the change.
     */
    public void removeSite(SiteConfig site) {
        int index = -1;
        for ( int i = 0; i < siteList.size(); ++i ) {
            if ( siteList.get(i).siteId == site.siteId ) {
                index = i;
                break;
            }
        }
        if ( index != -1 ) {
            siteList.remove(index);
        }
    }

	/**
	 * Returns true whenever saveToStore returns without throwing; the value saveToStore returns is
	 * not checked.
	 */
	public boolean saveSiteList() {
		boolean retVal;
        // Sorting first stores the sites in display order with fresh index values.
        sortSiteList();
		try {
			saveToStore(currentProfile, AppSettings.logTag);
			retVal = true;
		} catch ( Exception e ) {
            AppLog.error(TAG, e.toString());
            e.printStackTrace();
			retVal = false;
		}
		return retVal;
	}

    /**
     * Writes the current list under profileName, then reloads it from that row, so siteList is
     * rebuilt from the stored data. currentProfile is not changed.
     */
    public boolean saveProfile(String profileName) {
        boolean retVal;
        try {
            saveToStore(profileName, AppSettings.logTag);
            loadByStoreType(profileName, AppSettings.logTag);
            retVal = true;
        } catch ( Exception e ) {
            AppLog.error(TAG, e.toString());
            e.printStackTrace();
            retVal = false;
        }
        return retVal;
    }
	
	public void setClientName(String clientName) {
		mClientName = clientName;
	}

	public void setCurrentProfile(String currentProfile) { this.currentProfile = currentProfile; }

    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

	// active sites are indexed from 1, inactive sites follow them
	private void sortSiteList() {
		// Example: three sites, active, inactive (the logon site) and active, with size 3. The
		// first gets 1. The second first gets 3 and is then forced to 0. The third gets 2.
		// Collections.sort then orders the list by SiteConfig's own compareTo.
		int index = 1;
        // Inactive indices start at the list size and active ones stop below it whenever any site
        // is inactive, so the two ranges never overlap.
        int offlineIndex = siteList.size();
		for ( int si = 0; si < siteList.size(); ++si ) {
			SiteConfig scfg = siteList.get(si);
			// assign each active site a corresponding index
            if ( scfg.active ) {
                scfg.index = index++;
            } else {
                scfg.index = offlineIndex++;
            }
			// force logon site to be at index 0 (first)
			if ( scfg.siteId == mLogonSiteId ) {
				scfg.index = 0;
			}
		}
		Collections.sort(siteList);
	}
	
	/**
	 * Any store type other than SLStoreDB returns -1, which getErrorMessage reports as Undefined
	 * Error.
	 */
	private int loadByStoreType(String profileName, String password) {
		switch ( storeType ) {
			case SLStoreDB:			return loadFromDatabase(profileName, password);
			default:				return -1;
		}
	}
	
	/**
	 * True only when saveToDatabase returns 0. Other store types save nothing.
	 */
	private boolean saveToStore(String profileName, String password) {
		switch ( storeType ) {
			case SLStoreDB:			return saveToDatabase(profileName, password) == 0;
			default:				return false;
		}
	}

    // immediately closes the database after loading
	private int loadFromDatabase(String profileName, String password) {

		// Returns 0 after a load, and also when the profile has no row, in which case siteList is
		// left as it was. Returns 2 if the database cannot be opened and 5 if parsing or any later
		// step throws.
		try {
		    if ( openDatabase(password) ) {
                byte[] encoded = readProfileBlob(profileName);
                if ( encoded != null ) {
                    // The blob is the serialized RIOSSiteList that saveToDatabase wrote.
                    // Encryption comes from the SQLCipher database password, not from the blob
                    // itself.
                    RiosConfig.RIOSSiteList site_list = RiosConfig.RIOSSiteList.parseFrom(encoded);

                    // clear the current site list
                    siteList.clear();
                    // The loop is bounded by the stored NumSites field, which buildSiteList sets
                    // to the number of sites it adds.
                    for ( int i = 0; i < site_list.getNumSites(); ++i ) {
                        RiosConfig.RIOSLiteSite site = site_list.getSiteList(i);
                        SiteConfig scfg = new SiteConfig();
                        scfg.loadFromSite(site);
                        siteList.add(scfg);
                        // The CA certificate file of each SSL site is rewritten from the stored
                        // data on every load.
                        writeCaCert(site);
                    }
                    // Overwrites the static logon id shared by all instances with the value stored
                    // in this profile.
                    setLogonSiteId(site_list.getLogonSiteID());
                    mDb.close();
                    return 0;
                }
                mDb.close();
                AppLog.error(TAG, "Empty SiteList");
                return 0;
            }
            else return 2;
        } catch ( IOException e ) {
            e.printStackTrace();
        } catch ( Exception e ) {
			e.printStackTrace();
		}
		// Reached only after an exception. mDb may already be closed or null here, and
		// closeDatabase absorbs that.
		closeDatabase();
		return 5;
	}

	// true if the cert file for this name resolves inside the cert directory
	private static boolean isInCertDir(String certName) throws IOException {
		// The cert directory is the parent of the path FileUtils.getCertPath gives for the bare
		// file name.
		File certDir = new File(FileUtils.getCertPath(new File(certName).getName())).getParentFile();
		if ( certDir == null )
			return false;
		// The trailing separator means a sibling directory sharing the name prefix, such as certs2
		// next to certs, does not match. A name whose canonical path leaves the directory through
		// ../ also returns false.
		String dirPath = certDir.getCanonicalPath() + File.separator;
		String filePath = new File(FileUtils.getCertPath(certName)).getCanonicalPath();
		return filePath.startsWith(dirPath);
	}

	/**
	 * Acts only when the VPN type is exactly "SSL", the site has CA data and its name resolves
	 * inside the cert directory. It then replaces any existing file with those bytes and, if an
	 * activity is set, installs them. Exceptions are printed and swallowed, so the calling load
	 * continues with the next site.
	 */
	private void writeCaCert(RiosConfig.RIOSLiteSite site) {
		KeyChainInstaller kci = null;
		try {
			if ( mActivity != null )
				kci = new KeyChainInstaller();
			if ( site.getVPNType().compareTo("SSL") == 0 ) {
				if ((site.getCACertData().size() > 0)) {
					if ( !isInCertDir(site.getVPNCACert()) )
						return;
					String cacert_file = FileUtils.getCertPath(site.getVPNCACert());
					File certFile = new File(cacert_file);
					if (certFile.exists())
						certFile.delete();
					FileOutputStream cacert_stream = new FileOutputStream(certFile);
					byte[] pemCA = site.getCACertData().toByteArray();
					cacert_stream.write(pemCA, 0, pemCA.length);
					cacert_stream.flush();
					cacert_stream.close();
					if (kci != null)
						kci.installCert(mActivity, site.getVPNCACert(), pemCA);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the whole legacy file, decrypts it with an AES key made from the password and the IV
	 * from loadIv, and replaces siteList with its sites. Returns 1 if the file is missing, 2 if it
	 * is empty or too long for an int, 3 if no key is made, 7 if decryption returns null, and 5 on
	 * any exception.
	 */
	private int loadFromFile(String profileFileName, String password) {
		File file = getProfileFile(profileFileName);
		file.getName();
		if ( !file.exists() ) {
			return 1;
		}
		long len = FileUtils.getFileLength(file.getAbsolutePath());
		byte[] bytes = new byte[(int)len];
		try {
			FileInputStream filestream = new FileInputStream(file);
			try {
				filestream.read(bytes, 0, (int)len);
			} finally {
				filestream.close();
			}
			if ( (int)len != len ) {
				return 2;
			}
			if ( len == 0 ) {
				AppLog.error(TAG, "Invalid Site List File Format");
				return 2;
			}
			Arrays.copyOfRange(bytes, 0, 4);
			SecretKeySpec decodeKey = CryptoUtils.createAesKey(password, true);
			if ( decodeKey == null ) {
				return 3;
			}
			byte[] iv = loadIv(password);
			byte[] decodedBytes = CryptoUtils.decryptAes(bytes, decodeKey, true, iv);
			if ( decodedBytes != null ) {
				RiosConfig.RIOSSiteList site_list = RiosConfig.RIOSSiteList.parseFrom(decodedBytes);

				// clear the current site list
				siteList.clear();
				int logonSiteId = site_list.getLogonSiteID();
				for ( int i = 0; i < site_list.getNumSites(); ++i ) {
					RiosConfig.RIOSLiteSite site = site_list.getSiteList(i);
					SiteConfig scfg = new SiteConfig();
					scfg.loadFromSite(site);
                    siteList.add(scfg);
                    writeCaCert(site);
				}
				setLogonSiteId(logonSiteId);
				return 0;
			} else {
				AppLog.error(TAG, "Decode Error");
				return 7;
			}
		} catch ( FileNotFoundException e ) {
			e.printStackTrace();
		} catch ( IOException e ) {
			e.printStackTrace();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return 5;
	}

	/**
	 * Static, so a value set through any instance applies to the next sort and save of every
	 * instance.
	 */
	public static void setLogonSiteId(int logonSiteId) {
		mLogonSiteId = logonSiteId; 
	}
	
	public static int getLogonSiteId() {
		return mLogonSiteId;
	}

	/**
	 * mkdirs on the file path creates parent directories plus a directory named like the file, and
	 * delete then removes that empty directory. SQLCipher then creates the encrypted file with the
	 * given password.
	 */
	private SQLiteDatabase createDatabase(File db_file, String password) {
		db_file.mkdirs();
		db_file.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(db_file, password, null);
		// profileName has no unique constraint, so saveToDatabase deletes any existing rows before
		// inserting to keep one row per profile.
		db.execSQL("create table SiteLists(profileName TEXT, profileData BLOB)");	
		return db;
	}

	/**
	 * Closes any handle already open, so only one is held at a time. loadLibs runs before every
	 * SQLCipher open. A missing file is created with its table, which makes this password the
	 * file's key. On any exception it returns false, and mDb is reassigned only by a successful
	 * open or create.
	 */
	private boolean openDatabase(String password) {
		try {
			if ( mDb != null && mDb.isOpen()) {
				mDb.close();
			}
			SQLiteDatabase.loadLibs(mContext);
			File databaseFile = getDatabaseFile();
			if ( !databaseFile.exists() ) {
				AppLog.info(TAG, "Creating Database");
				mDb = createDatabase(databaseFile, password);
			} else {
				AppLog.info(TAG, "Opening Database");
				AppLog.info(TAG, String.format("dblen = %d", databaseFile.length()));
				mDb = SQLiteDatabase.openOrCreateDatabase(databaseFile, password, null);
			}
			return true;
		} catch ( Exception ioe ) {
			AppLog.error(TAG, "Failed to Open DB");
			ioe.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns false when mDb is null or close throws. The exception is printed, not rethrown.
	 */
	private boolean closeDatabase() {
		try {
			AppLog.info(TAG, "Closing Database");
			mDb.close();
			return true;
		} catch ( Exception eco ) {
			eco.printStackTrace();
		}
		return false;
	}

	/**
	 * Converts each SiteConfig, in the current list order, to a RIOSLiteSite. The result carries
	 * version 1, the given profile name, the static logon id, a site count equal to the list size
	 * and an empty checksum.
	 */
	private RiosConfig.RIOSSiteList buildSiteList(String profileName) {
		// create the site list structure to pass the data
		ArrayList<RiosConfig.RIOSLiteSite> rsiteList = new ArrayList<RiosConfig.RIOSLiteSite>();
		for ( int si = 0; si < siteList.size(); ++si ) {
			SiteConfig scfg = siteList.get(si);
			RiosConfig.RIOSLiteSite rlsite = scfg.toRiosLiteSite();
			rsiteList.add(rlsite);
		}
		return RiosConfig.RIOSSiteList.newBuilder()
				.setSiteListVersion(1)
				.setProfileName(profileName)
				.setLogonSiteID(getLogonSiteId())
				.setNumSites(rsiteList.size())
				.addAllSiteList(rsiteList)
				.setSLChecksum("")
				.build();
	}

	/**
	 * Requires an open mDb. Name and blob are bound as parameters, and any exception yields false.
	 */
	private boolean insertProfile(String profileName, byte[] blobValue) {
		try {		
			String sql = "INSERT INTO SiteLists(profileName, profileData) VALUES(?,?) ";
			SQLiteStatement statement = mDb.compileStatement(sql);
			statement.bindString(1, profileName);
			statement.bindBlob(2, blobValue);
			statement.executeInsert();
			statement.close();
			System.out.println("Inserted the file in the BLOB column.");
			return true;
		} catch (DatabaseObjectNotClosedException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
		return false;
	}

	/// Remove a profile
	private boolean deleteProfile(String profileName) {
		// Requires an open mDb. Removes every row with this name and returns true only if at least
		// one was removed, so false also covers a profile that did not exist.
		try {
			String whereClause = "profileName = ?";
			String selectionArgs[] = { profileName };
			int rowsDeleted = mDb.delete("SiteLists", whereClause, selectionArgs);
			AppLog.info(TAG, String.format("Deleted %d records.", rowsDeleted));
			if ( rowsDeleted > 0 ) {
				return true;
			}
		} catch (DatabaseObjectNotClosedException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
		return false;
	}

	// get a list of profiles available in the db
	private ArrayList<String> listProfileNames() {
		// Opens the database with AppSettings.logTag and returns every stored name in query order,
		// or an empty list when there are none, closing the database afterwards. Returns null when
		// opening fails or the query throws.
		ArrayList<String> resultStr = new ArrayList<String>();
		try {
		    if ( openDatabase(AppSettings.logTag) ) {
                String sql = "SELECT profileName from SiteLists ";
                String selectionArgs[] = {};
                Cursor rs = mDb.rawQuery(sql, selectionArgs);
                while (rs.moveToNext()) {
                    String pn = rs.getString(0);
                    resultStr.add(pn);
                    AppLog.error(TAG, String.format("DB ProfileName: %s", pn));
                }
                rs.close();
                AppLog.info(TAG, " DB Does not contain any profiles.");
                closeDatabase();
                return resultStr;
            }
		} catch (DatabaseObjectNotClosedException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
		closeDatabase();
		return null;
	}

	// returns the stored RIOSSiteList data of a profile, or null if there is none
	private byte[] readProfileBlob(String profileName) {
		// Requires an open mDb. If several rows share the name, the first row the query returns is
		// used.
		try {
			String sql = "SELECT profileData from SiteLists WHERE profileName= ? ";
			String selectionArgs[] = {profileName};
			Cursor rs = mDb.rawQuery(sql, selectionArgs);
			while (rs.moveToNext()) {
				byte[] siteData = rs.getBlob(0);
				AppLog.error(TAG, String.format("Retreived Buffer of Length %d", siteData.length));
				rs.close();
				return siteData;
			}
			rs.close();
			AppLog.info(TAG, " No Records found");
		} catch (DatabaseObjectNotClosedException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
		return null;
	}

	// return 0 for success, or an error code
	private int saveToDatabase(String profileName, String password) {
		// Returns 3 when the password is null, 2 when the database cannot be opened, 6 when the
		// insert fails and 7 on an exception. If the database file is missing, it is created here
		// with this password.
		try {		
			if ( password == null ) {
				AppLog.error(TAG, "exportSiteList(): no password set for sitelist data");
				return 3;
			}
			if ( openDatabase(password) ) {
                // Serializing before the delete means an exception while building the list leaves
                // the stored row untouched.
                byte[] siteListBuffer = buildSiteList(profileName).toByteArray();
                deleteProfile(profileName);
                if (insertProfile(profileName, siteListBuffer)) {
                    AppLog.info(TAG, "Stored Buffer successfully");
                    mDb.close();
                    return 0;
                } else {
                    AppLog.error(TAG, "Error Storing Buffer.");
                }

                mDb.close();
                return 6;
            } else
                closeDatabase();
			return 2;
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
		closeDatabase();
		return 7;
	}

	/**
	 * Deletes the profiles-directory file named by currentProfile. With the default values both
	 * names are "default.rdb", so this deletes the database file holding every profile.
	 */
	public void deleteProfileFile() {
        File profilesDir = new File(FileUtils.getAppFilesDir(), "RIOSLite/profiles");
        File oFile = new File(profilesDir, currentProfile);
        oFile.delete();
	}

	/**
	 * SLStoreFile deletes the named file. SLStoreDB deletes the profile's rows using
	 * AppSettings.logTag as the database password, and does nothing if the database cannot be
	 * opened. No result is returned in either case.
	 */
	public void deleteStoredProfile(String profileName) {
		switch ( storeType ) {
			case SLStoreFile:
				Environment.getExternalStorageState();
				File rioslite_dir = new File(FileUtils.getAppFilesDir(), "RIOSLite/profiles");
				File oFile = new File(rioslite_dir, profileName);
				oFile.delete();
				break;
			case SLStoreDB:
				if ( openDatabase(AppSettings.logTag) ) {
					deleteProfile(profileName);
					closeDatabase();
				}
				break;
			case SLStoreRSP:
			default:
				break;
		}
	}

    // returns 0 for success, 6 if the profile has no client certificate, 8 on error
	// the decoded site list and its iv are saved to the key store and the pin becomes the active one
	public int importProfile(Context context, RiosConfig.RIOSUserProfile riosProfile, String riosLoginPin) {
		try {
            Activity activity = mActivity;

			// remove any stale CA certificate file
			if (riosProfile.getCACertData().size() > 0) {
				String cacert_file = FileUtils.getCertPath(riosProfile.getCACertName());
				File certFile = new File(cacert_file);
				if (certFile.exists() && isInCertDir(riosProfile.getCACertName()))
					certFile.delete();
                riosProfile.getCACertData().toByteArray();
			}

			// remove any stale client certificate file and load the private key from the client package
			if (riosProfile.getClientCertData().size() > 0) {
                String rcc_file = FileUtils.getCertPath(riosProfile.getClientCertName());
                File certFile = new File(rcc_file);
                if (certFile.exists() && isInCertDir(riosProfile.getClientCertName()))
                    certFile.delete();
                // The key is looked up under the profile name as its alias, with the pin as both
                // the store and the key password.
                RSAPrivateKey privKey = loadPrivateKey(riosProfile.getClientCertData().toByteArray(), riosProfile.getProfileName(), riosLoginPin);

                byte[] sitelistBytes = riosProfile.getSitelistBuffer().toByteArray();
                RiosConfig.RIOSSiteList site_list = null;
                if ( riosProfile.getEncodingType() == 1 ) {
                    if( privKey != null ) {
                        // decode the iv and use it to decrypt the site list
                        byte[] encodedIv = riosProfile.getEncodedIv().toByteArray();
                        byte[] decodedIv = CryptoUtils.decryptRsa(encodedIv, privKey);
                        SecretKeySpec sks = CryptoUtils.createAesKey(riosLoginPin, true);
                        byte[] decodedSiteList = CryptoUtils.decryptAes(sitelistBytes, sks, true, decodedIv);

                        // store the decoded site list and its iv in the key store
                        CryptoUtils.saveKeyToStore(rspFileName, decodedSiteList, riosLoginPin);
                        // The IV saved here is what loadIv returns later when loadFromFile is
                        // given the same pin.
                        CryptoUtils.saveKeyToStore(getIvFileName(), decodedIv, riosLoginPin);

                        site_list = RiosConfig.RIOSSiteList.parseFrom(decodedSiteList);
                    }
                } else {
                    site_list = RiosConfig.RIOSSiteList.parseFrom(sitelistBytes);
                }

                // clear the current site list
                siteList.clear();
                setLogonSiteId(site_list.getLogonSiteID());
                for (int i = 0; i < site_list.getNumSites(); ++i) {
                    RiosConfig.RIOSLiteSite site = site_list.getSiteList(i);
                    SiteConfig scfg = new SiteConfig();
                    scfg.loadFromSite(site);
                    // Each imported site keeps the pin it was imported with.
                    scfg.riosPin = riosLoginPin;
                    siteList.add(scfg);
                }
				// Setting logTag makes later saveSiteList, listProfiles and deleteStoredProfile
				// calls open the database with this pin.
				AppSettings.logTag = riosLoginPin;
                saveToStore(currentProfile, riosLoginPin);
				return 0;
			}
        } catch (Exception e) {
            e.printStackTrace();
            return 8;
        }
        return 6;
	}

    /**
     * Loads the bytes as a PKCS#12 store unlocked by the pin. For each alias entry it requests the
     * key stored under the given alias and returns the first non-null key. Returns null if none is
     * found or if loading throws.
     */
    private RSAPrivateKey loadPrivateKey(byte[] clientPackage, String alias, String riosLoginPin) {
        RSAPrivateKey privateKey = null;
        try {
            KeyStore keyStore = KeyStore.getInstance("pkcs12");
            InputStream inputStream = new ByteArrayInputStream(clientPackage);
            keyStore.load(inputStream, riosLoginPin.toCharArray());
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String certAlias = aliases.nextElement();
                X509Certificate certificate = (X509Certificate) keyStore.getCertificate(certAlias);
                privateKey = (RSAPrivateKey) keyStore.getKey(alias, riosLoginPin.toCharArray());
                if (privateKey != null) {
                    break;
                }else{
                    String s = certificate.getSubjectDN().toString();
                    String[] str = s.split(",");
                    for (int i = 0; i < str.length; i++){
                        String[] pair = str[i].trim().split("=");
                        String name = pair[0];
                        String value = pair.length > 1 ? pair[1] : "";
                        System.out.println(name + " - " + value);
                    }
                }
            }
        } catch ( KeyStoreException e ) {
            e.printStackTrace();
        } catch ( CertificateException e ) {
            e.printStackTrace();
        } catch ( NoSuchAlgorithmException e ) {
            e.printStackTrace();
        } catch ( IOException e ) {
            e.printStackTrace();
        } catch ( UnrecoverableKeyException e ) {
            e.printStackTrace();
        }
        return privateKey;
    }

    // check for legacy import and load currently selected profile, returns loadByStoreType results
    // sets the logTag pin key
	public int openProfile(String pin) {
	    // check for legacy format and attempt to open if we have it
        migrateOldSiteList(pin);
	    // On a first run with no database file, saving the empty list creates the file keyed by
	    // this pin and a row for currentProfile, so the load that follows finds it.
	    if ( !getDatabaseFile().exists() ) {
            siteList.clear();
            saveToDatabase(currentProfile, pin);
        }
		// logTag is updated only when the load returns 0. An open failure (2) or exception (5)
		// leaves the previous pin in place.
		int loadResult = loadByStoreType(currentProfile, pin);
	    if ( loadResult == 0 ) {
            // set the logTag source
            AppSettings.logTag = pin;
        }
        return loadResult;
    }

	/**
	 * Maps the codes returned by the load, save and import methods. -1 from loadByStoreType and
	 * any other unlisted value give "Undefined Error".
	 */
	static public String getErrorMessage(int errorCode) {
		String estring = "Undefined Error";
		switch ( errorCode ) {
		case 0:
			estring = "Loaded OK";
			break;
		case 1:
			estring = "File Not Found";
			break;
		case 2:
			estring = "Invalid File Format";
			break;
		case 3:
			estring = "Key Error";
			break;
		case 4:
			estring = "Bad Checksum";
			break;
		case 5:
			estring = "Load Error (1)";
			break;
		case 6:
			estring = "Decoding Error (1)";
			break;
		case 7:
			estring = "Decoding Error (2)";
			break;
		case 8:
			estring = "Load Error (2)";
			break;
		}
		return estring;
	}

    /**
     * When the legacy file is in the profiles directory, this loads it with the pin, writes it to
     * the database under currentProfile and reloads it from there. It then copies the file to the
     * top of external storage, deletes the original and returns true. Returns false when there is
     * no legacy file or a step throws.
     */
    public boolean migrateOldSiteList(String pin) {
	    try {
	        AppLog.info(TAG, "Checking for Old Sites File.");
            File oldSiteFile = getProfileFile(rspFileName);
            if ( oldSiteFile.exists() ) {
                loadFromFile(rspFileName, pin);
                saveToDatabase(currentProfile, pin);
                loadFromDatabase(currentProfile, pin);
                AppLog.debug(TAG, "Migrated Old Site List Data, moving old file to SDCard. ");
                oldSiteFile = getProfileFile(rspFileName);
                File destinationFile = new File(Environment.getExternalStorageDirectory(), rspFileName);
                FileUtils.copyFile(oldSiteFile, destinationFile);
                oldSiteFile.delete();
                return true;
            } else {
                AppLog.info(TAG, "Old site list not found, no import necessary");
            }
        } catch ( Exception e ) {
	        AppLog.error(TAG, "Exception while importing old site list. From: ");
            AppLog.error(TAG, getProfileFile(rspFileName).getAbsolutePath());
            e.printStackTrace();
        }
	    return false;
    }

    /**
     * Replaces the first entry with the same siteId by the given object, or appends it. It neither
     * sorts nor saves.
     */
    public void upsertSite(SiteConfig siteConfig) {
	    boolean found = false;
	    for ( int i = 0; i < siteList.size(); ++i ) {
	        if ( siteList.get(i).siteId == siteConfig.siteId ) {
	            siteList.set(i, siteConfig);
	            found = true;
	            break;
            }
        }
        if ( !found ) {
            siteList.add(siteConfig);
        }
    }

    /**
     * Marks only the matching site active and all others inactive, so an unknown id leaves every
     * site inactive. Nothing is saved until saveSiteList is called.
     */
    public void selectSite(int siteId) {
	    for ( int i = 0; i < siteList.size(); ++i ) {
	        SiteConfig scfg = siteList.get(i);
	        scfg.active = ( scfg.siteId == siteId );
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by callers are what the next save writes.
     */
    public ArrayList<SiteConfig> getSiteList() {
        return siteList;
    }

    /**
     * A zero-length file counts as absent here, while openDatabase and openProfile check only that
     * the file exists.
     */
    public boolean hasDatabaseFile() {
	    File fn = getDatabaseFile();
	    return fn.exists() && fn.length() > 0;
    }

    /**
     * Returns the first site with this id, or null.
     */
    public SiteConfig findSiteById(int siteId) {
        for ( int i = 0; i < siteList.size(); ++i ) {
            SiteConfig scfg = siteList.get(i);
            if ( scfg.siteId == siteId ) {
                return scfg;
            }
        }
        return null;
    }
}
