// Stand-in for the SlidingMenu library (not served by any registry): a small side menu beside the activity's content.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;
    public static final int SLIDING_CONTENT = 1;

    public interface OnOpenedListener {
        void onOpened();
    }

    private final FrameLayout content;
    private View menu;
    private OnOpenedListener openedListener;
    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int shadowWidth;
    private int shadowDrawableRes;
    private int behindOffset;
    private float fadeDegree;

    public SlidingMenu(Activity activity) {
        super(activity);
        content = new FrameLayout(activity);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The mode is only stored. No menu side is ever chosen, unlike the library, where the mode
     * sets the side the menu opens on.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Only stored; this stub has no touch handling. The library lets the user drag the menu open
     * in the area this mode selects.
     */
    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public int getTouchModeAbove() {
        return touchModeAbove;
    }

    /**
     * The shadow width, shadow drawable and fade degree are kept but never drawn, whereas the
     * library paints a shadow and fades the menu.
     */
    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        shadowDrawableRes = resId;
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    // Moves the activity's content views into this menu and puts the menu in their place.
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        while (parent.getChildCount() > 0) {
            View child = parent.getChildAt(0);
            parent.removeViewAt(0);
            content.addView(child);
        }
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutRes) {
        if (menu != null) {
            removeView(menu);
        }
        menu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        menu.setVisibility(View.GONE);
        addView(menu);
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        openedListener = listener;
    }

    /**
     * The menu opens at once with no slide animation, while the library animates the content
     * aside.
     */
    public void showMenu() {
        if (menu == null) {
            return;
        }
        menu.setVisibility(View.VISIBLE);
        if (getWidth() > behindOffset) {
            content.setTranslationX(getWidth() - behindOffset);
        }
        if (openedListener != null) {
            openedListener.onOpened();
        }
    }

    public void showContent() {
        if (menu != null) {
            menu.setVisibility(View.GONE);
        }
        content.setTranslationX(0);
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    public boolean isMenuShowing() {
        return menu != null && menu.getVisibility() == View.VISIBLE;
    }

    // The menu takes the width minus the behind offset, like the content's shift.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (menu != null && width > behindOffset) {
            menu.getLayoutParams().width = width - behindOffset;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
