package com.tencent.salmon.pingpong;

import com.spotify.jni.NativeObject;
import com.tencent.salmon.TLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * All the ping pong services in this SDK.
 * Step 1. {@link #Connection()} to create connection.
 * Step 2. {@link #register(ServicesListener)} to register listener.
 * Step 3. {@link #connect(String, String, byte[], HashMap)} to connect server
 * .
 */
@SuppressWarnings("unused")
public final class Connection extends NativeObject {

    /**
     * Returned by send when nothing was sent; no request listener is kept for it.
     */
    public static final long SEQUENCE_INVALID = 0;
    private static final String TAG = "Connection";
    /**
     * Maps the native pointer to its Connection so the static callbacks can find it; an entry
     * keeps the connection reachable until destroy.
     */
    private static final Map<Long, Connection> sConns = new ConcurrentHashMap<>();
    private final AtomicBoolean isValid;
    private final Map<Long, RequestListener> reqListeners = new ConcurrentHashMap<>();
    private ServicesListener listener = null;

    public Connection() {
        // Registered in sConns before isValid exists; a callback during construction already finds
        // this object.
        nPtr = createNativeConnection();
        sConns.put(nPtr, this);
        isValid = new AtomicBoolean(true);
    }

    /**
     * Callbacks for a pointer not in sConns, e.g. after destroy, are dropped.
     */
    static void dispatchOnConnect(long ptr, int err, ConnInfo info) {
        TLog.d(TAG, "dispatchOnConnect, ptr=" + ptr + ", code=" + err + ", info=" + info);
        Connection conn = sConns.get(ptr);
        if (conn != null && conn.listener != null) {
            conn.listener.onOpenConn(err, info);
        }
    }

    static void dispatchOnReply(long ptr, int errCode, ConnResponse res) {

        try {
            // Native code fills only the string forms; an unparsable seq becomes SEQUENCE_INVALID
            // and an unparsable timeout becomes 0.
            res.seq = Long.parseLong(res.seqStr);
        } catch (NumberFormatException ex) {
            TLog.d(TAG, "dispatchOnReply, parse seq failed, ex=" + ex);
            res.seq = Connection.SEQUENCE_INVALID;
        }

        try {
            res.timeOut = Long.parseLong(res.timeoutStr);
        } catch (NumberFormatException ex) {
            TLog.d(TAG, "dispatchOnReply, parse timetout failed, ex=" + ex);
            res.timeOut = 0;
        }

        TLog.d(TAG, "dispatchOnReply, ptr=" + ptr + ", code=" + errCode + ", res=" + res);
        Connection conn = sConns.get(ptr);
        if (conn == null) return;

        final long seq = res.seq();
        // A per-request listener gets its reply once and is then removed; the service listener
        // below still gets every reply, so such a reply reaches both. The lock makes a fast reply
        // wait until send has stored the listener.
        synchronized (conn.reqListeners) {
            if (conn.reqListeners.containsKey(seq)) {
                RequestListener l = conn.reqListeners.get(seq);
                if (l != null) {
                    l.onReply(errCode, res);
                }
                conn.reqListeners.remove(seq);
            }
        }
        if (conn.listener != null) {
            conn.listener.onReply(errCode, res);
        }
    }

    static void dispatchOnRequest(long ptr, int code, ConnRequest req) {
        TLog.d(TAG, "dispatchOnRequest, ptr=" + ptr + ", code=" + code + ", req=" + req);
        Connection conn = sConns.get(ptr);
        if (conn != null && conn.listener != null) {
            conn.listener.onRequest(code, req);
        }
    }

    static void dispatchOnCloseCon(long ptr, int side, int code, String reason) {
        TLog.d(TAG, "dispatchOnCloseCon, ptr=" + ptr + ",side=" + side + ", code=" + code + ", reason=" + reason);
        Connection conn = sConns.get(ptr);
        if (conn != null && conn.listener != null) {
            conn.listener.onCloseConn(side, code, reason);
        }
    }

    @Override
    public void destroy() {
        // Removed from the map first, so callbacks arriving during teardown are ignored;
        // afterwards every public method throws IllegalStateException.
        sConns.remove(nPtr);
        destroyNativeConnection();
        isValid.set(false);
    }

    /**
     * connect to the server.
     */
    public void connect(String url, String business, byte[] authData, HashMap<String, String> businessData) {
        checkValid();
        nativeConnect(url, business, authData, businessData);
    }

    /**
     * Send a request; the listener, if any, gets the reply with the returned sequence.
     */
    public long send(ConnRequest req, RequestListener l) {
        checkValid();
        // Held until the listener is stored, so a reply dispatched meanwhile waits for it.
        synchronized (reqListeners) {
            long ret = nativeSend(req);
            // A listener is kept only for a valid sequence; for SEQUENCE_INVALID it is never called.
            if (ret != Connection.SEQUENCE_INVALID && l != null) {
                reqListeners.put(ret, l);
            }
            return ret;
        }
    }

    /**
     * Reply a response to the server.
     */
    public long reply(ConnResponse res) {
        checkValid();
        return nativeReply(res);
    }

    /**
     * close connection
     */
    public void close(int code, String reason) {
        checkValid();
        nativeDisconnect(code, reason);
    }

    /**
     * ping interval
     */
    public void wsPingInterval(int interval) {
        checkValid();
        nativeWsPingInterval(interval);
    }

    /**
     * set extra http headers
     */
    public void extraHttpHeader(HashMap<String, String> httpHeaders) {
        checkValid();
        nativeExtraHttpHeader(httpHeaders);
    }

    /**
     * register listener
     */
    public void register(ServicesListener l) {
        checkValid();
        // Replaces any previous listener; null stops the service callbacks.
        listener = l;
    }

    /**
     * throws if this connection has been destroyed
     */
    private void checkValid() {
        // Every public method except destroy calls this first.
        if (!isValid.get()) {
            throw new IllegalStateException("The services is invalid.");
        }
    }

    private native long createNativeConnection();

    private native void destroyNativeConnection();

    private native void nativeConnect(final String url,
                                      final String business,
                                      final byte[] authData,
                                      final HashMap<String, String> businessData);

    private native long nativeSend(final ConnRequest req);

    private native long nativeReply(final ConnResponse res);

    private native void nativeDisconnect(int code, String reason);

    private native void nativeWsPingInterval(int interval);

    private native void nativeExtraHttpHeader(HashMap<String, String> httpHeaders);

}
