package com.galmeto.sysreadout.ui

import java.text.Normalizer
import java.util.Locale

/**
 * Motor de búsqueda: compara sin acentos ni mayúsculas, tolera separadores y, si la pasada
 * estricta no encuentra nada, también errores de tipeo.
 *
 * Cada item se compara por tiers ([Tier]); el orden del enum es la precedencia y el mejor tier
 * entre la etiqueta y sus aliases es el que cuenta. Los resultados se ordenan por tier, después
 * por el orden opcional del llamador (mayor primero) y por último por la etiqueta más corta.
 */
object Search {
    /** Tier de matching — orden = precedencia. */
    enum class Tier {
        /** La etiqueta coincide completa con el texto (normalizado o compacto). */
        EXACT,
        /** El texto es prefijo de la etiqueta (normalizado o compacto). */
        PREFIX,
        /** Prefijo de una palabra que no es la primera. */
        WORD_PREFIX,
        /** Prefijo de las iniciales ("cm" → "Category Max"). */
        INITIALS,
        /** Cada palabra del filtro es prefijo de una palabra distinta de la etiqueta, en el
         *  mismo orden. */
        WORDS,
        /** Los dígitos del filtro (al menos 3; admite también "+-() ") están contenidos en los
         *  dígitos del item. */
        NUMBER,
        /** Subcadena normalizada de la etiqueta. */
        SUBSTRING,
        /** Caracteres del filtro en orden con huecos ("brj" → "Brújula"). */
        SUBSEQUENCE,
        /** Error de tipeo: distancia de edición (con transposiciones) contra el comienzo del
         *  compacto o de una palabra. */
        TYPO,
    }

    /** Diacríticos: se eliminan después de descomponer a NFD (á -> a + combining mark). */
    val marks = Regex("\\p{Mn}+")

    // Cortes dentro de una palabra: minúscula→mayúscula (camelCase) y entre letras y dígitos.
    val camel = Regex("(?<=\\p{Ll})(?=\\p{Lu})|(?<=\\p{L})(?=\\p{N})|(?<=\\p{N})(?=\\p{L})")
    // Todo lo que no es letra ni dígito separa palabras.
    val separators = Regex("[^\\p{L}\\p{N}]+")
    val spaces = Regex("\\s+")

    /** Lo que falta de [s] para completar [typed], si [typed] es su comienzo (sin acentos ni
     *  mayúsculas); si no, null. */
    fun completion(s: String, typed: String): String? {
        // Only the normalized prefixes are compared, so "bru" completes "Brújula" with "jula"; the
        // tail keeps the accents and case of s.
        if (typed.isEmpty() || s.length < typed.length || normalize(s.take(typed.length)) != normalize(typed)) return null
        return s.drop(typed.length)
    }

    /** Resultado de [find]: los items en orden, y si fue búsqueda con typos. */
    data class Found(val items: List<Any?>, val fuzzy: Boolean)

    /** Dos pasadas: primero sin errores de tipeo; si no dio nada, otra tolerante a errores
     *  ([Found.fuzzy]). Ordena por tier, después por [fieldOrder] (mayor primero) y por último
     *  por la etiqueta más corta. */
    fun <T> find(all: List<T>, typed: String, fieldOrder: ((T) -> Number)?, field: (T) -> Searchable): Found {
        /**
         * A blank filter returns every item in the given order, unsorted, with fuzzy false.
         */
        if (typed.isBlank()) return Found(all, fuzzy = false)
        val strict = all.mapNotNull { e -> match(field(e), typed, fuzzy = false)?.let { e to it } }
        /**
         * The fuzzy pass runs only when the strict pass found nothing, so typo matches never mix
         * with strict ones.
         */
        val ranked = strict.ifEmpty {
            all.mapNotNull { e -> match(field(e), typed, fuzzy = true)?.let { e to it } }
        }
        return Found(
            ranked.sortedWith(
                compareBy<Pair<T, Tier>> { it.second }
                    .thenByDescending { fieldOrder?.invoke(it.first)?.toDouble() ?: 0.0 }
                    .thenBy { field(it.first).label.length }
            ).map { it.first },
            strict.isEmpty() && ranked.isNotEmpty()
        )
    }

    fun match(s: Searchable, typed: String, fuzzy: Boolean): Tier? {
        val direct = matchOne(s, typed, fuzzy)
        // EXACT is the best tier, so aliases need no check once the label matches exactly.
        if (s.aliases.isEmpty() || direct == Tier.EXACT) return direct
        // The lowest ordinal wins; null when neither the label nor any alias matches.
        return (listOf(direct) + s.aliases.map { matchOne(it, typed, fuzzy) }).filterNotNull().minOrNull()
    }

