/*
 * Keeps one shared manager for the WeChat SDK handle, creates and registers that handle on first
 * use, and sends login authorization requests through it.
 */
package com.caldelio.common.utils;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatManager {
	/*
	 * 对外接口注册
	 */
	public IWXAPI api;
	public static WechatManager instance;

	/**
	 * The outer null test skips the lock once the instance exists, and the inner test stops two
	 * threads that both passed it from each creating one.
	 */
	public static WechatManager getInstance() {
		if (instance == null) {
			synchronized (WechatManager.class) {
				if (instance == null) {
					instance = new WechatManager();
				}
			}
		}
		return instance;
	}

	/**
	 * The first Context passed creates the handle, and later calls reuse it and ignore their
	 * Context.
	 */
	public IWXAPI getApi(Context mContext) {
		if (null == api) {
			this.registerApi(mContext);
		}
		return api;
	}

	public void registerApi(Context mContext) {
		/* 通过WXAPIFactory工厂获取IWXAPI的实例 */
		api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true);
		/* 将应用注册到微信 */
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	public void sendLoginRequest(Context mContext) {

		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		getApi(mContext).sendReq(req);
	}

}
