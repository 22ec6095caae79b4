/*
 * Plain field holder, where exp is an int, face an untyped Object, and scope a list of strings.
 */
package com.meltatec.community.model;

import java.util.List;

public class CheckTokenModel {

    public String user_name;
    public String name;
    public String client_id;
    public int exp;
    public String user_id;
    public String login_name;
    public String login_type;
    public String belong_to;
    public Object face;
    public List<String> scope;

}
