/*
 * Immutable value holding one core's cumulative busy and total tick counts, compared field by
 * field in equals and hashCode.
 */
package com.galmeto.sysreadout.monitor;

/** Cumulative busy/total tick counters for one core. */
public final class CoreTicks {
    public final long busy;
    public final long total;

    public CoreTicks(long busy, long total) {
        this.busy = busy;
        this.total = total;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CoreTicks)) return false;
        CoreTicks that = (CoreTicks) o;
        return busy == that.busy && total == that.total;
    }

    @Override public int hashCode() {
        // Example: busy 3, total 5 gives 31*3 + 5 = 98, as Long.hashCode of a small non-negative
        // value is that value.
        return 31 * Long.hashCode(busy) + Long.hashCode(total);
    }

    @Override public String toString() {
        return "CoreTicks(busy=" + busy + ", total=" + total + ")";
    }
}
