/*
 * Lays out a countdown, an offer wall button and an empty container in code. It then loads an ad
 * with itself as the listener and shows the ad as soon as it loads. Every listener event,
 * including those from the offer wall's own listener, adds one line to reports. GameExample reads
 * that list, along with the button and countdown fields.
 */
package com.caldaza.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.caldaza.CaldaZaSDK;
import com.caldaza.ads.AdListener;
import com.caldaza.ads.Ads;
import com.caldaza.ads.AdsManager;
import com.caldaza.ads.OfferWallFragment;
import com.caldaza.gui.CountDownTimerEgde;

import java.util.ArrayList;
import java.util.List;

/**
 * A game's screen as a game writes it: it starts the SDK, shows an ad as soon as one is loaded,
 * opens the offer wall from a button and counts down to its next event.
 */
public class GameActivity extends Activity implements AdListener {
    final List<String> reports = new ArrayList<>();
    Button offerWallButton;
    CountDownTimerEgde nextEvent;
    private Ads ads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CaldaZaSDK.init(this, "example-app-key");
        // The api key also keys the AES used for encrypted requests, so its UTF-8 bytes must
        // number 16, 24 or 32; this one is 16 bytes.
        AdsManager.setApiKey("example-api-key!");
        AdsManager.setUserId("player-1");
        AdsManager.startTracking(this);

        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        nextEvent = new CountDownTimerEgde(this);
        // The event is 90 minutes ahead: 90 * 60 * 1000 = 5,400,000 ms past the current wall-clock
        // time.
        nextEvent.setBase(System.currentTimeMillis() + 90 * 60 * 1000);
        nextEvent.start();
        screen.addView(nextEvent);
        offerWallButton = new Button(this);
        offerWallButton.setText("Offer wall");
        screen.addView(offerWallButton);
        final FrameLayout wallContainer = new FrameLayout(this);
        // The fragment transaction finds its container by id, so a layout built in code needs to
        // give it a unique one.
        wallContainer.setId(View.generateViewId());
        screen.addView(wallContainer);
        setContentView(screen);

        offerWallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OfferWallFragment wall = new OfferWallFragment(GameActivity.this);
                wall.setAdListener(new AdListener() {
                    public void onAdLoaded() { reports.add("offer wall loaded"); }
                    public void onAdLoadedError(int code, String message) { reports.add("offer wall error " + code); }
                    public void onAdClosed() { }
                    public void onAdOpened() { }
                    public void onClickBanners(int id) { }
                });
                // Each click adds another wall fragment into the same container.
                getFragmentManager().beginTransaction().add(wallContainer.getId(), wall).commit();
            }
        });

        // ads is assigned before loadAd is called, so onAdLoaded can reach it to show the ad.
        ads = new Ads(this, this);
        ads.loadAd();
    }

    @Override
    public void onAdLoaded() {
        reports.add("ad loaded");
        ads.show();
    }

    @Override
    public void onAdLoadedError(int errorCode, String message) {
        reports.add("ad error " + errorCode + ": " + message);
    }

    @Override
    public void onAdClosed() {
        reports.add("ad closed");
    }

    @Override
    public void onAdOpened() {
        reports.add("ad opened");
    }

    @Override
    public void onClickBanners(int id) {
        reports.add("banner clicked");
    }
}
