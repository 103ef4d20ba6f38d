/*
 * Robolectric tests of the about, supporter and donate screens inside MainActivity, plus the
 * announcement notification. Each test builds MainActivity, finds a fragment with Screens.page,
 * clicks its views and then checks started intents, posted notifications and the supporter TinyDB
 * store. The accessibility service is switched on first, so the main screen opens without
 * redirecting to accessibility settings.
 */
package host.stjin.assistantshortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static host.stjin.assistantshortcuts.Screens.page;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import host.stjin.assistantshortcuts.Utilities.TinyDB;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** About and supporter pages, billing and notifications. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TinyDB supporter;

    @Before
    public void setUp() {
        // This is the store the app reads for "supporter_isuser" and "black_mode"; Robolectric
        // resets preferences between tests, so each test starts unpaid.
        supporter = new TinyDB(app, app.getString(R.string.DB_supporter));
        Screens.accessibilityService(app, true);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aboutPageShowsVersionAndOpensTheStorePage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View about = page(main, AboutFragment.class).getView();
        assertEquals(BuildConfig.VERSION_NAME, ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        about.findViewById(R.id.Button_CheckForUpdates).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The check-for-updates button must open the store listing through the market scheme for
        // this package.
        assertEquals("market://details?id=host.stjin.assistantshortcuts", store.getDataString());
    }

    @Test
    public void the26thTapPostsTheNotificationThatOpensTheEasterEgg() {
        View about = page(Robolectric.buildActivity(MainActivity.class).setup().get(), AboutFragment.class).getView();
        TextView egg = about.findViewById(R.id.Textview_NothingToSeeHere);
        // Twenty-five taps only change the text to the stop-it string; idling ten seconds proves
        // that those taps queue no delayed notification.
        for (int tap = 1; tap <= 25; tap++) egg.performClick();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertEquals(app.getString(R.string.Stopit), egg.getText().toString());

        // The twenty-sixth tap switches the text by 1.5 seconds and posts the notification by 3
        // seconds, so the two idles must stay in this order.
        egg.performClick();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(app.getString(R.string.Comefindme), egg.getText().toString());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Notification notification = shadowOf(notifications()).getNotification(0);
        // The notification's PendingIntent is unwrapped to its saved intent, which then builds
        // EasterEggActivity, so the whole path from tap to screen is checked.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(EasterEggActivity.class.getName(), open.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(EasterEggActivity.class, open).setup().get().findViewById(android.R.id.content));
    }

    @Test
    public void donateWithoutBillingServiceStartsNoPurchaseAndStaysUnpaid() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page(main, AboutFragment.class).getView().findViewById(R.id.button_buymecoffee).performClick();
        // No billing service is connected under Robolectric, so the click must neither start a
        // purchase activity nor mark the user as a supporter.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(supporter.getBoolean("supporter_isuser"));
    }

    @Test
    public void onlyAnOkConsumeMakesASupporterAndShowsTheCard() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AboutFragment about = page(main, AboutFragment.class);
        View card = about.getView().findViewById(R.id.about_donator_card);
        View restart = about.getView().findViewById(R.id.button_Restartapp);

        // The listener is an inner class, so it is created on this fragment instance; response
        // code 1 must change nothing.
        about.new MyBillingUpdateListener().onConsumeFinished("token", 1);
        assertFalse(supporter.getBoolean("supporter_isuser"));
        assertEquals(View.GONE, card.getVisibility());

        // Code 0, the billing OK code, stores the supporter flag and reveals both the supporter
        // card and the restart button.
        about.new MyBillingUpdateListener().onConsumeFinished("token", 0);
        assertTrue(supporter.getBoolean("supporter_isuser"));
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(View.VISIBLE, restart.getVisibility());
        // Restarting must start MainActivity again.
        restart.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void blackModeRestartsMainInTheBlackTheme() {
        // Setting the flag before the build makes the supporter page exist, and its toggle is then
        // found among the pager's fragments.
        supporter.putBoolean("supporter_isuser", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.style.AppTheme, (int) shadowOf(main).callGetThemeResId());
        page(main, SupporterFragment.class).getView().findViewById(R.id.Button_ToggleBlackMode).performClick();
        assertTrue(supporter.getBoolean("black_mode"));

        Intent restart = shadowOf(main).getNextStartedActivity();
        // The exact flag set is compared, so the restart must clear the task and add no other
        // flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        // The restart intent builds a fresh MainActivity, which must pick the black theme from the
        // stored flag and label the toggle as enabled.
        MainActivity black = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(R.style.AppTheme_Black, (int) shadowOf(black).callGetThemeResId());
        assertEquals(app.getString(R.string.Enabled),
                ((TextView) page(black, SupporterFragment.class).getView().findViewById(R.id.Button_ToggleBlackMode)).getText().toString());
    }

    @Test
    public void announcementIsPostedOnItsChannel() {
        // Building the announcement also posts it under id 999 and creates its channel; both are
        // checked below.
        Notification notification = new NotificationHelperCometin(app).cometinAdNotification();
        String channel = app.getString(R.string.channel_id_assistant_shortcuts);
        assertEquals(channel, notification.getChannelId());
        assertNotNull(notifications().getNotificationChannel(channel));
        assertEquals(channel, shadowOf(notifications()).getNotification(999).getChannelId());
    }
}