    fun matchOne(s: Searchable, typed: String, fuzzy: Boolean): Tier? {
        // Trimming first and collapsing whitespace keeps split(' ') from yielding empty words; the
        // text gets the same normal form as the labels.
        var q = normalize(typed.trim()); q = q.replace(spaces, " ")
        if (q.isEmpty()) return null
        val qw = q.split(' ')
        val qc = qw.joinToString("")
        // Label "Wi-Fi" has compact "wifi", so the filter "wi fi" (qc "wifi") is EXACT.
        if (s.full == q || s.compact == qc) return Tier.EXACT
        if (s.full.startsWith(q) || s.compact.startsWith(qc)) return Tier.PREFIX
        // WORD_PREFIX: una palabra que no es la primera arranca con el filtro.
        if (qw.size == 1 && s.words.drop(1).any { it.startsWith(q) }) return Tier.WORD_PREFIX
        // INITIALS: el filtro es prefijo de las iniciales de las palabras.
        if (qw.size == 1 && q.length >= 2 && s.initials.startsWith(q)) return Tier.INITIALS
        // WORDS: cada palabra del filtro es prefijo de una palabra distinta de la etiqueta, en
        // el mismo orden; si alguna no encuentra lugar, se sigue con los tiers siguientes.
        if (qw.size > 1) {
            var i = 0
            var allFound = true
            for (w in qw) {
                // i only moves forward and steps past each hit, so two filter words never share
                // one label word.
                while (i < s.words.size && !s.words[i].startsWith(w)) i++
                if (i == s.words.size) {
                    allFound = false
                    break
                }
                i++
            }
            if (allFound) return Tier.WORDS
        }
        // NUMBER: al menos 3 dígitos, y nada más que dígitos y "+-() ", como en un teléfono.
        if (q.count { it.isDigit() } >= 3 && q.all { it.isDigit() || it in "+-() " })
            // The digits must appear contiguously: "12-34" matches only if s.digits contains
            // "1234".
            if (q.filter { it.isDigit() } in s.digits) return Tier.NUMBER
        if (q in s.full) return Tier.SUBSTRING
        // Lo que sigue solo en la pasada tolerante a errores.
        if (!fuzzy) return null
        // SUBSECUENCIA: los caracteres del filtro en orden con huecos, desde la primera palabra
        // que empieza con la misma letra que el filtro.
        if (qc.length >= 3 && s.words.any { it.startsWith(qc[0]) }) {
            // The words from the first one with the filter's initial are joined, so gaps may span
            // word boundaries.
            val tail = s.words.drop(s.words.indexOfFirst { it.startsWith(qc[0]) }).joinToString("")
            var matched = 0
            for (c in tail) {
                // Greedy in-order matching is enough to test for a subsequence.
                if (matched < qc.length && c == qc[matched]) matched++
            }
            if (matched == qc.length) return Tier.SUBSEQUENCE
        }
        // TYPO: distancia de Damerau (transposiciones adyacentes) entre el filtro y el comienzo
        // del compacto o de una palabra, con un largo de ±1; hasta 1 error, 2 desde 8 letras.
        if (qc.length >= 4) {
            val k = if (qc.length >= 8) 2 else 1
            for (target in listOf(s.compact) + s.words) {
                // Heads one shorter and one longer than the filter let a dropped or extra letter
                // still match.
                for (n in qc.length - 1..qc.length + 1) {
                    if (n in 1..target.length) {
                        val head = target.take(n)
                        // d[r][c] is the edit distance between the first r filter chars and the
                        // first c head chars.
                        val d = Array(qc.length + 1) { IntArray(head.length + 1) }
                        for (r in 0..qc.length) d[r][0] = r
                        for (c in 0..head.length) d[0][c] = c
                        for (r in 1..qc.length) {
                            for (c in 1..head.length) {
                                val cost = if (qc[r - 1] == head[c - 1]) 0 else 1
                                d[r][c] = minOf(d[r - 1][c] + 1, minOf(d[r][c - 1] + 1, d[r - 1][c - 1] + cost))
                                // An adjacent swap costs one edit: "brujlua" is 1 from "brujula".
                                if (r > 1 && c > 1 && qc[r - 1] == head[c - 2] && qc[r - 2] == head[c - 1]) {
                                    d[r][c] = minOf(d[r][c], d[r - 2][c - 2] + 1)
                                }
                            }
                        }
                        if (d[qc.length][head.length] <= k) return Tier.TYPO
                    }
                }
            }
        }
        return null
    }

    /** Quita los acentos y pasa a minúsculas — la misma forma con que se indexan los items. */
    fun normalize(s: String) = Normalizer.normalize(s, Normalizer.Form.NFD).replace(marks, "").lowercase(Locale.ROOT)
}
