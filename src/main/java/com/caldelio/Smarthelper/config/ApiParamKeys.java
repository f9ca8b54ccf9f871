/*
 * Holds fixed lists of request parameter names as string arrays, each under its own constant.
 * Every name is a case-sensitive string, so names that differ only in letter case are different
 * keys. Interface fields are implicitly public static final, so each field always refers to the
 * same array object, though the elements of that array can still be reassigned. Many arrays hold
 * the same names under different field names. Each one is still its own array object, so changing
 * the elements of one leaves the others as they are.
 */
package com.caldelio.Smarthelper.config;

public interface ApiParamKeys {
    /**
     * Holds the same single UserId entry as userOnlyKeys, userBaseKeys, userFeedKeys,
     * userSimpleKeys, userIdOnlyKeys, userCheckKeys, userPingKeys and several other one-entry
     * arrays below.
     */
    String[] userIdKeys = {"UserId"};
    /**
     * Holds seven names. It shares Imei, Mobile, Password and CourseId with loginKeys and adds
     * RegisterCode, FromOS and InviteNo.
     */
    String[] registerKeys = {"Imei", "Mobile", "Password", "RegisterCode", "FromOS", "CourseId", "InviteNo"};
    String[] loginKeys = {"Imei", "Mobile", "Password", "CourseId"};
    /**
     * Holds the same contents as mobileOnlyKeys further down.
     */
    String[] mobileKeys = {"Mobile"};
    String[] resetPasswordKeys = {"Imei", "Mobile", "Code", "NewPassword"};
    /**
     * Combines the single-field update arrays below into one list: Imei and Id, then every field
     * from Name through GolfAge. Only Icon and Email, which have their own arrays, are left out.
     */
    String[] profileUpdateKeys = {"Imei", "Id", "Name", "Gender", "Sign", "VooNo", "CourseId", "CourseNo", "GolfAge"};
    String[] iconUpdateKeys = {"Imei", "Id", "Icon"};
    String[] nameUpdateKeys = {"Imei", "Id", "Name"};
    String[] genderUpdateKeys = {"Imei", "Id", "Gender"};
    String[] signUpdateKeys = {"Imei", "Id", "Sign"};
    String[] vooNoUpdateKeys = {"Imei", "Id", "VooNo"};
    String[] courseUpdateKeys = {"Imei", "Id", "CourseId"};
    String[] courseNoUpdateKeys = {"Imei", "Id", "CourseNo"};
    String[] golfAgeUpdateKeys = {"Imei", "Id", "GolfAge"};
    String[] basicInfoWithIconKeys = {"Imei", "Id", "Name", "Gender", "Icon"};
    String[] basicInfoKeys = {"Imei", "Id", "Name", "Gender"};
    String[] idKeys = {"Imei", "Id"};
    String[] emailUpdateKeys = {"Imei", "Id", "Email"};
    String[] mobileOnlyKeys = {"Mobile"};
    String[] sceneKeys = {"Mobile", "Scene"};
    String[] mobileCodeVerifyKeys = {"Imei", "Mobile", "Code", "FromOS", "UserId"};
    /**
     * Shares UserId, UnionId and Password with thirdPartyBindKeys. Mobile, Code and Confirm appear
     * only here, and Device appears only there.
     */
    String[] bindMobileKeys = {"UserId", "Mobile", "Code", "Confirm", "UnionId", "Password"};
    String[] thirdPartyBindKeys = {"UserId", "UnionId", "Password", "Device"};
    String[] migrateKeys = {"MigrateCode", "Imei", "FromOS"};
    String[] locationRegionKeys = {"UserId", "Longitude", "Latitude", "Region", "Page"};
    String[] userOnlyKeys = {"UserId"};
    String[] userCourseKeys = {"UserId", "CourseId"};
    /**
     * Matches versionChannelKeys except that CourseId takes the place of ChannelCode.
     */
    String[] versionCheckKeys = {"OSId", "VersionCode", "CourseId", "Imei"};
    String[] shareKeys = {"UserId", "CourseId", "BranchId", "FairwayId", "Share", "Picture"};
    String[] courseOnlyKeys = {"CourseId"};
    String[] eventLogKeys = {"VooNo", "EventId", "CourseId", "UserId", "Device", "LogId", "DocId"};
    String[] imeiOsKeys = {"Imei", "FromOS"};
    String[] courseDetailKeys = {"CourseId"};
    String[] courseInfoKeys = {"CourseId"};
    /**
     * Spells DocID with a capital D at the end, as docDeleteKeys also does. eventLogKeys,
     * docReplyKeys and the other doc arrays use DocId, which is a different string.
     */
    String[] docIdKeys = {"DocID"};
    String[] docDeleteKeys = {"DocID"};
    String[] pagedUserKeys = {"UserId", "Page"};
    String[] userCourseRegionKeys = {"UserId", "Name", "Region", "Page", "Longitude", "Latitude"};
    String[] md5Keys = {"UserId", "MD5"};
    /**
     * Holds the same pair as matchJoinKeys. matchUserOnlyKeys, matchUserQueryKeys and
     * matchUserIdKeys hold the same two names with MatchId listed first.
     */
    String[] matchUserKeys = {"UserId", "MatchId"};
    String[] matchJoinKeys = {"UserId", "MatchId"};
    String[] playerOnlyKeys = {"PlayerId"};
    String[] playerIdKeys = {"PlayerId"};
    String[] teamCreateKeys = {"Name", "Logo", "CreateDate", "OwnerCourseId", "OwnerCourseName", "Content", "PlayerId", "LeaderNickname"};
    String[] playerStatusKeys = {"PlayerId"};
    /**
     * Holds the same TeamId and PlayerId pair as teamPlayerKeys, teamPlayerStatusKeys,
     * teamPlayerRemoveKeys and teamPlayerQueryKeys.
     */
    String[] teamMemberKeys = {"TeamId", "PlayerId"};
    String[] teamLeaderChangeKeys = {"TeamId", "OldLeaderId", "NewLeaderId"};
    String[] teamOnlyKeys = {"TeamId"};
    String[] teamPlayerKeys = {"TeamId", "PlayerId"};
    String[] teamNicknameKeys = {"TeamId", "PlayerId", "Nickname"};
    String[] teamPlayerStatusKeys = {"TeamId", "PlayerId"};
    String[] teamPlayerRemoveKeys = {"TeamId", "PlayerId"};
    String[] teamUpdateKeys = {"TeamId", "Logo", "OwnerCourseId", "OwnerCourseName", "Content", "PlayerId"};
    String[] teamPlayerQueryKeys = {"TeamId", "PlayerId"};
    String[] teamMatchKeys = {"TeamId", "PlayerId", "MatchId"};
    String[] teamMatchPlayersKeys = {"TeamId", "Players", "MatchId"};
    String[] matchEndKeys = {"PlayerId", "TeamId", "MatchId", "EndDate"};
    String[] playerFlagKeys = {"PlayerId", "Flag", "TeamId"};
    String[] keywordKeys = {"Keyword"};
    String[] teamJoinKeys = {"TeamId", "PlayerId", "Nickname", "JoinMsg"};
    String[] matchStatKeys = {"TeamId", "MatchId", "StatType", "RemoveHoles", "PlayerId"};
    /**
     * Holds thirteen names. The run from CourseId to RecordType equals the tail of
     * scoreRecordKeys. Here it is preceded by TeamId, PlayerId, Name, StatYear and StatTime, and
     * followed by IsPublish.
     */
    String[] playerStatRecordKeys = {"TeamId", "PlayerId", "Name", "StatYear", "StatTime", "CourseId", "CourseName", "OutBranchId", "OutBranchName", "InBranchId", "InBranchName", "RecordType", "IsPublish"};
    String[] teamMatchIdKeys = {"TeamId", "MatchId"};
    String[] userNameKeys = {"UserId", "Name"};
    String[] userLocationKeys = {"UserId", "Longitude", "Latitude"};
    String[] userBaseKeys = {"UserId"};
    String[] userIdCodeKeys = {"UserId", "Id", "Code"};
    String[] idPlayerKeys = {"Id", "PlayerId"};
    String[] idContentPlayerKeys = {"Id", "Content", "PlayerId"};
    String[] docReplyKeys = {"DocId", "ReplyId", "Keys", "PlayerId"};
    String[] docReplyContentKeys = {"DocId", "ReplyId", "Keys", "Content", "PlayerId"};
    String[] docPlayerKeys = {"DocId", "PlayerId"};
    String[] docPlayerDeleteKeys = {"DocId", "PlayerId"};
    String[] docReportKeys = {"DocId", "ReplyId", "Content", "PlayerId", "ReportType"};
    String[] playerFeedKeys = {"PlayerId"};
    String[] playerDocKeys = {"PlayerId", "DocId", "Keys"};
    String[] matchRoundKeys = {"MatchId", "Round", "PlayerId"};
    String[] userFeedKeys = {"UserId"};
    String[] matchOnlyKeys = {"MatchId"};
    String[] userSelfKeys = {"UserId", "OnlySelf"};
    String[] userLastDocKeys = {"UserId", "LastDocId", "OnlySelf"};
    String[] playerFeedOnlyKeys = {"PlayerId"};
    String[] playerMinDocKeys = {"PlayerId", "MinDocId"};
    /**
     * Holds fourteen names: Content, then Img1 to Img6, each followed by its partner with an s
     * suffix, then PublisherId last.
     */
    String[] publishImagesKeys = {"Content", "Img1", "Img1s", "Img2", "Img2s", "Img3", "Img3s", "Img4", "Img4s", "Img5", "Img5s", "Img6", "Img6s", "PublisherId"};
    String[] matchDetailKeys = {"MatchId"};
    String[] matchRoundRecordKeys = {"MatchId", "Round"};
    String[] playerTeamMatchKeys = {"PlayerId", "TeamId", "MatchId"};
    String[] userMatchScoreKeys = {"UserId", "MatchId"};
    String[] userSimpleKeys = {"UserId"};
    String[] nfcBindKeys = {"UserId", "NfcNo", "NfcName"};
    String[] clubsBindKeys = {"UserId", "NfcId", "ClubsId", "ClubsType", "ClubsName"};
    String[] versionChannelKeys = {"OSId", "VersionCode", "ChannelCode", "Imei"};
    String[] playerMobileKeys = {"PlayerId", "Mobile"};
    String[] userNoContentKeys = {"PlayerId", "UserNo", "Imei", "Content"};
    String[] unionLoginKeys = {"UnionId", "FromOS", "Imei"};
    String[] scoreRecordKeys = {"UserId", "CourseId", "CourseName", "OutBranchId", "OutBranchName", "InBranchId", "InBranchName", "RecordType"};
    String[] playerMatchKeys = {"PlayerId", "MatchId"};
    /**
     * Holds ten names. The course and branch entries match those in scoreRecordKeys, but MatchId,
     * Date and PlayerTeeTypes take the place of RecordType.
     */
    String[] matchScoreDetailKeys = {"UserId", "MatchId", "CourseId", "CourseName", "OutBranchId", "OutBranchName", "InBranchId", "InBranchName", "Date", "PlayerTeeTypes"};
    String[] matchUserOnlyKeys = {"MatchId", "UserId"};
    /**
     * Carries VersionCode and Version as two separate keys. Its OSId is spelled with a capital S,
     * as in versionCheckKeys.
     */
    String[] userConfigKeys = {"UserId", "InfoMaxId", "SysMsgMaxId", "OSId", "VersionCode", "Version", "Language"};
    String[] matchPlayerKeys = {"MatchId", "UserId", "PlayerId"};
    String[] playerMatchQueryKeys = {"PlayerId", "MatchId"};
    String[] matchPlayersKeys = {"UserId", "MatchId", "Players"};
    String[] matchUserQueryKeys = {"MatchId", "UserId"};
    String[] matchUserStatusKeys = {"MatchId", "UserId", "Status"};
    String[] matchUserIdKeys = {"MatchId", "UserId"};
    String[] urlKeys = {"Url"};
    String[] shortUrlKeys = {"ShortUrl"};
    /**
     * Holds the same contents as userMinIdOnlyKeys. Likewise, userMsgMaxKeys and userMsgMaxIdKeys
     * both hold UserId and MsgMaxId.
     */
    String[] userMinIdKeys = {"UserId", "MinId"};
    String[] userMsgMaxKeys = {"UserId", "MsgMaxId"};
    String[] userMsgMaxIdKeys = {"UserId", "MsgMaxId"};
    String[] userMinIdOnlyKeys = {"UserId", "MinId"};
    String[] readRecordKeys = {"UserId", "DocId", "ReadTime", "LoadPixel"};
    String[] docRemarkKeys = {"UserId", "DocId", "Remark"};
    String[] userDocKeys = {"UserId", "DocId"};
    /**
     * Spells OsId with a lowercase s, as prepayKeys also does, unlike OSId in versionCheckKeys.
     * Prepayid in prepayKeys also ends in a lowercase id.
     */
    String[] orderKeys = {"UserId", "OrderNo", "OsId"};
    String[] userIdOnlyKeys = {"UserId"};
    String[] userLocationOnlyKeys = {"UserId", "Longitude", "Latitude"};
    String[] userIdPairKeys = {"UserId", "Id"};
    String[] userIdRecordKeys = {"UserId", "Id"};
    String[] userOnlyQueryKeys = {"UserId"};
    String[] orderUserKeys = {"UserId", "OrderNo"};
    String[] prepayKeys = {"Prepayid", "OsId"};
    String[] userCheckKeys = {"UserId"};
    String[] couponKeys = {"UserId", "Coupon"};
    String[] userSettingKeys = {"UserId"};
    /**
     * Uses ProvId, as scoreRangeKeys also does, while provinceUserKeys uses the longer ProvinceId.
     */
    String[] provinceKeys = {"UserId", "ProvId"};
    String[] scoreRangeKeys = {"UserId", "ProvId", "CourseId", "ScoreRange"};
    String[] friendMobileKeys = {"UserId", "FriendId", "Mobile"};
    String[] friendPassKeys = {"UserId", "FriendId", "IsPass"};
    String[] friendAgreeKeys = {"UserId", "FriendId", "IsAgree"};
    String[] relationKeys = {"UserId", "RelationType"};
    String[] friendRemarkKeys = {"UserId", "FriendId", "Remark"};
    String[] friendMessageKeys = {"UserId", "FriendId", "Message", "CheckFriend"};
    /**
     * Holds the same UserId and FriendId pair as friendStatusKeys and friendRemoveKeys. The other
     * friend arrays each add one more name after the pair.
     */
    String[] friendKeys = {"UserId", "FriendId"};
    String[] friendStatusKeys = {"UserId", "FriendId"};
    String[] friendRemoveKeys = {"UserId", "FriendId"};
    String[] friendMinIdKeys = {"UserId", "FriendId", "MinId"};
    String[] userFeatureKeys = {"UserId"};
    String[] userPlainKeys = {"UserId"};
    String[] courseMessagePicKeys = {"UserId", "CourseId", "Type", "Message", "Pic1", "Pic2"};
    String[] productFileKeys = {"PlayerId", "FileName", "Content", "Product"};
    String[] locationLogKeys = {"UserId", "Longitude", "Latitude", "LogId"};
    /**
     * Holds five names, the only array here with Pay, Years, CouponId or Discount. couponKeys uses
     * Coupon rather than CouponId.
     */
    String[] payKeys = {"UserId", "Pay", "Years", "CouponId", "Discount"};
    String[] userOnlyVariantKeys = {"UserId"};
    String[] userVersionKeys = {"UserId", "Version"};
    String[] userBareKeys = {"UserId"};
    String[] provinceUserKeys = {"UserId", "ProvinceId"};
    String[] courseNameKeys = {"UserId", "CourseName"};
    String[] userCourseIdKeys = {"UserId", "CourseId"};
    String[] inviteKeys = {"PlayerId", "InviteNo"};
    String[] playerBaseKeys = {"PlayerId"};
    String[] playerPlainKeys = {"PlayerId"};
    String[] fairwayKeys = {"PlayerId", "CourseId", "FairwayId", "Longitude", "Latitude"};
    String[] matchBranchKeys = {"UserId", "MatchId", "CourseId", "OutBranchId", "InBranchId"};
    /**
     * Holds the names of matchBranchKeys plus OutBranchName and InBranchName, each placed right
     * after its branch id.
     */
    String[] matchBranchNameKeys = {"UserId", "MatchId", "CourseId", "OutBranchId", "OutBranchName", "InBranchId", "InBranchName"};
    String[] userPingKeys = {"UserId"};
    /**
     * Holds Language, which also ends userConfigKeys.
     */
    String[] userLanguageKeys = {"UserId", "Language"};
}
