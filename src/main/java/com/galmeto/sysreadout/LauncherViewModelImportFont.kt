package com.galmeto.sysreadout

import android.app.Application
import android.graphics.Typeface
import android.net.Uri
import android.provider.OpenableColumns
import com.galmeto.sysreadout.ui.FontOption
import com.galmeto.sysreadout.ui.Fonts
import java.io.File
import java.util.regex.Pattern

/** Copies a picked font into the fonts directory and returns its option, else null. */
fun LauncherViewModel.importFontFile(uri: Uri): FontOption? {
    val ctx = getApplication<Application>()
    // Falls back to "font.ttf" when the query fails or returns no row.
    val raw = runCatching {
        ctx.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null }
    }.getOrNull() ?: "font.ttf"
    // The name is interpolated into `user:<name>` and used as a .ttf/.otf path, so
    // reduce it to a safe filename (no slashes, no leading dots) and
    // force a font extension instead of trusting the picked name.
    var safe = Pattern.compile("[^A-Za-z0-9._-]").matcher(raw).replaceAll("_").trimStart('.')
    // Trimming dots can empty the name, e.g. "..." becomes "".
    if (safe.isEmpty()) safe = "font.ttf"
    // Example: "my font?.otf" becomes "my_font_.otf", while "a.woff" becomes "a.woff.ttf".
    if (!safe.endsWith(".ttf", true) && !safe.endsWith(".otf", true)) safe += ".ttf"
    val dir = Fonts.dir(ctx)
    val dest = File(dir, safe)
    // Copy to a hidden temp file and only rename it into place once it parses as a valid
    // typeface.
    val tmp = File(dir, ".$safe.part")
    return try {
        ctx.contentResolver.openInputStream(uri)?.use { input ->
            tmp.outputStream().use { out ->
                val buf = ByteArray(8192)
                var n: Int
                // read returns -1 at end of stream.
                while (input.read(buf).also { n = it } >= 0) out.write(buf, 0, n)
            }
        } ?: return null
        // A null result rejects a file that does not parse as a typeface.
        if (Typeface.Builder(tmp).build() == null) return null
        if (!tmp.renameTo(dest)) return null
        // Drop any cached typeface so a replaced file with the same name is reloaded.
        synchronized(Fonts.cache) { Fonts.cache.remove("user:$safe") }
        FontOption("user:$safe", dest.nameWithoutExtension, null, null)
    } catch (_: Exception) {
        null
    } finally {
        // After a successful rename tmp no longer exists, so this only clears failed copies.
        tmp.delete()
    }
}
