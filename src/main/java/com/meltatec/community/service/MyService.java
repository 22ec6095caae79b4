/*
 * Empty subclass of JCommonService; its constructor adds nothing.
 */
package com.meltatec.community.service;

import cn.jpush.android.service.JCommonService;

public class MyService extends JCommonService
{

    public MyService()
    {
    }
}
