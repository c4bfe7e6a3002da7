/*
 * Horizontal bar that inflates its own layout into itself and, at construction, reads a title and
 * an optional right icon from XML attributes; a given icon is shown in place of the right text.
 * Later setters change text, colour, visibility and clicks on the inflated children, each checking
 * its view for null first, and the text setters ignore null text or resource ids of 0 or less.
 */
package com.tencent.fit.ccm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.fit.ccm.R;

public class TitleBar extends LinearLayout {
    private ImageView leftIcon;
    private ImageView rightIcon;
    private TextView rightText;
    private TextView title;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initViews recycles this TypedArray when done, so it must not be read afterwards.
        initViews(context, context.obtainStyledAttributes(attrs, R.styleable.TitleBar));
    }

    private void initViews(Context context, TypedArray ta) {
        setOrientation(HORIZONTAL);
        // Inflating with this as root attaches the layout's children to the bar, which is what
        // lets the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.widget_title_bar, this);
        leftIcon = findViewById(R.id.setting_title_back);
        title = findViewById(R.id.setting_title_text);
        // An absent attribute yields null, and setText(null) leaves the title empty.
        String text = ta.getString(R.styleable.TitleBar_titleBarTitle);

        TextPaint tp = title.getPaint();
        tp.setStyle(Paint.Style.FILL_AND_STROKE);//描边加粗效果
        // The stroke width is in pixels, so the added thickness does not scale with screen
        // density.
        tp.setStrokeWidth(1);

        title.setText(text);
        Drawable rightIcon = ta.getDrawable(R.styleable.TitleBar_titleBarRightIcon);

        this.rightIcon = findViewById(R.id.setting_right_icon);
        rightText = findViewById(R.id.setting_right_text);
        // Needs both a drawable from XML and the icon view in the layout; otherwise the right text
        // keeps its layout-defined visibility.
        if (rightIcon != null && this.rightIcon != null) {
            this.rightIcon.setVisibility(View.VISIBLE);
            this.rightIcon.setImageDrawable(rightIcon);
            rightText.setVisibility(View.GONE);
        }
        ta.recycle();
    }

    public void centerTitle() {
        if (title != null) {
            ViewGroup.LayoutParams lp = title.getLayoutParams();
            // It has no effect unless the title sits in a RelativeLayout.
            if ((lp instanceof RelativeLayout.LayoutParams)) {
                ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.CENTER_IN_PARENT);
            }
        }
    }

    public TextView getRightText() {
        return rightText;
    }

    public TextView getTitle() {
        return title;
    }

    public void setImageResource(int resId) {
        if (this.leftIcon != null) {
            this.leftIcon.setImageResource(resId);
        }
    }

    public void setLeftIconClickListener(View.OnClickListener listener) {
        if (this.leftIcon != null) {
            this.leftIcon.setOnClickListener(listener);
        }
    }

    /**
     * One listener serves both the right icon and the right text, so whichever is showing
     * responds.
     */
    public void setRightIconClickListener(View.OnClickListener listener) {
        if (this.rightIcon != null) {
            this.rightIcon.setOnClickListener(listener);
        }
        if (this.rightText != null) {
            this.rightText.setOnClickListener(listener);
        }
    }

    public void setRightTextColor(int color) {
        if (rightText != null) {
            rightText.setTextColor(color);
        }
    }

    public void setRightTitle(int resId) {
        // Skips 0, which Android never hands out as a valid resource id.
        if (rightText != null && resId > 0) {
            rightText.setText(resId);
        }
    }

    public void setRightTitle(CharSequence source) {
        if (rightText != null && source != null) {
            rightText.setText(source);
        }
    }

    public void setRightVisibility(int visibility) {
        if (rightText != null) {
            rightText.setVisibility(visibility);
        }
    }

    public void setTitle(int resId) {
        if (this.title != null && resId > 0) {
            this.title.setText(resId);
        }
    }

    public void setTitle(CharSequence source) {
        if (this.title != null && source != null) {
            this.title.setText(source);
        }
    }
}
