/*
 * Enumerates three profile constants, dev, test and prod, carrying no extra data.
 */
package com.meltatec.community.networks;

public enum Profile {

    dev, test, prod

}
