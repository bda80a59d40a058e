// Stand-in for Kakao AdFit's ImageResource: the close button drawn in code (white X on a dark circle).
package com.kakao.adfit.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public enum ImageResource {
    CLOSE_BUTTON;

    private static final float SIZE_DP = 50f;

    public Bitmap getBitmap(Context context) {
        int size = (int) (SIZE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(200, 0, 0, 0));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(size / 12f);
        float a = size * 0.3f;
        float b = size * 0.7f;
        canvas.drawLine(a, a, b, b, paint);
        canvas.drawLine(a, b, b, a, paint);
        return bitmap;
    }
}
