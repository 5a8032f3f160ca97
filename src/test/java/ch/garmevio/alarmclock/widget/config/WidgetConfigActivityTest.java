/*
 * Opens WidgetConfigActivity as a home screen would, for a widget bound under WIDGET_ID to a
 * chosen provider, then drives its settings list, preview and menu. open binds the id and starts
 * the activity, settings finds the preference fragment's screen, clickSetting taps a row by its
 * key, and prefs reads the widget_prefs file that Save writes. The tests check that the preview
 * follows each edit at once, while stored values and the home-screen widget change only after
 * Save; Cancel and Back leave the file empty. The last test reads each provider's
 * appwidget-provider XML to find which providers name this activity as their configure screen.
 */
package ch.garmevio.alarmclock.widget.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IWallpaperManager;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.TestApp;
import ch.garmevio.alarmclock.widget.provider.AbstractWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.AtlantideWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.CountdownWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.LcdWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.NixieWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.SapphireWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.SimpleCountdownWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.SimpleLcdWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.SimpleNixieWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.SimpleSapphireWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.VictoriaWidgetProvider;

import com.google.common.util.concurrent.MoreExecutors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The config screen a home screen opens for a new widget: settings, live preview, Save and Cancel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetConfigActivityTest.PlainWallpaperManager.class)
public class WidgetConfigActivityTest {

    /**
     * Robolectric's own ShadowWallpaperManager names android.app.wallpaper.WallpaperDescription,
     * which its SDK 35 jar lacks, so WallpaperManager cannot even load; this stands in for it.
     */
    @Implements(WallpaperManager.class)
    public static class PlainWallpaperManager {
        /**
         * Empty constructor, so WallpaperManager is built without using the service, context or
         * handler it is passed.
         */
        @Implementation
        protected void __constructor__(IWallpaperManager service, Context context, Handler handler) {
        }

        @Implementation
        protected Drawable getDrawable() {
            // Every caller gets the same solid dark gray drawable.
            return new ColorDrawable(Color.DKGRAY);
        }
    }

    /**
     * One id for every widget in these tests; each open rebinds it to the new provider, replacing
     * the previous info.
     */
    private static final int WIDGET_ID = 17;

    private Application mApp;
    private ShadowAppWidgetManager mHost;
    /**
     * Controller of the most recently opened activity; recreate and the teardown in the preview
     * loop both go through it.
     */
    private ActivityController<WidgetConfigActivity> mController;

