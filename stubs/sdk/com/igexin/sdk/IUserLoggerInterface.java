// Stand-in for GeTui's debug-log callback (com.igexin.sdk.IUserLoggerInterface).
package com.igexin.sdk;

public interface IUserLoggerInterface {
    void log(String message);
}
