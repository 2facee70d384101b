/*
 * Binder contract between a client and the pre-download service. asInterface hands back the local
 * object when the service lives in the same process, else a Proxy that marshals each call into a
 * Parcel transaction. On the service side Stub.onTransact checks the interface token, reads the
 * arguments in the order the Proxy wrote them and calls the abstract methods a service implements.
 * Every transaction uses flag 0, so a Proxy call blocks until the remote method returns, and only
 * getVersion carries a value back.
 */
package com.belmeno.tgpa.bgdownload;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the bound pre-download service, in the form AIDL generates.
 */
public interface IPreDownloadService extends IInterface {

    void registerCallback(IPreDownloadCallback callback) throws RemoteException;

    void unregisterCallback() throws RemoteException;

    void startPreDownload(String json) throws RemoteException;

    void pausePreDownload() throws RemoteException;

    void getPreDownloadFilesInfo() throws RemoteException;

    void deletePreDownloadFiles(String[] fileNames) throws RemoteException;

    int getVersion() throws RemoteException;

    abstract class Stub extends Binder implements IPreDownloadService {
        private static final String DESCRIPTOR = "com.belmeno.tgpa.bgdownload.IPreDownloadService";
        /**
         * Codes are consecutive from FIRST_CALL_TRANSACTION and shared by Stub and Proxy, so both
         * sides must agree; TRANSACTION_getVersion also bounds the token check in onTransact, so a
         * new method code placed after it would skip that check.
         */
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_startPreDownload = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_pausePreDownload = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getPreDownloadFilesInfo = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_deletePreDownloadFiles = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder with a local implementation is returned directly,
         * without marshalling.
         */
        public static IPreDownloadService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPreDownloadService) {
                return (IPreDownloadService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only this interface's own call codes require the token; INTERFACE_TRANSACTION and
            // unknown codes are handled without it.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= TRANSACTION_getVersion) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerCallback:
                    // The caller's binder is wrapped back into a callback interface; a null binder
                    // gives a null callback.
                    this.registerCallback(IPreDownloadCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_unregisterCallback:
                    this.unregisterCallback();
                    break;
                case TRANSACTION_startPreDownload:
                    this.startPreDownload(data.readString());
                    break;
                case TRANSACTION_pausePreDownload:
                    this.pausePreDownload();
                    break;
                case TRANSACTION_getPreDownloadFilesInfo:
                    this.getPreDownloadFilesInfo();
                    break;
                case TRANSACTION_deletePreDownloadFiles:
                    // Reads the array the Proxy wrote with writeStringArray.
                    this.deletePreDownloadFiles(data.createStringArray());
                    break;
                case TRANSACTION_getVersion:
                    // The only reply with a value: the no-exception marker first, then the int,
                    // the order the Proxy reads them.
                    int version = this.getVersion();
                    reply.writeNoException();
                    reply.writeInt(version);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            // All void calls share this reply, holding only the no-exception marker.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IPreDownloadService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /** Writes the interface token, lets {@code args} write the arguments, transacts and reads the reply's exception. */
            private Parcel call(int code, ParcelWriter args) throws RemoteException {
                // Both parcels come from the pool and must each be recycled exactly once.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    args.write(data);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    // On success the reply goes back unrecycled, so every caller must recycle it
                    // after reading.
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    // On failure the reply is recycled here before rethrowing, so callers only
                    // recycle on success.
                    reply.recycle();
                    throw e;
                } finally {
                    // The request parcel is not needed after transact, so it is recycled on every
                    // path.
                    data.recycle();
                }
            }

            @Override
            public void registerCallback(IPreDownloadCallback callback) throws RemoteException {
                // A null callback is sent as a null binder.
                call(TRANSACTION_registerCallback, data -> data.writeStrongBinder(callback != null ? callback.asBinder() : null)).recycle();
            }

            @Override
            public void unregisterCallback() throws RemoteException {
                call(TRANSACTION_unregisterCallback, data -> { }).recycle();
            }

            @Override
            public void startPreDownload(String json) throws RemoteException {
                call(TRANSACTION_startPreDownload, data -> data.writeString(json)).recycle();
            }

            @Override
            public void pausePreDownload() throws RemoteException {
                call(TRANSACTION_pausePreDownload, data -> { }).recycle();
            }

            @Override
            public void getPreDownloadFilesInfo() throws RemoteException {
                call(TRANSACTION_getPreDownloadFilesInfo, data -> { }).recycle();
            }

            @Override
            public void deletePreDownloadFiles(String[] fileNames) throws RemoteException {
                call(TRANSACTION_deletePreDownloadFiles, data -> data.writeStringArray(fileNames)).recycle();
            }

            @Override
            public int getVersion() throws RemoteException {
                // The int is read before the reply is recycled in the finally block.
                Parcel reply = call(TRANSACTION_getVersion, data -> { });
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }
        }

        /**
         * Lets each Proxy method pass its argument writes to call as a lambda.
         */
        private interface ParcelWriter {
            void write(Parcel data);
        }
    }
}
