package drawing;

/**
 * Told the width a score table (ScoreCardView) measured itself to, so its host can size the page.
 */
public interface OnWidthChangedListener {
    void onWidthChanged(int width);
}
