/*
 * Common response envelope parsed by Gson; code 0 means success in BaseService.
 */
package com.valrera.android.xsbusi.module;

public class BaseRespBean {

    public int code;

    public String msg;

}
