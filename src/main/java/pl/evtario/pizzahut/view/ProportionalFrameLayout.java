/*
 * Sizes a FrameLayout so that one side follows the other by a fixed ratio. The ratio and the side
 * to derive come from XML in the constructor or from the setters. onMeasure measures normally,
 * then, unless the ratio is the -1 sentinel, recomputes one side and measures again with both
 * sides fixed.
 */
package pl.evtario.pizzahut.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import pl.evtario.pizzahut.R;

public class ProportionalFrameLayout extends FrameLayout {

    /**
     * Side that onMeasure derives; any value other than DIMENSION_HEIGHT derives the width.
     */
    private int autoDimension;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DIMENSION_WIDTH, DIMENSION_HEIGHT})
    public @interface AutoDimensionType {
    }

    public static final int DIMENSION_WIDTH = 1;
    public static final int DIMENSION_HEIGHT = 2;

    /**
     * Sentinel for no ratio, compared exactly, so any other value, 0 included, is applied.
     */
    public static final float ASPECT_RATIO = -1;

    public float aspectRatio = ASPECT_RATIO;


    public ProportionalFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Index 1 holds the ratio and index 0 the side, defaulting to the sentinel and
        // DIMENSION_WIDTH.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProportionalImageView, 0, 0);
        aspectRatio = a.getFloat(1, ASPECT_RATIO);
        autoDimension = a.getInt(0, DIMENSION_WIDTH);
        a.recycle();
    }

    public void setAutoDimension(@AutoDimensionType int type) {
        autoDimension = type;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (aspectRatio == ASPECT_RATIO) return;

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        if (autoDimension == DIMENSION_HEIGHT) {
            // Here the ratio is height/width: width 300 with ratio 0.5 gives 150, and the cast
            // truncates 150.5 to 150.
            height = (int) (aspectRatio * width);
        } else {
            // Here the same field is read as width/height.
            width = (int) (aspectRatio * height);
        }

        // EXACTLY makes the second pass keep these sizes and lay children out to them.
        int widthMeasureSpec2 = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec2, heightMeasureSpec2);
    }
}
