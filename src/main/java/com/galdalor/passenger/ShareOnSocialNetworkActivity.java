/*
 * Offers buttons to share through Twitter or Facebook. initUI creates the Twitter listener and
 * then calls CheckForFBNativeApp, which asks the package manager whether a Facebook package can
 * receive a plain-text share. setListeners uses that answer to wire the Facebook button either to
 * FacebookShareDelegate or to the app's store page. The check runs once, during setup, so it must
 * come before setListeners.
 */
package com.galdalor.passenger;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galdalor.R;
import com.galdalor.facebook.FacebookShareDelegate;
import com.galdalor.twitter.TwitterShareListener;
import com.galdalor.ui.AbstractFragmentActivity;

import java.util.List;

public class ShareOnSocialNetworkActivity extends AbstractFragmentActivity {
 
    private Button btnFbShare, btnTwitterShare;
    /**
     * Set only by CheckForFBNativeApp and read by setListeners, so it keeps its value for the life
     * of the screen.
     */
    private boolean isFacebookApp=false;
    private Bundle saveInstanceState;
    private TwitterShareListener twitterShareListener;

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.saveInstanceState = savedInstanceState;
        setContentView(R.layout.activity_share);
        initUI();
    }

    /**
     * Initialization for UI
     */
    @Override
    public void initUI () {
        super.initUI();
        twitterShareListener = new TwitterShareListener(ShareOnSocialNetworkActivity.this, "", this);
        txtHeader.setText(getResources().getString(R.string.header_share));
        btnFbShare = (Button) findViewById(R.id.btn_share_on_fb);
        btnTwitterShare = (Button) findViewById(R.id.btn_share_on_twitter);
        // Must precede setListeners, which picks the Facebook click handler from isFacebookApp.
        CheckForFBNativeApp();
        setListeners();
        setStatusBar();
        setHeaderTypeface();
    }


    /**
     * Set listeners on clickable view of layout
     */
    private void setListeners(){
        btnTwitterShare.setOnClickListener(twitterShareListener);
        if(isFacebookApp){
            btnFbShare.setOnClickListener(new ShareListener());
        }else {
            btnFbShare.setOnClickListener(new FBGoogleMarketListener());
        }


    }


    private class FBGoogleMarketListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // A market: URI opens the store listing so the user can install the Facebook app.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.facebook.katana")));
        }
    }


    private class ShareListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            FacebookShareDelegate facebookShareDelegate = new FacebookShareDelegate(ShareOnSocialNetworkActivity.this);
            // Hands this activity's own launching intent to the delegate.
            facebookShareDelegate.onMessengerButtonClicked(getIntent());
        }
    }


    /**
     * Builds an ACTION_SEND text/plain intent only to ask which activities would handle it. The
     * intent is never started.
     */
    private void CheckForFBNativeApp(){
        // Create the text message with a link
        String title = "http://app-share.example/";

        //createing an intent, stating what type of content, and attaching the data to it.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, title);

        //we used a package manager to query the application that hadle the sendIntent
        PackageManager pm = this.getPackageManager();
        // Flags 0 apply no extra match filtering, so every activity that resolves the intent is
        // listed.
        List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
        boolean isFacebook = false;
        for(final ResolveInfo app : activityList) {
            // A lower-cased prefix match, so any package name beginning with this string counts;
            // the loop stops at the first hit.
            if((app.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana"))) {
                isFacebook = true;
                break;
            }
        }

        if(!isFacebook){
            isFacebookApp = false;
        }else {
            isFacebookApp = true;
        }
    }
}
