/*
 * Builds a focusable PopupWindow through Builder and forwards show, dismiss and input-mode calls
 * to it. Each show call dims the host activity's window to the builder's backGroundLevel, and the
 * dismiss listener set in create sets it back to 1. A level of 1 (the default) leaves the window
 * untouched both times. The private constructor means Builder.create is the only way to get an
 * instance, and the Context given must be an Activity.
 */
package com.obrovex.android.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Holds a PopupWindow rather than extending it: PopupWindow also has a showAtLocation(IBinder, ...),
 * and callers passing findViewById(...) would match both.
 */
public class CommonPopupWindow {
    private PopupWindow popupWindow;
    private Activity activity;
    private float backGroundLevel = 1f;

    private CommonPopupWindow(Context context) {
        // The cast throws ClassCastException for a non-Activity context, such as the application
        // context.
        activity = (Activity) context;
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
        // Dimming happens after the popup is shown; a level of 0.5 sets the activity window's
        // alpha to 0.5.
        setWindowAlpha(backGroundLevel);
    }

    public void showAsDropDown(View anchor) {
        popupWindow.showAsDropDown(anchor);
        setWindowAlpha(backGroundLevel);
    }

    public void update() {
        popupWindow.update();
    }

    public void dismiss() {
        // Closing this way also runs the dismiss listener from create, which puts the alpha back.
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void setInputMethodMode(int mode) {
        popupWindow.setInputMethodMode(mode);
    }

    public void setSoftInputMode(int mode) {
        popupWindow.setSoftInputMode(mode);
    }

    //背景变暗，不变暗的弹窗不改窗口
    private void setWindowAlpha(float alpha) {
        if (backGroundLevel == 1f) {
            return;
        }
        // WindowManager.LayoutParams.alpha runs from 0, fully transparent, to 1, opaque.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    public static class Builder {
        private Context context;
        private View view;
        private int width;
        private int height;
        private boolean outsideTouchable;
        private float backGroundLevel = 1f;
        /**
         * -1 means not set, so create keeps PopupWindow's default animation.
         */
        private int animationStyle = -1;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setOutsideTouchable(boolean touchable) {
            this.outsideTouchable = touchable;
            return this;
        }

        public Builder setBackGroundLevel(float level) {
            this.backGroundLevel = level;
            return this;
        }

        public Builder setAnimationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        public CommonPopupWindow create() {
            final CommonPopupWindow window = new CommonPopupWindow(context);
            window.backGroundLevel = backGroundLevel;
            // The last argument makes the popup focusable. Width and height stay 0 unless
            // setWidthAndHeight was called, and setView must come before create.
            window.popupWindow = new PopupWindow(view, width, height, true);
            window.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.popupWindow.setOutsideTouchable(outsideTouchable);
            if (animationStyle != -1) {
                window.popupWindow.setAnimationStyle(animationStyle);
            }
            // 点外面、返回键关闭时也要恢复背景
            window.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The early return in setWindowAlpha checks the field, not this argument, so
                    // only popups that dimmed the window restore it.
                    window.setWindowAlpha(1f);
                }
            });
            return window;
        }
    }
}
