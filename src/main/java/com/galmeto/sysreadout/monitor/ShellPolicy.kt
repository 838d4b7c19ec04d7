/*
 * Defines which shell commands and files the shell service may use. A command passes only if the
 * whole string matches one of the patterns, and a path passes only if it is exactly in the set.
 */
package com.galmeto.sysreadout.monitor

import kotlin.text.Regex

/** Allow-list of shell commands and readable files. */
object ShellPolicy {
    /**
     * Raw strings pass backslashes through to Regex, so \* and \| match literal characters, and
     * ${'$'} puts a literal dollar sign in the class.
     */
    val commands = listOf(
        """top -b -n 1 -q -o PID,UID,%CPU,RES,NAME""",
        """dumpsys (power|thermalservice|batterystats --usage)""",
        """logcat -d -v epoch -t 12 '\*:[WE]'""",
        """logcat -d -v epoch -T [0-9]+\.[0-9]{3} '\*:[WE]' \| tail -n 60""",
        """appops set --user [0-9]+ [A-Za-z0-9_.]+ GET_USAGE_STATS allow""",
        """cmd notification allow_listener [A-Za-z0-9_.]+/[A-Za-z0-9_.]+ [0-9]+""",
        """settings --user [0-9]+ get secure enabled_accessibility_services""",
        """settings --user [0-9]+ put secure enabled_accessibility_services '[A-Za-z0-9_.${'$'}/:-]*' && """ +
            """settings --user [0-9]+ put secure accessibility_enabled 1""",
    ).map(::Regex)
    val paths = setOf(
        "/proc/net/tcp", "/proc/net/tcp6", "/proc/net/udp",
        "/proc/net/udp6", "/proc/loadavg", "/proc/stat",
    )

    /**
     * matches needs a full-string match, so a listed command with anything appended, such as a
     * trailing "; ls", is refused.
     */
    fun allowsCommand(command: String): Boolean = commands.any { it matches command }
}
