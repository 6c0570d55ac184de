package com.dp.printer.command;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

public final class BitmapCreator {

    /** Draws the view at its laid-out size; null when it has no size. */
    public static Bitmap fromView(View view) {
        // A view that has not been laid out has zero width or height, and Bitmap.createBitmap
        // throws on a zero size, so null is returned instead.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The new bitmap starts transparent, so white is painted first to give the view an opaque
        // paper background.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /** Black text on white, wrapped to width; null when there is nothing to draw. */
    public static Bitmap fromText(String text, int width, int textSize) {
        if (text == null || text.isEmpty() || width <= 0) {
            return null;
        }
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width).build();
        // The height comes from the wrapped layout, so longer text gives a taller bitmap at the
        // same width.
        Bitmap bitmap = Bitmap.createBitmap(width, layout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        layout.draw(canvas);
        return bitmap;
    }
}
