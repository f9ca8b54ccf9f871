/*
 * Sends the three point requests under the Point label. Each method posts its arguments with a key
 * list from ApiParamKeys and passes the parsed reply to the caller's callback. newInstance hands
 * back the one instance held by SingletonHolder, so repeated calls share it.
 */
package com.caldelio.helper.network.action;

import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.helper.bean.ResultGetPointList;
import com.caldelio.helper.bean.ResultGetUserPoint;
import com.caldelio.helper.network.NetWorkManager;
import com.caldelio.helper.network.NetworkCallback;

public class PointAction {
    public static PointAction newInstance() {
        return SingletonHolder.instance;
    }



    /**
     * 提交积分	//point/addPoint
     */
    public void addPoint( NetworkCallback<String> callback, String... params ){
        // Only this call returns a plain String; the other two parse into their own result
        // classes.
        String strParam = JsonRequestBuilder.buildRequest( ApiParamKeys.inviteKeys, params,"Point" );
        NetWorkManager.path( "point/addPoint" ).postJson( strParam ).execute( String.class, callback );
    }

    /**
     * 积分列表	//point/getPointList
     */
    public void getPointList( NetworkCallback<ResultGetPointList> callback,String... params ){
        // getPointList and getUserPoint differ only in key list (playerBaseKeys versus
        // playerPlainKeys), path and result type.
        String strParam = JsonRequestBuilder.buildRequest( ApiParamKeys.playerBaseKeys, params,"Point" );
        NetWorkManager.path( "point/getPointList" ).postJson( strParam ).execute( ResultGetPointList.class, callback );
    }

    /**
     * 返回用户积分	//point/getUserPoint
     */
    public void getUserPoint( NetworkCallback<ResultGetUserPoint> callback,String... params ){
        String strParam = JsonRequestBuilder.buildRequest( ApiParamKeys.playerPlainKeys, params,"Point" );
        NetWorkManager.path( "point/getUserPoint" ).postJson( strParam ).execute( ResultGetUserPoint.class, callback );
    }



    private static class SingletonHolder {
        public static final PointAction instance = new PointAction();
    }

    private PointAction(){

    }

}
