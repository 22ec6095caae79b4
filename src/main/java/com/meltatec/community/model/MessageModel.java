package com.meltatec.community.model;

/**
 * The extras of a push notification (JPush EXTRA_EXTRA, or the intent data on Huawei/Honor):
 * click2url is the page the click opens.
 */
public class MessageModel {
    public String click2url;
}
