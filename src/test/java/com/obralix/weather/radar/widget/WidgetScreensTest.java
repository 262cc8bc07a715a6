/*
 * Robolectric tests that drive the widget guide and widget settings screens with real clicks, then
 * check what the screens show and which activities they start. The guide test walks from the
 * preview list into the four-page how-to pager and back out to the list. The settings test changes
 * two switches and the opacity choice, then builds a fresh activity to show the choices were
 * stored. The last test checks that MainActivity opens the settings screen once for the
 * OPEN_WIDGET_SETTINGS extra, and that the guide's menu item opens it as well. idle() lets posted
 * work finish before each assertion, and started() reads and drains each activity's queue of
 * started intents.
 */
package com.obralix.weather.radar.widget;

import static com.obralix.weather.radar.widget.AppStartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.live.weather.widget.alert.R;
import com.obralix.weather.radar.widget.widget_guide.AppWidgetSettingActivity;
import com.obralix.weather.radar.widget.widget_guide.AppWidgetsGuideActivity;
import com.obralix.weather.radar.widget.widget_guide.AppWidgetsGuideFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubservers.StubServers;

/** The widget guide and the widget settings. */
@RunWith(RobolectricTestRunner.class)
public class WidgetScreensTest {

    /**
     * Runs every task queued on the main looper, so posted page changes, dialog results and
     * fragment work have finished before the next assertion reads the screen.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes intents off the activity's started-intent queue until one names screen's class.
     * Intents without a component are skipped. Every intent looked at is removed, so a later call
     * sees only intents started after this one, and the recreate check below depends on that.
     */
    private static boolean started(android.app.Activity from, Class<?> screen) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) return true;
        }
        return false;
    }

    @Test
    public void theGuideListsThePreviewsAndWalksItsStepsToTheEnd() {
        AppWidgetsGuideActivity activity = Robolectric.buildActivity(AppWidgetsGuideActivity.class).setup().get();
        RecyclerView previews = activity.findViewById(R.id.rv_app_widgets);
        assertEquals(16, previews.getAdapter().getItemCount());
        assertEquals("Widget [4x1]", text(previews.getChildAt(0), R.id.tv_widget_label));
        // Clicking a preview, here the fourth, opens the guide fragment in the container.
        // executePendingTransactions applies the commit now, so findFragmentById can already see
        // it.
        previews.getChildAt(3).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        Fragment guide = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(guide instanceof AppWidgetsGuideFragment);
        assertEquals(activity.getString(R.string.lbl_how_to_add_widget), activity.getSupportActionBar().getTitle());
        ViewPager steps = guide.getView().findViewById(R.id.pager_widget_guide);
        assertEquals(4, steps.getAdapter().getCount());
        // Pages 0 to 2 label the button Next, and each click moves the pager one page, so after
        // click i the current item is i (1, 2, then 3).
        for (int i = 1; i < 4; i++) {
            assertEquals(activity.getString(R.string.lbl_next), text(guide.getView(), R.id.tv_next_guide));
            guide.getView().findViewById(R.id.ll_next_page).performClick();
            idle();
            assertEquals(i, steps.getCurrentItem());
        }
        assertEquals(activity.getString(R.string.lbl_ok_got_it), text(guide.getView(), R.id.tv_next_guide));
        boolean lastStepShown = false;
        // The pager keeps only the current page and its neighbours as children, and their order
        // need not match page order. So the last step's text is searched for among whatever
        // children exist rather than read at a fixed index.
        for (int i = 0; i < steps.getChildCount(); i++) {
            lastStepShown |= text(steps.getChildAt(i), R.id.tv_guide_step).equals(activity.getString(R.string.lbl_guide_app_widgets_step_3));
        }
        assertTrue(lastStepShown);
        // On the last page the same button reads OK, got it. Clicking it removes the guide
        // fragment and brings back the list title, and the activity stays open.
        guide.getView().findViewById(R.id.ll_next_page).performClick();
        idle();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        assertEquals(activity.getString(R.string.lbl_app_widgets), activity.getSupportActionBar().getTitle());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void widgetSettingsAreSavedAndShownAgain() {
        AppWidgetSettingActivity activity = Robolectric.buildActivity(AppWidgetSettingActivity.class).setup().get();
        SwitchCompat showSettings = activity.findViewById(R.id.switch_show_setting_on_widget);
        assertTrue(showSettings.isChecked());
        // The show-settings switch starts checked, so one click turns it off. The alarm switch
        // gets one click, and the calendar switch is left alone and is checked as on below.
        showSettings.performClick();
        activity.findViewById(R.id.switch_open_alarm).performClick();
        activity.findViewById(R.id.rl_change_opacity).performClick();
        idle();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks row 1 of the opacity list, after which the label reads 25%.
        choice.getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals("Background opacity: 25%", text(activity.getWindow().getDecorView(), R.id.tv_change_opacity));

        // A second, newly built activity has only the stored settings to go on, so these asserts
        // show that the choices were saved, not just displayed.
        activity = Robolectric.buildActivity(AppWidgetSettingActivity.class).setup().get();
        assertFalse(((SwitchCompat) activity.findViewById(R.id.switch_show_setting_on_widget)).isChecked());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.switch_open_calendar)).isChecked());
        assertFalse(((SwitchCompat) activity.findViewById(R.id.switch_open_alarm)).isChecked());
        assertEquals("Background opacity: 25%", text(activity.getWindow().getDecorView(), R.id.tv_change_opacity));
    }

    @Test
    public void widgetSettingsOpenFromTheAppsExtraAndFromTheGuidesMenu() {
        StubServers.start();
        Intent intent = new Intent(Intent.ACTION_MAIN).setClass(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("OPEN_WIDGET_SETTINGS", true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // setup() takes MainActivity through create, start and resume, and the extra makes it
        // start the settings screen during that.
        assertTrue(started(main.get(), AppWidgetSettingActivity.class));
        // once only: not again when the screen is rebuilt (e.g. turned)
        main.recreate();
        // The first call to started() already removed the earlier intent, so any match here would
        // have to come from the recreated activity.
        assertFalse(started(main.get(), AppWidgetSettingActivity.class));

        AppWidgetsGuideActivity guide = Robolectric.buildActivity(AppWidgetsGuideActivity.class).setup().get();
        // The shadow delivers the click as a selected options-menu item, just as a tap on the
        // action bar item would.
        shadowOf(guide).clickMenuItem(R.id.action_widget_settings);
        assertTrue(started(guide, AppWidgetSettingActivity.class));
    }
}
