/*
 * Shows a splash image that may be loaded over the network, and moves to LaunchActivity when it is
 * touched. The image URL is built from two stored preference values. A third preference flag
 * chooses which PicassoImageCache constructor is used and is reset to "N" after a successful load.
 * When there is no network, a value is empty, the load fails or any exception is thrown, the
 * bundled default splash image is shown instead.
 */
package com.talrero.maintenancehandheldapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.talrero.parafaithhlibrary.framework.PicassoImageCache;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;
import com.talrero.parafaithhlibrary.framework.Utilities;
import com.squareup.picasso.Callback;

public class SplashScreenActivity extends FoundationActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        final PreferencesHandler prefHandler = new PreferencesHandler(this);
        final ImageView touchImageView = (ImageView) findViewById(R.id.clientImageView);

        try {
            String imageDirPath = prefHandler.getSharedPreferenceValue(84);
            String splashImageName = prefHandler.getSharedPreferenceValue(91);
            // The flag is true only when preference 93 equals "Y" exactly. A null value throws
            // here, and the catch below then shows the default image.
            final boolean isDownloadImage = (prefHandler.getSharedPreferenceValue(93)
                    .compareTo("Y") == 0) ? true : false;

            // compareTo("") == 0 tests for an empty string. Any one of these three conditions
            // skips the network load.
            if ((Utilities.isNetworkAvailable(this) == false) || (splashImageName.compareTo("") == 0) ||
                    (imageDirPath.compareTo
                    ("") == 0)) {
                touchImageView.setBackground(getResources().getDrawable(R.drawable
                        .ic_default_splash_image));
            } else {
                // When the flag is set, the two-argument constructor is used with 1; otherwise the
                // one-argument constructor is used.
                PicassoImageCache cache = (isDownloadImage == true) ? new
                        PicassoImageCache(getApplicationContext(),
                        1) : new PicassoImageCache
                        (getApplicationContext());

                cache.loadImage(touchImageView,
                        "http://" + imageDirPath + splashImageName,
                        R.drawable.ic_loading, android.R.color.transparent, new Callback() {
                            @Override
                            public void onSuccess() {
                                try {
                                    if (isDownloadImage == true) {
                                        // Resetting the flag to "N" means later launches use the
                                        // one-argument cache constructor until the flag is set to
                                        // "Y" again.
                                        prefHandler.saveSharedPrefProperty(93, "N");
                                    }
                                } catch (PreferencesHandler.SavePreferencesException ex) {
                                    // A failure to reset the download flag is ignored
                                }
                            }

                            @Override
                            public void onError() {
                                touchImageView.setBackground(getResources().getDrawable(R.drawable
                                        .ic_default_splash_image));
                            }
                        });
            }
        } catch (Exception ex) {
            touchImageView.setBackground(getResources().getDrawable(R.drawable
                    .ic_default_splash_image));
        }
        // The listener is registered after the try, whichever image ended up being shown.
        touchImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Intent intent = new Intent(SplashScreenActivity.this, LaunchActivity.class);
                startActivity(intent);
                return false;
            }
        });
    }
}
