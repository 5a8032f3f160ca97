/*
 * Tests the AboutBox screen under Robolectric: each test builds the activity, drains the main
 * looper, then checks which intents its buttons start and which views are shown for the unpaid or
 * the paid state. The paid state is set by writing PurchaseStateManager's private mPurchased flag
 * through reflection on its single enum instance. tearDown writes false back so that later tests
 * start unpaid.
 */
package ch.garmevio.common.aboutbox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.TestApp;
import ch.garmevio.common.feedback.ShareActivity;
import ch.garmevio.common.iab.PurchaseStateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AboutBoxTest {

    private AboutBox mActivity;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @After
    public void tearDown() throws Exception {
        setPurchased(false);
    }

    @Test
    public void likeProblemAndGetProStartShareMailAndTheProStorePage() {
        open();

        mActivity.findViewById(R.id.mLikeButton).performClick();
        // Each nextStarted call takes the oldest intent recorded so far, so every check here reads
        // the intent from the click just before it.
        assertEquals(ShareActivity.class.getName(), nextStarted().getComponent().getClassName());

        mActivity.findViewById(R.id.mProblemButton).performClick();
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());

        Button getPro = mActivity.findViewById(R.id.mGetPro);
        assertEquals("Get the Pro version", getPro.getText().toString());
        getPro.performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=ch.garmevio.alarmclock.pro", store.getDataString());
    }

    @Test
    public void unpaidPageListsTheProFeaturesAndHidesTheThanks() {
        open();

        ViewGroup features = mActivity.findViewById(R.id.mForProFeatures);
        assertEquals(View.VISIBLE, features.getVisibility());
        // One child row per pro feature, so this count holds only while the test app lists exactly
        // one feature.
        assertEquals(1, features.getChildCount());
        assertEquals("No advertising", ((TextView) features.getChildAt(0).findViewById(R.id.mFeatureText)).getText().toString());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.mGetPro).getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.mProThanksTextView).getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.mTranslationHelp).getVisibility());
    }

    @Test
    public void paidPageThanksAndOffersNoPro() throws Exception {
        // Must come before open so that the activity is built in the paid state.
        setPurchased(true);
        open();

        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.mProThanksTextView).getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.mGetPro).getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.mForProFeatures).getVisibility());
    }

    private void open() {
        // setup() takes the activity through create, start and resume; idling the looper then runs
        // the posted work, such as the fragment commit, before the views are looked up.
        mActivity = Robolectric.buildActivity(AboutBox.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        // Gives null if nothing was started, so a click that starts no activity fails the calling
        // test with a NullPointerException.
        return shadowOf(mActivity).getNextStartedActivity();
    }

    /** The billing stand-in answers unpaid; only a test turns it to paid. */
    private static void setPurchased(boolean purchased) throws Exception {
        // The field is looked up by name, so renaming mPurchased in PurchaseStateManager breaks
        // every test that sets the paid state.
        Field field = PurchaseStateManager.class.getDeclaredField("mPurchased");
        field.setAccessible(true);
        field.setBoolean(PurchaseStateManager.INSTANCE, purchased);
    }
}
