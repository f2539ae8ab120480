// Stand-in for the printer SDK's image wrapper around an Android bitmap.
package com.zebra.sdk.graphics.internal;

import android.graphics.Bitmap;

public class ZebraImageAndroid {

    private final Bitmap bitmap;

    public ZebraImageAndroid(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getPixel(int x, int y) {
        return bitmap.getPixel(x, y);
    }
}
