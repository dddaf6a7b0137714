/*
 * Shows a saved snapshot image and then replaces it with live camera frames for one port. onCreate
 * loads the file named by the "img_path" extra into the image view, takes the logon site as its
 * service and calls initSiteView. initRiosActivity records which port to watch. dispatchMessage
 * decodes type-28 messages whose frame offset matches that port, and passes every other type to
 * the base class.
 */
package com.cyrevia.rioslite.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.garteren.RiosSiteClient;
import app.log.AppLog;
import app.settings.CameraPacket;

import com.cyrevia.rioslite.R;

import java.io.File;
import java.util.Arrays;

public class SnapshotViewerActivity extends SiteViewBaseActivity {

    TextView titleView = null;
    ImageView imageView = null;
    ImageView recvIndicator;

    int portId;

    /**
     * The image data starts 24 bytes into the block, so those first bytes are skipped; this
     * assumes the block is at least 24 bytes long.
     */
    private void showFrame(byte[] mediaBlock) {

        if (mediaBlock != null) {
            Bitmap img = BitmapFactory.decodeByteArray(mediaBlock, 24, mediaBlock.length - 24);
            imageView.setImageBitmap(img);
            // Logs a hash of the block's contents so repeated frames can be matched in the log.
            AppLog.debug("VIDEO", String.format("viewer updating image with feed: %d mediablock=%d", Arrays.hashCode(mediaBlock), Arrays.hashCode(mediaBlock)));
        }

    }

    @Override
    protected void dispatchMessage(Message msg) {
        CameraPacket frame;

        switch (msg.what) {

            case 10:
                super.dispatchMessage(msg);
                break;

            case 28:
                frame = (CameraPacket) msg.obj;
                // Frames for all ports arrive as message type 28, so the offset is compared with
                // the port taken from the intent.
                if (frame.offset == portId) {
                    showFrame(frame.payload);
                }
                break;

            default:
                super.dispatchMessage(msg);
        }
    }

    @Override
    protected void initRiosActivity() {
        super.initRiosActivity();
        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();
        int siteId = extras.getInt("sourceNetId");

        // Until this runs portId is 0, so only frames whose offset is 0 would match.
        this.portId = extras.getInt("sourcePortId");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_viewer_layout);

        titleView = findViewById(R.id.videoviewer_title);
        imageView = findViewById(R.id.videoviewer_image);
        recvIndicator = findViewById(R.id.video_recv_indicator);
        titleView.setText("Snapshot Viewer");

        Intent intent = getIntent();
        // A missing "img_path" extra yields null, and new File(null) throws NullPointerException.
        String imgPath = intent.getStringExtra("img_path");
        int siteId = intent.getIntExtra("siteId", 0);

        File imgFile = new File(imgPath);
        // If the file is missing, the view stays empty until a live frame arrives.
        if (imgFile.exists()) {

            Uri myUri = Uri.fromFile(imgFile);
            imageView.setImageURI(myUri);

        }
        siteService = RiosSiteClient.getLogonSite();

        initSiteView();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void MutebuttonClicked(View v) {
    }

}
