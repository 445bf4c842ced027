// Page side of the bridge: window.WebViewJavascriptBridge (init, registerHandler, callHandler, send).
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var handlers = {};
    var callbacks = {};
    var uniqueId = 1;

    function toText(data) {
        if (data === undefined || data === null) {
            return '';
        }
        return typeof data === 'string' ? data : JSON.stringify(data);
    }

    function callHandler(handlerName, data, responseCallback) {
        if (typeof data === 'function') {
            responseCallback = data;
            data = null;
        }
        var callbackId = '';
        if (responseCallback) {
            callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            callbacks[callbackId] = responseCallback;
        }
        window.NativeBridge.callNative(handlerName || '', toText(data), callbackId);
    }

    function _handleMessageFromNative(message) {
        if (message.responseId) {
            var callback = callbacks[message.responseId];
            delete callbacks[message.responseId];
            if (callback) {
                callback(message.responseData);
            }
            return;
        }
        var callbackId = message.callbackId;
        var respond = function (responseData) {
            if (callbackId) {
                window.NativeBridge.response(callbackId, toText(responseData));
            }
        };
        var handler = message.handlerName ? handlers[message.handlerName] : bridge._messageHandler;
        if (handler) {
            handler(message.data, respond);
        }
    }

    var bridge = {
        init: function (messageHandler) {
            bridge._messageHandler = messageHandler;
        },
        registerHandler: function (handlerName, handler) {
            handlers[handlerName] = handler;
        },
        callHandler: callHandler,
        send: function (data, responseCallback) {
            callHandler('', data, responseCallback);
        },
        _handleMessageFromNative: _handleMessageFromNative
    };
    window.WebViewJavascriptBridge = bridge;
    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('WebViewJavascriptBridgeReady');
    document.dispatchEvent(readyEvent);
})();
