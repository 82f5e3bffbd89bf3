/* Stand-in for the JsBridge library (not served here): a WebView whose page reaches named Java handlers through window.WebViewJavascriptBridge. */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {
    /**
     * The page-side bridge is built inline here; the JsBridge library loads its
     * WebViewJavascriptBridge.js from assets instead.
     */
    private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var cbs={},hs={},n=0,dh;var b=window.WebViewJavascriptBridge={"
            + "init:function(h){dh=h;},registerHandler:function(name,h){hs[name]=h;},"
            + "callHandler:function(name,data,cb){var id='';if(cb){id='cb_'+(++n);cbs[id]=cb;}"
            + "_jsbridge.call(name||'',data==null?null:(typeof data=='string'?data:JSON.stringify(data)),id);},"
            + "send:function(data,cb){b.callHandler('',data,cb);},"
            + "_reply:function(id,data){var c=cbs[id];delete cbs[id];if(c)c(data);},"
            + "_fromJava:function(name,data,id){var h=name?hs[name]:dh;if(h)h(data,function(r){if(id)_jsbridge.reply(id,r==null?null:String(r));});}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');e.bridge=b;document.dispatchEvent(e);})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler = new DefaultHandler();
    private List<String> startupScripts = new ArrayList<>();
    private int callbackCount;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsInterface(), "_jsbridge");
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    public void send(String data) {
        callHandler("", data, null);
    }

    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        String id = "";
        if (callBack != null) {
            id = "java_cb_" + (++callbackCount);
            callbacks.put(id, callBack);
        }
        runScript("WebViewJavascriptBridge._fromJava(" + JSONObject.quote(handlerName) + "," + (data == null ? "null" : JSONObject.quote(data)) + "," + JSONObject.quote(id) + ")");
    }

    void onPageLoaded() {
        evaluateJavascript(BRIDGE_JS, null);
        if (startupScripts != null) {
            for (String s : startupScripts) {
                evaluateJavascript(s, null);
            }
            startupScripts = null;
        }
    }

    private void runScript(String script) {
        if (startupScripts != null) {
            startupScripts.add(script);
        } else {
            evaluateJavascript(script, null);
        }
    }

    class JsInterface {
        @JavascriptInterface
        public void call(final String handlerName, final String data, final String callbackId) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler h = handlerName == null || handlerName.isEmpty() ? defaultHandler : handlers.get(handlerName);
                    if (h == null) {
                        return;
                    }
                    h.handler(data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String response) {
                            if (callbackId != null && !callbackId.isEmpty()) {
                                runScript("WebViewJavascriptBridge._reply(" + JSONObject.quote(callbackId) + "," + (response == null ? "null" : JSONObject.quote(response)) + ")");
                            }
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void reply(final String callbackId, final String data) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    CallBackFunction f = callbacks.remove(callbackId);
                    if (f != null) {
                        f.onCallBack(data);
                    }
                }
            });
        }
    }
}
