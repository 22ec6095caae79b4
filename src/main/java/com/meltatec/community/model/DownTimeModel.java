/*
 * Holds a single public string field, code, with no behavior.
 */
package com.meltatec.community.model;

public class DownTimeModel {

    public String  code;

}
