/*
 * Names five integer resource identifiers as compile-time constants in a final, non-instantiable
 * class, with values rising along with the names in character order.
 */
package com.caldelio.frame;

public final class R$integer {
    //以下为重写
    public static final int abc_config_activityDefaultDur = 2131361792;
    public static final int abc_config_activityShortDur = 2131361793;
    public static final int cancel_button_image_alpha = 2131361797;
    public static final int config_tooltipAnimTime = 2131361798;
    public static final int status_bar_notification_info_maxnum = 2131361821;

    private R$integer() {
    }
}
