/*
 * Subclasses the com.igexin.sdk PushService and adds no behaviour of its own.
 */
package com.meltatec.community.service;

import com.igexin.sdk.PushService;

public class GTPushService extends PushService {

}
