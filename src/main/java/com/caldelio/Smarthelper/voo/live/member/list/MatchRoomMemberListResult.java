/*
 * Gson target for the cached member-list JSON; Data holds the per-round lists.
 */
package com.caldelio.Smarthelper.voo.live.member.list;

import java.io.Serializable;
import java.util.List;

public class MatchRoomMemberListResult implements Serializable {

   public List<String>	Result;
   public ResultRoundBean Data;
}
