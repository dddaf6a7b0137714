package com.cyrevia.rioslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TimePicker;

import app.stp.pdu.IeCodec;
import app.stp.pdu.ScheduledTransmission;
import app.stp.pdu.StppduMessage;
import app.stp.pdu.TransmissionController;
import app.stp.pdu.TransmissionItem;

import com.cyrevia.rioslite.activities.ChooseAssetsActivity;
import com.cyrevia.rioslite.activities.SiteViewActivity;
import com.cyrevia.stran.activities.STPlayListEditorActivity;
import com.cyrevia.stran.activities.STRANMainActivity;
import com.cyrevia.stran.activities.ScheduledTransmissionActivity;
import com.cyrevia.stran.activities.SelectAudioFileActivity;
import com.cyrevia.stran.activities.SelectTransLibItemActivity;
import com.cyrevia.stran.activities.TransmissionItemActivity;
import com.cyrevia.stran.activities.TransmissionsLibraryActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * Scheduled transmissions as the app joins them, reached from the site view, with the site
 * server stand-in keeping the schedules and the playlist library.
 */
@RunWith(RobolectricTestRunner.class)
public class StranTest extends SiteSessionBase {

    /** A schedule is created with a destination and a library playlist, renamed, and deleted; the site's list follows each step. */
    @Test
    public void scheduleIsCreatedEditedAndDeleted() {
        STRANMainActivity main = openStranMain();
        TransmissionItem alarm = new TransmissionItem();
        alarm.setType(1);
        alarm.label = "Alarm";
        TransmissionItem pause = new TransmissionItem(19);
        pause.setType(10);
        alarm.playlistItems.add(pause);
        TransmissionController.sendTransmissionItem(alarm);   // a playlist added to the site's library
        assertTrue(waitFor(() -> TransmissionController.state.items.size() == 1));
        ExpandableListView list = main.findViewById(R.id.lv_stran_list);

        main.findViewById(R.id.btn_addNew).performClick();
        Intent open = nextStarted(ScheduledTransmissionActivity.class);
        ScheduledTransmissionActivity editor = start(ScheduledTransmissionActivity.class, open);
        ((EditText) editor.findViewById(R.id.et_Name)).setText("Morning");
        editor.findViewById(R.id.btn_dests).performClick();
        Intent chooser = nextStarted(ChooseAssetsActivity.class);
        Shadows.shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("assets", new int[] {BOB}));
        // its playlist takes the library's playlist "Alarm"
        editor.findViewById(R.id.btn_playlist).performClick();
        Intent openPlaylist = nextStarted(STPlayListEditorActivity.class);
        STPlayListEditorActivity playlist = start(STPlayListEditorActivity.class, openPlaylist);
        playlist.findViewById(R.id.btn_addPlaylist).performClick();
        Intent pick = nextStarted(SelectTransLibItemActivity.class);
        SelectTransLibItemActivity library = start(SelectTransLibItemActivity.class, pick);
        ListView libraryList = library.findViewById(R.id.lvLibrary);
        libraryList.getAdapter().getView(0, null, libraryList).performClick();
        library.findViewById(R.id.btn_savechanges).performClick();
        Shadows.shadowOf(playlist).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(library).getResultIntent());
        playlist.findViewById(R.id.btn_savechanges).performClick();
        Shadows.shadowOf(editor).receiveResult(openPlaylist, Activity.RESULT_OK, Shadows.shadowOf(playlist).getResultIntent());
        editor.findViewById(R.id.btn_savechanges).performClick();
        assertTrue(waitFor(() -> TransmissionController.state.schedules.size() == 1));
        Shadows.shadowOf(main).receiveResult(open, Activity.RESULT_OK, Shadows.shadowOf(editor).getResultIntent());
        backTo(main);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        ScheduledTransmission st = TransmissionController.state.schedules.get(0);
        assertEquals(BOB, st.getDestinationIds()[0]);

        // edit from its row's context menu
        list.showContextMenuForChild(firstRow(list));
        main.onContextItemSelected(new RoboMenuItem(R.id.mnui_stran_st_edit));
        ScheduledTransmissionActivity edit = start(ScheduledTransmissionActivity.class, nextStarted(ScheduledTransmissionActivity.class));
        ((EditText) edit.findViewById(R.id.et_Name)).setText("Evening");
        edit.findViewById(R.id.btn_savechanges).performClick();
        backTo(main);
        getAll(main);
        assertTrue(waitFor(() -> TransmissionController.state.schedules.size() == 1
                && "Evening".equals(TransmissionController.state.schedules.get(0).name)));
        assertEquals("Alarm", TransmissionController.state.schedules.get(0).item.playlistItems.get(0).label);

        // delete, confirmed
        list.showContextMenuForChild(firstRow(list));
        main.onContextItemSelected(new RoboMenuItem(R.id.mnui_stran_st_delete));
        main.onAnswered(10, true, 0);
        assertTrue(waitFor(() -> TransmissionController.state.schedules.isEmpty()));
        getAll(main);
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
    }

    /** A playlist made in the library (a pause and a site audio file) is stored at the site, listed, then deleted. */
    @Test
    public void libraryPlaylistIsStoredListedAndDeleted() {
        STRANMainActivity main = openStranMain();
        main.findViewById(R.id.btn_tiLibrary).performClick();
        TransmissionsLibraryActivity library = start(TransmissionsLibraryActivity.class, nextStarted(TransmissionsLibraryActivity.class));
        ListView items = library.findViewById(R.id.lvLibrary);

        library.findViewById(R.id.btn_savechanges).performClick();      // add new
        Intent open = nextStarted(STPlayListEditorActivity.class);
        STPlayListEditorActivity playlist = start(STPlayListEditorActivity.class, open);
        playlist.findViewById(R.id.btn_addPause).performClick();
        playlist.findViewById(R.id.btn_addTI).performClick();
        Intent pick = nextStarted(SelectAudioFileActivity.class);
        SelectAudioFileActivity files = start(SelectAudioFileActivity.class, pick);
        ListView paths = files.findViewById(R.id.lvFiles);
        assertTrue(waitFor(() -> paths.getAdapter().getCount() == 1));    // the "Prompts" folder of the site
        paths.getAdapter().getView(0, null, paths).performClick();
        assertTrue(waitFor(() -> paths.getAdapter().getCount() == 2));
        paths.getAdapter().getView(0, null, paths).performClick();
        files.findViewById(R.id.btn_savechanges).performClick();
        Shadows.shadowOf(playlist).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(files).getResultIntent());
        backTo(playlist);
        ListView rows = playlist.findViewById(R.id.lvTransmissions);
        assertEquals(2, rows.getAdapter().getCount());
        playlist.findViewById(R.id.btn_savechanges).performClick();
        Shadows.shadowOf(library).receiveResult(open, Activity.RESULT_OK, Shadows.shadowOf(playlist).getResultIntent());
        backTo(library);

        assertTrue(waitFor(() -> items.getAdapter().getCount() == 1));
        TransmissionItem stored = TransmissionController.state.items.get(0);
        assertEquals(2, stored.playlistItems.size());
        assertEquals("Prompts\\welcome.wav", stored.playlistItems.get(1).fileData.fileName);

        // the item editor changes the pause to 5 s, and the library deletes the playlist
        TransmissionItem pause = stored.playlistItems.get(0);
        TransmissionController.openItemEditor(library, pause, 38, false);
        TransmissionItemActivity item = start(TransmissionItemActivity.class, nextStarted(TransmissionItemActivity.class));
        ((EditText) item.findViewById(R.id.etSilenceDuration)).setText("5");
        item.findViewById(R.id.btn_savechanges).performClick();
        assertEquals(5000, pause.silenceData.duration);

        // the playlist edited from its row (a second pause) is updated at the site and listed again
        firstRow(items).performLongClick();
        library.onContextItemSelected(new RoboMenuItem(R.id.mnui_stran_ti_edit));
        Intent edit = nextStarted(STPlayListEditorActivity.class);
        STPlayListEditorActivity editor = start(STPlayListEditorActivity.class, edit);
        editor.findViewById(R.id.btn_addPause).performClick();
        editor.findViewById(R.id.btn_savechanges).performClick();
        Shadows.shadowOf(library).receiveResult(edit, Activity.RESULT_OK, Shadows.shadowOf(editor).getResultIntent());
        backTo(library);
        assertTrue(waitFor(() -> items.getAdapter().getCount() == 1 && TransmissionController.state.items.get(0) != stored));  // the site's copy
        assertEquals(3, TransmissionController.state.items.get(0).playlistItems.size());

        firstRow(items).performLongClick();
        library.onContextItemSelected(new RoboMenuItem(R.id.mnui_stran_ti_delete));
        assertTrue(waitFor(() -> items.getAdapter().getCount() == 0));
    }

    /** A pause of 90 s opened in the item editor and saved unchanged keeps its 90 s. */
    @Test
    public void pauseKeepsItsLengthThroughTheItemEditor() {
        STRANMainActivity main = openStranMain();
        TransmissionItem pause = new TransmissionItem(19);
        pause.setType(10);
        pause.silenceData.duration = 90000;
        TransmissionController.openItemEditor(main, pause, 38, false);
        TransmissionItemActivity item = start(TransmissionItemActivity.class, nextStarted(TransmissionItemActivity.class));
        item.findViewById(R.id.btn_savechanges).performClick();
        assertEquals(90000, pause.silenceData.duration);
    }

    /** A playlist copied from the library keeps the length of its pause. */
    @Test
    public void copiedPlaylistKeepsItsPauseLength() {
        TransmissionItem alarm = new TransmissionItem();
        alarm.setType(1);
        TransmissionItem pause = new TransmissionItem(19);
        pause.setType(10);
        pause.silenceData.duration = 3000;
        alarm.playlistItems.add(pause);
        assertEquals(3000, alarm.clone().playlistItems.get(0).silenceData.duration);
    }

    /** A monthly schedule takes its time of day from the monthly time picker. */
    @Test
    public void monthlyScheduleTakesTheMonthlyTime() {
        STRANMainActivity main = openStranMain();
        main.findViewById(R.id.btn_addNew).performClick();
        ScheduledTransmissionActivity editor = start(ScheduledTransmissionActivity.class, nextStarted(ScheduledTransmissionActivity.class));
        ((EditText) editor.findViewById(R.id.et_Name)).setText("Monthly");
        editor.findViewById(R.id.btn_dests).performClick();
        Intent chooser = nextStarted(ChooseAssetsActivity.class);
        Shadows.shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("assets", new int[] {BOB}));
        ((Spinner) editor.findViewById(R.id.spn_RecurSelection)).setSelection(5);
        int hour = (java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY) + 5) % 24;
        TimePicker monthly = editor.findViewById(R.id.dtpTimeMonthly);
        monthly.setCurrentHour(hour);
        monthly.setCurrentMinute(30);
        editor.findViewById(R.id.btn_savechanges).performClick();
        assertTrue(waitFor(() -> TransmissionController.state.schedules.size() == 1));
        assertEquals(IeCodec.secondsSince2012(hour, 30), TransmissionController.state.schedules.get(0).startTime);
    }

    /** Site audio file names with non-ASCII letters are read whole, and so is the file after them. */
    @Test
    public void audioFileNamesWithAccentsAreRead() throws Exception {
        ByteArrayOutputStream files = new ByteArrayOutputStream();
        DataOutputStream fd = new DataOutputStream(files);
        for (String name : new String[] {"Prompts\\Gr\u00f6\u00dfe.wav", "Prompts\\closing.wav"}) {
            IeCodec.writeHeader(fd, 37, 4 + name.getBytes().length + 8 + 12 + 20);
            IeCodec.writeString(fd, 32, name);
            IeCodec.writeSwappedInt(fd, 38, 0);
            IeCodec.writeLong(fd, 39, 0);
            IeCodec.writeTag(fd, 40, 16);
            fd.write(new byte[16]);
        }
        StppduMessage reply = new StppduMessage();
        reply.pduCode = 138;
        byte[] base = reply.toBytes();
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(pdu);
        IeCodec.writeHeader(out, 31, base.length - 4 + files.size());
        out.write(base, 4, base.length - 4);
        files.writeTo(out);
        StppduMessage got = new StppduMessage();
        got.decode(new DataInputStream(new ByteArrayInputStream(pdu.toByteArray())));
        assertEquals(2, got.files.size());
        assertEquals("Prompts\\Gr\u00f6\u00dfe.wav", got.files.get(0).name);
        assertEquals("Prompts\\closing.wav", got.files.get(1).name);
    }

    // ------------------------------------------------------------------ helpers

    private STRANMainActivity openStranMain() {
        SiteViewActivity siteView = start(SiteViewActivity.class, new Intent().putExtra("siteId", 1));
        siteView.openStranMain();
        STRANMainActivity main = start(STRANMainActivity.class, nextStarted(STRANMainActivity.class));
        getAll(main);
        return main;
    }

    /** Get All: asks the site for every schedule and playlist and waits for its answer (128). */
    private static void getAll(STRANMainActivity main) {
        ShadowToast.reset();
        main.findViewById(R.id.btn_getAllData).performClick();
        assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Received")));
    }
}
