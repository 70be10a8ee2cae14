package com.calrelia.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrelia.R;

/**
 * Shortcut tile: an icon above its label. The tile itself takes focus and clicks.
 */
public class MyImageTextViewNew extends LinearLayout {
    public ImageView imageView;
    public TextView textView;

    public MyImageTextViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setFocusable(true);
        setClickable(true);
        imageView = new ImageView(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setTextColor(0);
    }

    public void setImageDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    /**
     * Shows the image resource for the tile with this tag; 0 shows the "add" icon of an empty tile.
     */
    public void setImage(int resId, String tag) {
        setTag(tag);
        imageView.setImageResource(resId == 0 ? R.drawable.ic_app_add : resId);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    /**
     * Takes a colour resource (the focused tile's accent); 0 is the plain white label.
     */
    public void setTextColor(int colorRes) {
        textView.setTextColor(colorRes == 0 ? Color.WHITE : getResources().getColor(colorRes));
    }
}
