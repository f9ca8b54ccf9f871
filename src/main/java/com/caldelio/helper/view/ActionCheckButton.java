/*
 * A compound view that inflates an icon-and-title layout into itself and exposes the inflated
 * children as public fields for callers to fill.
 */
package com.caldelio.helper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;

public class ActionCheckButton extends LinearLayout {

    public Context context;
    public LinearLayout container;
    public ImageView icon;
    public TextView title;
    public boolean checked;

    public ActionCheckButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionCheckButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        getView();
    }

    private void getView() {
        // Inflating with this as root attaches the layout's views directly under this
        // LinearLayout, so the lookups below search those new children.
        View view = LayoutInflater.from(context).inflate(R.layout.item_action_check_button, this);
        container = (LinearLayout) view.findViewById(R.id.container);
        icon = (ImageView) view.findViewById(R.id.iv_icon);
        title = (TextView) view.findViewById(R.id.ac_check_tv);
    }

    /**
     * Only records the flag; nothing here redraws the view from it.
     */
    public void setCheck(boolean b) {
        checked = b;
    }

    /**
     * Sets the drawable as the icon's background, not its image source.
     */
    public void setIcon(int res) {
        icon.setBackgroundResource(res);
    }
}
