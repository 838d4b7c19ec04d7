package com.galmeto.sysreadout.monitor;

import android.os.IBinder;
import android.os.Parcel;

/**
 * Client side: each call marshals into a Parcel and blocks on mRemote until the stub replies.
 */
public final class IShellService$Stub$Proxy implements IShellService {
    public IBinder mRemote;

    @Override public IBinder asBinder() {
        return this.mRemote;
    }

    /**
     * Writes command, then timeout. The stub reads them in that order under code 2, so both sides
     * must change together.
     */
    @Override public final String exec(String command, long timeoutMillis) {
        try {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // Must match the descriptor the stub checks with enforceInterface, or the call is
                // rejected.
                data.writeInterfaceToken("com.galmeto.sysreadout.monitor.IShellService");
                data.writeString(command);
                data.writeLong(timeoutMillis);
                this.mRemote.transact(2, data, reply, 0);
                // Rethrows any exception the remote side reported, before the result is read.
                reply.readException();
                String _result = reply.readString();
                reply.recycle();
                data.recycle();
                return _result;
            } catch (Throwable th) {
                // Both parcels are recycled on failure too, then the original error is rethrown.
                reply.recycle();
                data.recycle();
                throw th;
            }
        } catch (Throwable rethrow) {
            throw sneakyThrow(rethrow);
        }
    }

    /**
     * The stub shown always answers 2 for code 5.
     */
    @Override public final int protocol() {
        try {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.galmeto.sysreadout.monitor.IShellService");
                this.mRemote.transact(5, data, reply, 0);
                reply.readException();
                int _result = reply.readInt();
                reply.recycle();
                data.recycle();
                return _result;
            } catch (Throwable th) {
                reply.recycle();
                data.recycle();
                throw th;
            }
        } catch (Throwable rethrow) {
            throw sneakyThrow(rethrow);
        }
    }

    @Override public final String readFile(String path) {
        try {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.galmeto.sysreadout.monitor.IShellService");
                data.writeString(path);
                this.mRemote.transact(3, data, reply, 0);
                reply.readException();
                String _result = reply.readString();
                reply.recycle();
                data.recycle();
                return _result;
            } catch (Throwable th) {
                reply.recycle();
                data.recycle();
                throw th;
            }
        } catch (Throwable rethrow) {
            throw sneakyThrow(rethrow);
        }
    }

    /**
     * Code 4. The stub reads exactly one string for it.
     */
    @Override public final String resolve(String command) {
        try {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.galmeto.sysreadout.monitor.IShellService");
                data.writeString(command);
                this.mRemote.transact(4, data, reply, 0);
                reply.readException();
                String _result = reply.readString();
                reply.recycle();
                data.recycle();
                return _result;
            } catch (Throwable th) {
                reply.recycle();
                data.recycle();
                throw th;
            }
        } catch (Throwable rethrow) {
            throw sneakyThrow(rethrow);
        }
    }

    /** Rethrows any throwable (including checked ones) without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so checked errors such as RemoteException pass through
        // undeclared. Callers write throw only to end the path.
        throw (T) thrown;
    }
}
