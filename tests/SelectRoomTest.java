/*
 * Checks that each of the first three buttons on Act_SelectRoom opens code entry and finishes the
 * screen.
 */
package com.valmerel.${app};

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J16 day select. */
@RunWith(RobolectricTestRunner.class)
public class SelectRoomTest {

    @Test
    public void eachDayOpensCodeEntry() {
        // A new activity is built on each pass because the previous one is finishing.
        for (int day = 0; day < 3; day++) {
            Act_SelectRoom rooms = Robolectric.buildActivity(Act_SelectRoom.class).setup().get();
            // The button row is taken as the parent of the first Button under content, and
            // children 0 to 2 are clicked.
            ViewGroup buttons = (ViewGroup) Host.find(rooms.findViewById(android.R.id.content), Button.class).getParent();
            buttons.getChildAt(day).performClick();
            assertEquals(Act_CodeCertification.class.getName(), Host.nextName());
            assertTrue(rooms.isFinishing());
        }
    }
}
