package com.galmeto.sysreadout.monitor;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server side: subclasses supply exec, readFile and resolve. Code 5 is answered here directly.
 */
public abstract class IShellService$Stub extends Binder implements IShellService {
    public static final int initialized = 0;

    @Override public final IBinder asBinder() {
        return this;
    }

    @Override public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes 1 to 16777215 must begin with the token the proxy writes. Other codes skip the
        // check.
        if (code >= 1 && code <= 16777215) data.enforceInterface("com.galmeto.sysreadout.monitor.IShellService");
        // Answers with the descriptor and reads no arguments.
        if (code == 1598968902) {
            reply.writeString("com.galmeto.sysreadout.monitor.IShellService");
            return true;
        }
        if (code == 2) {
            // Reads in the proxy's write order: command, then timeout.
            String result = exec(data.readString(), data.readLong());
            reply.writeNoException();
            reply.writeString(result);
        } else if (code == 3) {
            String result2 = readFile(data.readString());
            reply.writeNoException();
            reply.writeString(result2);
        } else if (code == 4) {
            String result3 = resolve(data.readString());
            reply.writeNoException();
            reply.writeString(result3);
        } else if (code == 5) {
            // Replies 2 without calling protocol().
            reply.writeNoException();
            reply.writeInt(2);
        } else {
            if (code != 16777115) {
                // Codes not handled here fall back to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            }
            // Stop the worker pools and terminate this helper process.
            ShellExec.readers.shutdownNow();
            ShellExec.lookups.shutdownNow();
            System.exit(0);
            // System.exit does not return, so this throw only ends the branch.
            throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
        }
        return true;
    }
}
