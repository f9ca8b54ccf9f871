package invite;

/**
 * One round's card offered to a friend: whose it is, when and where it was played, the two nines, the total, and the
 * friend it goes to. The friends ranking and a friend's card list build it from the row tapped.
 */
public class MatchInvite {
    public final String owner;
    public final String date;
    public final String courseName;
    public final String outBranchName;
    public final String inBranchName;
    public final String score;
    public final String friendId;
    public final String matchId;
    public final int teeType;

    public MatchInvite(String owner, String date, String courseName, String outBranchName, String inBranchName,
                       String score, String friendId, String matchId, int teeType) {
        this.owner = owner;
        this.date = date;
        this.courseName = courseName;
        this.outBranchName = outBranchName;
        this.inBranchName = inBranchName;
        this.score = score;
        this.friendId = friendId;
        this.matchId = matchId;
        this.teeType = teeType;
    }

    /** The card as a chat line, e.g. "[记分卡] 20170503 翠湖高尔夫球会 A场B场 85杆". */
    public String toText() {
        StringBuilder text = new StringBuilder("[记分卡]");
        for (String part : new String[]{date, courseName, join(outBranchName, inBranchName)}) {
            if (part != null && !part.isEmpty()) text.append(' ').append(part);
        }
        if (score != null && !score.isEmpty()) text.append(' ').append(score).append('杆');
        return text.toString();
    }

    private static String join(String a, String b) {
        return (a == null ? "" : a) + (b == null ? "" : b);
    }
}
