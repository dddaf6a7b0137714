/*
 * Runs the main screen, which swaps between a lock fragment and a site-list fragment inside one
 * container. It loads user profiles from view intents, from choice and text dialogs, or from
 * downloads, and it forwards site actions to the current RiosSiteClient session. Lock state
 * follows AppSettings.logTag: onResume locks whenever it is null, and onUnlockResult sets it and
 * unlocks. Dialog results return through onChoiceSelected, onSingleTextSaved and onAnswered, keyed
 * by numeric codes that chain steps together. For example, choice code 4 records a file path and
 * then opens password dialog 21, which calls importProfile. Child activities report back to
 * onActivityResult, and service messages arrive in dispatchMessage to refresh the status text, the
 * site adapter and the network type.
 */
package com.cyrevia.rioslite.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.security.KeyChainException;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.garteren.ConnectionController;
import app.garteren.ProvisionDiscoveryTask;
import app.garteren.ProvisionDownloadTask;
import app.garteren.RiosSiteClient;
import app.log.AppLog;
import app.settings.AppSettings;
import app.settings.FileUtils;
import app.settings.KeyChainInstaller;
import app.settings.SiteConfig;
import app.settings.Utils;

import com.google.protobuf.InvalidProtocolBufferException;
import com.cyrevia.rios.config.RiosConfig;
import com.cyrevia.rioslite.DeviceStateReceiver;
import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.RIOSLiteApp;
import com.cyrevia.rioslite.SiteListManager;
import com.cyrevia.rioslite.dialog.DownloadRspDialog;
import com.cyrevia.rioslite.frags.ConfigLockFragment;
import com.cyrevia.rioslite.frags.BaseFragment;
import com.cyrevia.rioslite.frags.SiteListFragment;
import com.cyrevia.rioslite.ports.SiteListAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Objects;

public class MainActivity extends SiteViewBaseActivity implements NameResultListener
{
  /**
   * Tag for looking up the site-list fragment in the FragmentManager; it is also the Bundle key in
   * onSaveInstanceState and onRestoreInstanceState.
   */
  private final String siteListFragmentTag = "SITE_LIST_FRAGMENT";
  /**
   * Tag for the lock fragment, used the same way as the site-list tag so both fragments can be
   * found again after recreation.
   */
  private final String configLockFragmentTag = "CONFIG_LOCK_FRAGMENT";
  /**
   * Requested in onStart on every start, through askForPermissions with request code 120.
   */
  String[] requiredPermissions = {
      Manifest.permission.CAMERA,
      Manifest.permission.ACCESS_COARSE_LOCATION,
      Manifest.permission.ACCESS_FINE_LOCATION,
      Manifest.permission.CALL_PHONE,
      Manifest.permission.WRITE_EXTERNAL_STORAGE,
      Manifest.permission.RECORD_AUDIO
  };

  /**
   * Holds the fragment created in onCreate, or the one restored from the saved Bundle; many
   * handlers dereference it directly.
   */
  SiteListFragment siteListFragment;
  ConfigLockFragment configLockFragment;
  /**
   * Set by onAttachFragment; dispatchMessage and onResume fall back to these references, which can
   * be set even when the fields above are not.
   */
  SiteListFragment attachedSiteListFragment;
  ConfigLockFragment attachedConfigLockFragment;
  /**
   * Read by onPrepareOptionsMenu to decide which profile menu items are visible.
   */
  private boolean lockMode;

  TextView networkStatusLabel = null;
  private TextView networkTypeView;

  LinearLayout buttonLayout = null;
  ImageView bannerView = null;
  /**
   * True only when onCreate ran without saved state; onStart clears it after handling the launch
   * intent once, so rotation does not import the same file again.
   */
  private boolean isFreshStart = false;
  /**
   * Limits the battery-optimization prompt in onResume to once per activity instance.
   */
  private boolean batteryPromptShown = false;
  /**
   * Last profile parsed by importProfile; onActivityResult code 70 reads its client certificate
   * name and data.
   */
  private RiosConfig.RIOSUserProfile userProfile;
  /**
   * Created by the web-request menu item; onNameChanged fills its user and phone inputs from a
   * discovery answer.
   */
  private DownloadRspDialog webRequestDialog;

  /**
   * Gains one entry each time onAttachFragment sees a lock or site-list fragment.
   */
  ArrayList<BaseFragment> attachedFragments = new ArrayList<>();
  ProvisionDownloadTask rspDownloadTask;
  ProvisionDiscoveryTask discoveryTask;

