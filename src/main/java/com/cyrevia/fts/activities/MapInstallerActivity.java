/*
 * Runs or reconnects to a background MapInstallTask that unpacks an archive, optionally as a map
 * install, and shows its log lines. With no TaskID in the intent or saved state, onCreate reads
 * the zipFile, location and isMap extras, and onResume then creates, registers and runs the task.
 * With a TaskID, the task is looked up in RIOSLiteService and the screen closes if the task is
 * gone. The task reports through MapInstallerCallback, attached in onResume and detached in
 * onPause. The id is saved so a recreated screen reconnects instead of starting again.
 */
package com.cyrevia.fts.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.transfer.MapInstallTask;

import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.RIOSLiteService;
import com.cyrevia.rioslite.activities.SiteViewBaseActivity;
import com.cyrevia.rioslite.ports.ChatScriptAdapter;

public class MapInstallerActivity extends SiteViewBaseActivity implements MapInstallerCallback {

    ListView logList;
    ChatScriptAdapter logAdapter;
    MapInstallTask installTask = null;
    private String zipPath = "";
    private String destPath = "";
    boolean isMapInstall = false;
    TextView titleView = null;

    protected void startInstallTask() {
        installTask = new MapInstallTask(this, isMapInstall);
        // The task is registered before it runs, so a recreated screen can find it by id through
        // findRequest.
        RIOSLiteService.addRequest(installTask);
        installTask.execute(zipPath, destPath);
        String logMsg = String.format("Unpacking %s", zipPath);
    }

    @Override
    public void onInstallFinished(boolean success) {
        if (success) {
            logAdapter.addLine(2, "TASK FINISHED SUCCESSFULLY ");
        } else {
            logAdapter.addLine(2, "TASK FINISHED WITH ERRORS ");
        }
        // Once finished, the task leaves the registry, so a later recreation with its id closes
        // the screen.
        RIOSLiteService.removeRequest(installTask.getId());
    }

    @Override
    protected void dispatchMessage(Message msg) {
        switch (msg.what) {
            default:
                super.dispatchMessage(msg);
        }
    }

    public void logbuttonClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_logview_refresh: {
                logAdapter.notifyDataSetChanged();
                break;
            }
            case R.id.btn_logview_close: {
                // Closing cancels the task, with interruption allowed, before leaving the screen.
                installTask.cancel(true);
                finish();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_installer_log_activity);
        titleView = findViewById(R.id.tv_logview_title);
        logList = findViewById(R.id.lvLogLines);
        logAdapter = new ChatScriptAdapter(this);
        logList.setAdapter(logAdapter);
        Intent intent = getIntent();
        int taskId = intent.getIntExtra("TaskID", -1);
        // A saved id overrides the intent's id.
        if (savedInstanceState != null) taskId = savedInstanceState.getInt("TaskID", taskId);
        // -1 means start a new task from the extras. If the given id is not found, the screen
        // closes.
        if (taskId == -1) {
            zipPath = intent.getStringExtra("zipFile");
            destPath = intent.getStringExtra("location");
            isMapInstall = intent.getBooleanExtra("isMap", false);
        } else {
            installTask = RIOSLiteService.findRequest(taskId);
            if (installTask != null) {
                installTask.setListener(this);
                zipPath = installTask.getMapPath();
                destPath = installTask.getExtractDir();
                isMapInstall = installTask.isRenameOnFinish();
            } else {
                finish();
                return;
            }
        }
        if (isMapInstall) {
            titleView.setText("ArcGIS Map Installer");
        } else {
            titleView.setText("Unpacking Folder...");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (installTask != null) installTask.setListener(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (installTask != null) outState.putInt("TaskID", installTask.getId());
    }

    @Override
    protected void onResume() {
        // The task is created here only when onCreate did not find one, and the listener is set
        // before super.onResume.
        if (installTask == null) {
            startInstallTask();
        }
        installTask.setListener(this);
        super.onResume();
    }

    @Override
    public void appendLogLine(int level, String line) {
        logAdapter.addLine(level, line);
        // Scrolls to the newest line.
        if (logList.getCount() > 0) logList.setSelection(logList.getCount() - 1);
    }
}
