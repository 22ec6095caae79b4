/*
 * Holds a callback string, a func string and a nested ParamsBean of optional values, all with no
 * behavior. Both classes implement Serializable, so an instance and its params can be written out
 * together. Many ParamsBean fields carry initial values, so a field that is never set reads as
 * that default instead of null.
 */
package com.meltatec.community.model;

import java.io.Serializable;

public class WebModel implements Serializable {
    public String  callback;
    public String  func;
    /**
     * Static, so one value is shared by every instance, and it is not written when an instance is
     * serialized.
     */
    public static String paramsString;
    public ParamsBean params;

    /**
     * Fields with initializers read as empty strings, zero or fixed sample text when unset, while
     * those without stay null, or 0 for the int fields.
     */
    public static class ParamsBean implements Serializable {
        public  String companyCode="";                  // 公司CODE.选传
        public String webString1= "";
        public String images= "";
        public int navBarHidden= 0;                     // 隐藏标题栏1. 显示0
        public int needExitBtn = 0;                     // 显示导航栏左上放的关闭按钮:1 否则 0
        public String title= "";                        // 头部显示的内容,必传
        public String lang = "";                        // 语言的类型 传zh_CN - 简体 en_US - 英文 zh_TW - 繁体
        public String packageName = "";                 // 调用源APP包名
        public String imgCount = "";
        public String appCode = "";
        public String uploadImgUrl = "";
        public String titles = "";                      // 右上角显示的图标数组
        public String url;                              // 传入的网址url
        public String imageBtn = "";
        public int num;
        public String badgeNum;                          // 数量
        public int completeValue;                        // 进度百分比值
        public String value;

        public String show;
        public String msg;
        public int countTime;

        public String desc;
        public String icon;

        public String assessmentIndexCode;
        public String text = "打卡成功";                  // 打卡文字
        /**
         * Boxed Integers stay null when unset, unlike the int fields that default to 0, so an
         * absent colour value can be told apart from zero.
         */
        public Integer rValue, gValue, bValue;
        public String homeName;                         // 模块A名字
        public String homeURL;                          // 模块A WebView
        public String messageName;                      // 模块B名字
        public String messageURL;                       // 模块B WebView
        public String myName;                           // 模块C名字
        public String myURL;                            // 模块C WebView
        public String callNowViewJs;
        public String callLastViewJs;
        /**
         * Also a boxed Integer, so null means no colour was given.
         */
        public Integer setStatusBarColor;               // 状态栏的颜色
        public String mode;                             // 模式
        public String fromClientId;
        public String path;                             // 防止添加的路径
        public String orgId;
        public String memberId;
        public String userName;
        public String password;
        public String token;
        public String businessId;
        public String refreshIdentifier = "";           // 订单或者刷新标头的唯一标识
        /**
         * These timestamps and the task fields below start with fixed sample strings, so an object
         * that never sets them still carries these values rather than empty text.
         */
        public String startTimeStamp = "1566900540000";
        public String endTimeStamp = "1566896940000";
        public String taskPlace = "Guagnzhou";
        public String taskRemark = "Mark";
        public String taskTheme = "Title";
        public String tipsTime = "1566900540000";
        public String countTitle;
        public String username;

        public String titleRgb;         // 状态栏,顶部标题区域的颜色
        public String bgRgb;            // 状态栏底部白色边线的颜色背景颜色
        public String datetime;
        /**
         * Defaults to "female" unless a value is assigned.
         */
        public String gender = "female";
        public String type;
        public String key;
        public String className;
    }
}
