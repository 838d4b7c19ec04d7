package com.galmeto.sysreadout.apps

import com.galmeto.sysreadout.ui.Searchable

// One grouped contact row in the drawer: the stable contact id/lookup key, the display name,
// the preferred phone number (null when the contact has none) and its nicknames.
class ContactEntry(
    val id: Long,
    val lookupKey: String,
    val name: String,
    val number: String?,
    val nicknames: ArrayList<String>,
) {
    // Precomputed text the filter box matches against, built once per entry.
    val search = Searchable(name, number, nicknames)

    /**
     * search is left out because it is built from name, number and nicknames, so comparing those
     * fields already covers it.
     */
    override fun equals(other: Any?): Boolean = other is ContactEntry &&
        id == other.id && lookupKey == other.lookupKey && name == other.name &&
        number == other.number && nicknames == other.nicknames

    /**
     * Uses the same fields as equals, so equal entries hash alike; a null number contributes 0.
     */
    override fun hashCode(): Int =
        (((id.hashCode() * 31 + lookupKey.hashCode()) * 31 + name.hashCode()) * 31 +
            (number?.hashCode() ?: 0)) * 31 + nicknames.hashCode()

    override fun toString(): String =
        "ContactEntry(id=$id, lookupKey=$lookupKey, name=$name, number=$number, nicknames=$nicknames)"
}
