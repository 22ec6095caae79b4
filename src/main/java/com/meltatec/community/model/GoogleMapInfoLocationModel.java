/*
 * Keeps the latest location lookup in process-wide static fields, starting as success false, empty
 * text and an error message.
 */
package com.meltatec.community.model;

public class GoogleMapInfoLocationModel {
    /*判断其是否为真*/
    public static Boolean success = false;
    /*经纬度*/
    public static String longitude = "";
    public static String latitude = "";
    /*详细地址*/
    public static String address = "";
    /*国家*/
    public static String country = "";
    public static String message = "出错";


}
