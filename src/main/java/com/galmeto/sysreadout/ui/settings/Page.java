/*
 * Models the settings-menu pages as a closed set of types: six stateless singletons and Element,
 * which wraps one StyleElement. Each page supplies its shown title through getTitle. The stateless
 * classes treat any two instances of the same class as equal and return a fixed hash, so a fresh
 * instance and INSTANCE behave alike in comparisons and hashed collections. Element compares by
 * the identity of its wrapped StyleElement instead.
 */
package com.galmeto.sysreadout.ui.settings;

import com.galmeto.sysreadout.data.StyleElement;

/** Settings-menu pages. */
public interface Page {
    /**
     * Root returns an empty string; Element returns its StyleElement's title field, so an Element
     * built with null throws here.
     */
    String getTitle();

    final class Root implements Page {
        /**
         * Shared instance; the implicit public constructor still allows others, which compare
         * equal to this one.
         */
        public final static Root INSTANCE = new Root();

        /**
         * Any Root equals any other Root and nothing else, since the class holds no state.
         */
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Root)) {
                return false;
            }
            return true;
        }

        @Override
        public String getTitle() {
            // Empty title, unlike the other fixed pages.
            return "";
        }

        public final int hashCode() {
            // Fixed hash matching the state-free equals: all Roots must hash alike.
            return 377376448;
        }

        public final String toString() {
            return "Root";
        }
    }

    final class Appearance implements Page {
        public final static Appearance INSTANCE = new Appearance();

        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Appearance)) {
                return false;
            }
            return true;
        }

        @Override
        public String getTitle() {
            return "appearance";
        }

        public final int hashCode() {
            return -394646590;
        }

        public final String toString() {
            return "Appearance";
        }
    }

    final class Element implements Page {
        /**
         * The constructor accepts null, after which getTitle and hashCode throw
         * NullPointerException while equals still works.
         */
        public final StyleElement element;

        public Element(StyleElement styleElement) {
            this.element = styleElement;
        }

        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Element)) {
                return false;
            }
            // Reference comparison, not equals: two Elements match only when they wrap the very
            // same StyleElement object.
            if (this.element != ((Element) obj).element) {
                return false;
            }
            return true;
        }

        @Override
        public String getTitle() {
            return this.element.title;
        }

        public final int hashCode() {
            // Delegates to the wrapped element, so Elements equal by reference always share a
            // hash.
            return this.element.hashCode();
        }

        public final String toString() {
            return "Element(element=" + this.element + ')';
        }
    }

    /**
     * Crt, Log, Shizuku and About follow Root's pattern, each with its own fixed hash and
     * lower-case title.
     */
    final class Crt implements Page {
        public static final Crt INSTANCE = new Crt();

        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Crt)) {
                return false;
            }
            return true;
        }

        @Override
        public String getTitle() {
            return "crt effects";
        }

        public final int hashCode() {
            return 2090369095;
        }

        public final String toString() {
            return "Crt";
        }
    }

    final class Log implements Page {
        public static final Log INSTANCE = new Log();

        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Log)) {
                return false;
            }
            return true;
        }

        @Override
        public String getTitle() {
            return "log";
        }

        public final int hashCode() {
            return 2090377638;
        }

        public final String toString() {
            return "Log";
        }
    }

    final class Shizuku implements Page {
        public final static Shizuku INSTANCE = new Shizuku();

        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Shizuku)) {
                return false;
            }
            return true;
        }

        @Override
        public String getTitle() {
            return "shizuku";
        }

        public final int hashCode() {
            return -1120765445;
        }

        public final String toString() {
            return "Shizuku";
        }
    }

    final class About implements Page {
        public static final About INSTANCE = new About();

        /**
         * Stateless: every About equals every other, which matches the fixed hashCode below.
         */
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof About)) {
                return false;
            }
            return true;
        }

        @Override public String getTitle() {
            return "about";
        }

        public final int hashCode() {
            return -1202318993;
        }

        public final String toString() {
            return "About";
        }
    }
}
