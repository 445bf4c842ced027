/*
 * A title bar built in code. A left icon button, a centred single-line title and a right-hand row
 * of action views all sit on the bottom 48dp strip, with a divider line along the bottom edge.
 * When the bar's height is wrap_content, onMeasure forces exactly 48dp plus any status-bar padding
 * that setImmersive added, so immersive mode grows the bar upward into the status bar. Actions are
 * Action subclasses that build their own view; addAction pads that view, wires its click to
 * performAction and appends it to the right row.
 */
package com.dormenix.shoplittlecat.pad.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.BarUtils;

import java.io.InputStream;
import java.net.URL;

/**
 * 标题栏：左侧按钮、标题、右侧按钮组、底部分割线
 */
public class CookieTitleBar extends RelativeLayout {

    /**
     * Height of the button strip, not counting status-bar padding.
     */
    private static final int BAR_HEIGHT_DP = 48;

    private ImageView leftImage;
    private TextView titleText;
    private LinearLayout rightLayout;
    private View divider;
    /**
     * Set by setImmersive and added to the wrap_content height in onMeasure.
     */
    private int statusBarHeight = 0;

    public CookieTitleBar(Context context) {
        this(context, null);
    }

    public CookieTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int barHeight = dp(BAR_HEIGHT_DP);
        leftImage = new ImageView(context);
        // 12dp padding on every side of a 48dp square leaves 24dp for the icon.
        leftImage.setPadding(dp(12), dp(12), dp(12), dp(12));
        LayoutParams leftParams = new LayoutParams(barHeight, barHeight);
        // Aligning every child to the bottom keeps them in the button strip, below any status-bar
        // padding.
        leftParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(leftImage, leftParams);

        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleText.setTextColor(Color.parseColor("#1a1a1a"));
        titleText.setGravity(Gravity.CENTER);
        titleText.setSingleLine();
        LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight);
        titleParams.addRule(CENTER_HORIZONTAL);
        titleParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(titleText, titleParams);

        rightLayout = new LinearLayout(context);
        rightLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams rightParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(rightLayout, rightParams);

        divider = new View(context);
        // Starts at zero height, so no line shows until setDividerHeight is called.
        LayoutParams dividerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        dividerParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(divider, dividerParams);
    }

    private int dp(int value) {
        // The cast truncates; for example, 48dp is 72px at density 1.5 and 126px at density 2.625.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only wrap_content is overridden; a fixed or match_parent height is left to the parent.
        // For example, 48dp at density 2 plus a 50px status bar gives exactly 146px.
        if (getLayoutParams() != null && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(dp(BAR_HEIGHT_DP) + statusBarHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 沉浸式：状态栏透明，标题栏延伸到状态栏下
     */
    public void setImmersive(Window window) {
        // A translucent status bar lets the window draw under it; the top padding then pushes the
        // children back below it.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        statusBarHeight = BarUtils.getStatusBarHeight();
        // Padding only moves the children; the taller measured height comes from statusBarHeight
        // in onMeasure.
        setPadding(0, statusBarHeight, 0, 0);
    }

    public void setHeight(int height) {
        // The bar must already have layout params, since this edits the existing ones.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        setLayoutParams(params);
    }

    /**
     * @param opacity 不透明度 0-1
     * @param color   颜色，如 "00ff00"
     */
    public void setOpacityBackgroundColor(int opacity, String color) {
        // opacity is an int, so the clamp leaves 0 or 1 and the alpha is 0 or 255. For example,
        // (1, "00ff00") gives opaque green and (0, "00ff00") fully transparent green. color is
        // given without the leading #.
        setBackgroundColor(changeAlpha(Color.parseColor("#" + color), Math.max(0, Math.min(1, opacity)) * 255));
    }

    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    public void setTitleColor(int color) {
        titleText.setTextColor(color);
    }

    public void setLeftImageResource(int resId) {
        leftImage.setImageResource(resId);
    }

    public void setLeftClickListener(OnClickListener listener) {
        leftImage.setOnClickListener(listener);
    }

    public View addAction(final Action action) {
        // Padding is set after the action builds its view, so it replaces any padding createView
        // chose.
        View view = action.createView(getContext());
        view.setPadding(dp(10), 0, dp(10), 0);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
        // The view fills the strip height, so the whole padded area can be tapped.
        rightLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public void removeAllActions() {
        // Clears only the right row; the left icon and the title stay.
        rightLayout.removeAllViews();
    }

    public void setDividerHeight(int height) {
        // The params are edited in place, so requestLayout is needed for the new height to apply.
        divider.getLayoutParams().height = height;
        divider.requestLayout();
    }

    public void setDividerColor(int color) {
        divider.setBackgroundColor(color);
    }

    public static int changeAlpha(int color, int alpha) {
        // Keeps the RGB channels and replaces the alpha; for example, 0xFF00FF00 with alpha 128
        // gives 0x8000FF00.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * 标题栏按钮
     */
    public abstract static class Action {
        /**
         * Package-private, so subclasses outside this package cannot implement it and must extend
         * ImageAction, TextAction or UrlAction, which leave only performAction open.
         */
        abstract View createView(Context context);

        public abstract void performAction(View view);
    }

    public abstract static class ImageAction extends Action {
        /**
         * Drawable resource id shown by the image view.
         */
        private int drawable;

        public ImageAction(int drawable) {
            this.drawable = drawable;
        }

        @Override
        View createView(Context context) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(drawable);
            return imageView;
        }
    }

    public abstract static class TextAction extends Action {
        private String text;

        public TextAction(String text) {
            this.text = text;
        }

        @Override
        View createView(Context context) {
            TextView textView = new TextView(context);
            textView.setText(text);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.parseColor("#1a1a1a"));
            return textView;
        }
    }

    /**
     * 网络图标，加载完成后显示
     */
    public abstract static class UrlAction extends Action {
        /**
         * Downloaded again each time createView runs.
         */
        private String url;

        public UrlAction(String url) {
            this.url = url;
        }

        @Override
        View createView(Context context) {
            final ImageView imageView = new ImageView(context);
            // The URL also serves as the view's content description.
            imageView.setContentDescription(url);
            // Network reads are not allowed on the main thread, so the download runs on its own
            // thread. The bitmap is posted back because views may only be changed on the main
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputStream in = new URL(url).openStream();
                        // decodeStream returns null for data it cannot decode, which leaves the
                        // image empty.
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    } catch (Exception e) {
                        // Any failure, including a malformed URL, is only logged and leaves the
                        // view blank.
                        e.printStackTrace();
                    }
                }
            }).start();
            // Returned at once while still empty; the image appears when the posted runnable runs.
            return imageView;
        }
    }
}
