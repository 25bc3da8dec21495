package com.torbetia.moneytransferr3app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Cuts tiles out of a sprite drawable made of `count` equal tiles stacked in one column
 * (tile 0 is the unknown flag, tile k the k-th entry of CountryList_WU.json).
 */
public class SpriteImageProcessor {
    private final Bitmap sprite;
    private final int tileHeight;

    public SpriteImageProcessor(Context context, int drawableRes, int count) {
        sprite = BitmapFactory.decodeResource(context.getResources(), drawableRes);
        tileHeight = sprite.getHeight() / count;
    }

    public Bitmap getBitmapByPosition(int position) {
        return Bitmap.createBitmap(sprite, 0, position * tileHeight, sprite.getWidth(), tileHeight);
    }
}
