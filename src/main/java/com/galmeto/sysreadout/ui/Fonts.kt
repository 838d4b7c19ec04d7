package com.galmeto.sysreadout.ui

import android.content.Context
import androidx.compose.ui.text.font.FontFamily
import com.galmeto.sysreadout.R
import java.io.File

/** A font the user can pick: bundled ones name their regular and bold resources, imported ones neither. */
data class FontOption(val id: String, val label: String, val regular: Int?, val bold: Int?)

/**
 * The bundled fonts by id, and the imported ones, which live in [dir] under the id `user:<file name>`.
 * The id "system-sans" means the platform's sans-serif.
 */
object Fonts {
    @JvmField
    val files: Map<String, Pair<Int, Int?>> = linkedMapOf(
        "dejavu-sans-mono" to (R.font.dejavu_sans_mono to R.font.dejavu_sans_mono_bold),
    )

    /** Loaded font families by id, so a font file is read once; lock on it. */
    @JvmField
    val cache = HashMap<String, FontFamily>()

    fun dir(context: Context): File = File(context.filesDir, "fonts").apply { mkdirs() }

    /** The file of an imported font id, or null for any other id. */
    fun userFile(context: Context, id: String): File? {
        val name = id.removePrefix("user:")
        // Only a plain file name in the fonts folder: a backup's theme may name anything.
        if (name == id || name.isEmpty() || File(name).name != name) return null
        return File(dir(context), name)
    }
}
