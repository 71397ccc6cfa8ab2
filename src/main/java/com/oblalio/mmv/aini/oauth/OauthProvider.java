/*
 * Lazily creates one shared OauthLoginImpl through a holder class that the JVM initialises on the
 * first getInstance call.
 */
package com.oblalio.mmv.aini.oauth;

/**
 * @Description: 第三方登陆接口的单例提供类
 */
public class OauthProvider {

    public static OauthLogin getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static OauthLogin instance = new OauthLoginImpl();
    }

}
