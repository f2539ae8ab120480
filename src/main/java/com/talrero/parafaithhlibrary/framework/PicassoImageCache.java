package com.talrero.parafaithhlibrary.framework;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Loads images through Picasso. The (Context, int) constructor is for an image that must be
 * downloaded again: its loads skip the memory and disk caches.
 */
public class PicassoImageCache {
    private Context context;
    private boolean isReDownload = false;

    public PicassoImageCache(Context context) {
        this.context = context;
    }

    public PicassoImageCache(Context context, int reDownload) {
        this.context = context;
        this.isReDownload = true;
    }

    public void loadImage(ImageView imageView, String url, int placeholderResId, int errorResId, Callback callback) {
        RequestCreator request = Picasso.with(context).load(url).placeholder(placeholderResId).error(errorResId);
        if (isReDownload) {
            request = request.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .networkPolicy(NetworkPolicy.NO_CACHE);
        }
        request.into(imageView, callback);
    }
}
