/*
 * Stand-in for JsBridge's CallBackFunction: carries a handler's answer back to the other side.
 */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
