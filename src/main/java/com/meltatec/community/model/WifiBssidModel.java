/*
 * Holds an SSID and BSSID pair as two plain public strings.
 */
package com.meltatec.community.model;

public class WifiBssidModel {

    public String SSID ;

    public String BSSID ;
}
