package com.cyrevia.rioslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.garteren.RiosSiteClient;
import app.garteren.TalkGroupRegistry;

import com.cyrevia.rioslite.activities.RIOSMapActivity;
import com.cyrevia.rioslite.activities.SiteViewActivity;
import com.cyrevia.rioslite.ports.MapTeamExpandableAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** On a large screen held sideways the team map opens the object editor, the object list and the team filter beside the map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large-land")
public class MapPanelsTest extends SiteSessionBase {

    @Test
    public void teamMapPanelsOpenBesideTheMap() {
        SiteViewActivity siteView = start(SiteViewActivity.class, new Intent().putExtra("siteId", 1));
        RiosSiteClient site = RiosSiteClient.getCurrent();
        int team = site.getNets().indexOf(TalkGroupRegistry.findTalkGroup((1 << 16) | 11));
        new MapTeamExpandableAdapter(siteView, site).getGroupView(team, false, null, null)
                .findViewById(R.id.ivid_portitem_icon).performClick();
        RIOSMapActivity map = start(RIOSMapActivity.class, nextStarted(RIOSMapActivity.class));

        FragmentManager fm = map.getSupportFragmentManager();
        int[] panels = {R.id.ll_detail_view, R.id.ll_map_objects, R.id.ll_map_assets};
        String[] tags = {"MapObjectDetailFragment", "MapObjectListFragment", "TeamMemberFragment"};
        for (int i = 0; i < panels.length; i++) {
            View panel = (View) fm.findFragmentByTag(tags[i]).getView().getParent();
            assertEquals(tags[i], panels[i], panel.getId());
            assertTrue(tags[i], panel.isShown() && panel.getWidth() > 0);
        }
        assertTrue(map.findViewById(R.id.map_container).getWidth() > 0);

        // the Drawings toggle closes the object list and editor, the Team toggle the team filter
        map.findViewById(R.id.tb_show_drawings).performClick();
        map.findViewById(R.id.tb_show_video).performClick();
        ShadowLooper.idleMainLooper();
        for (String tag : tags) {
            assertNull(tag, fm.findFragmentByTag(tag));
        }
    }
}
