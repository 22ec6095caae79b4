/*
 * Plain holder for a pop-up message; every field is a String, ids included, and title, picUrl and
 * clickUrl sit beside the fields in the sample.
 */
package com.meltatec.community.model;

public class MessagePopModel {
    /**
     * msgText : 测试信息2222
     * style : 0
     * msgType : 0
     * clientId : 1
     * orgId : 222
     * id : 1
     * payloadDataId : 1
     */
    public String msgText;
    public String style;
    public String msgType;
    public String clientId;
    public String orgId;
    public String id;
    public String payloadDataId;



    public String title;
    public String picUrl;
    public String clickUrl;
}
