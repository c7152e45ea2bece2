/*
 * Checks the help screen's expandable list of six questions. Each group row starts with its
 * number, and one tap opens a single answer row containing a known phrase. A second tap closes it
 * again.
 */
package com.solrotro.trafficviolationrecord;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ddpaisdk.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AQHelpActivityTest {

    /** Text of the first view with this id among the list's rows, or null. */
    private static String rowText(ExpandableListView list, int id) {
        // Only rows that are laid out as children are searched, so an answer is found only while
        // its group is open.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null) {
                return ((TextView) v).getText().toString();
            }
        }
        return null;
    }

    private static void tap(ExpandableListView list, int position) {
        // The child index is the position minus the first visible position. The looper is idled so
        // the expand or collapse and the new layout happen before the counts are read.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    @Test
    public void eachOfTheSixQuestionsOpensAndClosesItsAnswer() {
        AQHelpActivity activity = Robolectric.setupActivity(AQHelpActivity.class);
        ExpandableListView list = activity.findViewById(R.id.expand_list);
        String[] answerWords = {"vYou_DDPai_", "遥控器配对", "清除文件", "保存到相册", "跳转到微信", "二维码进行扫描"};

        // The count is the groups plus the open answer rows: 6 when all are closed, 7 with one
        // open.
        assertEquals(6, list.getCount());
        assertNull(rowText(list, R.id.tv_child));
        for (int g = 0; g < 6; g++) {
            TextView question = list.getChildAt(g).findViewById(R.id.label_expand_group);
            // Questions are numbered in order, "1." to "6.".
            assertTrue(question.getText().toString().startsWith((g + 1) + "."));

            tap(list, g);
            assertEquals(7, list.getCount());
            assertTrue(rowText(list, R.id.tv_child).contains(answerWords[g]));

            tap(list, g);
            assertEquals(6, list.getCount());
            assertNull(rowText(list, R.id.tv_child));
        }
    }
}
