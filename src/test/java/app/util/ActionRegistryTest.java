/*
 * Drives the club-set-or-member getter from ActionRegistry against the in-process test backend,
 * after seeding its users, teams and team_members tables and saving a local player. The fetch
 * helper passes its arguments straight through as the getter's parameters and pumps the main
 * looper until the callback fires. Only the number of parameters differs between the two calls,
 * and that alone selects which list comes back.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.account.PlayerStore;

import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.mine.bean.ClubsSetList;
import com.caldelio.Smarthelper.team.team.member.bean.TeamMemberBean;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ActionRegistryTest {

    private static Object fetch(String... params) {
        Context context = RuntimeEnvironment.getApplication();
        AtomicReference<Object> result = new AtomicReference<>();
        // A null reply is stored as the string "null" so that it still ends the wait loop; the
        // loop only moves the main looper forward by idling it.
        ActionRegistry.getClubsSetOrMemberListAction().getMessage(context, r -> result.set(r == null ? "null" : r), params);
        // Gives up after ten seconds, idling 50 ms of looper time per pass; on timeout the result
        // is null and the caller's cast or assertion fails.
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return result.get();
    }

    private static JsonObject row(String... pairs) {
        JsonObject o = new JsonObject();
        // Arguments are read as key, value pairs, so the count must be even or the last key has no
        // value.
        for (int i = 0; i < pairs.length; i += 2) o.addProperty(pairs[i], pairs[i + 1]);
        return o;
    }

    /** One getter, two jobs: (playerId) brings the player's NFC club sets, (teamId, playerId) the team's members. */
    @Test
    public void clubsSetOrMemberListGetterServesClubSetsAndTeamMembers() {
        ApiServer server = TestBackend.start();
        server.table("users").add(row("Id", "reg-1", "Mobile", "13900000001"));
        server.table("teams").add(row("TeamId", "reg-team", "TeamName", "Registry"));
        JsonObject member = row("TeamId", "reg-team", "PlayerId", "reg-1", "Nickname", "Ann");
        member.addProperty("Identity", 2);
        server.table("team_members").add(member);
        Player player = new Player();
        player.Id = "reg-1";
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);

        List<?> clubSets = (List<?>) fetch("reg-1");
        assertTrue(!clubSets.isEmpty() && clubSets.get(0) instanceof ClubsSetList);

        List<?> members = (List<?>) fetch("reg-team", "reg-1");
        assertNotNull(members);
        assertEquals("Ann", ((TeamMemberBean) members.get(0)).Nickname);
    }
}
