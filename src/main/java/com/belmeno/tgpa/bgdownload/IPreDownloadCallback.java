/*
 * One-way notification channel from the service back to its client, carrying a state string and a
 * message string. Stub is what the receiving side extends to handle onCallback. Proxy is what the
 * sending side gets from asInterface for a remote binder, and it writes the two strings into a
 * transaction in the order Stub reads them.
 */
package com.belmeno.tgpa.bgdownload;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback of {@link IPreDownloadService}, in the form AIDL generates.
 */
public interface IPreDownloadCallback extends IInterface {

    void onCallback(String state, String message) throws RemoteException;

    abstract class Stub extends Binder implements IPreDownloadCallback {
        /**
         * Must match on both sides: the Proxy writes it as the interface token and Stub checks it
         * before reading arguments.
         */
        private static final String DESCRIPTOR = "com.belmeno.tgpa.bgdownload.IPreDownloadCallback";
        static final int TRANSACTION_onCallback = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder with a local implementation is returned as is, and a
         * remote one is wrapped in a Proxy.
         */
        public static IPreDownloadCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPreDownloadCallback) {
                return (IPreDownloadCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onCallback:
                    // Rejects a parcel whose token is not this interface before any argument is
                    // read.
                    data.enforceInterface(DESCRIPTOR);
                    // State is read first, then message, the order the Proxy writes them.
                    this.onCallback(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IPreDownloadCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onCallback(String state, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(state);
                    data.writeString(message);
                    // Flag 0 makes the call synchronous, so the caller waits until the handler
                    // returns.
                    mRemote.transact(TRANSACTION_onCallback, data, reply, 0);
                    // Rethrows an exception that the remote handler wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
