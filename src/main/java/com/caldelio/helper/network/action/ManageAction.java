/*
 * Exposes the single manage/upWaiting request through a lazily created instance; despite its name,
 * newInstance returns the same object on every call.
 */
package com.caldelio.helper.network.action;

import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.helper.network.NetWorkManager;
import com.caldelio.helper.network.NetworkCallback;

public class ManageAction {

    public static ManageAction newInstance() {
        return SingletonHolder.instance;
    }


    /**
     * 加入排队组	//manage/upWaiting
     */
    public void upWaiting( NetworkCallback<String> callback,String ... params){
        // The key list is written as ApiParamKeys.fairwayKeys because this class does not
        // implement that interface; the reply arrives as a String.
        String strParam = JsonRequestBuilder.buildRequest( ApiParamKeys.fairwayKeys, params,"User");
        NetWorkManager.path( "manage/upWaiting" ).postJson( strParam ).execute( String.class,callback );
    }



    private static class SingletonHolder {
        public static final ManageAction instance = new ManageAction();
    }

    private ManageAction(){

    }

}
