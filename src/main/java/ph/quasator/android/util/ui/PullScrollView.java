package ph.quasator.android.util.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * A ScrollView with a stretching header: pulling down while scrolled to the top makes the header
 * taller, and it springs back to its own height on release.
 */
public class PullScrollView extends ScrollView {

    // The header grows by half the finger's travel, so the pull feels resistant.
    private static final float PULL_RATIO = 0.5f;
    private static final long SPRING_BACK_DURATION = 200;

    private ImageView header;
    private int headerHeight;
    private int headerParamHeight;
    private float startY;
    private boolean pulling;
    private ValueAnimator springBack;

    public PullScrollView(Context context) {
        super(context);
    }

    public PullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeader(ImageView header) {
        this.header = header;
        // The stretch replaces the edge glow.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (header != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    boolean springing = springBack != null && springBack.isRunning();
                    if (!pulling && !springing && getScrollY() == 0) {
                        pulling = true;
                        startY = ev.getY();
                        headerHeight = header.getHeight();
                        headerParamHeight = header.getLayoutParams().height;
                    }
                    if (pulling) {
                        float pull = (ev.getY() - startY) * PULL_RATIO;
                        if (pull >= 0) {
                            setHeaderHeight(headerHeight + (int) pull);
                        } else {
                            // Pushing back up past the start hands the touch to normal scrolling.
                            setHeaderHeight(headerParamHeight);
                            pulling = false;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (pulling) {
                        pulling = false;
                        springBack();
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = header.getLayoutParams();
        params.height = height;
        header.setLayoutParams(params);
    }

    private void springBack() {
        springBack = ValueAnimator.ofInt(header.getLayoutParams().height, headerHeight);
        springBack.setDuration(SPRING_BACK_DURATION);
        springBack.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        springBack.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Restore the layout's own height rule (it may be wrap_content).
                setHeaderHeight(headerParamHeight);
            }
        });
        springBack.start();
    }
}
