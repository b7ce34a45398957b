package com.obrovex.android.request.bean;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obrovex.android.utils.LocalDataUtil;

public class BaseBean {

    /**
     * Builds a new default Gson on each call. It skips transient and static fields and omits null
     * fields.
     */
    public String toJsonString(){
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }

    /**
     * The key is the runtime class name plus key. For example, ArticleBean with key "7" gives
     * "com.obrovex.android.request.bean.ArticleBean7". A null key uses the class name alone.
     */
    public void saveToLocal(Context context,String key){
        String keyString = this.getClass().getName();
        if (key!=null) keyString+=key;
        LocalDataUtil.setValue(context,keyString,this.toJsonString());
    }
}
