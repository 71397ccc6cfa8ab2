// Stand-in for the WeChat SDK's request base (the SDK can't be had).
package com.tencent.mm.sdk.modelbase;

/**
 * Empty, unlike the SDK's request base, which carries a transaction and abstract type and bundle
 * methods.
 */
public abstract class BaseReq {
}
