/*
 * Wraps a server reply as state, msg and a payload of type T. Gson fills data with T only when
 * given the full generic type.
 */
package com.calterel.chargingpile.javabean;

import com.google.gson.annotations.Expose;

/**
 * Title: JsonHolder
 * Description: 封装server返回数据
 */
public class JsonHolder<T> {
    @Expose
    public String state; // 返回的状态
    @Expose
    public String msg;
    @Expose
    public T data;

}
