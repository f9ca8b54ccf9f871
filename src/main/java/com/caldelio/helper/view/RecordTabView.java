/*
 * Builds a row view, inflated into itself from a layout, that shows a logo, a name line, title,
 * subtitle and detail texts, a check mark and a status icon. Three style methods set background,
 * text colour, check mark and status-icon tint together, and record the current style in selected.
 * bindData reads selected to choose the icon tint. updateStatusIcon clears any colour filter, so
 * callers that want a tint apply it after calling it.
 */
package com.caldelio.helper.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.caldelio.Smarthelper.R;

public class RecordTabView extends LinearLayout {
    public RelativeLayout rootLayout;
    public RelativeLayout infoLayout;

    public TextView infoText;
    public TextView titleText;
    public TextView subtitleText;
    public TextView detailText;
    public RoundImageView logoView;
    public ImageView checkIcon;

    /**
     * Set only by the three style methods, and true only after setSelectedStyle.
     */
    public boolean selected;
    // selects the icon shown by updateStatusIcon()
    public int statusType;
    public boolean isOpen;

    public ImageView statusIcon;

    /**
     * Kept for inflation and for Glide in setLogo.
     */
    public Context context;
    public boolean refreshPending = true;

    public RecordTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        getView();
    }

    private void getView() {
        // Inflating with this as the parent attaches the layout's children to this LinearLayout,
        // so the returned view is this row and the lookups search its children.
        View view = LayoutInflater.from(context).inflate(R.layout.item_record_tab_view, this);
        rootLayout = (RelativeLayout) view.findViewById(R.id.root_layout_2);
        infoLayout = (RelativeLayout) view.findViewById(R.id.info_layout);
        logoView = (RoundImageView) view.findViewById(R.id.logo_view_2);
        statusIcon = (ImageView) view.findViewById(R.id.status_icon);
        checkIcon = (ImageView) view.findViewById(R.id.check_icon);
        infoText = (TextView) view.findViewById(R.id.name);
        titleText = (TextView) view.findViewById(R.id.title_text);
        subtitleText = (TextView) view.findViewById(R.id.subtitle_text);
        detailText = (TextView) view.findViewById(R.id.detail_text);
        // Runs after every lookup above, because it writes through the fields those lookups fill.
        applyInitialStyle();

        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // taps on the row are consumed without further action
            }
        });
    }

    /**
     * 请求刷新
     */
    public void requestRefresh() {
        // Marks the row and calls onPendingRefresh. That method has an empty body here, and
        // because it is public and not final it can be overridden.
        refreshPending = true;
        onPendingRefresh();
    }

    public void onPendingRefresh() {

    }

    public final void setGrayIcon() {
        statusIcon.setColorFilter(Color.GRAY);
    }

    /**
     * 清空成员信息
     */
    public void clear() {
        // Resets colours and tint through the unselected style, then hides only the logo; the
        // texts keep their values.
        setUnselectedStyle();

        logoView.setVisibility(View.GONE);
    }

    /**
     * 绑定 成员信息
     */
    public void bindData(String title, String subtitle, String detail, int type) {
        // Undoes hideInfo, which leaves the text block INVISIBLE.
        infoLayout.setVisibility(View.VISIBLE);
        titleText.setText(title);
        subtitleText.setText(subtitle);
        detailText.setText(detail);
        statusType = type;
        updateStatusIcon();
        // updateStatusIcon has just dropped the colour filter. An unselected row is tinted red
        // again, while a selected row keeps the untinted icon.
        if (!selected) {
            tintIconRed();
        }
    }

    public void hideInfo() {
        infoLayout.setVisibility(View.INVISIBLE);
    }

    public final void updateStatusIcon() {
        statusIcon.setColorFilter(null); //避免得不到恢复正确的图标
        // 0 means no icon. Status 0, and any value other than -1, -2 and 1, ends up hiding the
        // icon.
        int resId = 0;
        switch (statusType) {
            case -1:
                resId = R.drawable.ic_card_l_white;
                break;
            case -2:
                resId = R.drawable.ic_card_r_white;
                break;
            case 1:
                resId = R.drawable.ic_card_c_white;
                break;
            case 0:
            default:
                break;
        }
        if (resId != 0) {
            statusIcon.setVisibility(VISIBLE);
            statusIcon.setImageResource(resId);
        } else {
            // INVISIBLE rather than GONE, so the icon keeps its space in the layout.
            statusIcon.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * 设置 成员信息 状态
     */
    public void setSelectedStyle() {
        selected = true;
        rootLayout.setBackgroundResource(R.drawable.ripple_red_bg);
        infoText.setTextColor(Color.WHITE);
        titleText.setTextColor(Color.WHITE);
        subtitleText.setTextColor(Color.WHITE);
        detailText.setTextColor(Color.WHITE);
        checkIcon.setVisibility(View.VISIBLE);
        // Called last, so the status icon is shown without a colour filter on the red background.
        updateStatusIcon();
    }

    public void setUnselectedStyle() {
        selected = false;
        checkIcon.setVisibility(GONE);
        rootLayout.setBackgroundResource(R.color.color_record_tab_unselected_bg);
        infoText.setTextColor(0xff625f5a);
        titleText.setTextColor(0xff625f5a);
        subtitleText.setTextColor(0xff625f5a);
        detailText.setTextColor(0xff625f5a);
        // The gray tint goes on the icon image already set, without calling updateStatusIcon.
        setGrayIcon();
    }

    public final void tintIconRed() {
        statusIcon.setColorFilter(Color.RED);
    }

    public interface PlayersActionListener {

    }

    public void setPlayersActionListener(PlayersActionListener listener) {

    }

    public void applyInitialStyle() {
        selected = false;
        // Uses the same text colour as the unselected style, but a different background resource
        // and a red icon tint.
        rootLayout.setBackgroundResource(R.color.color_record_tab_initial_bg);
        infoText.setTextColor(0xff625f5a);
        titleText.setTextColor(0xff625f5a);
        subtitleText.setTextColor(0xff625f5a);
        detailText.setTextColor(0xff625f5a);
        checkIcon.setVisibility(GONE);
        tintIconRed();
    }

    public void setCheck(boolean isChecked) {
        //默认设置为false
        isOpen = false;
    }

    public void setInfo(String info) {
        // Makes the whole row visible, not only the name text.
        setVisibility(View.VISIBLE);
        infoText.setText(info);
    }

    public void setLogo(String userLogo) {
        // Glide shows the placeholder drawable in logoView while the image loads.
        Glide.with(context).load(userLogo).placeholder(R.drawable.ic_user_photo).into(logoView);
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }
}
