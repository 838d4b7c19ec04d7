package com.galmeto.sysreadout.monitor;

import android.os.IInterface;

/**
 * Each method travels under a fixed Binder transaction code that Stub and Proxy must agree on.
 */
public interface IShellService extends IInterface {
    String exec(String command, long timeoutMillis);

    int protocol();

    String readFile(String path);

    String resolve(String command);
}
