/*
 * Serializable holder for a place name with its longitude and latitude as doubles.
 */
package com.meltatec.community.model;

import java.io.Serializable;

public class LocationModel implements Serializable {

    private static final long serialVersionUID = 1512604218292960780L;

    public String locationName;

    public double longitude;

    public double latitude;

}
