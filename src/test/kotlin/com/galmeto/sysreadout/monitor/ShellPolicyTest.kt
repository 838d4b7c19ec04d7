/*
 * Checks the shell path at three levels: ShellService runs real commands on the host, ShellPolicy
 * decides which commands are allowed, and DirectShell refuses disallowed commands and file paths
 * and rejects binder calls from another uid.
 */
package com.galmeto.sysreadout.monitor

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBinder

@RunWith(RobolectricTestRunner::class)
class ShellPolicyTest {
    @Test fun shellServiceRunsACommandOnThisMachine() {
        // Standard error is merged into the result, so "there", written with >&2, follows "hi".
        assertEquals("hi\nthere\n", ShellService().exec("echo hi; echo there >&2", 5_000))
        // a command that outlasts its timeout gives nothing
        assertNull(ShellService().exec("sleep 5", 200))
    }

    @Test fun directShellRefusesWhatThePolicyDoesNotAllow() {
        val shell = DirectShell()
        // The top command alone would pass, but chaining a second command with ";" makes the whole
        // line refused.
        assertNull(shell.exec("top -b -n 1 -q -o PID,UID,%CPU,RES,NAME; rm -rf /sdcard", 1_000))
        assertNull(shell.exec("cat /data/system/packages.xml", 1_000))
        // A path is judged after ".." is resolved, so this one escapes /proc/net and is refused. A
        // trailing space also makes an otherwise allowed path fail.
        assertNull(shell.readFile("/proc/net/../../data/system/packages.xml"))
        assertNull(shell.readFile("/proc/net/tcp "))
        assertTrue(ShellPolicy.allowsCommand("dumpsys batterystats --usage"))
        assertTrue(ShellPolicy.allowsCommand("logcat -d -v epoch -T 1700000000.123 '*:W' | tail -n 60"))
        // A pipe into a shell is refused even though the dumpsys power part is allowed.
        assertFalse(ShellPolicy.allowsCommand("dumpsys power | sh"))
        // an allowed read, asked from another app's uid, is refused before it is read
        val data = Parcel.obtain().apply { writeInterfaceToken(IShellService::class.java.name); writeString("/proc/net/tcp") }
        ShadowBinder.setCallingUid(android.os.Process.myUid() + 1)
        // The caller's uid is checked on the binder path, so transact returns false without
        // reading the file.
        assertFalse(shell.transact(3, data, Parcel.obtain(), 0))
        ShadowBinder.reset()
    }
}
