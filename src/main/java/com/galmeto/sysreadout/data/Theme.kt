package com.galmeto.sysreadout.data

import org.json.JSONObject

/**
 * The look of the launcher: three ARGB colours, the prefix put before entries, one [TextSpec]
 * per [StyleElement] and the CRT treatment.
 */
data class Theme(
    val background: Long,
    val accent: Long,
    val backing: Long,
    val prefix: String,
    val clock: TextSpec,
    val date: TextSpec,
    val entry: TextSpec,
    val drawer: TextSpec,
    val log: TextSpec,
    val banner: TextSpec,
    val crt: Crt,
) {
    fun spec(element: StyleElement): TextSpec = when (element) {
        StyleElement.CLOCK -> clock
        StyleElement.DATE -> date
        StyleElement.ENTRY -> entry
        StyleElement.DRAWER -> drawer
        StyleElement.LOG -> log
        StyleElement.BANNER -> banner
    }

    fun with(element: StyleElement, spec: TextSpec): Theme = when (element) {
        StyleElement.CLOCK -> copy(clock = spec)
        StyleElement.DATE -> copy(date = spec)
        StyleElement.ENTRY -> copy(entry = spec)
        StyleElement.DRAWER -> copy(drawer = spec)
        StyleElement.LOG -> copy(log = spec)
        StyleElement.BANNER -> copy(banner = spec)
    }

    /** The form [fromJson] reads: colours as hex, one object per element under its lower-case name. */
    fun toJson(): JSONObject {
        val j = JSONObject()
            .put("background", hex(background))
            .put("accent", hex(accent))
            .put("backing", hex(backing))
            .put("prefix", prefix)
            .put(
                "crt",
                JSONObject()
                    .put("glow", crt.glow.toDouble())
                    .put("scanlines", crt.scanlines.toDouble())
                    .put("curvature", crt.curvature.toDouble())
                    .put("vignette", crt.vignette.toDouble())
                    .put("fringe", crt.fringe.toDouble())
                    .put("flicker", crt.flicker.toDouble())
                    .put("grain", crt.grain.toDouble())
                    .put("menuToo", crt.menuToo),
            )
        for (element in StyleElement.entries) {
            val s = spec(element)
            j.put(
                element.name.lowercase(),
                JSONObject()
                    .put("font", s.font)
                    .put("size", s.size.toDouble())
                    .put("bold", s.bold)
                    .put("spacing", s.spacing.toDouble())
                    .put("case", s.case.name)
                    .put("color", hex(s.color)),
            )
        }
        return j
    }

    companion object {
        private const val FG = 0xFFE8EDE9
        private const val DIM = 0xFF8A938D
        private const val GREEN = 0xFF3DDC84

        /** Phosphor green on near-black, in the sizes of [com.galmeto.sysreadout.ui.Type]. */
        @JvmField
        val DEFAULT = Theme(
            background = 0xFF050807,
            accent = GREEN,
            backing = 0xCC050807,
            prefix = "",
            clock = TextSpec("dejavu-sans-mono", 48f, false, 0f, TextCase.AS_IS, FG),
            date = TextSpec("dejavu-sans-mono", 16f, false, 0f, TextCase.LOWER, DIM),
            entry = TextSpec("dejavu-sans-mono", 20f, false, 0f, TextCase.LOWER, FG),
            drawer = TextSpec("dejavu-sans-mono", 16f, false, 0f, TextCase.LOWER, FG),
            log = TextSpec("dejavu-sans-mono", 11f, false, 0f, TextCase.AS_IS, GREEN),
            banner = TextSpec("dejavu-sans-mono", 11f, false, 0f, TextCase.AS_IS, GREEN),
            crt = Crt(glow = 0.3f, scanlines = 0.3f, vignette = 0.3f),
        )

        /**
         * A null value means the key was absent or unparsable, so the fallback is returned.
         */
        private fun Long?.restoreColor(fallback: Long): Long = this ?: fallback

        private fun String?.restoreTextCase(fallback: TextCase): TextCase = this?.let { TextCase.valueOf(it) } ?: fallback

        private fun JSONObject.optFloat(key: String, fallback: Float): Float = optDouble(key, fallback.toDouble()).toFloat()

        /** Reads a theme; absent keys keep the default preset's values. */
        @JvmStatic
        fun fromJson(j: JSONObject): Theme {
            val d = Presets.default.theme
            val bg = parseColor(j.optString("background")).restoreColor(d.background)
            val accent = parseColor(j.optString("accent")).restoreColor(d.accent)
            val backing = parseColor(j.optString("backing")).restoreColor(d.backing)
            val prefix = j.optString("prefix", d.prefix)
            val crt =
                if (j.has("crt")) {
                    val base = Crt()
                    j.optJSONObject("crt")?.let { o ->
                        Crt(
                            glow = o.optFloat("glow", base.glow),
                            scanlines = o.optFloat("scanlines", base.scanlines),
                            curvature = o.optFloat("curvature", base.curvature),
                            vignette = o.optFloat("vignette", base.vignette),
                            fringe = o.optFloat("fringe", base.fringe),
                            flicker = o.optFloat("flicker", base.flicker),
                            grain = o.optFloat("grain", base.grain),
                            menuToo = o.optBoolean("menuToo", base.menuToo),
                        )
                    } ?: base
                } else {
                    d.crt
                }
            val themeFromJson = d.copy(background = bg, accent = accent, backing = backing, prefix = prefix, crt = crt)
            val themeWithElements =
                StyleElement.entries.fold(themeFromJson) { acc, element ->
                    val o = j.optJSONObject(element.name.lowercase())
                    if (o == null) {
                        acc
                    } else {
                        // Fallbacks come from the default preset's spec for this element, never
                        // from a previously loaded theme.
                        val fallback = d.spec(element)
                        acc.with(
                            element,
                            TextSpec(
                                font = o.optString("font", fallback.font),
                                size = o.optDouble("size", fallback.size.toDouble()).let {
                                    // Sizes are clamped, so 200 becomes 160 and 2 becomes 6.
                                    if (it.isNaN() || it.isInfinite()) fallback.size else it.coerceIn(6.0, 160.0).toFloat()
                                },
                                bold = o.optBoolean("bold", fallback.bold),
                                spacing = o.optDouble("spacing", fallback.spacing.toDouble()).let {
                                    if (it.isNaN() || it.isInfinite()) fallback.spacing else it.coerceIn(-0.1, 0.5).toFloat()
                                },
                                case = runCatching { o.optString("case").restoreTextCase(fallback.case) }.getOrDefault(fallback.case),
                                color = parseColor(o.optString("color")).restoreColor(fallback.color),
                            ),
                        )
                    }
                }
            // Only the presence of the key decides this. A "banner" key that is not an object
            // keeps the preset's banner rather than copying the log style.
            return if (j.has(StyleElement.BANNER.name.lowercase())) {
                themeWithElements
            } else {
                // without its own entry the banner takes the log style
                themeWithElements.copy(banner = themeWithElements.log)
            }
        }


        /**
         * Masking to the low 32 bits keeps the output at eight digits, so 0xFF336699 prints
         * "#FF336699".
         */
        @JvmStatic
        fun hex(argb: Long) = "#%08X".format(argb and 0xFFFFFFFFL)

        /** `RRGGBB` (made opaque) or `AARRGGBB`, with or without a leading '#'. */
        @JvmStatic
        fun parseColor(s: String): Long? {
            val hex = s.trim().removePrefix("#")
            val v = hex.toLongOrNull(16) ?: return null
            // The length decides the form. "336699" becomes 0xFF336699, and any other length
            // returns null.
            return when (hex.length) {
                6 -> v or 0xFF000000
                8 -> v
                else -> null
            }
        }
    }
}
