/*
 * Custom view that draws an ArrowDrawable set up from the XML attributes color and direction.
 * Width and height are taken straight from the parent's measure specs.
 */
package co.galtalin.android.widget.wifiicon;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import co.galtalin.android.R;

public class ArrowView extends View {


    ArrowDrawable arrow;

    public ArrowView(Context context) {
        this(context, null, -1);
    }

    public ArrowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without the attributes, the color defaults to black and the direction to 0, which draws
        // the arrow pointing up.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ArrowView, 0, 0);
        int color = typedArray.getColor(R.styleable.ArrowView_color, Color.BLACK);
        int dir = typedArray.getInt(R.styleable.ArrowView_direction, 0);
        typedArray.recycle();
        arrow = new ArrowDrawable(dir, color);
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing goes entirely to the arrow. super.draw is not called, so no background or onDraw
        // output is rendered for this view.
        arrow.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are used whatever the mode, so under wrap_content the view takes the full
        // size its parent offers.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public void setColor(int color) {
        arrow.setColor(color);
    }

}
