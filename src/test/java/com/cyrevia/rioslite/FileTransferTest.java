package com.cyrevia.rioslite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.transfer.FileElement;
import app.transfer.FileTransferTask;
import app.transfer.FtsPdu;
import app.transfer.ScheduledTransmission;
import app.transfer.TransferEntry;
import app.transfer.TransferManager;
import app.stp.pdu.IeCodec;

import com.cyrevia.fts.activities.FTSRequestListActivity;
import com.cyrevia.fts.activities.FilePickerActivity;
import com.cyrevia.fts.activities.FileTransferRequestActivity;
import com.cyrevia.fts.activities.MapInstallerActivity;
import com.cyrevia.rioslite.activities.ChooseAssetsActivity;
import com.cyrevia.rioslite.activities.SiteViewActivity;
import com.cyrevia.rioslite.ports.ChatScriptAdapter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File-transfer requests as the app joins them, against the site server stand-in, whose transfer
 * service keeps the files over HTTP on 127.0.0.1 (the site address) at port 5917, which the app's
 * code fixes; bob is a plain socket. The pause test holds that port itself before bob's request
 * comes (the stand-in then stores nothing) to stop a download half way.
 */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest extends SiteSessionBase {
    static final int FTS = 44;
    private HttpServer http;

    @After
    public void stopHttp() {
        if (http != null) http.stop(0);
        TransferManager.getRequests().clear();
    }

    /** A request list from the site shows in the list screen; a row opens its request. */
    @Test
    public void requestListIsShownAndOpensARequest() throws Exception {
        FtsPdu list = new FtsPdu();
        list.pduCode = 10;
        list.transferRequests = new ArrayList<>();
        list.transferRequests.add(requestFromBob("Maps", 135, 1000));
        list.transferRequests.add(requestFromBob("Logs", 135, 2000));
        bob.send(FTS, list.toBytes());
        assertTrue(waitFor(() -> TransferManager.getRequests().size() == 2));

        SiteViewActivity siteView = start(SiteViewActivity.class, new Intent().putExtra("siteId", 1));
        Shadows.shadowOf(siteView).clickMenuItem(R.id.mnui_siteview_fts_status);
        FTSRequestListActivity screen = start(FTSRequestListActivity.class, nextStarted(FTSRequestListActivity.class));
        ListView rows = screen.findViewById(R.id.lv_fts_requests);
        assertEquals(2, rows.getAdapter().getCount());
        assertTrue(rows.getAdapter().getItem(1).toString().startsWith("Logs(1 files | 1 dests)"));
        Shadows.shadowOf(rows).performItemClick(1);
        Intent open = nextStarted(FileTransferRequestActivity.class);
        assertEquals(list.transferRequests.get(1).transferId.toString(), open.getStringExtra("RequestId"));
    }

    /**
     * Through the site's transfer service (the stand-in): alice's new request with two files for
     * bob is acked, its files uploaded and offered to bob as ready, and bob's range downloads match
     * them; bob's file for alice then downloads from her request list, and her transfer state
     * reaches bob.
     */
    @Test
    public void filesGoThroughTheSiteBothWays() throws Exception {
        byte[] a = randomBytes(30000), b = randomBytes(70000);
        write(new File(Environment.getExternalStorageDirectory(), "a.bin"), a);
        write(new File(Environment.getExternalStorageDirectory(), "b.bin"), b);
        SiteViewActivity siteView = start(SiteViewActivity.class, new Intent().putExtra("siteId", 1));
        Shadows.shadowOf(siteView).clickMenuItem(R.id.mnui_siteview_fts_status);
        FTSRequestListActivity list = start(FTSRequestListActivity.class, nextStarted(FTSRequestListActivity.class));
        list.findViewById(R.id.btn_fts_new).performClick();
        FileTransferRequestActivity req = start(FileTransferRequestActivity.class, nextStarted(FileTransferRequestActivity.class));

        req.findViewById(R.id.btn_addFile).performClick();
        Intent pickIntent = nextStarted(FilePickerActivity.class);
        FilePickerActivity picker = start(FilePickerActivity.class, pickIntent);
        ListView files = picker.findViewById(R.id.lvFiles);
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            View row = files.getAdapter().getView(i, null, files);
            TextView name = row.findViewById(R.id.file_name);
            if (name != null && name.getText().toString().endsWith(".bin")) ((CheckBox) row.findViewById(R.id.chkbox_fileitem)).performClick();
        }
        picker.findViewById(R.id.btn_savechanges).performClick();
        Shadows.shadowOf(req).receiveResult(pickIntent, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
        backTo(req);
        req.findViewById(R.id.btn_addDest).performClick();
        Intent chooser = nextStarted(ChooseAssetsActivity.class);
        Shadows.shadowOf(req).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("assets", new int[] {BOB}));
        backTo(req);
        ((LinearLayout) req.findViewById(R.id.ll_buttons_newreq)).findViewById(R.id.btn_fts_transfer).performClick();

        assertTrue(waitFor(() -> bobFts(13).size() == 1));
        assertEquals(2, bobFts(12).size());
        ListView rows = req.findViewById(R.id.lvFTSItems);
        for (int i = 0; i < 2; i++) {
            TextView row = rows.getAdapter().getView(i, null, rows).findViewById(android.R.id.text2);
            assertTrue(row.getText().toString(), row.getText().toString().matches(".* (\\d+) / \\1 bytes"));
        }
        ScheduledTransmission offered = bobFts(1).get(0).transferRequest;
        for (TransferEntry t : offered.transfers) {
            long size = offered.findFileById(t.destId).fileSize;
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            got.write(fetch(FileTransferTask.buildRangeUrl(offered, t, 0, 1000, false), null));
            got.write(fetch(FileTransferTask.buildRangeUrl(offered, t, 1000, size, false), null));
            assertArrayEquals(size == a.length ? a : b, got.toByteArray());
        }

        ScheduledTransmission offer = requestFromBob("Photos", 134, b.length);
        FtsPdu incoming = new FtsPdu();
        incoming.pduCode = 1;
        incoming.sourceId = offer.transferId;
        incoming.transferRequest = offer;
        bob.send(FTS, incoming.toBytes());
        assertTrue(waitFor(() -> !bobFts(11).isEmpty()));
        fetch(FileTransferTask.buildUploadUrl(offer.transfers.get(0), false), b);
        assertTrue(waitFor(() -> TransferManager.findRequest(offer.transferId) != null && TransferManager.findRequest(offer.transferId).priority == 2));
        backTo(list);
        Shadows.shadowOf((ListView) list.findViewById(R.id.lv_fts_requests)).performItemClick(TransferManager.indexOfRequest(offer.transferId));
        FileTransferRequestActivity down = start(FileTransferRequestActivity.class, nextStarted(FileTransferRequestActivity.class));
        Button start = ((LinearLayout) down.findViewById(R.id.ll_buttons_transfer)).findViewById(R.id.btn_fts_transfer);
        assertTrue(start.isEnabled());
        start.performClick();
        ScheduledTransmission received = TransferManager.findRequest(offer.transferId);
        assertTrue(waitFor(() -> received.allFilesExist() && !received.isRunning()));
        assertArrayEquals(b, app.settings.FileUtils.readFileBytes(received.fileFor(received.files.get(0))));
        assertTrue(waitFor(() -> bobFts(8).stream().anyMatch(p -> p.transferMode == 6)));
    }

    /**
     * bob's request for alice: once its files are ready the notification opens it, the download
     * starts, is paused half way and resumes from there; the file then opens in a viewer.
     */
    @Test
    public void receivedFilesDownloadWithPauseAndResumeThenOpen() throws Exception {
        byte[] data = randomBytes(64000);
        CountDownLatch release = new CountDownLatch(1);
        List<String> ranges = new ArrayList<>();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 5917), 0);
        http.createContext("/", ex -> {
            String uri = ex.getRequestURI().toString();
            ranges.add(uri.substring(uri.indexOf("range=") + 6));
            int from = Integer.parseInt(ranges.get(ranges.size() - 1).split(",")[0]);
            ex.sendResponseHeaders(200, data.length - from);
            OutputStream out = ex.getResponseBody();
            if (from == 0) {
                out.write(data, 0, 32000);  // the first half, then the line stalls until paused
                out.flush();
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
                ex.close();
                return;
            }
            out.write(data, from, data.length - from);
            ex.close();
        });
        http.start();

        ScheduledTransmission offer = requestFromBob("Photos", 134, data.length);
        offer.files.get(0).fileName = "/notes.txt";
        FtsPdu incoming = new FtsPdu();
        incoming.pduCode = 1;
        incoming.sourceId = offer.transferId;
        incoming.transferRequest = offer;
        bob.send(FTS, incoming.toBytes());
        assertTrue(waitFor(() -> TransferManager.findRequest(offer.transferId) != null));
        FtsPdu ready = new FtsPdu();
        ready.pduCode = 13;
        ready.sourceId = offer.transferId;
        ready.resultDetail = 2;
        bob.send(FTS, ready.toBytes());

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(waitFor(() -> Shadows.shadowOf(nm).getAllNotifications().size() == 1));
        Notification n = Shadows.shadowOf(nm).getAllNotifications().get(0);
        FileTransferRequestActivity req = start(FileTransferRequestActivity.class, Shadows.shadowOf(n.contentIntent).getSavedIntent());
        Button transfer = ((LinearLayout) req.findViewById(R.id.ll_buttons_transfer)).findViewById(R.id.btn_fts_transfer);
        ScheduledTransmission request = TransferManager.findRequest(offer.transferId);
        TransferEntry entry = request.selectTransfers().get(0);

        transfer.performClick();
        assertTrue(waitFor(() -> entry.bytesDone == 32000));
        transfer.performClick();                                   // pause
        release.countDown();
        assertTrue(waitFor(() -> "Start".contentEquals(transfer.getText()) && !request.isRunning()));
        assertEquals(32000, entry.bytesDone);

        transfer.performClick();                                   // resume
        assertTrue(waitFor(() -> entry.bytesDone == data.length && !request.isRunning()));
        assertEquals("32000,64000", ranges.get(1));
        File got = request.fileFor(request.files.get(0));
        assertArrayEquals(data, app.settings.FileUtils.readFileBytes(got));
        assertTrue(waitFor(() -> !bobFts(8).isEmpty() && bobFts(8).get(bobFts(8).size() - 1).transferMode == 6));

        // open the received file from its row's context menu
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "viewer";
        viewer.activityInfo.name = "Viewer";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setDataAndType(android.net.Uri.fromFile(got), "text/plain"), viewer);
        ListView rows = req.findViewById(R.id.lvFTSItems);
        rows.showContextMenuForChild(firstRow(rows));
        req.onContextItemSelected(new RoboMenuItem(R.id.mnui_fts_open_file));
        Intent opened = Shadows.shadowOf(req).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(got.getAbsolutePath(), opened.getData().getPath());
    }

    /** The map installer unpacks a map package into its folder and drops the "_rlm_" mark when done. */
    @Test
    public void mapPackageIsInstalled() throws Exception {
        File zip = File.createTempFile("city", ".rlm");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("layers/base.tpk"));
            z.write(randomBytes(5000));
            z.closeEntry();
            z.putNextEntry(new ZipEntry("index.xml"));
            z.write("<maps/>".getBytes());
            z.closeEntry();
        }
        File maps = new File(Environment.getExternalStorageDirectory(), "maps");
        SiteViewActivity siteView = start(SiteViewActivity.class, new Intent().putExtra("siteId", 1));
        siteView.installMap(zip.getAbsolutePath(), new File(maps, "_rlm_city").getAbsolutePath(), true);
        MapInstallerActivity installer = start(MapInstallerActivity.class, nextStarted(MapInstallerActivity.class));
        ListView log = installer.findViewById(R.id.lvLogLines);
        assertTrue(waitFor(() -> log.getAdapter().getCount() > 0 && ((ChatScriptAdapter.ChatLine) log.getAdapter()
                .getItem(log.getAdapter().getCount() - 1)).text.contains("FINISHED SUCCESSFULLY")));
        assertEquals(5000, new File(maps, "city/layers/base.tpk").length());
        assertEquals("<maps/>", new String(app.settings.FileUtils.readFileBytes(new File(maps, "city/index.xml"))));
    }

    /** A file's READY status moves its waiting transfers to ready (ids compared by value). */
    @Test
    public void fileReadyStatusMovesItsTransfers() throws Exception {
        ScheduledTransmission offer = requestFromBob("Docs", 134, 100);
        FtsPdu incoming = new FtsPdu();
        incoming.pduCode = 1;
        incoming.sourceId = offer.transferId;
        incoming.transferRequest = offer;
        bob.send(FTS, incoming.toBytes());
        assertTrue(waitFor(() -> TransferManager.findRequest(offer.transferId) != null));
        FtsPdu status = new FtsPdu();
        status.pduCode = 12;
        status.sourceId = offer.transferId;
        status.transferId = offer.files.get(0).fileId;
        status.resultCode = 2;
        bob.send(FTS, status.toBytes());
        ScheduledTransmission request = TransferManager.findRequest(offer.transferId);
        assertTrue(waitFor(() -> request.files.get(0).fileStatus == 2));
        assertEquals(2, request.transfers.get(0).status);
    }

    /** The transfer states of alice's request carry bob's running byte total: its entry shows the last one. */
    @Test
    public void transferStateShowsTheBytesDoneSoFar() throws Exception {
        ScheduledTransmission sent = requestFromBob("Docs", 134, 40000);
        sent.destination = TransferManager.getLocalPort();
        sent.destinationList.setAssetIds(new int[] {BOB});
        sent.resetTransfers();
        TransferManager.addRequest(sent);
        TransferEntry entry = sent.transfers.get(0);
        for (int done : new int[] {20000, 40000}) {
            FtsPdu state = new FtsPdu();
            state.pduCode = 8;
            state.sourceId = sent.transferId;
            state.targetId = entry.id;
            state.transferMode = done < 40000 ? 3 : 6;
            state.length = done;
            bob.send(FTS, state.toBytes());
        }
        assertTrue(waitFor(() -> entry.status == 6));
        assertEquals(40000, entry.bytesDone);
    }

    /** Elements a request or its transfer does not know are stepped over: the decode ends instead of looping. */
    @Test(timeout = 20000)
    public void unknownElementsAreSkipped() throws Exception {
        ScheduledTransmission offer = new ScheduledTransmission(134) {
            @Override
            public int bodyLength() {
                return super.bodyLength() + 8;
            }

            @Override
            public void encode(DataOutputStream out) throws java.io.IOException {
                super.encode(out);
                IeCodec.writeInt(out, 77, 1);
            }
        };
        offer.destination = BOB;
        FileElement f = offer.addFile("/a.txt");
        offer.destinationList.setAssetIds(new int[] {ALICE});
        offer.transfers.add(new TransferEntry(131, offer.transferId, f.fileId) {
            @Override
            public int bodyLength() {
                return super.bodyLength() + 8;
            }

            @Override
            public void encode(DataOutputStream out) throws java.io.IOException {
                super.encode(out);
                IeCodec.writeInt(out, 78, 2);
            }
        });
        FtsPdu pdu = new FtsPdu();
        pdu.pduCode = 1;
        pdu.transferRequest = offer;
        FtsPdu back = new FtsPdu();
        try {
            back.decode(new DataInputStream(new ByteArrayInputStream(pdu.toBytes())));
        } catch (java.io.IOException | app.stp.pdu.IeException ended) {
            // the outer PDU's length check rejects what its elements stepped over
        }
        assertEquals(1, back.transferRequest.transfers.size());
        assertEquals(f.fileId, back.transferRequest.transfers.get(0).destId);
    }

    // ------------------------------------------------------------------ helpers

    /** A request bob sends to alice: one file, alice as its destination, one transfer to alice. */
    /** A checked file stays checked after the picker visits a folder and comes back. */
    @Test
    public void pickedFileStaysCheckedAfterVisitingAFolder() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        write(new File(root, "x.bin"), randomBytes(10));
        new File(root, "docs").mkdirs();
        FilePickerActivity picker = start(FilePickerActivity.class, new Intent());
        ListView files = picker.findViewById(R.id.lvFiles);
        row(files, "x.bin").findViewById(R.id.chkbox_fileitem).performClick();
        row(files, "docs").performClick();
        picker.findViewById(R.id.ibtn_dir_up).performClick();
        assertTrue(((CheckBox) row(files, "x.bin").findViewById(R.id.chkbox_fileitem)).isChecked());
    }

    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.file_name)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError(name);
    }

    private static ScheduledTransmission requestFromBob(String title, int type, long size) {
        ScheduledTransmission r = new ScheduledTransmission(type);
        r.title = title;
        r.destination = BOB;
        FileElement f = new FileElement(133);
        f.fileName = "/" + title.toLowerCase() + ".bin";
        f.fileId = java.util.UUID.randomUUID();
        f.fileSize = size;
        f.fileStatus = 1;
        r.files.add(f);
        r.destinationList.setAssetIds(new int[] {ALICE});
        r.resetTransfers();
        return r;
    }

    private List<FtsPdu> bobFts(int code) {
        List<FtsPdu> list = new ArrayList<>();
        for (byte[] b : bob.bodies(FTS)) {
            try {
                FtsPdu p = new FtsPdu();
                p.decode(new DataInputStream(new ByteArrayInputStream(b)));
                if (p.pduCode == code) list.add(p);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return list;
    }

    private static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        new Random(n).nextBytes(b);
        return b;
    }

    private static void write(File f, byte[] data) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
    }

    /** A GET, or with a body a POST, as the app's transfer does it; the answer's body. */
    private static byte[] fetch(String url, byte[] upload) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (upload != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(upload);
        }
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
