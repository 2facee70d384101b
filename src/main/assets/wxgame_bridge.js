// The page's side of the game bridge. The game calls messageHandler(msg) with its events, which
// reach the page as "wxgamemessage" events on document, and invokeCallbackHandler(id, result) with
// the answer to a request the page made through invoke(param, callback).
(function () {
    if (window.WxGameJsCoreBridge) {
        return;
    }
    var callbacks = {};
    var nextId = 1;
    window.WxGameJsCoreBridge = {
        invoke: function (param, callback) {
            var id = 0;
            if (callback) {
                id = nextId++;
                callbacks[id] = callback;
            }
            WxGameJsBridge.invoke(JSON.stringify(param), id);
        },
        messageHandler: function (msg) {
            document.dispatchEvent(new CustomEvent("wxgamemessage", {detail: msg}));
        },
        invokeCallbackHandler: function (id, result) {
            var callback = callbacks[id];
            delete callbacks[id];
            if (callback) {
                callback(result);
            }
        }
    };
})();
