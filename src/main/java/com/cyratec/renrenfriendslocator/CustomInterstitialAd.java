/*
 * Shows a full-screen ad after a random number of counted steps, then starts a pending activity.
 * One shared instance holds the ad, a step counter and a random target. Callers record steps with
 * incrementStep and ask isTimeToShowAd; on true they call showInterstitialAd. That call starts the
 * intent from setStartActivityIntent right away when no ad is ready, or else when the ad is closed
 * or left. loadInterstitialAd has to run before showInterstitialAd, because mInterstitialAd is
 * created only there.
 */
package com.cyratec.renrenfriendslocator;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class CustomInterstitialAd {

    private InterstitialAd mInterstitialAd;
    private Context mContext;
    /**
     * Created on the first getInstance call and kept for the process, together with the Context it
     * was given.
     */
    private static CustomInterstitialAd sCustomInterstitialAd = null;
    private Intent mStartActivityIntent;
    private int mStepsToInterstitialAdShow;
    private int mCurrentStepToInterstitialShowAd;
    private boolean mInterstitialAdLoaded;
    /**
     * Width of the random range for the step target; setRandomValue changes it for later draws.
     */
    private static int RANDOM_VALUE = 15;

    private static String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    private CustomInterstitialAd(Context context) {
        mContext = context;
        mInterstitialAdLoaded = false;
        // With RANDOM_VALUE 15, Math.random() in [0, 1) gives 3.0 up to just below 18.0, which is
        // cast to a target of 3 to 17 steps.
        mStepsToInterstitialAdShow = (int) (Math.random() * RANDOM_VALUE + 3);
        mCurrentStepToInterstitialShowAd = 0;
    }

    public static void setRandomValue(int value){
        if(value > 0){
            RANDOM_VALUE = value;
        }
    }

    /**
     * Only the first call's context is used; later calls get the same instance whatever they pass.
     */
    public static CustomInterstitialAd getInstance(Context context){
        if (sCustomInterstitialAd == null){
            sCustomInterstitialAd = new CustomInterstitialAd(context);
        }
        return sCustomInterstitialAd;
    }

    /**
     * Null or empty IDs are ignored; a new ID applies only to ads built by later
     * loadInterstitialAd calls.
     */
    static void setAdUnitId(String adUnitId){
        if(adUnitId != null && !adUnitId.equals("")){
            INTERSTITIAL_AD_UNIT_ID = adUnitId;
        }
    }

    public void incrementStep() {
       mCurrentStepToInterstitialShowAd++;
    }

    public void setStartActivityIntent(Intent startActivityIntent) {
        mStartActivityIntent = startActivityIntent;
    }

    public void loadInterstitialAd() {
        if(!mInterstitialAdLoaded){
            // Create the interstitial.
            mInterstitialAd = new InterstitialAd(mContext);
            // Insert the Ad Unit ID
            mInterstitialAd.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);

            //Locate the listener
            AdListener adListener = new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // The activity starts after the ad is dismissed, unless it started when the
                    // user left the app through the ad.
                    if (mStartActivityIntent != null) {
                        mContext.startActivity(mStartActivityIntent);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode){
                }

                @Override
                public void onAdLeftApplication(){
                    mContext.startActivity(mStartActivityIntent);
                    // Clearing the intent is what lets onAdClosed skip a second start.
                    mStartActivityIntent = null;
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded(){
                    // Marks the ad ready, so further loadInterstitialAd calls build nothing until
                    // showInterstitialAd clears this flag.
                    mInterstitialAdLoaded = true;
                }
            };
            mInterstitialAd.setAdListener(adListener);

            // Create ad request.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("3243F7F4866EB978A95BB15DC8BEE3F0")
                    .addTestDevice("0567FDC3965D6B9AA892A28C731C6652")
                    .addTestDevice("35A0A805B6820C350491C37ED82B7168")
                    .addTestDevice("2808FF8856B9654B996B269CEE6A0AEA")
                    .addTestDevice("F263B371573256E257F543902BC125D3")
                    .build();

            // Begin loading your interstitial.
            mInterstitialAd.loadAd(adRequest);
        }
    }

    public void showInterstitialAd() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            mInterstitialAdLoaded = false;
            // Starts loading the next ad right after showing, so one may be ready by the next
            // target.
            loadInterstitialAd();
        }else{
            mContext.startActivity(mStartActivityIntent);
        }
    }

    public boolean isTimeToShowAd(){
        boolean isTimeToShowAd = false;
        // Only the step that exactly matches the target resets the count and draws a new target.
        if(mCurrentStepToInterstitialShowAd == mStepsToInterstitialAdShow){
            mCurrentStepToInterstitialShowAd = 0;
            newRandomNumber();
            isTimeToShowAd = true;
        }
        return isTimeToShowAd;
    }

    public void newRandomNumber(){
        // With RANDOM_VALUE 15 this gives 5 to 19 steps, a higher floor than the first target of 3
        // to 17.
        mStepsToInterstitialAdShow = (int) (Math.random() * RANDOM_VALUE + 5);
    }
}
