/*
 * Checks Search.find and Search.completion. The strict pass ranks matches by tier (exact, label or
 * alias prefix, then word prefix), then by use count, then by shorter label. The typo pass runs
 * only when the strict pass finds nothing. Matching ignores case and accents, while completion
 * returns text taken from the original label.
 */
package com.galmeto.sysreadout.ui

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SearchTest {
    private data class Item(val label: String, val uses: Int = 0, val aliases: List<String> = emptyList())

    /**
     * Use counts are the ranking key, and each item is wrapped as a Searchable with its label,
     * null and its aliases.
     */
    private fun find(items: List<Item>, q: String) =
        Search.find(items, q, { it.uses }) { Searchable(it.label, null, it.aliases) }

    @Test fun ranksByTierThenOrderThenShorterLabel() {
        val items = listOf(
            Item("Camera Roll"), Item("Google Calendar", uses = 5), Item("Calendar"), Item("Cal", uses = 1),
            Item("Calculator Pro"), Item("Calculator"), Item("Pocket", aliases = listOf("cal tracker")),
        )
        // "Cal" is the only exact match. Pocket's alias "cal tracker" puts it among the prefixes,
        // ahead of Calendar because 6 letters beat 8. "Google Calendar" is only a word prefix, so
        // it is last despite its 5 uses, and "Camera Roll" doesn't match.
        val found = find(items, "cal")
        assertFalse(found.fuzzy)
        // exact, then prefixes (an alias counts; shorter label first among equal use), then word prefixes
        assertEquals(
            listOf("Cal", "Pocket", "Calendar", "Calculator", "Calculator Pro", "Google Calendar"),
            found.items.map { (it as Item).label },
        )
    }

    @Test fun typoPassOnlyWhenStrictPassFindsNothing() {
        val items = listOf(Item("Brújula"), Item("Browser"))
        // "brujlua" swaps two letters of the accent-folded "brujula", so only Brújula is found,
        // and the result is flagged fuzzy.
        val fuzzy = find(items, "brujlua")
        assertTrue(fuzzy.fuzzy)
        assertEquals(listOf("Brújula"), fuzzy.items.map { (it as Item).label })
        // "bro" matches strictly, so no typo match is mixed in
        val strict = find(items, "bro")
        assertFalse(strict.fuzzy)
        assertEquals(listOf("Browser"), strict.items.map { (it as Item).label })
        // A blank query returns every item in input order.
        assertEquals(items, find(items, "  ").items)
    }

    @Test fun typedTextIgnoresCaseAndAccentsToo() {
        val items = listOf(Item("Maps"), Item("Brujula"), Item("Mail", aliases = listOf("org.mail")))
        // "BRÚ" folds to match the unaccented "Brujula", and "Org.Ma" matches the alias "org.mail"
        // without regard to case.
        for ((q, label) in listOf("MAPS" to "Maps", "Ma" to "Maps", "BRÚ" to "Brujula", "Org.Ma" to "Mail")) {
            val found = find(items, q)
            assertFalse(q, found.fuzzy)
            assertEquals(q, label, (found.items.first() as Item).label)
        }
    }

    @Test fun completionKeepsTheLabelsAccents() {
        // The tail is cut from the label itself, so "ú" survives. "bru" matches "Brú" once folded,
        // leaving "jula", and a prefix that differs or runs past the label gives null.
        assertEquals("újula", Search.completion("Brújula", "BR"))
        assertEquals("jula", Search.completion("Brújula", "bru"))
        assertNull(Search.completion("Brújula", "bx"))
        assertNull(Search.completion("Br", "bru"))
    }
}
