/*
 * Serializable holder of an id with its ossKey and ossUrl strings.
 */
package com.meltatec.community.model;

import java.io.Serializable;

public class PictureModel implements Serializable {

    public String id;
    public String ossKey;
    public String ossUrl;
}
