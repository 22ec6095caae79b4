/*
 * Serializable field holder in which both times are strings and phoneLength is the only int.
 */
package com.meltatec.community.model;

import java.io.Serializable;

public class CountryCodeModel implements Serializable {

    public String createTime;
    public String countryCode;
    public String countryName;
    public String lastModTime;
    public String id;
    public int phoneLength;



}
