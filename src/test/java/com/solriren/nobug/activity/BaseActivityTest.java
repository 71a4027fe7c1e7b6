/*
 * Checks the toolbar behaviour that BaseActivity gives its screens, using two screens:
 * FindPasswordActivity, which shows its title, and PromotionCodeActivity, whose toolbar is hidden.
 */
package com.solriren.nobug.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.solriren.b2b.R;
import com.solriren.b2b.activity.FindPasswordActivity;
import com.solriren.b2b.activity.PromotionCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void toolbarShowsTheScreenTitleAndItsUpButtonClosesTheScreen() {
        FindPasswordActivity screen = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.core_toolbar);
        assertEquals(screen.getString(R.string.forgot_password), toolbar.getTitle().toString());
        // setupViews ran after findViews: the clear button starts hidden.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.email_x_btn).getVisibility());

        // The up button is an ImageButton child of the Toolbar, so clicking every ImageButton
        // child reaches it without knowing its index.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(screen.isFinishing());
    }

    @Test
    public void screenWithTitleDisabledHasNoToolbar() {
        PromotionCodeActivity screen = Robolectric.buildActivity(PromotionCodeActivity.class).setup().get();
        // The toolbar view is still in the layout but set to GONE, so findViewById finds it.
        assertEquals(View.GONE, screen.findViewById(R.id.core_toolbar).getVisibility());
    }
}
