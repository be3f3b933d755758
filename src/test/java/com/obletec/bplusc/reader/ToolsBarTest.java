/*
 * Builds a ToolsBar in a set-up activity after granting permissions and initialising the SDK. Each
 * top or bottom button report is recorded as "top" or "bottom" plus its ButtonType. One test
 * clicks buttons found by resource name and compares the reports in click order. The other
 * disables the title bar's more button and checks that only that button stops being clickable.
 */
package com.obletec.bplusc.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.obletec.bplusc.app.ResourceConfig;

import com.obletec.sdk.ObleTec;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The reader toolbars, built from their layouts, report the pressed buttons to the observer. */
@RunWith(RobolectricTestRunner.class)
public class ToolsBarTest {

    private Activity activity;
    private ToolsBar bar;
    /**
     * Filled by the observer in the order the callbacks arrive; the full screen callbacks add
     * nothing.
     */
    private final List<String> reports = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Permissions are granted before ObleTec init and before the bar is built, so both run
        // with them in place.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.SEND_SMS",
                "android.permission.INTERNET", "android.permission.READ_PHONE_STATE",
                "android.permission.ACCESS_NETWORK_STATE");
        ObleTec.getInstance().init(activity, activity.getResources().getDisplayMetrics(), null);
        bar = new ToolsBar(activity);
        bar.setToolsBarObserver(new ToolsBarObserver() {
            public void onFullScreenChanged(boolean fullScreen, int btnId) {
            }

            public void onFullScreenChanged(boolean fullScreen) {
            }

            // The checked flag is dropped; only the button type is recorded.
            public void onTopBarChecked(ButtonType type, boolean checked) {
                reports.add("top " + type);
            }

            public void onBottomBarChecked(ButtonType type) {
                reports.add("bottom " + type);
            }
        });
    }

    /**
     * Looks the id up by its resource name through ResourceConfig, so the string must match the
     * layout's id exactly as spelled.
     */
    private View view(String id) {
        return bar.findViewById(ResourceConfig.getIdResource(id));
    }

    @Test
    public void barsReportTheirButtons() {
        view("button_progerss").performClick();
        view("buttom_fontsize_layout").performClick();
        view("list_go_back").performClick();
        view("more").performClick();
        // Two bottom buttons then two top buttons, in the same order as the clicks above.
        assertEquals("[bottom PROGRESSBUTTON, bottom FONTSIZE, top LEAVEREADERPAGE, top MOREBUTTON]",
                reports.toString());
    }

    @Test
    public void disablingMoreLeavesAddToBookshelfClickable() {
        // mTitleBar is reached directly; only MOREBUTTON is disabled, and the add to bookshelf
        // button next to it must stay clickable.
        bar.mTitleBar.setInvalidateButton(ButtonType.MOREBUTTON);
        assertFalse(view("more").isClickable());
        assertTrue(view("addtoBookshelf_btn").isClickable());
    }
}
