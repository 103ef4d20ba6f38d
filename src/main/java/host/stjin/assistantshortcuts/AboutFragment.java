/*
 * Builds the about screen: it inflates the layout, creates a BillingManager tied to an inner
 * listener, wires the update, donate and restart buttons, sets up a tap-counting easter egg and
 * the fading version text, and shows a supporter card when the supporter database holds the flag.
 * Donations form a loop through the listener: a donate button starts a purchase, finished setup
 * triggers a purchase query, each reported purchase is consumed, and a consume result of 0 stores
 * the supporter flag and redraws the card. The billingManager field is shared by the button
 * listeners and the listener class. The eastereggtouches field is shared by the easter egg's click
 * handler.
 */
package host.stjin.assistantshortcuts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.Purchase;
import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.tomer.fadingtextview.FadingTextView;

import host.stjin.assistantshortcuts.Utilities.TinyDB;

import java.util.List;
import java.util.Objects;

public class AboutFragment extends Fragment {

    /**
     * Tap counter for the easter egg; it lives in the fragment instance, so it starts again at 0
     * whenever the fragment is recreated.
     */
    private int eastereggtouches = 0;
    private BillingManager billingManager;


    public AboutFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_about, container, false);

        // The listener's callbacks read this same field, so it must stay assigned for as long as
        // purchases can complete.
        billingManager = new BillingManager(getActivity(), new MyBillingUpdateListener());

        setButtons(view);

        setEasterEgg(view);

        setText(view);

        // Passing true keeps the restart button and the "did not restart" subtitle hidden on a
        // fresh view; only makeUserSupporter passes false.
        setDonatorCard(view, true);

        return view;
    }


    /**
     * hasrestarted is false only when supporter status was granted during this session, which is
     * when a restart is offered to reload the views.
     */
    private void setDonatorCard(View view, boolean hasrestarted) {

        // requireNonNull makes this throw if the fragment is not attached to a context.
        TinyDB supporterdb = new TinyDB(Objects.requireNonNull(getContext()), getContext().getResources().getString(R.string.DB_supporter));

        if (supporterdb.getBoolean("supporter_isuser")){

            // Set card visible
            MaterialCardView donatorcard = view.findViewById(R.id.about_donator_card);
            donatorcard.setVisibility(View.VISIBLE);

            // Set gif for donator card
            ImageView donatorimage = view.findViewById(R.id.imageView_donator);
            Glide.with(getContext()).load("https://media.giphy.com/media/lYjwL7yNu1HeU/giphy.gif").into(donatorimage);

            // If they haven't restarted the app, show the button
            if (!hasrestarted){

                // Show button to restart app again to reload the views
                MaterialButton buttonRestartapp = view.findViewById(R.id.button_Restartapp);
                buttonRestartapp.setVisibility(View.VISIBLE);

                // Change the subtext
                TextView donatorcardtext = view.findViewById(R.id.donator_card_subtitle);
                donatorcardtext.setText(getContext().getResources().getString(R.string.supporter_didnotrestartyet));
            }

        }

    }

    private void setText(View view) {
        // FadingTextView cycles through this array, so the label alternates between the build's
        // version name and the R.string.Stjin text.
        String[] version_texts = {BuildConfig.VERSION_NAME, getContext().getResources().getString(R.string.Stjin)};
        FadingTextView about_version = view.findViewById(R.id.about_version);
        about_version.setTexts(version_texts);
    }

    private void setEasterEgg(View view) {
        final TextView Textview_NothingToSeeHere = view.findViewById(R.id.Textview_NothingToSeeHere);

        Textview_NothingToSeeHere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter is compared before it is incremented, so the text changes on the
                // 6th, 16th and 26th tap (counter 5, 15, 25); after 25 the counter keeps growing
                // and nothing else changes.
                if (eastereggtouches == 5)
                    Textview_NothingToSeeHere.setText(R.string.Thattickles);
                else if (eastereggtouches == 15) {
                    Textview_NothingToSeeHere.setText(R.string.Stopit);
                } else if (eastereggtouches == 25) {
                    Textview_NothingToSeeHere.setText(R.string.Soyouwanttoplayhuh);
                    // Two chained 1500 ms delays: "Come find me" appears 1.5 s after the 26th tap,
                    // and at 3 s the text is cleared and the notification is posted.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Textview_NothingToSeeHere.setText(R.string.Comefindme);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Textview_NothingToSeeHere.setText("");
                                    NotificationHelper easterEggNotification = new NotificationHelper(Textview_NothingToSeeHere.getContext());
                                    easterEggNotification.createNotification(Textview_NothingToSeeHere.getContext().getResources().getString(R.string.notification_Youfoundme), Textview_NothingToSeeHere.getContext().getResources().getString(R.string.notification_Sowhatnow));
                                }
                            }, 1500);
                        }
                    }, 1500);
                }
                eastereggtouches = eastereggtouches + 1;
            }
        });
    }

    private void setButtons(View view) {

        setCheckForUpdatesButton(view);

        setDonateButton(view);

        setRestartButton(view);
    }

    private void setRestartButton(View view) {
        final MaterialButton buttonRestartapp = view.findViewById(R.id.button_Restartapp);
        buttonRestartapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), MainActivity.class);
                // NEW_TASK with CLEAR_TASK discards the current task, so MainActivity starts fresh
                // and every view is rebuilt with the supporter state.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);

            }
        });
    }

    private void setDonateButton(View view) {
        // Consume buttons
        final MaterialButton button_donatecoffee = view.findViewById(R.id.button_buymecoffee);
        button_donatecoffee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button starts the purchase flow for its own product ID; results come back
                // through MyBillingUpdateListener.
                billingManager.initiatePurchaseFlow("assistantshortcuts.donation_coffee");
            }
        });
        final MaterialButton button_donatehotchocolate = view.findViewById(R.id.button_buymehotchocolate);
        button_donatehotchocolate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                billingManager.initiatePurchaseFlow("assistantshortcuts.donation_hotchocolate");
            }
        });
        final MaterialButton button_donatepineapplecheesecake = view.findViewById(R.id.button_buymepineapplecheesecake);
        button_donatepineapplecheesecake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                billingManager.initiatePurchaseFlow("assistantshortcuts.donation_pineapplecheesecake");
            }
        });
    }

    private void setCheckForUpdatesButton(View view) {
        // Checkupdates button
        final MaterialButton buttonCheckForUpdates = view.findViewById(R.id.Button_CheckForUpdates);
        buttonCheckForUpdates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID));
                startActivity(intent);
            }
        });
    }


    /**
     * Stores the flag that setDonatorCard reads, then redraws the card with hasrestarted false so
     * the restart prompt appears.
     */
    private void makeUserSupporter() {
        TinyDB supporterdb = new TinyDB(Objects.requireNonNull(getContext()), getContext().getResources().getString(R.string.DB_supporter));
        supporterdb.putBoolean("supporter_isuser", true);
        Toast.makeText(getContext(), getContext().getResources().getText(R.string.desc_supporter), Toast.LENGTH_SHORT).show();
        // Reload view
        setDonatorCard(getView(), false);

    }

    /**
     * Non-static inner class, so its callbacks can reach billingManager and makeUserSupporter on
     * the enclosing fragment.
     */
    public class MyBillingUpdateListener implements BillingManager.BillingUpdatesListener {
        @Override
        public void onBillingClientSetupFinished() {
            // Purchases are queried only after setup has finished, because the billing client
            // cannot be used before that.
            billingManager.queryPurchases();
        }

        @Override
        public void onConsumeFinished(String token, int result) {
            // 0 is the billing OK response code
            if (result == 0) {
                makeUserSupporter();
            }
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // Every reported purchase is consumed, so each donation can be bought again; each
            // successful consume calls makeUserSupporter, so two purchases give two toasts.
            for (Purchase purchase : purchases) {
                billingManager.consumeAsync(purchase.getPurchaseToken());
            }
        }
    }
}
