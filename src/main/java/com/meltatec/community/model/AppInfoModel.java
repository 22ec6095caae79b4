/*
 * Plain holder of three public string fields, with no behavior.
 */
package com.meltatec.community.model;

public class AppInfoModel {

    public String versionCode;
    public String mpmBuglyKey;
    public String mpmGaodeKey;
}
