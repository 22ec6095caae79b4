/*
 * Plain holder of login account fields: four boolean account status flags, isRelated and
 * isValidated as ints, and profile, face and companycode left as untyped Object values.
 */
package com.meltatec.community.model;

public class IsLoginModel {

    public String id;
    public String password;
    public String loginname;
    public String username;
    public String logintype;
    public boolean accountNonExpired;
    public boolean accountNonLocked;
    public boolean credentialsNonExpired;
    public boolean enabled;
    public String belongto;
    public String mobile;
    public String lang;
    public String name;
    public int isRelated;
    public int isValidated;
    public Object profile;
    public Object face;
    public Object companycode;
    public String usercenterUrl;
}
