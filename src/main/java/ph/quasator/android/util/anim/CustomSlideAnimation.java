/*
 * Slides a view horizontally inside a RelativeLayout by animating its left margin between a hidden
 * offset of -160dp and zero, rather than by a drawing transform. The constructor converts both
 * offsets to pixels and snaps the margin to the start position. After that, applyTransformation
 * rewrites the margin and requests layout on every frame.
 */
package ph.quasator.android.util.anim;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

/**
 *
 * Detailed description :
 * For animations to the left of the screen
 *
 */
public class CustomSlideAnimation extends Animation {

    public static final int OUT = 0;
    public static final int IN = 1;

    /**
     * Hidden offset in dp; it is negative so the view sits partly past the left edge.
     */
    private static final float MENU_MARGIN = -160F;
    private static final float ACTIVE_MENU_MARGIN = 0F;

    private final int mType;
    private final View mView;
    private final RelativeLayout.LayoutParams mLayoutParams;
    private final int menuMargin;
    private final int activeMenuMargin;

    public CustomSlideAnimation(Context context, View view, int time, int type) {
        menuMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MENU_MARGIN, context.getResources().getDisplayMetrics());
        activeMenuMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ACTIVE_MENU_MARGIN, context.getResources().getDisplayMetrics());

        setDuration(time);
        mView = view;
        // The view must already use RelativeLayout.LayoutParams or this cast throws
        // ClassCastException; the same params object is then changed on every frame.
        mLayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        mType = type;

        // Any type other than IN is treated as OUT.
        if (mType == IN) {
            mLayoutParams.leftMargin = menuMargin;
        } else {
            mLayoutParams.leftMargin = activeMenuMargin;
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        if (interpolatedTime < 1.0f) {
            if (mType == IN) {
                // IN moves from menuMargin to zero. For example, at density 2 menuMargin is
                // -320px, so at interpolatedTime 0.5 the margin is (int)(-320 * 0.5) = -160.
                mLayoutParams.setMargins((int) (menuMargin * (1 - interpolatedTime)), 0, 0, 0);
                mView.requestLayout();
            } else {
                mLayoutParams.setMargins((int) (menuMargin * interpolatedTime), 0, 0, 0);
                mView.requestLayout();
            }
        } else {
            // The last frame sets the exact endpoint instead of an interpolated value.
            if (mType == IN) {
                mLayoutParams.setMargins(activeMenuMargin, 0, 0, 0);
                mView.requestLayout();
            } else {
                mLayoutParams.setMargins(menuMargin, 0, 0, 0);
                mView.requestLayout();
            }
        }
    }
}
