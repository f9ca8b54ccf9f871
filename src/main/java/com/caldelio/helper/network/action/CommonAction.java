/*
 * Wraps two common endpoints in a lazily created singleton; each method packs its positional
 * arguments with a key list and a label through JsonRequestBuilder and posts the result through
 * NetWorkManager.
 */
package com.caldelio.helper.network.action;

import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.helper.network.NetWorkManager;

public class CommonAction implements ApiParamKeys {

    public static CommonAction getInstance() {
        return LazyHolder.INSTANCE;
    }


    /**
     * 上传log	//common/uploadLog
     */
    public String uploadLog(String ... params ) throws Exception {
        String strParam = JsonRequestBuilder.buildRequest( productFileKeys, params, "Log");
        // Unlike userUpos, this goes through NetWorkManager.getInstance().postJson, so its String
        // result comes straight back to the caller and any exception propagates.
        return NetWorkManager.getInstance().postJson( "common/uploadLog",strParam );
    }


    /**
     * 用户经纬度	//common/userUpos
     */
    public void userUpos( String ...params){
        String strParam = JsonRequestBuilder.buildRequest( locationLogKeys, params,"User" );
        // Passing null for both the result type and the callback means nothing here reads the
        // reply.
        NetWorkManager.path( "common/userUpos" ).postJson( strParam ).execute( null,null );
    }

    private static class LazyHolder {
        private static final CommonAction INSTANCE = new CommonAction();
    }

    private CommonAction () {}
}
