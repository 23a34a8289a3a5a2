/*
 * Drives the find-in-page bar on a visited page and checks the calls it makes on the engine and
 * the count it shows. Next and previous each send the query to the page with their own pair of
 * flags, and the match and selection callbacks on the frame set the "n / m" label. Closing the bar
 * hides it. A second test checks that the bar is not shown when no page has been visited.
 */
package com.fenvoro.puffin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvoro.lemon_java.BrowserFrameView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Find in page sends the query to the engine and shows the engine's match count. */
@RunWith(RobolectricTestRunner.class)
public class FindInPageTest extends PanelHost {
    /**
     * Subclass field initializers run after the superclass constructor, so the activity from
     * PanelHost is already set here.
     */
    private final View bar = activity.findViewById(R.id.find_in_page_view);

    @Test
    public void findSendsTheQueryAndShowsTheMatchCountUntilClosed() {
        visit("http://site.example/a", "Page A");
        BrowserFrameView frame = Engine.mainFrame(activity);
        tapMenuIcon(R.id.find_menu_id);

        ((EditText) bar.findViewById(R.id.search_field)).setText("word");
        bar.findViewById(R.id.next_button).performClick();
        // Next sends the query with the flags true, false; previous sends false, true.
        assertTrue(Engine.pageCalls().contains("ah[word, true, false]"));
        bar.findViewById(R.id.previous_button).performClick();
        assertTrue(Engine.pageCalls().contains("ah[word, false, true]"));
        engine(frame, "onReportFindInPageMatchCountNativeCallback", 3);
        engine(frame, "onReportFindInPageSelectionNativeCallback", 1);
        // Selection 1 of 3 matches renders as "1 / 3".
        assertEquals("1 / 3", ((TextView) bar.findViewById(R.id.count)).getText().toString());
        tapOnScreen(bar.findViewById(R.id.close_button));
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void findIsNotShownOverTheSpeedDial() {
        // Nothing has been visited, so the speed dial is in front and the bar must stay hidden.
        activity.showFindInPage();
        assertEquals(View.GONE, bar.getVisibility());
    }
}
