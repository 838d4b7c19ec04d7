/*
 * Holds an item's usage score together with the timestamp of its last use, and reports that score
 * decayed by elapsed time; value equality and hashing cover both fields.
 */
package com.galmeto.sysreadout.data;

public final class Usage {
    public final double score;
    public final long last;

    public Usage(double score, long last) {
        this.score = score;
        this.last = last;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Usage)) {
            return false;
        }
        Usage that = (Usage) other;
        // Double.compare treats NaN as equal to itself and keeps 0.0 distinct from -0.0, matching
        // Double.hashCode.
        return Double.compare(this.score, that.score) == 0 && this.last == that.last;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.last) + (Double.hashCode(this.score) * 31);
    }

    @Override
    public final String toString() {
        return "Usage(score=" + this.score + ", last=" + this.last + ")";
    }

    // Score decays by half for every week since the last use.
    public final double weightAt(long now) {
        long age = now - this.last;
        // Negative age is clamped so a future timestamp never boosts the score; 604800000 ms is
        // one week, so two weeks gives 0.25 times score.
        return Math.pow(0.5d, (age < 0 ? 0L : age) / 604800000.0d) * this.score;
    }
}
