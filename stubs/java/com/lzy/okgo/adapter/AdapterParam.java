/* Stand-in for OkGo 3 (com.lzy.okgo): how an adapted call is run. */
package com.lzy.okgo.adapter;

public class AdapterParam {
    public boolean isAsync = true;
}
