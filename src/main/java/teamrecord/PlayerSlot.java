package teamrecord;

/**
 * One slot of the record screen's four-player strip: the player's id, nickname and icon ("11"
 * marks an empty slot).
 */
public class PlayerSlot {
    public String playerId;
    public String nickname;
    public String icon;
}
