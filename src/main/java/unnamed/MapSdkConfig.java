/*
 * Holds map SDK settings in one lazily created instance: a language, an integer protocol choice,
 * and connect and read timeouts that both default to 20*1000. The static init methods pass the
 * context and flags to the service library together with SdkInfoProvider.get(false), and setApiKey
 * stores the key through ApiKeyHolder rather than on this object.
 */
package unnamed;

import android.content.Context;

/**
 * 初始化SDK,设置语言、超时时间、协议、apikey
 */

public class MapSdkConfig {

    public static MapSdkConfig instance;
    public String language = "zh-CN";
    public int protocol = 1;
    public int connectTimeout = 20*1000;
    public int readTimeout = 20*1000;

    public static MapSdkConfig getInstance() {
        if(instance==null){
            instance = new MapSdkConfig();
        }
        return instance;
    }

    /**
     * Both init methods are static synchronized, so concurrent calls run one after another.
     */
    public static synchronized void initSdk(Context context, boolean b) {
        com.amap.api.col.s.cf.i(context, b, SdkInfoProvider.get(false));
    }

    public static synchronized void initSdkWithFlags(Context context, boolean b, boolean b1) {
        com.amap.api.col.s.cf.j(context, b, b1, SdkInfoProvider.get(false));
    }

    /**
     * 获取语言类型
     * @return {@link String}
     */
    public String getLanguage() {
        return language;
    }

    /**
     * 获取http协议
     */
    public int getProtocol() {
        return protocol;
    }

    /**
     * <p> 获取网络连接超时时间</p>
     */
    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * <p> 获取读取超时时间</p>
     */
    public int getReadTimeout() {
        return readTimeout;
    }

    public void setApiKey(String apikey) {
        ApiKeyHolder.setKey(apikey);
    }
}
