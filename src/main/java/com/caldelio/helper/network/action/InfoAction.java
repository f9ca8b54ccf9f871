/*
 * Groups info, wealth and branch-change requests behind one lazily created instance. Every method
 * follows the same path: the caller's varargs are paired with a key list, either from ApiParamKeys
 * or inline, and wrapped under a label by JsonRequestBuilder. The body is posted to a fixed path,
 * and the reply is parsed into the given class and handed to the caller's NetworkCallback. Nothing
 * is kept between calls; changeBranch is the only method that branches, and the later read methods
 * turn on the request cache flag.
 */
package com.caldelio.helper.network.action;

import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.helper.bean.ResultCoinLog;
import com.caldelio.helper.bean.ResultGetCourseInfo;
import com.caldelio.helper.bean.ResultGetCourseListBy;
import com.caldelio.helper.bean.ResultGetCourseProvList;
import com.caldelio.helper.bean.ResultLoadMessage;
import com.caldelio.helper.bean.ResultLoadTeachVideos;
import com.caldelio.helper.network.NetWorkManager;
import com.caldelio.helper.network.NetworkCallback;

public class InfoAction implements ApiParamKeys {

    /**
     * The JVM initializes LazyHolder on the first call, so the single instance is created on
     * demand without locking.
     */
    public static InfoAction getInstance() {
        return LazyHolder.SINGLE_INSTANCE4;
    }


    /**
     * 我的教练	//wealth/addTeacher
     */
    public void addTeacher( NetworkCallback<String> callback, String... params ){
        // params are expected in the order of this key array: params[0] for UserId, params[1] for
        // ParentId.
        String strParam = JsonRequestBuilder.buildRequest( new String[]{"UserId", "ParentId"}, params,"User" );
        NetWorkManager.path( "wealth/addTeacher" ).postJson( strParam ).execute( String.class, callback );
    }


    /**
     * 换洞	//group/changeBranch(chiefOrViper = false)
     * 换洞 //viper/changeBranch(chiefOrViper = true)
     */
    public void changeBranch( NetworkCallback<String> callback,boolean chiefOrViper, String... params ){
        String strParam ;
        String apiStr ;
        // chiefOrViper false sends every argument with matchBranchNameKeys to group/changeBranch;
        // true switches to viper/changeBranch with a shorter body.
        if(!chiefOrViper){
            strParam = JsonRequestBuilder.buildRequest( matchBranchNameKeys, params,"Match" );
            apiStr = "group/changeBranch";
        }else{
            // The viper body comes from the same argument list but skips params[4], so callers
            // pass six values either way; with fewer than six an ArrayIndexOutOfBoundsException is
            // thrown here before any request. For example, {a,b,c,d,e,f} is sent as {a,b,c,d,f}.
            String [] viperParams = new String[]{params[0],params[1],params[2],params[3],params[5]};
            strParam = JsonRequestBuilder.buildRequest( matchBranchKeys, viperParams,"Match" );
            apiStr = "viper/changeBranch";
        }

        NetWorkManager.path( apiStr ).postJson( strParam ).execute( String.class, callback );
    }


    /**
     * 兑换金币	//wealth/exchangeGolden
     */
    public void exchangeCoin( NetworkCallback<String> callback, String... params ){
        // Four values are expected in this key order, and the parsed reply is a plain String.
        String strParam = JsonRequestBuilder.buildRequest( new String[]{"UserId", "Golden", "OpenId", "OSId"}, params,"User" );
        NetWorkManager.path( "wealth/exchangeGolden" ).postJson( strParam ).execute( String.class, callback );
    }



    /**
     * 金币日志	//wealth/getMyGoldenLog
     */
    public void getCoinLog( NetworkCallback<ResultCoinLog> callback, String... params ){
        // Only the user id is sent, and the reply is parsed into ResultCoinLog.
        String strParam = JsonRequestBuilder.buildRequest( new String[]{"UserId"}, params, "User" );
        NetWorkManager.path( "wealth/getMyGoldenLog" ).postJson( strParam ).execute( ResultCoinLog.class, callback );
    }




    /**
     * 按名称获取球场	//Info/getCourseByName
     */
    public void getCourseByName(NetworkCallback<ResultGetCourseListBy> callback,String ... params){
        String strParam = JsonRequestBuilder.buildRequest( courseNameKeys, params ,"User");
        NetWorkManager.path( "Info/getCourseByName" ).postJson( strParam ).execute( ResultGetCourseListBy.class,callback );
    }


    /**
     * 根据球场ID取球场信息	Info/getCourseInfo
     */
    public void getCourseInfo( NetworkCallback<ResultGetCourseInfo> callback, String... params ){
        String strParam = JsonRequestBuilder.buildRequest( userCourseIdKeys, params,"User" );
        NetWorkManager.path( "Info/getCourseInfo" ).postJson( strParam ).execute( ResultGetCourseInfo.class, callback );
    }


    /**
     * 根据省份取得球场列表	//Info/getCourseListByProv
     */
    public void getCourseListByProv(NetworkCallback<ResultGetCourseListBy> callback, String ... params){
        String strParam = JsonRequestBuilder.buildRequest( provinceUserKeys, params ,"User" );
        // From here on every method turns on the request cache flag, unlike getCourseByName and
        // getCourseInfo above.
        NetWorkManager.path( "Info/getCourseListByProv" ).cache( true ).postJson( strParam ).execute( ResultGetCourseListBy.class,callback );
    }

    /**
     * 省份列表	Info/getCourseProvList
     */
    public void getCourseProvList(NetworkCallback<ResultGetCourseProvList> callback,String ... params){
        String strParam = JsonRequestBuilder.buildRequest( userBareKeys, params ,"User" );
        NetWorkManager.path( "Info/getCourseProvList" ).cache( true ).postJson( strParam ).execute( ResultGetCourseProvList.class,callback );
    }


    /**
     * 消息获取	Info/loadMessageList
     */
    public void loadMessageList(NetworkCallback<ResultLoadMessage> callback, String ... params){
        String strParam = JsonRequestBuilder.buildRequest( userMsgMaxKeys, params ,"Info" );
        // loadMessageList and loadNextMessage both parse into ResultLoadMessage under the Info
        // label; this one sends userMsgMaxKeys while loadNextMessage sends userMinIdOnlyKeys.
        NetWorkManager.path( "Info/loadMessageList" ).cache( true ).postJson( strParam ).execute( ResultLoadMessage.class,callback );
    }

    /**
     * 消息获取	Info/loadNextMessage
     */
    public void loadNextMessage(NetworkCallback<ResultLoadMessage> callback, String ... params){
        String strParam = JsonRequestBuilder.buildRequest( userMinIdOnlyKeys, params ,"Info" );
        NetWorkManager.path( "Info/loadNextMessage" ).cache( true ).postJson( strParam ).execute( ResultLoadMessage.class,callback );
    }

    /**
     * 教学视频	Info/loadTeachVideos
     */
    public void loadTeachVideos(NetworkCallback<ResultLoadTeachVideos> callback, String ... params){
        String strParam = JsonRequestBuilder.buildRequest( userVersionKeys, params ,"User");
        NetWorkManager.path( "Info/loadTeachVideos" ).cache( true ).postJson( strParam ).execute( ResultLoadTeachVideos.class,callback );
    }


    private static class LazyHolder {
        private static final InfoAction SINGLE_INSTANCE4 = new InfoAction();
    }

    private InfoAction () {}
}
