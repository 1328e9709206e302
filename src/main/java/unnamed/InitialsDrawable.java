/*
 * Fills its bounds with a solid color parsed from a color string, then draws the upper-cased text
 * in white bold, centered. The text size is grown one pixel at a time on every draw until it
 * reaches the padded limit, so it follows the current canvas size.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;

public class InitialsDrawable extends ColorDrawable {
    Paint paint = new Paint();
    Rect textBounds = new Rect();
    /**
     * Display density, used once in the constructor to turn the dp padding into pixels.
     */
    private float density = 0;
    private Resources resources;
    int textSize=0;
    String text;
    float textWidth;
    int textHeight;
    private int padding;

    public InitialsDrawable(Context ctx, String colorCode, String txt,int padding) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so an
        // unreadable colorCode fails here.
        super(Color.parseColor(colorCode));
        text = txt.toUpperCase();

        resources = ctx.getResources();
        density = resources.getDisplayMetrics().density * 1;
        // Padding is given in dp; for example 8 at density 1.5 becomes 12 px, which draw subtracts
        // from both the width and the height.
        this.padding=Math.round(padding*density);
    }

    @Override
    public void draw(Canvas canvas) {

        super.draw(canvas);
        paint.setAntiAlias(true);
        // Measured in the bold face it is drawn in.
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        // grow the text from the smallest size until it no longer fits inside the padded canvas
        textSize = 0;
        // The loop stops at the first size whose text height or measured width reaches the canvas
        // size minus padding. For example, on a 100 px canvas with 20 px padding, growth stops
        // once either reaches 80 px. A canvas no larger than the padding still runs the loop once
        // and ends at size 1.
        do{
            paint.setTextSize(++textSize);
            paint.getTextBounds(text, 0, text.length(), textBounds);
        }while(textBounds.height()<canvas.getHeight()-padding && (paint.measureText(text)<canvas.getWidth()-padding));

        paint.setTextSize(textSize);
        textWidth=paint.measureText(text);
        textHeight=textBounds.height();

        float xPos = (canvas.getWidth() - textWidth) / 2;
        // The baseline centers the measured text height: with a 100 px canvas and text 60 px tall,
        // yPos is 60 + 20 = 80.
        float yPos = textHeight + (canvas.getHeight() - textHeight) / 2;
        // Set after measuring, so only the glyphs are white; the background keeps the color given
        // to the constructor.
        paint.setColor(Color.WHITE);
        canvas.drawText(text, xPos, yPos, paint);

    }
}
