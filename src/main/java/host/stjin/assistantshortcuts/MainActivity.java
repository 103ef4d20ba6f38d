/*
 * Hosts the app's five tabs in a ViewPager that is kept in step with a bottom navigation bar, and
 * applies the black theme and supporter extras read from a TinyDB store. onCreate picks the theme,
 * loads isSupporter, and then builds the action bar, the navigation bar and the pager. isSupporter
 * decides whether a fifth bar item exists and which fragment fills page 4. Taps on the bar move
 * the pager, and page changes move the checked bar item through prevMenuItem. The options menu
 * opens system settings, replays the intro or starts an uninstall.
 */
package host.stjin.assistantshortcuts;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import host.stjin.assistantshortcuts.Utilities.TinyDB;

import java.util.Objects;

public class MainActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private BottomNavigationView navigation;
    /**
     * Bar item checked by the last page change. It stays null until the first page change, and
     * until then item 0 is treated as the checked one.
     */
    private MenuItem prevMenuItem;

    /**
     * Read once in onCreate by checkSupporter, so a change to the stored flag only takes effect
     * when the activity is created again.
     */
    private boolean isSupporter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, or the views are
        // inflated with the default theme. SupporterFragment flips black_mode and relaunches this
        // activity so that this branch runs again.
        TinyDB supporterdb = new TinyDB(getApplicationContext(), getApplicationContext().getResources().getString(R.string.DB_supporter));
        if (supporterdb.getBoolean("black_mode")) {
            setTheme(R.style.AppTheme_Black);
        } else {
            setTheme(R.style.AppTheme);
        }
        // Inflates the main view
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Set all the looks
        checkSupporter();
        // checkSupporter runs first because both the bar and the pager adapter read isSupporter.
        // navigation is assigned before the pager is set up so that the page listener can reach
        // it.
        setLooks();
        setupBottomNavigation();
        setupViewPager();
    }

    private void showCometinAd() {
        NotificationHelperCometin mNotificationHelperCometin = new NotificationHelperCometin(getApplicationContext());
        mNotificationHelperCometin.cometinAdNotification();
    }

    // Check if the user has opted to be a supporter
    private void checkSupporter() {
        TinyDB tinydb = new TinyDB(getApplicationContext(), getApplicationContext().getResources().getString(R.string.DB_supporter));
        isSupporter = tinydb.getBoolean("supporter_isuser");
    }

    // Setup the bottom navigation view
    private void setupBottomNavigation() {
        navigation = findViewById(R.id.Bottom_Navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // 0 Is shortcuts
        // 1 Is button
        // 2 Is apps
        // 3 Is about
        // 4 Is supporter
        if (isSupporter) {
            Menu menu = navigation.getMenu();
            // Id 5 is what case 5 in mOnNavigationItemSelectedListener matches. The item is
            // appended after the items from the layout, so its menu index lines up with pager page
            // 4.
            menu.add(0, 5, 0, getString(R.string.Supporter)).setIcon(R.drawable.ic_outline_sentiment_very_satisfied_24px);
        }

    }


    // Add a menu to expose some shortcuts for the user
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.options, menu);
        // Returning true makes the inflated options menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        Intent intent;
        switch (item.getItemId()) {
            case R.id.menu_accessibility:
                intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                startActivityForResult(intent, 0);
                return true;
            case R.id.menu_assistant:
                intent = new Intent(Settings.ACTION_VOICE_INPUT_SETTINGS);
                startActivityForResult(intent, 0);
                return true;
            case R.id.menu_intro:
                // Reset sharedpref 'alreadylaunchedbefore' to false
                TinyDB generalsettings = new TinyDB(getApplicationContext(), getApplicationContext().getResources().getString(R.string.DB_general));
                generalsettings.putBoolean("alreadylaunchedbefore", false);

                // Start the intro
                Intent i = new Intent(MainActivity.this, IntroActivity.class);
                // CLEAR_TOP clears any activities above an existing IntroActivity, and NEW_TASK
                // lets it start in its own task.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);

                return true;
            case R.id.menu_uninstall:
                // Uninstall the app
                ComponentName deviceAdmin = new ComponentName(this, AdminReceiver.class);
                DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                // The app's device admin is deactivated first, because Android will not uninstall
                // an app that is an active device administrator.
                dpm.removeActiveAdmin(deviceAdmin);
                // A package: URI carrying this app's id makes ACTION_DELETE open the system
                // uninstall prompt for this app.
                Uri packageUri = Uri.parse("package:" + BuildConfig.APPLICATION_ID);
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                startActivity(uninstallIntent);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Click listener for the bottom bar
    private final BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        // Maps each bar item id to a pager index. Returning true keeps the tapped item selected,
        // while unknown ids return false and leave the selection as it was.
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Set the viewpager to the right position
            switch (item.getItemId()) {
                case R.id.action_shortcut:
                    viewPager.setCurrentItem(0);
                    return true;
                case R.id.action_button:
                    viewPager.setCurrentItem(1);
                    return true;
                case R.id.action_apps:
                    viewPager.setCurrentItem(2);
                    return true;
                case R.id.action_about:
                    viewPager.setCurrentItem(3);
                    return true;
                // Id 5 is the supporter item added at runtime, and it only exists when isSupporter
                // was true at setup.
                case 5:
                    if (isSupporter) {
                        viewPager.setCurrentItem(4);
                    }
                    return true;
            }
            return false;
        }
    };

    // Actionbar looks
    private void setLooks() {
        // requireNonNull throws if the theme gives no action bar. The next two calls reuse the
        // same bar without a check.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.actionbar_space_between_icon_and_title);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
    }

    // A simple viewpager, displaying the different tabs
    private void setupViewPager() {
        ViewPager.OnPageChangeListener mPageChangeListener;
        viewPager = findViewById(R.id.Main_Viewpager);

        PagerAdapter adapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        // With five pages, a limit of 5 keeps every page's fragment alive, so switching tabs does
        // not rebuild them.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(adapter);

        mPageChangeListener = new ViewPager.OnPageChangeListener() {

            // Unchecks the old item, then checks the item at the same index as the page. Example:
            // the first swipe from page 0 to 2 finds prevMenuItem null, unchecks item 0, then
            // checks item 2 and stores it. Menu index 4 exists only when the supporter item was
            // added, which is why index 4 is skipped for non-supporters.
            @Override
            public void onPageSelected(int position) {
                // was called when a new page is currently selected
                if (prevMenuItem != null) {
                    prevMenuItem.setChecked(false);
                } else {
                    navigation.getMenu().getItem(0).setChecked(false);
                }


                // If the current position is the 'SupporterFragment' (aka 4), don't set the item checked if the user isn't a supporter
                if (isSupporter || position != 4) {
                    // Set the item checked
                    navigation.getMenu().getItem(position).setChecked(true);
                    prevMenuItem = navigation.getMenu().getItem(position);
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // was called when the scroll state changes
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // was called when the pages are being scrolled
            }
        };
        viewPager.addOnPageChangeListener(mPageChangeListener);
    }

    /**
     * Creates each page's fragment on demand from its position. FragmentStatePagerAdapter saves
     * the state of any fragment it removes.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        private final int NUM_PAGES = 5;

        ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new ShortcutFragment();
                case 1:
                    return new ButtonFragment();
                case 2:
                    return new AppsFragment();
                case 3:
                    return new AboutFragment();
                case 4:
                    // Page 4 shows SupporterFragment or BecomeSupporterFragment, according to
                    // isSupporter as read in onCreate.
                    if (isSupporter) {
                        return new SupporterFragment();
                    } else {
                        return new BecomeSupporterFragment();
                    }

            }
            // Any position outside 0 to 4 falls back to a ButtonFragment.
            return new ButtonFragment();
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE marks every fragment as stale, so notifyDataSetChanged rebuilds all
            // pages rather than keeping the old ones.
            return POSITION_NONE;
        }
    }
}
