package com.galmeto.sysreadout.ui

/**
 * Un item buscable: su etiqueta y sus [aliases], con las vistas normalizadas que usa [Search]
 * calculadas una sola vez.
 */
class Searchable(val label: String, number: String?, aliases: List<String>) {
    /**
     * Aliases are built this way, so they have no digits and no aliases of their own.
     */
    constructor(value: String) : this(value, null, emptyList())
    // Los aliases en blanco se descartan; cada alias es a su vez un Searchable.
    val aliases = ArrayList(aliases.filter { !it.isBlank() }.map(::Searchable))
    // La etiqueta sin acentos y en minúsculas.
    val full = Search.normalize(label)
    // Palabras normalizadas: cortadas en separadores, en camelCase y entre letras y dígitos.
    val words = ArrayList(Search.separators.split(label).flatMap { Search.camel.split(it) }.map { Search.normalize(it) }.filter(String::isNotEmpty))
    /**
     * Empty words are filtered out, so each word adds one initial: "CategoryMax" gives "cm".
     */
    val initials = words.joinToString("") { it.take(1) }
    val compact = words.joinToString("")
    // Solo los dígitos de [number], o vacío si no hay.
    val digits = number?.filter { c -> c.isDigit() } ?: ""
}
