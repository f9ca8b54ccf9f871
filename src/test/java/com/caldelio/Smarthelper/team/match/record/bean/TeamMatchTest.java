/*
 * Checks that a TeamMatch holding a list of RequestScores, each with its own hole-score list,
 * survives Java serialization: the whole object graph is written to an in-memory byte stream, read
 * back as a new object, and the first score's player id is compared.
 */
package com.caldelio.Smarthelper.team.match.record.bean;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.junit.Test;

public class TeamMatchTest {

    /** A team match with one player's scores is written and read back, as an intent extra is. */
    @Test
    public void aMatchWithScoresSerializes() throws Exception {
        RequestScores scores = new RequestScores();
        scores.PlayerId = "p1";
        scores.ScorecardList = new ArrayList<>();
        scores.ScorecardList.add(new TeamMatchHoleScore());
        TeamMatch match = new TeamMatch();
        match.MatchId = "m1";
        match.Scores = new ArrayList<>();
        match.Scores.add(scores);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // writeObject throws NotSerializableException if any object reachable from the match is
        // not Serializable, which fails the test before the read.
        new ObjectOutputStream(bytes).writeObject(match);
        TeamMatch back = (TeamMatch) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("p1", back.Scores.get(0).PlayerId);
    }
}
