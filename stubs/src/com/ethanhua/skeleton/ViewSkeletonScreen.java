// Stand-in for the skeleton-screen library (com.ethanhua.skeleton), which no registry serves here.
// The skeleton layout takes the bound view's place in its parent until hide() puts the view back.
package com.ethanhua.skeleton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

public class ViewSkeletonScreen {

    private final View actualView;
    private final int layoutRes;
    private final int colorRes;
    private View skeletonView;

    private ViewSkeletonScreen(Builder builder) {
        actualView = builder.view;
        layoutRes = builder.layoutRes;
        colorRes = builder.colorRes;
    }

    /** Puts the skeleton where the view is. A view with no parent has no place to take. */
    public void show() {
        ViewGroup parent = (ViewGroup) actualView.getParent();
        if (parent == null || skeletonView != null) {
            return;
        }
        Context context = actualView.getContext();
        ShimmerFrame frame = new ShimmerFrame(context,
                colorRes != 0 ? ContextCompat.getColor(context, colorRes) : 0);
        LayoutInflater.from(context).inflate(layoutRes, frame, true);
        int index = parent.indexOfChild(actualView);
        parent.removeView(actualView);
        parent.addView(frame, index, actualView.getLayoutParams());
        skeletonView = frame;
    }

    /** Puts the view back in the skeleton's place. */
    public void hide() {
        if (skeletonView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) skeletonView.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(skeletonView);
            parent.removeView(skeletonView);
            parent.addView(actualView, index, skeletonView.getLayoutParams());
        }
        skeletonView = null;
    }

    public static class Builder {
        private final View view;
        private int layoutRes;
        private int colorRes;

        Builder(View view) {
            this.view = view;
        }

        /** The layout shown while loading. */
        public Builder load(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        /** Colour resource of the shimmer highlight drawn over the skeleton. */
        public Builder color(int colorRes) {
            this.colorRes = colorRes;
            return this;
        }

        public ViewSkeletonScreen show() {
            ViewSkeletonScreen screen = new ViewSkeletonScreen(this);
            screen.show();
            return screen;
        }
    }

    /** Draws its children, then a diagonal band of the highlight colour across them. */
    private static class ShimmerFrame extends FrameLayout {
        private final int highlight;
        private final Paint paint = new Paint();

        ShimmerFrame(Context context, int highlight) {
            super(context);
            this.highlight = highlight;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            int clear = highlight & 0x00FFFFFF;
            paint.setShader(new LinearGradient(0, 0, w, h,
                    new int[]{clear, highlight, clear}, new float[]{0.3f, 0.5f, 0.7f},
                    Shader.TileMode.CLAMP));
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            if (highlight != 0) {
                canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            }
        }
    }
}
