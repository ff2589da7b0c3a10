/*
 * Draws the normal drawer arrow, then a filled and outlined circle with centred text, all sized
 * from the drawable's bounds. setText swaps the text and asks for a redraw.
 */
package it.lannorio.newsengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.core.content.ContextCompat;

/**
 * The drawer icon with a text badge ("new", or the read-later count) at its top right.
 */
public class BadgeDrawerArrowDrawable extends DrawerArrowDrawable {
    private final Paint backgroundPaint;
    private final Paint borderPaint;
    private final Paint textPaint;
    private String text;

    public BadgeDrawerArrowDrawable(Context context, int backgroundColor, int borderColor, int textColor) {
        super(context);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The colour arguments are resource ids, resolved here through ContextCompat.
        backgroundPaint.setColor(ContextCompat.getColor(context, backgroundColor));
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(ContextCompat.getColor(context, borderColor));
        // The stroke style makes the second circle only an outline around the filled one.
        borderPaint.setStyle(Paint.Style.STROKE);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(ContextCompat.getColor(context, textColor));
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        this.text = text;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Null or empty text leaves only the arrow.
        if (text == null || text.isEmpty()) {
            return;
        }
        Rect bounds = getBounds();
        // The radius is 30% of the height, and the centre sits one radius in from the top right:
        // bounds from 0,0 to 60,60 give a radius of 18 centred at (42, 18).
        float radius = bounds.height() * 0.3f;
        float x = bounds.right - radius;
        float y = bounds.top + radius;
        canvas.drawCircle(x, y, radius, backgroundPaint);
        canvas.drawCircle(x, y, radius, borderPaint);
        // Text of three or more characters shrinks to fit: with a radius of 18, "12" is sized 21.6
        // and "new" 14.4.
        textPaint.setTextSize(radius * (text.length() > 2 ? 0.8f : 1.2f));
        // ascent is negative, so subtracting half of descent plus ascent lowers the baseline until
        // the glyphs centre on y.
        canvas.drawText(text, x, y - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
