/*
 * Serializable holder for one player's id, name, head picture, sex and banner, each kept as a
 * string.
 */
package com.caldelio.Smarthelper.voo.live.member.list;

import java.io.Serializable;

public class CPlayers implements Serializable {
    public String player_id;
    public String player_name;
    public String cplay_head_pic;
    public String sex;
    public String banner;
}
