/*
 * Serializable, mutable record of a single shot. It holds club, fairway hit, terrain, coordinates
 * as doubles, putt and penalty counts, score, a ShotType and a timestamp. holeIndex and
 * playerIndex place it among holes and players.
 */
package com.caldelio.Smarthelper.mine.mymatch.bean;

import java.io.Serializable;

public class ShotRecord implements Serializable {
    private static final long serialVersionUID = 1;
    public int clubsId;
    public int clubsType;
    public int fairwayHit;
    public int holeIndex; // 洞索引
    public double latitude;
    public double longitude;
    public int penaltyCount;
    public int playerIndex; // 玩家索引
    public int puttingCount;
    public int score;
    /**
     * Has no default value set in this class, so it is null until assigned.
     */
    public ShotType shotType;
    public int terrian; // 地形
    public long timestamp;
}
