package com.caldelio.Smarthelper.mine.mymatch;

/**
 * 竖屏记分卡：与ScoreCardActivity相同，清单中固定为竖屏
 */
public class ScoreCardActivityPortrait extends ScoreCardActivity {
}
