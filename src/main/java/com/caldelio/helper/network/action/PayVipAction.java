/*
 * Sends the VIP payment and status requests, each through one method that packs its positional
 * arguments with a key list and a label, posts them to a PayVip path, and parses the reply into a
 * result class for the callback. Order requests use the Order label; status and price requests use
 * the User label. The class keeps no state and enforces no order among the order calls, so any
 * sequence is up to the caller.
 */
package com.caldelio.helper.network.action;

import com.caldelio.Smarthelper.career.bean.ResultGetOrderInfoAlipay;
import com.caldelio.Smarthelper.career.bean.ResultGetViperPrice;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.helper.bean.ResultGetVipStatus;
import com.caldelio.helper.bean.ResultPayOrder;
import com.caldelio.helper.bean.ResultSaveOrder;
import com.caldelio.helper.bean.ResultVipOrderInfo;
import com.caldelio.helper.network.NetWorkManager;
import com.caldelio.helper.network.NetworkCallback;

public class PayVipAction implements ApiParamKeys {
    /**
     * Returns the one instance held by LazyHolder, which is created when that class is first
     * loaded.
     */
    public static PayVipAction getInstance() {
        return LazyHolder.SINGLE_INSTANCE5;
    }


    /**
     * 取得订单相关信息	//PayVip/GetOrderInfo
     */
    public void getOrderInfo( NetworkCallback<ResultVipOrderInfo> callback, String ... params ){
        String strParam = JsonRequestBuilder.buildRequest( orderUserKeys, params ,"Order");
        NetWorkManager.path( "PayVip/GetOrderInfo" ).postJson( strParam ).execute( ResultVipOrderInfo.class,callback );
    }

    /**
     * 生成支付宝订单信息	//PayVip/getOrderInfoAlipay
     */
    public void getOrderInfoAlipay( NetworkCallback<ResultGetOrderInfoAlipay> callback,String ... params ){
        // Only the user id and the order number are sent, in that order; the reply is parsed into
        // ResultGetOrderInfoAlipay.
        String strParam = JsonRequestBuilder.buildRequest( new String[]{"UserId", "OrderNo"}, params,"Order" );
        NetWorkManager.path( "PayVip/getOrderInfoAlipay" ).postJson( strParam ).execute( ResultGetOrderInfoAlipay.class,callback );
    }


    /**
     * 查询用户的薇普状态	//PayVip/getVipStatus
     */
    public void getVipStatus( NetworkCallback<ResultGetVipStatus> callback,String... params ){
        String strParam = JsonRequestBuilder.buildRequest( userOnlyVariantKeys, params,"User" );
        NetWorkManager.path( "PayVip/getVipStatus" ).postJson( strParam ).execute( ResultGetVipStatus.class,callback );
    }

    /**
     * 获得薇普价格	//PayVip/getViperPrice
     */
    public void getViperPrice( NetworkCallback<ResultGetViperPrice> callback,String ...params){
        // Sends the user id and then the price type; the reply is parsed into ResultGetViperPrice.
        String strParam = JsonRequestBuilder.buildRequest( new String[]{"UserId", "PriceType"}, params ,"User");
        NetWorkManager.path( "PayVip/getViperPrice" ).postJson( strParam ).execute( ResultGetViperPrice.class,callback );
    }

    /**
     * 提交订单	//PayVip/PayOrder
     */
    public void payOrder( NetworkCallback<ResultPayOrder> callback,String ... params ){
        // payOrder and saveOrder both use the Order label but different key lists, orderKeys here
        // and payKeys in saveOrder, so their argument lists differ.
        String strParam = JsonRequestBuilder.buildRequest( orderKeys, params ,"Order");
        NetWorkManager.path( "PayVip/PayOrder" ).postJson( strParam ).execute( ResultPayOrder.class,callback );
    }


    /**
     * 保存订单	//PayVip/SaveOrder
     */
    public void saveOrder( NetworkCallback<ResultSaveOrder> callback,String ... params ){
        String strParam = JsonRequestBuilder.buildRequest( payKeys, params ,"Order");
        NetWorkManager.path( "PayVip/SaveOrder" ).postJson( strParam ).execute( ResultSaveOrder.class,callback );
    }

    private static class LazyHolder {
        private static final PayVipAction SINGLE_INSTANCE5 = new PayVipAction();
    }

    private PayVipAction () {}
}
