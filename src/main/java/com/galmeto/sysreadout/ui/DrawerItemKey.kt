/*
 * Turns a per-item key function into an index-based key lookup over items.
 */
package com.galmeto.sysreadout.ui

class DrawerItemKey<T>(private val key: (T) -> Any?, val items: List<T>) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = key(items[index])
}
