/*
 * Serializable record of a login result: tokens, scope, expiry count and user identity, with lang
 * starting as "zh_CN" and face typed Object so it takes a value of any type.
 */
package com.meltatec.community.model;

import java.io.Serializable;

public class LoginModel implements Serializable {

    private static final long serialVersionUID = 6214918134400113168L;

    public String lang = "zh_CN";

    public String company_code;

    public String belong_to;

    public String login_name;

    public String login_type;

    public String access_token;

    public String token_type;

    public String refresh_token;

    public String scope;

    public String user_id;

    public String user_name;

    public String name;

    public int expires_in;

    public Object face;
}
