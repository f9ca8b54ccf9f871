package app.team.score;

/**
 * Posted on the event bus when a round's scores change: status -1 is a change to a round; isEditModeExit
 * when scoring leaves edit mode, isMatchFinished when the round was ended.
 */
public class MatchChangedEvent {
    public int status;
    public boolean isEditModeExit;
    public boolean isMatchFinished;

    public MatchChangedEvent(int status) {
        this.status = status;
    }

    public MatchChangedEvent(int status, boolean isEditModeExit) {
        this(status);
        this.isEditModeExit = isEditModeExit;
    }

    public MatchChangedEvent(int status, boolean isEditModeExit, boolean isMatchFinished) {
        this(status, isEditModeExit);
        this.isMatchFinished = isMatchFinished;
    }
}
