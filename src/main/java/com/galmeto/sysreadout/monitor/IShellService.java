/*
 * Binder interface between the app and a helper process reached through Shizuku, exposing three
 * string calls (exec, readFile, resolve) and a protocol number. Stub runs in the helper:
 * onTransact maps codes 2, 3 and 4 to exec, readFile and resolve, and answers code 5 itself. Proxy
 * runs on the caller side. It writes the interface token and arguments in the order the Stub reads
 * them, makes a blocking transact call and reads the reply back. The stop code shuts down the
 * shared pools ShellExec.readers and ShellExec.lookups before the process exits.
 */
package com.galmeto.sysreadout.monitor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IShellService extends IInterface {
    String exec(String command, long timeoutMillis);

    /**
     * Over binder the Stub answers code 5 with the constant 2 without calling this method, so a
     * subclass's own protocol() is seen only by local callers.
     */
    int protocol();

    String readFile(String path);

    String resolve(String ips);

    // Shizuku sends code 16777115 to stop a user service; the Stub answers it by exiting.
    default void destroy() {}

    abstract class Stub extends Binder implements IShellService {
        @Override public final IBinder asBinder() {
            return this;
        }

        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 through 16777215 must begin with this interface token, which every Proxy
            // method writes first; enforceInterface throws SecurityException on a mismatch. The
            // stop code 16777115 lies in this range too.
            if (code >= 1 && code <= 16777215) data.enforceInterface("com.galmeto.sysreadout.monitor.IShellService");
            // Descriptor query: above 16777215, so it skips the token check, and it is answered
            // with the descriptor string alone, with no no-exception header.
            if (code == 1598968902) {
                reply.writeString("com.galmeto.sysreadout.monitor.IShellService");
                return true;
            }
            // The no-exception header is written only after the implementation returns, matching
            // the Proxy's readException before it reads the result.
            if (code == 2) {
                String result = exec(data.readString(), data.readLong());
                reply.writeNoException();
                reply.writeString(result);
            } else if (code == 3) {
                String result = readFile(data.readString());
                reply.writeNoException();
                reply.writeString(result);
            } else if (code == 4) {
                String result = resolve(data.readString());
                reply.writeNoException();
                reply.writeString(result);
            } else if (code == 5) {
                reply.writeNoException();
                reply.writeInt(2);
            } else {
                // Codes this class does not handle go to Binder's own onTransact.
                if (code != 16777115) {
                    return super.onTransact(code, data, reply, flags);
                }
                // Stop the worker pools and terminate this helper process.
                ShellExec.readers.shutdownNow();
                ShellExec.lookups.shutdownNow();
                System.exit(0);
                // System.exit does not return; the throw keeps this branch from reaching the
                // return true below.
                throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
            }
            return true;
        }

        public static final class Proxy implements IShellService {
            /**
             * Must be set to the remote binder before any call; if null, transact throws
             * NullPointerException, which reaches the caller after both parcels are recycled.
             */
            public IBinder mRemote;

            @Override public IBinder asBinder() {
                return this.mRemote;
            }

            @Override public final String exec(String command, long timeoutMillis) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        // Token first, then command and timeout: the Stub reads a string then a
                        // long, so this order must not change.
                        data.writeInterfaceToken("com.galmeto.sysreadout.monitor.IShellService");
                        data.writeString(command);
                        data.writeLong(timeoutMillis);
                        // Flags 0 makes this a two-way call that blocks until the helper writes
                        // the reply.
                        this.mRemote.transact(2, data, reply, 0);
                        // Throws if the reply starts with an exception header instead of the
                        // no-exception one.
                        reply.readException();
                        String _result = reply.readString();
                        reply.recycle();
                        data.recycle();
                        return _result;
                    } catch (Throwable th) {
                        // Both parcels are recycled on success and failure alike, and the original
                        // throwable is rethrown unchanged.
                        reply.recycle();
                        data.recycle();
                        throw th;
                    }
                } catch (Throwable rethrow) {
                    // transact can throw the checked RemoteException, which this method does not
                    // declare; sneakyThrow passes it on as is.
                    throw sneakyThrow(rethrow);
                }
            }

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

            @Override public final String resolve(String ips) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.galmeto.sysreadout.monitor.IShellService");
                        data.writeString(ips);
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
                // The cast to T is unchecked and erased, so the throwable leaves unchanged; the
                // RuntimeException return type only lets callers write throw sneakyThrow(...).
                throw (T) thrown;
            }
        }
    }
}
