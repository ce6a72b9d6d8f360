/*
 * Stand-in for JsBridge's BridgeWebView: a WebView with a two-way message bridge between the
 * page and native handlers registered by name.
 *
 * When a page finishes loading, a small script defines window.WebViewJavascriptBridge with
 * callHandler(name, data, callback), registerHandler(name, fn), init(fn) and send(data, callback)
 * and fires the "WebViewJavascriptBridgeReady" document event. Page calls reach the handler
 * registered under that name (on the main thread) through a JavaScript interface; the handler's
 * answer goes back to the page's callback. callHandler here calls a handler the page registered,
 * and hands its answer to the given CallBackFunction.
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

    private static final String JS_INTERFACE = "MumaNativeBridge";

    private static final String BRIDGE_SCRIPT = "(function(){"
            + "if(window.WebViewJavascriptBridge)return;"
            + "var handlers={},callbacks={},seq=0,defaultHandler=null;"
            + "function str(d){return (d===undefined||d===null)?null:(typeof d==='string'?d:JSON.stringify(d));}"
            + "function callHandler(name,data,cb){var id=null;if(cb){id='js_cb_'+(++seq);callbacks[id]=cb;}"
            + JS_INTERFACE + ".send(name,str(data),id);}"
            + "window.WebViewJavascriptBridge={"
            + "init:function(h){defaultHandler=h;},"
            + "registerHandler:function(name,h){handlers[name]=h;},"
            + "callHandler:callHandler,"
            + "send:function(data,cb){callHandler('',data,cb);},"
            + "_respond:function(id,data){var cb=callbacks[id];if(cb){delete callbacks[id];cb(data);}},"
            + "_fromNative:function(name,data,id){var h=handlers[name]||defaultHandler;if(!h)return;"
            + "h(data,function(r){if(id)" + JS_INTERFACE + ".respond(id,str(r));});}"
            + "};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);"
            + "})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long nextCallbackId;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new PageSide(), JS_INTERFACE);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                evaluateJavascript(BRIDGE_SCRIPT, null);
            }
        });
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler == null) handlers.remove(handlerName);
        else handlers.put(handlerName, handler);
    }

    /** Calls the handler the page registered under handlerName; its answer goes to callBack. */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        String id = null;
        if (callBack != null) {
            id = "java_cb_" + (++nextCallbackId);
            responseCallbacks.put(id, callBack);
        }
        runJs("window.WebViewJavascriptBridge&&window.WebViewJavascriptBridge._fromNative("
                + quote(handlerName) + "," + quote(data) + "," + quote(id) + ");");
    }

    /**
     * Hands data to the native handler registered under handlerName, as a page call does.
     * Returns false when no handler has that name.
     */
    public boolean dispatchToHandler(String handlerName, String data, CallBackFunction function) {
        BridgeHandler handler = handlers.get(handlerName);
        if (handler == null) return false;
        handler.handler(data, function);
        return true;
    }

    private void runJs(final String script) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(script, null);
                }
            });
        }
    }

    private static String quote(String s) {
        return s == null ? "null" : JSONObject.quote(s);
    }

    /** The page's side: called on a WebView thread, so the work is posted to the main thread. */
    private class PageSide {
        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchToHandler(handlerName, data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String answer) {
                            if (callbackId != null) {
                                runJs("window.WebViewJavascriptBridge._respond("
                                        + quote(callbackId) + "," + quote(answer) + ");");
                            }
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void respond(final String callbackId, final String data) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    CallBackFunction callBack = responseCallbacks.remove(callbackId);
                    if (callBack != null) callBack.onCallBack(data);
                }
            });
        }
    }
}