  /**
   * Handles only ACTION_VIEW. The file at the URI path is copied into the profile store under the
   * same name, made the current profile, and the screen is locked. For example, a path ending in
   * /Download/a.rsp is copied to FileUtils.getProfileFile("a.rsp").
   */
  private void handleViewIntent(Intent intent) {

    if (Intent.ACTION_VIEW.equals(intent.getAction())) {

      Uri uri = intent.getData();

      if (uri == null) {
        return;
      }

      // The URI path is treated directly as a filesystem path, so only file-style URIs name a
      // readable file here.
      File srcFile = new File(uri.getPath());
      File targetFile = FileUtils.getProfileFile(srcFile.getName());

      try {
        // The check runs before any copy, so a profile inside the app data directory is never
        // copied over the profile store.
        if (isInAppDataDir(srcFile)) {
          AppLog.warn("LOG", "Ignoring profile located in application data: " + srcFile.getName());
          return;
        }
        copyFile(srcFile, targetFile);
        getSiteListManager().setCurrentProfile(srcFile.getName());
        // Locking forces the user through the lock fragment before the newly selected profile's
        // sites are shown.
        setLockMode(true, "CheckUSPIntent");
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Clears the saved password and points the lock preferences back at default.rsp. The visible
   * lock fragment is updated to match before apply() writes the preferences asynchronously.
   */
  private void resetLockPreferences() {
    SharedPreferences sp = getSharedPreferences("rioslock", MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    editor.putBoolean("SAVEPWD", false);
    editor.putString("PWD", "");
    editor.putString("USP", "default.rsp");
    if (configLockFragment != null) {
      configLockFragment.setProfileName("default.rsp");
      configLockFragment.restoreState("", false);
    }
    editor.apply();
  }

  /**
   * Posts command 25 to the current session first, then deletes the profile file, empties the site
   * list on screen and in SiteListManager, and resets the lock preferences.
   */
  private void resetAll()
  {
    RiosSiteClient rs = RiosSiteClient.getCurrent();
    if (rs != null) {
      rs.postToService(25, true);
    }
    getSiteListManager().deleteProfileFile();
    if (siteListFragment != null) {
      siteListFragment.updateSites(null);
      siteListFragment.notifyAdapter();
    }
    resetLockPreferences();
    getSiteListManager().clearSiteList();
  }

  private void exportRsp()
  {
    AppLog.warn("SLM", "ExportRSP");
  }

  /**
   * Invoked by KeyChain after the picker opened by chooseKeyAlias. A null alias means nothing was
   * chosen, so nothing happens. Otherwise the key and chain are handed to the current session and
   * checkLogon is retried; canConnect returned false earlier to wait for this.
   */
  KeyChainAliasCallback aliasCallback = new KeyChainAliasCallback() {
    @Override
    public void alias(String alias) {
      AppLog.info("SSL", "Selected alias: " + alias);
      if (alias == null) {
        return;
      }
      PrivateKey privateKey = null;
      try {
        privateKey = KeyChain.getPrivateKey(RIOSLiteApp.getInstance().getBaseContext(), alias);
        X509Certificate[] chain = KeyChain.getCertificateChain(RIOSLiteApp.getInstance().getBaseContext(), alias);
        if (privateKey != null) {
          String str = String.format("Picked Private Key [%s] Algorithm=%s  Format=%s ", alias, privateKey.getAlgorithm(), privateKey.getFormat());
          AppLog.info("SSL", str);
          RiosSiteClient rs = RiosSiteClient.getCurrent();
          if (rs != null) {
            // Credentials are set only when a current session exists; otherwise the chosen key is
            // dropped.
            rs.setCredentials(privateKey, chain);
            checkLogon();
          }
        }
        else {
          showStatus("Failed to Select Private Key");
        }

      } catch (KeyChainException e) {
        e.printStackTrace();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  };

  /**
   * The argument is the text entered in dialog 21 and is passed on as the import alias. The file
   * at pendingProfilePath is parsed as a RIOSUserProfile and imported, with 0 meaning success. Any
   * parse or IO error is collected in message and shown once at the end; on success message stays
   * empty, so nothing extra is shown.
   */
  private void importProfile(String alias) {
    String message = "";
    try {
      File f = new File(pendingProfilePath);
      // Destination folder for a successfully imported profile, under the app files directory.
      File profiledir = new File(FileUtils.getAppFilesDir(), "RIOSLite/profiles");
      File profileFile = new File(profiledir, f.getName());
      if (f.exists()) {
        userProfile = RiosConfig.RIOSUserProfile.parseFrom(FileUtils.readFileBytes(f));
        // Everything is wiped before the import, so a failed import still leaves an empty site
        // list.
        resetAll();
        int errCode = getSiteListManager().importProfile(this, userProfile, alias);
        if (errCode != 0) {
          String str = "Failed to Import Profile\n" + SiteListManager.getErrorMessage(errCode);
          showStatus(str);
        }
        else {
          // On success the sessions are refreshed from the new site list before the fragment is
          // rebound to it, and then the lock fragment is unlocked with the same alias.
          ConnectionController.getInstance().refreshSites(this);
          if (siteListFragment != null) {
            siteListFragment.updateSites(getSiteListManager());
            siteListFragment.notifyAdapter();
          }
          if (configLockFragment != null) {
            configLockFragment.setProfileName(userProfile.getProfileName());
            configLockFragment.restoreState(alias, true);
            configLockFragment.unlock();
          }
          // The source file is kept in the app's profile folder only after the import succeeds.
          FileUtils.copyFile(f, profileFile);
        }
      }
      else {
        String str = String.format("FILE DOES NOT EXIST!\n [%s] ", pendingProfilePath);
        AppLog.error("RSP", str);
        showMessage(str);
      }

    } catch (InvalidProtocolBufferException e) {
      e.printStackTrace();
      message = e.getMessage();
      // Some parse errors carry no message; toString() at least gives the exception class.
      if (message == null) {
        message = e.toString();
      }
    } catch (IOException e) {
      e.printStackTrace();
      message = e.toString();
    }

    if (message.length() > 0) {
      showMessage(message);
    }
  }

  /**
   * Request code 21 marks an edit, and the siteId extra tells SiteEntryActivity which record to
   * load; onActivityResult reads siteId back for codes 20 and 21.
   */
  private void openSiteEditor(SiteListAdapter.SiteRecord site)
  {
    Intent intent = new Intent(this, SiteEntryActivity.class);
    intent.putExtra("req_code", 21);
    intent.putExtra("siteId", site.siteId);

    startActivityForResult(intent, 21);
  }

  /**
   * Returns true for each menu id it handles. Any other id goes to the superclass's
   * onOptionsItemSelected, and that result is returned.
   */
  private boolean handleSiteContextItem(MenuItem item)
  {
    switch (item.getItemId()) {
      case R.id.mnui_siteaction_edit:
        openSiteEditor(siteListFragment.getSelectedSite());
        return true;

      case R.id.mnui_siteaction_delete:
        // Asks for confirmation with request code 6; onAnswered removes the selected site only
        // when the answer is yes.
        showMapDialogWithType("Delete Entry?", 6);
        return true;

      case R.id.mnui_siteaction_setlogon:
        int siteId = siteListFragment.getSelectedSite().siteId;
        // The site is made current before connectSite runs, because connectSite reads
        // RiosSiteClient.getCurrent().
        switchSite(siteId);
        connectSite(siteId);
        return true;

      case R.id.mnui_sitesbtn_disconnect:
        RiosSiteClient rs = RiosSiteClient.getCurrent();
        if (rs != null) {
          rs.requestLogoff();
        }
        return true;

      case R.id.mnui_sitesbtn_connect:
        if (canConnect()) {
          checkLogon();
        }
        return true;

      case R.id.mnui_sitesbtn_addnew:
        // Site-list changes are allowed only while the session state is STOPPED; the same rule
        // disables this item in the sites-button menu.
        boolean isDisconnected = getRiosSession().getState() == ConnectionController.ConnectionState.STOPPED;
        if (isDisconnected) {
          openAddSite();
        }
        else {
          showMessage("Please disconnect before making site list changes.");
        }
        return true;


      case R.id.mnui_siteaction_lasterr:

        // Looks up the session for the selected site, not the current one, so the error shown
        // belongs to the row the user long-pressed.
        RiosSiteClient rsc = ConnectionController.sessionForSite(siteListFragment.getSelectedSite().siteId);
        if (rsc != null) {
          String	errMsg = "Connection Error";
          if ((rsc.getSocketClient() != null))
          {
            String lastError = rsc.getSocketClient().getErrorMessage();
            // A non-empty socket error replaces the default text; an empty one leaves "Connection
            // Error".
            if (!Objects.equals(lastError, "")) {
              errMsg = lastError;
            }
          }
          showGenericDialog("Connect Error", errMsg, 1);
        }
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * siteId -1 tells SiteEntryActivity to create a new entry, and request code 20 routes the result
   * to the same handling as an edit.
   */
  private void openAddSite()
  {
    Intent intent = new Intent(this, SiteEntryActivity.class);
    intent.putExtra("req_code", 20);
    intent.putExtra("siteId", -1);
    intent.setType("vnd.android.cursor.dir/vnd.com.cyrevia.rioslite.site_conf");
    startActivityForResult(intent, 20);
  }

  private void openConfig()
  {
    Intent intent = new Intent(this, AppConfigActivity.class);
    startActivityForResult(intent, 22);
  }

  /**
   * Writes error record 0, then stops the current session. It uses sendSessionStop when the
   * session is connected and supportsFeature44 is true, and otherwise posts command 25. Sent and
   * received snapshot folders are wiped unless settings keep them, and the site list is cleared
   * before finish().
   */
  private void exitApp()
  {
    FileUtils.writeErrorRecord(0);
    RiosSiteClient rs = RiosSiteClient.getCurrent();
    if (rs != null) {
      if (rs.isConnected() && rs.supportsFeature44()) {
        rs.sendSessionStop();
      }
      else {
        rs.postToService(25, true);
      }
    }

    if (!AppSettings.getSnapshotsSaveSent()) {
      showError("Deleting Snapshots");
      File dir = FileUtils.getSentSnapshotDir();
      FileUtils.wipeDirectory(dir.toString());
    }

    if (!AppSettings.getSnapshotsSaveReceived()) {
      showError("Deleting Snapshots...");
      File dir = FileUtils.getReceivedSnapshotDir();
      FileUtils.wipeDirectory(dir.toString());
    }

    getSiteListManager().clearSiteList();
    siteListFragment.updateSites(null);
    siteListFragment.notifyAdapter();
    finish();
  }

  /**
   * Diagnostics open only when the current session has debug logging on; otherwise only a status
   * line is shown.
   */
  private void openStatus()
  {
    RiosSiteClient rs = RiosSiteClient.getCurrent();
    if (rs!=null && rs.isDebugLogging()) {
      Intent intent = new Intent(this, AppStatusActivity.class);
      startActivityForResult(intent, 23);
    }
    else {
      showStatus("Diagnostics Mode Disabled");
    }
  }

  /**
   * Either view may be absent from the layout, so each is written only when found. The network
   * type is shown only if the session reports network info.
   */
  private void setStatusText(String label)
  {
    if (networkStatusLabel != null) {
      networkStatusLabel.setText(label);
    }

    RiosSiteClient rs = RiosSiteClient.getCurrent();
    if ((rs!=null) && (rs.getNetworkInfo() != null)) {
      if (networkTypeView != null) {
        networkTypeView.setText(rs.getNetworkInfo().getTypeName());
      }
    }
  }

  /**
   * Binds the layout views and shows a fixed version string first. That string is replaced by the
   * package versionName when the lookup succeeds. A long press on the banner opens the wipe-code
   * prompt.
   */
  private void initViews()
  {

    buttonLayout = (LinearLayout)findViewById(R.id.ll_buttons);
    networkStatusLabel = (TextView)findViewById(R.id.lbl_network);
    networkTypeView = (TextView)findViewById(R.id.tvNetworkType);
    setStatusText("STOPPED");

    TextView textView = (TextView) findViewById(R.id.mainTopLabel);
    String version = "3.45 (developer)";
    textView.setText("Version " + version);

    try {
      PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
      version = pInfo.versionName;
      textView.setText("Version " + version);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    setupNavButtons();
    bannerView = (ImageView) findViewById(R.id.id_sytechBanner);
    if (bannerView != null)
      bannerView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          promptWipeCode();
          return true;
        }
      });

    updateNetworkType();
  }


  /**
   * Compares canonical paths, so symlinks and ".." segments are resolved first. For example,
   * /sdcard/../data/data/pkg/x resolves under /data/data/pkg and matches. The trailing separator
   * keeps a sibling such as /data/data/pkg2 from matching /data/data/pkg.
   */
  private boolean isInAppDataDir(File file) throws IOException {
    String base = new File(getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
    return file.getCanonicalPath().startsWith(base);
  }

  /**
   * Copies in 1 KB chunks until read() returns -1 at end of file. FileOutputStream truncates an
   * existing target, and try-with-resources closes both streams even on failure.
   */
  private void copyFile(File source, File dest) throws IOException {
    try (InputStream is = new FileInputStream(source); OutputStream os = new FileOutputStream(dest)) {
      byte[] buffer = new byte[1024];
      int length;
      while ((length = is.read(buffer)) > 0) {
        os.write(buffer, 0, length);
      }
    }
  }

  /**
   * Set by choice code 4 or by onNameEntered, read by importProfile, and reset to empty after
   * dialog 21 completes.
   */
  private String pendingProfilePath = "";

  /**
   * choice is an index into the list shown by the dialog, and -1 means nothing was picked. Each
   * branch lists the profiles again and indexes into that new array, so the listing must come back
   * in the same order as when the dialog was built.
   */
  @Override
  protected void onChoiceSelected(int choice, int cmd)
  {
    switch(cmd)
    {

      case 1:
        if (choice != -1) {
          String[] names = getSiteListManager().listProfiles(this);
          String alias = names[choice];
          getSiteListManager().setCurrentProfile(alias);
          // Loading a stored profile locks the screen so it must be unlocked with that profile's
          // password.
          setLockMode(true, "LoadProfile");
        }
        break;

      case 2:
        if (choice != -1) {
          String[] names = getSiteListManager().listProfiles(this);
          String alias = names[choice];
          getSiteListManager().deleteStoredProfile(alias);
          showMessage(String.format("Deleted Profile [%s]", alias));
        }
        break;

      case 3:
        if (choice != -1) {
          String[] names = getSiteListManager().listProfiles(this);
          String alias = names[choice];
          getSiteListManager().saveProfile(alias);
          showMessage(String.format("Updated Profile [%s]", alias));
        }
        break;

      case 4:
        if (choice != -1) {
          String[] names = getSiteListManager().listLegacyRspFiles();
          String alias = names[choice];
          // Legacy RSP names are resolved against the external storage root. The password is
          // requested next with dialog 21, which imports pendingProfilePath.
          File profileFile = new File(Environment.getExternalStorageDirectory(), alias);
          pendingProfilePath = profileFile.getAbsolutePath();
          showNameDialog(21, 0, "User Password", "");
        }
        break;
    }
  }

  public boolean downloadProfile(String url)
  {
    if (url.startsWith("http")) {
      String str = "Downloading User Profile From:\n"+url;
      showMessage(str);
      rspDownloadTask = new ProvisionDownloadTask(this, url);
      rspDownloadTask.execute(url);
      return true;
    }
    else {
      String str = "Invalid URL or DeviceID Mismatch:\n"+url;
      showStatus(str);
      return false;
    }
  }

  /**
   * Codes 8 and 27 refresh the status label, adapter and network type; 27 carries its status text
   * in msg.obj. Code 31 refreshes both adapters, and code 30 opens the site view once logon is
   * complete and records the app version on the session. Every code except 80 is then also passed
   * to the superclass.
   */
  @Override
  protected void dispatchMessage(Message msg)
  {
    RiosSiteClient rs;

    switch (msg.what)
    {
      case 8:
        if (attachedSiteListFragment != null) {
          attachedSiteListFragment.notifyAdapter();
        }
        if (getRiosSession() != null) {
          setStatusText(getRiosSession().getState().toString());
        }
        updateNetworkType();
        break;

      case 27:
        String str = (String) msg.obj;
        setStatusText(str);
        if (attachedSiteListFragment != null) {
          attachedSiteListFragment.notifyAdapter();
        }
        updateNetworkType();
        break;

      case 80:
        // Code 80 unlocks without a password and returns early, so the superclass never sees this
        // message.
        setLockMode(false, "AUTO_START");
        if (attachedSiteListFragment != null) {
          attachedSiteListFragment.notifyAdapter();
        }
        return;

      case 31:
        siteListFragment.notifyAdapter();
        if (attachedSiteListFragment != null)
        {
          attachedSiteListFragment.notifyAdapter();
        }
        break;

      case 30:
        rs = RiosSiteClient.getCurrent();
        if (rs != null) {
          if (rs.isLogonComplete()) {
            openSiteView(rs.getSiteId());
          }
          if (attachedSiteListFragment != null) {
            attachedSiteListFragment.notifyAdapter();
          }
        }

        updateNetworkType();
        try {
          PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
          String version = pInfo.versionName;
          // Only the version lookup depends on the package manager; a missing current session just
          // skips recording it.
          if (rs != null)
            rs.setAppVersion(version);
        } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
        }
        break;
    }

    super.dispatchMessage(msg);
  }

  @Override
  public void onCancelled() {
    showStatus("Failed to Download RSP");
  }

  /**
   * The prompt appears only when a wipe code is configured; the entered text is checked in
   * onSingleTextSaved code 16.
   */
  protected void promptWipeCode()
  {
    String wipe = AppSettings.getWipeUsingKeycode();
    if (wipe.length() > 0) {
      showNameDialog(16, 0, "Enter Wipe/Reset Code", "");
    }
  }

  /**
   * The entered name is treated as a profile file path, then the password dialog 21 follows, the
   * same as a legacy file choice.
   */
  @Override
  public void onNameEntered(String alias) {
    pendingProfilePath = alias;
    showNameDialog(21, 0, "User Password", "");
  }

  @Override
  public void onNameChanged(String newName)
  {
    if (newName.length() > 0) {
      // The -1 limit keeps trailing empty fields, so "ip|serial||" still splits into 4 parts.
      // Exactly 4 parts fill the web-request dialog's user and phone fields; any other non-empty
      // text is treated as a profile URL.
      String[] parts = newName.split("\\|", -1);
      if (parts.length == 4) {
        String ip = parts[0];
        String serial = parts[1];
        String user = parts[2];
        String tel = parts[3];
        if (webRequestDialog != null) {
          webRequestDialog.setInputs(user, tel);
        }
      }
      else {
        // a discovery answer that is the profile's URL
        downloadProfile(newName);
      }
    }
  }

  /**
   * A "no" answer does nothing for any request. Only code 6, deleting a site, is handled here;
   * other codes go to the superclass.
   */
  @Override
  public void onAnswered(int requestCode, boolean yes, int callerId)
  {
    if (!yes) {
      return;
    }

    switch (requestCode) {
      case 6:
        SiteListAdapter.SiteRecord site = siteListFragment.getSelectedSite();
        removeSite(site);
        break;

      default:
        super.onAnswered(requestCode, yes, callerId);
    }
  }



  /**
   * If the current session is not yet connecting, it logs on only after canConnect passes. If it
   * is already connecting and logon has finished, it opens the site view instead of logging on
   * again.
   */
  public void connectSite(int siteId)
  {
    RiosSiteClient rs = RiosSiteClient.getCurrent();
    if (!rs.isConnecting()) {
      if (canConnect()) {
        checkLogon();
      }
    }
    else {
      if (rs.isLogonComplete()) {
        openSiteView(siteId);
      }
    }
  }

  /**
   * Code 13 saves the current site list under the typed name, and an empty name is rejected. Code
   * 16 runs a remote wipe only on an exact match with the configured wipe code; after a successful
   * wipe it also resets everything and locks. Code 21 imports pendingProfilePath using the typed
   * password.
   */
  @Override
  public void onSingleTextSaved(int requestCode, int data, String name)
  {
    switch (requestCode) {
      case 13:
        if (name.length() > 0) {
          getSiteListManager().saveProfile(name);
          showMessage(String.format("Saved Profile [ %s ]", name));
        }
        else {
          showMessage("Must specify a Profile Name");
        }
        break;

      case 16:
        if (AppSettings.getWipeUsingKeycode().compareTo(name) == 0) {
          showMessage("Resetting...");
          if (!Utils.remoteWipe(this)) {
            showMessage("Remote Wipe Error.");
          }
          else {
            resetAll();
            setLockMode(true, "remoteWipe");
          }
        }
        else {
          showMessage("Invalid Code");
        }
        break;

      case 21:
        // The entered text is the profile password
        importProfile(name);
        pendingProfilePath = "";
        break;

      default:
        super.onSingleTextSaved(requestCode, data, name);
    }
  }

  /**
   * Tapping the sites button opens its context menu instead of navigating. The add-new item is
   * disabled whenever the session is not STOPPED, matching the check in handleSiteContextItem.
   */
  private void setupNavButtons()
  {
    Button btn;
    btn = (Button) findViewById(R.id.navbtn_sites);
    btn.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
    {
      @Override
      public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        getMenuInflater().inflate(R.menu.main_sitesbtn_menu, menu);
        MenuItem mi = menu.findItem(R.id.mnui_sitesbtn_addnew);
        if (mi != null && getRiosSession().getState() != ConnectionController.ConnectionState.STOPPED) {
          mi.setEnabled(false);
        }
      }
    });
    btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showNavMenu(v);
      }
    });

    btn = (Button) findViewById(R.id.navbtn_config);
    btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v)
      {
        openConfig();
      }
    });

    btn = (Button) findViewById(R.id.navbtn_status);
    btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v)
      {
        openStatus();
      }
    });

    btn = (Button) findViewById(R.id.navbtn_exit);
    btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v)
      {
        exitApp();
      }
    });
  }

  private void showNavMenu(View view)
  {
    view.showContextMenu();
  }

  /**
   * Finds the fragment by tag so it works after recreation. commitAllowingStateLoss lets this run
   * from lifecycle callbacks and service messages after state was saved.
   * executePendingTransactions applies the change at once, so updateLabels sees a shown, attached
   * fragment.
   */
  private ConfigLockFragment showConfigLockFragment()
  {
    ConfigLockFragment fragment = (ConfigLockFragment) getSupportFragmentManager().findFragmentByTag(configLockFragmentTag);
    androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.hide(getSupportFragmentManager().findFragmentByTag(siteListFragmentTag));
    transaction.show(fragment);
    transaction.commitAllowingStateLoss();
    getSupportFragmentManager().executePendingTransactions();

    fragment.updateLabels();
    return fragment;
  }

  /**
   * Mirror of showConfigLockFragment: hides the lock fragment and shows the site list, applied
   * immediately.
   */
  private SiteListFragment showSiteListFragment()
  {
    SiteListFragment fragment = (SiteListFragment) getSupportFragmentManager().findFragmentByTag(siteListFragmentTag);
    androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.hide(getSupportFragmentManager().findFragmentByTag(configLockFragmentTag));
    transaction.show(fragment);
    transaction.commitAllowingStateLoss();
    getSupportFragmentManager().executePendingTransactions();
    return fragment;
  }

  /**
   * Locking hides the button bar and network label and shows the lock fragment. Unlocking
   * re-registers the message handler before showing the site list. Any exception, such as a
   * fragment not found by tag, is reported as a single "LockMode Error" message.
   */
  public void setLockMode(boolean enabled, String fromName)
  {
    lockMode = enabled;

    boolean error = false;
    try {

      buttonLayout.setVisibility(enabled ? View.GONE : View.VISIBLE);
      networkStatusLabel.setVisibility(enabled ? View.GONE : View.VISIBLE);

      if (!enabled)
      {
        registerMessageHandler();
        // Show the site list fragment
        showSiteListFragment();
      } else {
        // Show the config Lock fragment
        showConfigLockFragment();
      }

    } catch (Exception e) {
      e.printStackTrace();
      error = true;
    }

    if (error) {
      showMessage("LockMode Error");
    }
  }

  /**
   * Records each lock or site-list fragment as the FragmentManager attaches it, including
   * fragments recreated after a configuration change.
   */
  @Override
  public void onAttachFragment(androidx.fragment.app.Fragment fragment)
  {
    super.onAttachFragment(fragment);

    if (ConfigLockFragment.class.isInstance(fragment))
    {
      attachedConfigLockFragment = (ConfigLockFragment)fragment;
      attachedFragments.add(attachedConfigLockFragment);
    }

    else if (SiteListFragment.class.isInstance(fragment))
    {
      attachedSiteListFragment = (SiteListFragment)fragment;
      attachedFragments.add(attachedSiteListFragment);
    }
  }

  /**
   * Makes the site's session current, stores it as the logon site, and saves the site list so the
   * selection persists.
   */
  public void switchSite(int siteId)
  {
    RiosSiteClient rs = ConnectionController.sessionForSite(siteId);
    RiosSiteClient.setCurrentSite(rs);
    SiteListManager.setLogonSiteId(siteId);
    getSiteListManager().selectSite(siteId);
    getSiteListManager().saveSiteList();
    siteListFragment.notifyAdapter();
  }

  /**
   * Codes 20 and 21 push the edited site's config into the running session. Code 70 installs the
   * client PKCS#12 from the last imported profile, and code 71 rebinds the site list. Code 60
   * takes the "cflk" extra as AppSettings.logTag and refreshes sessions. Codes 22 and 23 need
   * nothing, and only a cancelled code 70 is logged.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    SiteConfig siteConfig;

    // See which child activity is calling us back.
    String extra = "";

    if (resultCode == RESULT_OK)
    {
      switch (requestCode)
      {
        case 21:
        case 20:
          // -1 matches no site, so a result without the extra skips the session update but still
          // refreshes the list.
          int siteId = data.getIntExtra("siteId", -1);
          siteConfig = getSiteListManager().findSiteById(siteId);
          if (siteConfig != null) {
            getRiosSession().updateSession(siteConfig);
          }
          siteListFragment.notifyAdapter();
          break;

        case 70:
          AppLog.info("KEYSTORE", "Cert installed successfully");
          new KeyChainInstaller().installPkcs12(this, userProfile.getClientCertName(), userProfile.getClientCertData().toByteArray());
          break;

        case 71:
          AppLog.info("KEYSTORE", "Key installed successfully");
          if (siteListFragment != null) {
            siteListFragment.updateSites(getSiteListManager());
            siteListFragment.refresh();
          }
          break;

        case 60:
          extra = data.getStringExtra("cflk");
          extra = data.getStringExtra("cflk");
          AppSettings.logTag = extra;
          ConnectionController.getInstance().refreshSites(this);
          siteListFragment.notifyAdapter();
          break;

        case 22:
        case 23:
          break;

        default:
          super.onActivityResult(requestCode, resultCode, data);
          break;
      }
    }
    else
    {
      switch (requestCode) {
        case 70:
          AppLog.info("KEYSTORE", "Cert/Key installion was cancelled.");
          break;
      }
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {

    if (handleSiteContextItem(item))
      return true;
    return super.onContextItemSelected(item);
  }


  /**
   * On a fresh start both fragments are added to the same container and the service is started. On
   * recreation the fragments come from the saved Bundle and the service is not started again. In
   * both cases the views are bound.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);

    if (savedInstanceState == null)
    {
      isFreshStart = true;
      // Setup the top-level fragments
      siteListFragment = new SiteListFragment();
      configLockFragment = new ConfigLockFragment();
      androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      // Both fragments stay in the container; setLockMode later decides which one is visible
      // through hide and show.
      transaction.add(R.id.fl_mainfrag, configLockFragment, configLockFragmentTag);
      transaction.add(R.id.fl_mainfrag, siteListFragment, siteListFragmentTag);
      transaction.commit();
      initViews();
      updateNetworkType();
    }

    else
    {
      // Refresh main UI for in case we switch orientations.
      isFreshStart = false;
      siteListFragment = (SiteListFragment)getSupportFragmentManager().getFragment(savedInstanceState, siteListFragmentTag);
      configLockFragment = (ConfigLockFragment)getSupportFragmentManager().getFragment(savedInstanceState, configLockFragmentTag);
      initViews();
      updateNetworkType();
    }

    if (isFreshStart) {
      startRiosService();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    super.onCreateOptionsMenu(menu);
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.menu_sitelist_screen, menu);
    return true;
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
  }

  /**
   * The back key is reported as not handled and is not passed to the superclass.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    switch(keyCode)
    {
      case KeyEvent.KEYCODE_BACK:
        return false;

      default:
        return super.onKeyDown(keyCode, event);
    }
  }

  /**
   * setIntent makes later getIntent() calls, such as the unlock-extra check in onStart, see this
   * intent. The view intent is handled at once.
   */
  @Override
  public void onNewIntent(Intent intent) {
    AppLog.info("LOG", "OnNewIntent Called. ");
    setIntent(intent);
    handleViewIntent(intent);
  }

  /**
   * The discovery item toggles on its own title: a title starting with "Start" launches a
   * ProvisionDiscoveryTask, and any other title cancels the running one. Profile items open choice
   * dialogs whose codes 1 to 4 are handled in onChoiceSelected. Importing is refused while the
   * session is not STOPPED.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Handle item selection

    switch (item.getItemId())
    {
      case R.id.mnui_discover_rsp:
        String title = item.getTitle().toString();
        if (title.startsWith("Start")) {
          item.setTitle("Stop Discovery");
          discoveryTask = new ProvisionDiscoveryTask(this);
          discoveryTask.execute();
        }
        else
        {
          item.setTitle("Start Discovery");
          discoveryTask.cancel(true);
        }
        break;

      case R.id.mnui_webreq_rsp:
        String phone = "";
        // The line number is read only when READ_SMS is denied and READ_PHONE_STATE is granted.
        // Otherwise phone stays empty and the dialog starts with no number.
        boolean smsDenied = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED;
        if (smsDenied && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
          TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
          phone = tMgr.getLine1Number();
        }

        webRequestDialog = DownloadRspDialog.newInstance(this, "", "", phone);
        webRequestDialog.show(getSupportFragmentManager(), "GetRSPDlg");
        // Web request also starts discovery, whose answers reach onNameChanged to fill the open
        // dialog.
        discoveryTask = new ProvisionDiscoveryTask(this);
        discoveryTask.execute();
        return true;

      case R.id.mnui_export_rsp:
        exportRsp();
        break;

      case R.id.mnui_reset_rsp:
        resetAll();
        break;

      case R.id.mnui_delete_sitelist:
      {
        String [] names = getSiteListManager().listProfiles(this);
        if (names.length > 0) {
          showChoiceDialog("Select Profile", 2, names, -1);
        }
        else {
          showMessage("No profiles exist");
        }
      } return true;

      case R.id.mnui_export_sitelist:
      {
        showNameDialog(13, 0, "New Profile Name", "");
      } return true;


      case R.id.mnui_import_rsp:
      {
        if (getRiosSession().getState() != ConnectionController.ConnectionState.STOPPED) {
          showMessage("Cannot load a site list profile while connected");
          return true;
        }
        else {
          String [] names = getSiteListManager().listLegacyRspFiles();
          if (names.length > 0) {
            showChoiceDialog("Select Profile", 4, names, -1);
          }
          else {
            showMessage("No profiles exist");
          }
        }
      }return true;


      case R.id.mnui_import_sitelist:
      {
        if (getRiosSession().getState() != ConnectionController.ConnectionState.STOPPED) {
          showMessage("Cannot load a site list profile while connected");
          return true;
        }
        else {
          String [] names = getSiteListManager().listProfiles(this);
          if (names.length > 0) {
            showChoiceDialog("Select Profile", 1, names, -1);
          }
          else {
            showMessage("No profiles exist");
          }
        }
      }return true;

      case R.id.mnui_saveas_sitelist:
        String [] names = getSiteListManager().listProfiles(this);
        if (names.length > 0) {
          showChoiceDialog("Select Profile", 3, names, -1);
        }
        else {
          showMessage("No profiles exist");
        }
        return true;


      default:
        return false;
    }

    // Reached only by the cases that break out of the switch.
    return false;
  }

  @Override
  protected void onPause()
  {
    super.onPause();
  }

  /**
   * Site-list profile items are shown only when unlocked. Reset and web request are shown only
   * while locked, and RSP import is always shown.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    Boolean showSiteListItems = lockMode == false;
    menu.findItem(R.id.mnui_export_sitelist).setVisible(showSiteListItems);
    menu.findItem(R.id.mnui_import_sitelist).setVisible(showSiteListItems);
    menu.findItem(R.id.mnui_delete_sitelist).setVisible(showSiteListItems);
    menu.findItem(R.id.mnui_saveas_sitelist).setVisible(showSiteListItems);
    menu.findItem(R.id.mnui_saveas_sitelist).setVisible(showSiteListItems);
    menu.findItem(R.id.mnui_import_rsp).setVisible(true);
    menu.findItem(R.id.mnui_reset_rsp).setVisible(!showSiteListItems);
    menu.findItem(R.id.mnui_webreq_rsp).setVisible(!showSiteListItems);

    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Takes the fragment references from the Bundle before the superclass restores view state.
   */
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    String cflk = savedInstanceState.getString("CFLK", null);

    siteListFragment = (SiteListFragment)getSupportFragmentManager().getFragment(savedInstanceState, siteListFragmentTag);
    configLockFragment = (ConfigLockFragment)getSupportFragmentManager().getFragment(savedInstanceState, configLockFragmentTag);

    super.onRestoreInstanceState(savedInstanceState);
  }

  /**
   * Locks whenever AppSettings.logTag is null and also clears the site list so no sites stay
   * loaded while locked. When unlocked it refreshes whichever site-list reference exists. On API
   * 23 and later it asks once per instance to exempt the app from battery optimization.
   */
  @Override
  protected void onResume()
  {
    super.onResume();

    if (getRiosSession() != null) {
      setStatusText(getRiosSession().getState().toString());
    }
    setLockMode(AppSettings.logTag == null, "onResume");
    if (AppSettings.logTag == null) {
      getSiteListManager().clearSiteList();
    }
    else
    {
      if (siteListFragment != null) {
        siteListFragment.refresh();
      }
      else {
        if (attachedSiteListFragment != null) {
          attachedSiteListFragment.refresh();
        }
      }
    }
    updateNetworkType();

    Intent intent;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      intent = new Intent();
      String packageName = getPackageName();
      PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
      boolean isIgnoringOptimizations = pm.isIgnoringBatteryOptimizations(packageName);
      if (!isIgnoringOptimizations && !batteryPromptShown) {
        batteryPromptShown = true;
        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + packageName));
        startActivity(intent);
      }
    }
  }

  /**
   * Saves AppSettings.logTag under "CFLK" and stores both fragments under their tags, so onCreate
   * and onRestoreInstanceState can fetch them again.
   */
  @Override
  protected void onSaveInstanceState(Bundle savedInstanceState)
  {
    String cflk = AppSettings.logTag;
    savedInstanceState.putString("CFLK", cflk);

    getSupportFragmentManager().putFragment(savedInstanceState, siteListFragmentTag, siteListFragment);
    getSupportFragmentManager().putFragment(savedInstanceState, configLockFragmentTag, configLockFragment);

    super.onSaveInstanceState(savedInstanceState);
  }

  /**
   * An "unlock" extra on the intent unlocks without the lock fragment. The launch intent is
   * handled only on a fresh start, and permissions are requested on every start.
   */
  @Override
  protected void onStart()
  {
    super.onStart();

    // Unlocked by the service after it restored the saved password (RIOSLiteService.unlockAndLogon).
    if (getIntent().hasExtra("unlock")) {
      setLockMode(false, "onStart");
    }
    if (isFreshStart) {
      isFreshStart = false;
      handleViewIntent(getIntent());
    }
    askForPermissions(requiredPermissions, "Access Device ID/Phone Number for automatic device provisioning on a network", 120);
  }


  /**
   * Stores the entered password as AppSettings.logTag, which keeps onResume from locking again. It
   * then refreshes sessions and rebinds the list before unlocking.
   */
  public void onUnlockResult(String pwd)
  {
    AppSettings.logTag = pwd;
    ConnectionController.getInstance().refreshSites(this);
    siteListFragment.updateSites(getSiteListManager());
    setLockMode(false, "unlockResult");
  }

  @Override
  public void onEntrySaved(String ip, String user, String tel)
  {
    String logMsg = String.format("IP: %s User: %s  Tel: %s", ip, user, tel);
    AppLog.info("RSP", logMsg);

    downloadProfile(String.format("http://%s:5916/udb/getrsp/%s/%s", ip, user, tel));
  }

  /**
   * Removes the site from the manager and the session. If it was the logon site and sessions
   * remain, the first remaining session becomes current. The row is then removed from the list.
   */
  protected void removeSite(SiteListAdapter.SiteRecord site)
  {
    getSiteListManager().removeSiteById(siteListFragment.getSelectedSite().siteId);
    getRiosSession().removeSite(site.siteId);
    boolean bIsLogon = site.siteId == SiteListManager.getLogonSiteId();
    if (bIsLogon) {
      if (ConnectionController.getSessions().size() > 0) {
        switchSite(ConnectionController.getSessions().get(0).getSiteId());
      }
    }
    siteListFragment.removeSite(siteListFragment.getSelectedSite());
  }

  /**
   * Queries the active network type from DeviceStateReceiver only when a current session and the
   * label both exist. Any failure is printed and the label is left as it was.
   */
  protected void updateNetworkType()
  {
    try {
      RiosSiteClient rs = RiosSiteClient.getCurrent();
      String typeName;
      if (rs!=null && networkTypeView != null)
      {

        typeName = DeviceStateReceiver.getNetworkTypeName(DeviceStateReceiver.getActiveNetworkType(this));

        networkTypeView.setText(typeName);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns false when there is no current session. When AppSettings.isServiceConnected() is true,
   * an empty VPN server IP blocks the connection. Otherwise an SSL site opens the key picker and
   * returns false; the logon then resumes from aliasCallback.
   */
  protected boolean canConnect()
  {
    RiosSiteClient rs = RiosSiteClient.getCurrent();
    if (rs==null)
      return false;
    SiteConfig siteConfig = rs.siteConfig;
    if (AppSettings.isServiceConnected()) {
      if (siteConfig.getVpnServerIp().length() == 0) {
        showStatus("VPN Server IP is NOT set !");
        return false;
      }
    }

    else if (siteConfig.isSsl()) {
      // choose KeyAlias prior to connecting.
      chooseKeyAlias(rs.siteConfig);
      return false;
    }
    return true;
  }

  /**
   * Limits the picker to RSA keys with any issuer, no host and port 0. The site's caCertData is
   * passed in the argument KeyChain uses as the preselected alias.
   */
  private void chooseKeyAlias(SiteConfig site)
  {
    KeyChain.choosePrivateKeyAlias(this, aliasCallback,
        new String[]{ "RSA" }, // List of acceptable key types. null for any
        null,           // issuer, null for any
        null,            // host name of server requesting the cert, null if unavailable
        0,             // port of server requesting the cert
        site.caCertData);
  }
}
