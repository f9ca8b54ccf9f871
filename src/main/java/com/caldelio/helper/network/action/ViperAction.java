/*
 * Holds the viper endpoints; most of them just pack positional arguments into a JSON body and post
 * it to a viper path. The two hole-list methods add a day-long local cache. They store each reply
 * in a VooCache under a key built from the first two arguments, stamp it with today's date, and on
 * a later call the same day return a stored non-empty list without a request. getHoleList reads
 * that cache only when the cached main page marks the user as VIP, while getNewHoleList always
 * reads it. Both use the same key, so either can serve the other's entry.
 */
package com.caldelio.helper.network.action;

import android.content.Context;

import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.career.bean.ResultBranchList;
import com.caldelio.Smarthelper.career.bean.ResultCourseList;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.bean.ResultGetAreaDict;
import com.caldelio.helper.bean.ResultLoadMainPage;
import com.caldelio.helper.bean.ResultUnfinishedMatches;
import com.caldelio.helper.network.NetWorkManager;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.PostRequest;
import com.caldelio.helper.utils.DirUtils;
import com.caldelio.helper.utils.VipStatus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ViperAction implements ApiParamKeys {
    public static ViperAction getInstance() {
        return LazyHolder.INSTANCE;
    }


    public void commitFeedBack( NetworkCallback<String> callback,String... params ){
        String strParam = JsonRequestBuilder.buildRequest( new String[]{"UserId", "FuncId", "Score", "Content"},
                params,"User" );
        NetWorkManager.path( "viper/funcFeedback" ).postJson( strParam ).execute( String.class, callback );
    }


    /**
     * 获得国家省市地区的字典信息	//viper/getAreaDict
     */
    public void getAreaDict( NetworkCallback<ResultGetAreaDict> callback,String... params ){
        String strParam = JsonRequestBuilder.buildRequest( new String[]{"UserId"}, params,"User" );
        NetWorkManager.path( "viper/getAreaDict" ).postJson( strParam ).execute( ResultGetAreaDict.class, callback );
    }


    /**
     * 获得某球场的球洞列表,当天结果按用户和球场缓存	//viper/getHoleList
     */
    public void getHoleList( final NetworkCallback<ResultBranchList> callback,final String... params ){
        // At least two arguments are needed, since params[0] and params[1] are read below for the
        // cache keys; a shorter array throws before any request.
        String strParam = JsonRequestBuilder.buildRequest( userCourseKeys, params,"Branch" );

        Context appcontext = SmartHelperApplication.getAppContext();
        // The main page is looked up in the app-context cache under its class simple name plus
        // params[0]; if no entry is found, the hole-list cache is skipped.
        ResultLoadMainPage loadMainPage = (ResultLoadMainPage) VooCache.get(appcontext).getAsObject(ResultLoadMainPage.class.getSimpleName()+params[0]);
        final SimpleDateFormat sd = new SimpleDateFormat( "yyyyMMdd", Locale.CHINA );
        // Hole lists live in a separate cache in the VooCache directory, not in the app-context
        // cache used for the main page.
        final VooCache cache = VooCache.get( DirUtils.getOrCreateDir(appcontext,"VooCache") );
        // The key joins the two ids with no separator, so params {"12","7"} give
        // "ResultBranchList127".
        final String cacheKey = "ResultBranchList"+params[0]+params[1];
        if(loadMainPage != null && VipStatus.isMainPageVip(loadMainPage)){
            ResultBranchList list = (ResultBranchList) cache.getAsObject(cacheKey);
            if(list != null){
                List<Branch> holes = list.Holes;
                // A cached list counts only if it has holes and its date string equals today's
                // yyyyMMdd; a list saved on an earlier day fails this check and a new request is
                // made.
                if(holes != null && holes.size() > 0 && sd.format(new Date()).equals( list.date ) ){
                    // On a hit both callbacks run at once on the calling thread, onSuccess then
                    // onFinish, and no request is sent.
                    callback.onSuccess( list );
                    callback.onFinish();
                    return;
                }
            }
        }

        PostRequest request = NetWorkManager.path( "viper/getHoleList" ).postJson( strParam );

        NetworkCallback<ResultBranchList> temcallback = new NetworkCallback<ResultBranchList>() {
            @Override
            public void onSuccess( ResultBranchList bean ) {
                // Stamps the reply with the course id and today's date before caching, so the date
                // check above can accept it later; the caller receives the same stamped object.
                bean.courseId = params[1];
                bean.date = sd.format( new Date() );
                cache.put( cacheKey, bean );
                callback.onSuccess( bean );
            }
            @Override
            public void onError( String error ) {
                callback.onError( error );
            }

            @Override
            public void onFail( Object errorBean ) {
                // The error bean from the request is not passed on, so the caller's onFail
                // receives null.
                callback.onFail( null );
            }
            @Override
            public void onFinish() {
                callback.onFinish();
            }
        };

        request.execute( ResultBranchList.class, temcallback );
    }

    /**
     * 查询附近高尔夫球场	//viper/getNearbyCourseList
     */
    public void getNearbyCourseList( NetworkCallback<ResultCourseList> callback, String... params ){
        String strParam = JsonRequestBuilder.buildRequest( locationRegionKeys, params,"User" );
        NetWorkManager.path( "viper/getNearbyCourseList" ).postJson( strParam ).execute( ResultCourseList.class, callback );
    }

    /**
     * 返回附近的全量球场信息	//viper/getNearbyFullCourseList
     */
    public void getNearbyFullCourseList(NetworkCallback<ResultCourseList> callback,String... params){
        // Same result type as getNearbyCourseList, but with an inline key list that adds Page.
        String strParam = JsonRequestBuilder.buildRequest(  new String[]{"UserId", "Longitude", "Latitude", "Page"}, params,"User" );
        NetWorkManager.path( "viper/getNearbyFullCourseList" ).postJson( strParam ).execute( ResultCourseList.class,callback );
    }

    public void getNewHoleList( final NetworkCallback<ResultBranchList> callback,final String... params ){
        String strParam = JsonRequestBuilder.buildRequest( userCourseKeys, params,"Branch" );
        Context appcontext = SmartHelperApplication.getAppContext();
        final SimpleDateFormat sd = new SimpleDateFormat( "yyyyMMdd", Locale.CHINA );
        final VooCache cache = VooCache.get( DirUtils.getOrCreateDir(appcontext,"VooCache") );
        final String cacheKey = "ResultBranchList"+params[0]+params[1];
        // Same key and date rules as getHoleList but with no VIP check, so any non-empty list
        // cached today is returned.
        ResultBranchList list = (ResultBranchList) cache.getAsObject(cacheKey);
        if(list != null){
            List<Branch> holes = list.Holes;
            if(holes != null && holes.size() > 0 && sd.format(new Date()).equals( list.date)){
                callback.onSuccess( list );
                callback.onFinish();
                return;
            }
        }
        // Fetches from viper/getNewHoleList but stores under the same key as getHoleList, so the
        // two methods read each other's entries.
        PostRequest request = NetWorkManager.path( "viper/getNewHoleList" ).postJson( strParam );

        NetworkCallback<ResultBranchList> temcallback = new NetworkCallback<ResultBranchList>() {
            @Override
            public void onSuccess( ResultBranchList bean ) {
                bean.courseId = params[1];
                bean.date = sd.format( new Date() );
                cache.put( cacheKey, bean );
                callback.onSuccess( bean );
            }
            @Override
            public void onError( String error ) {
                callback.onError( error );
            }

            @Override
            public void onFail( Object errorBean ) {
                // As in getHoleList, the caller's onFail receives null rather than the error bean.
                callback.onFail( null );
            }
            @Override
            public void onFinish() {
                callback.onFinish();
            }
        };

        request.execute( ResultBranchList.class,temcallback );

    }


    /**
     * 薇普未完赛的赛事	//viper/getUnfinishedMatches
     */
    public void getUnfinishedMatches( NetworkCallback<ResultUnfinishedMatches> callback,String... params){
        String strParam = JsonRequestBuilder.buildRequest( userLanguageKeys, params,"User" );
        NetWorkManager.path( "viper/getUnfinishedMatches" ).postJson( strParam ).execute( ResultUnfinishedMatches.class, callback );
    }


    /**
     * viper主页接口	//viper/loadMainPage
     */
    public void loadMainPage( NetworkCallback<ResultLoadMainPage> callback, String... params ){
        String strParam = JsonRequestBuilder.buildRequest( userConfigKeys, params,"User" );
        // loadMainPage is the only viper call here that turns on the request cache flag.
        NetWorkManager.path( "viper/loadMainPage" ).cache( true ).postJson( strParam ).execute( ResultLoadMainPage.class, callback );
    }


    /**
     * 球场名查询	//viper/queryCourseByName
     * 找球场
     */
    public void queryCourseByName( NetworkCallback<ResultCourseList> callback, String... params ){
        // queryCourseByName and queryFullCourseByName both use the Score label and return
        // ResultCourseList; the full variant lists its six keys inline, ending with Page.
        String strParam = JsonRequestBuilder.buildRequest(  userCourseRegionKeys, params,"Score" );
        NetWorkManager.path("viper/queryCourseByName").postJson( strParam ).execute( ResultCourseList.class, callback );
    }

    //获取全量的球场列表
    public void queryFullCourseByName( NetworkCallback<ResultCourseList> callback, String... params ){
        String strParam = JsonRequestBuilder.buildRequest(  new String[]{"UserId", "Name", "CountryId", "Longitude", "Latitude", "Page"}, params,"Score" );
        NetWorkManager.path("viper/queryFullCourseByName").postJson( strParam ).execute( ResultCourseList.class, callback );
    }




    private static class LazyHolder {
        private static final ViperAction INSTANCE = new ViperAction();
    }

    private ViperAction () {}





}