    @Before
    public void setUp() throws Exception {
        mApp = TestApp.reset();
        // Fixed at 09:45:00, matching the time in the WidgetTest file.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2027, 3, 1, 9, 45).getMillis());
        ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
        mHost = shadowOf(AppWidgetManager.getInstance(mApp));
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void lcdWidgetConfiguredWithoutDateIsStoredAndRedrawnWithoutIt() {
        WidgetConfigActivity activity = open(LcdWidgetProvider.class);
        // A full widget offers three settings, while a Simple one offers one.
        assertEquals(3, settings(activity).getPreferenceCount());
        View date = activity.findViewById(R.id.container_widget_preview).findViewById(R.id.txt_widget_date_info);
        assertEquals(View.VISIBLE, date.getVisibility());

        // Tapping the show_date row switches the date off, and the preview hides it at once,
        // before anything is saved.
        clickSetting(activity, "show_date");
        assertEquals("the preview follows", View.GONE, date.getVisibility());

        // Save; the idle runs the redraw of the home-screen widget that it posted.
        shadowOf(activity).clickMenuItem(R.id.menu_item_save);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(WIDGET_ID, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // Keys are the setting name, an underscore and the widget id; the default of true makes
        // this fail if nothing was stored.
        assertFalse(prefs().getBoolean("show_date_" + WIDGET_ID, true));
        // The widget's layout resource is stored under the same id scheme.
        assertEquals(R.layout.widget_lcd, prefs().getInt("layout_id_" + WIDGET_ID, 0));
        View widget = mHost.getViewFor(WIDGET_ID);
        // The home-screen widget under WIDGET_ID now hides the date, but its alarm line stays
        // visible.
        assertEquals(View.GONE, widget.findViewById(R.id.txt_widget_date_info).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.container_widget_alarm_info).getVisibility());
    }

    @Test
    public void cancelOrBackLeavesWithoutStoringAnything() {
        WidgetConfigActivity activity = open(NixieWidgetProvider.class);
        shadowOf(activity).clickMenuItem(R.id.menu_item_cancel);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        activity = open(CountdownWidgetProvider.class);
        // An unsaved edit followed by Back must still end as cancelled and write nothing.
        clickSetting(activity, "show_alarm");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Checked after both exits, so an empty file shows that neither the Nixie cancel nor the
        // Countdown back wrote anything.
        assertTrue(prefs().getAll().isEmpty());
    }

    @Test
    public void simpleWidgetOffersOnlyTransparencyAndStoresItAsAlpha() {
        WidgetConfigActivity activity = open(SimpleLcdWidgetProvider.class);
        PreferenceScreen screen = settings(activity);
        assertEquals(1, screen.getPreferenceCount());
        assertEquals("background_alpha", screen.getPreference(0).getKey());
        // The summary shows the transparency in percent, 40 by default.
        assertEquals("40", screen.getPreference(0).getSummary());
        View background = activity.findViewById(R.id.container_widget_preview).findViewById(R.id.img_widget_background);

        // the user drags the transparency to 30 %
        clickSetting(activity, "background_alpha");
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar seekBar = dialog.findViewById(R.id.seekbar_pref);
        // Calls the seek bar's listener directly with fromUser set to true, as a real drag would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30, true);
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // A transparency of 30 gives an alpha of 1 − 30/100 = 0.7 on the preview background.
        assertEquals(0.7f, background.getAlpha(), 0.001f);

        shadowOf(activity).clickMenuItem(R.id.menu_item_save);
        shadowOf(Looper.getMainLooper()).idle();

        // Stored as the alpha float, not as the percentage; the default of 0 makes a missing key
        // fail.
        assertEquals(0.7f, prefs().getFloat("background_alpha_" + WIDGET_ID, 0f), 0.001f);
        ImageView drawn = mHost.getViewFor(WIDGET_ID).findViewById(R.id.img_widget_background);
        Bitmap fill = ((BitmapDrawable) drawn.getDrawable()).getBitmap();
        // 0.7 × 255 = 178.5, truncated to 178, in the same way that 0.6 gives 153 in WidgetTest.
        assertEquals(178, Color.alpha(fill.getPixel(0, 0)));
        // Masking with 0xFFFFFF drops the alpha byte, so only the RGB values are compared with the
        // LCD background color.
        assertEquals(mApp.getColor(R.color.lcd_widget_background) & 0xFFFFFF, fill.getPixel(0, 0) & 0xFFFFFF);
    }

    @Test
    public void everyConfigurableWidgetShowsItsPreview() {
        // The same ten providers that the last test expects to declare this config screen.
        Class<?>[] providers = {AtlantideWidgetProvider.class, CountdownWidgetProvider.class, LcdWidgetProvider.class,
                NixieWidgetProvider.class, SapphireWidgetProvider.class, VictoriaWidgetProvider.class,
                SimpleNixieWidgetProvider.class, SimpleCountdownWidgetProvider.class, SimpleLcdWidgetProvider.class,
                SimpleSapphireWidgetProvider.class};
        for (Class<?> provider : providers) {
            @SuppressWarnings("unchecked")
            WidgetConfigActivity activity = open((Class<? extends AbstractWidgetProvider>) provider);
            View preview = activity.findViewById(R.id.container_widget_preview);
            String name = provider.getSimpleName();
            // Every preview has a background image, while only some also have a bitmap clock.
            assertNotNull(name, preview.findViewById(R.id.img_widget_background));
            ImageView clock = preview.findViewById(R.id.img_widget_clock);
            if (clock != null) {
                assertNotNull(name, clock.getDrawable());
            }
            boolean simple = name.startsWith("Simple");
            assertEquals(name, simple ? 1 : 3, settings(activity).getPreferenceCount());
            // Every Simple preview is compared with the Simple LCD minimum width, so all four are
            // expected to share that size.
            if (simple) {
                // shown at the widget's own minimum size
                assertEquals(name, mApp.getResources().getDimensionPixelSize(R.dimen.widget_simple_lcd_min_width), preview.getWidth());
            }
            // Torn down before the next open, which replaces mController and rebinds WIDGET_ID.
            mController.pause().stop().destroy();
        }
    }

    @Test
    public void editsSurviveARotationUntilSaved() {
        WidgetConfigActivity activity = open(SapphireWidgetProvider.class);
        // show_alarm is switched off before the rotation and not saved.
        clickSetting(activity, "show_alarm");

        // recreate destroys the activity and builds a new one from its saved state; the idle runs
        // what the new one posts.
        mController.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The old activity and its views are gone, so the new activity and its preview are
        // fetched.
        activity = mController.get();
        View preview = activity.findViewById(R.id.container_widget_preview);
        // The unsaved show_alarm edit survived the rotation.
        assertEquals(View.GONE, preview.findViewById(R.id.container_widget_alarm_info).getVisibility());
        clickSetting(activity, "show_date");
        assertEquals("the new preview follows", View.GONE, preview.findViewById(R.id.txt_widget_date_info).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.menu_item_save);
        shadowOf(Looper.getMainLooper()).idle();

        // Both edits are stored: one made before the rotation and one made after it.
        assertFalse(prefs().getBoolean("show_alarm_" + WIDGET_ID, true));
        assertFalse(prefs().getBoolean("show_date_" + WIDGET_ID, true));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void homeScreenOpensTheConfigScreenForExactlyTheWidgetsWithAPreview() throws Exception {
        List<String> configured = new ArrayList<>();
        for (Class<? extends AbstractWidgetProvider> provider : AbstractWidgetProvider.ALL_PROVIDERS) {
            // Without GET_META_DATA the receiver's metaData would not be filled in.
            ActivityInfo receiver = mApp.getPackageManager().getReceiverInfo(new ComponentName(mApp, provider),
                    PackageManager.GET_META_DATA);
            // The meta-data entry holds the resource id of the provider's appwidget-provider XML.
            XmlResourceParser info = mApp.getResources().getXml(receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
            // Skips the start of the document up to the first start tag.
            while (info.next() != XmlResourceParser.START_TAG) {
                // up to <appwidget-provider>
            }
            // The configure attribute lives in the android namespace; null means the widget is
            // added with no config screen.
            String configure = info.getAttributeValue("http://schemas.android.com/apk/res/android", "configure");
            if (configure != null) {
                assertEquals(WidgetConfigActivity.class.getName(), configure);
                configured.add(provider.getSimpleName());
            }
        }
        // The order follows ALL_PROVIDERS, and any provider missing from this list must carry no
        // configure attribute.
        assertEquals(Arrays.asList("AtlantideWidgetProvider", "CountdownWidgetProvider", "LcdWidgetProvider",
                "NixieWidgetProvider", "SapphireWidgetProvider", "VictoriaWidgetProvider", "SimpleNixieWidgetProvider",
                "SimpleCountdownWidgetProvider", "SimpleLcdWidgetProvider", "SimpleSapphireWidgetProvider"), configured);
    }

    // ---------------------------------------------------------------------------------------------

    /** Binds a new widget of the provider and opens its config screen, as the home screen does. */
    private WidgetConfigActivity open(Class<? extends AbstractWidgetProvider> provider) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(mApp, provider);
        // Binds the id so the activity can find which provider WIDGET_ID belongs to.
        mHost.putWidgetInfo(WIDGET_ID, info);
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(new ComponentName(mApp, WidgetConfigActivity.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET_ID);
        // setup runs the activity through create, start, post-create, resume and visible.
        mController = Robolectric.buildActivity(WidgetConfigActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return mController.get();
    }

    private static PreferenceScreen settings(Activity activity) {
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(R.id.container_fragment_widget_settings);
        return fragment.getPreferenceScreen();
    }

    /** Taps the settings list row of the preference with this key. */
    private static void clickSetting(Activity activity, String key) {
        PreferenceScreen screen = settings(activity);
        // The fragment's rows live in its ListView under android.R.id.list.
        ListView list = activity.findViewById(R.id.container_fragment_widget_settings).findViewById(android.R.id.list);
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (key.equals(screen.getPreference(i).getKey())) {
                // The preference index doubles as the list position only while each preference is
                // a single top-level row.
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails with the key's name when the screen lacks it, for example when asking a Simple
        // widget for show_date.
        throw new AssertionError(key + " not shown");
    }

    private SharedPreferences prefs() {
        // The same preferences file that WidgetTest checks after widgets are removed.
        return mApp.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
    }
}
