/*
 * Sizes an image view so that one side follows the other by a fixed ratio, read from XML
 * attributes or set through the setters. onMeasure first lets the image view measure itself, then,
 * unless the ratio is the -1 sentinel, derives one side from the other and measures again with
 * both sides forced.
 */
package pl.evtario.pizzahut.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.IntDef;
import androidx.appcompat.widget.AppCompatImageView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import pl.evtario.pizzahut.R;

public class ProportionalImageView extends AppCompatImageView {

    /**
     * Defaults to DIMENSION_WIDTH; only DIMENSION_HEIGHT switches onMeasure to deriving the
     * height.
     */
    private int autoDimension;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DIMENSION_WIDTH, DIMENSION_HEIGHT})
    public @interface AutoDimensionType {
    }

    public static final int DIMENSION_WIDTH = 1;
    public static final int DIMENSION_HEIGHT = 2;

    /**
     * Value meaning keep the normal measurement; any other ratio, even 0, replaces a side.
     */
    public static final float ASPECT_RATIO = -1;

    public float aspectRatio = ASPECT_RATIO;


    public ProportionalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Styleable shared with ProportionalFrameLayout; the ratio is at index 1, the side at
        // index 0.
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

        // Height mode uses ratio = height/width, width mode ratio = width/height: height 200,
        // ratio 1.5, width mode gives width 300.
        if (autoDimension == DIMENSION_HEIGHT) {
            height = (int) (aspectRatio * width);
        } else {
            width = (int) (aspectRatio * height);
        }

        // Both specs are EXACTLY, so the final measured size is exactly width by height.
        int widthMeasureSpec2 = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec2, heightMeasureSpec2);
    }
}
