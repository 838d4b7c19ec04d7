/*
 * Orders map entries whose values are Usage by their decayed weight, all evaluated at one fixed
 * instant supplied at construction.
 */
package com.galmeto.sysreadout.data;

import java.util.Comparator;
import java.util.Map;

import kotlin.ResultKt;

public final class LaunchHistory$bump$$inlined$sortedBy$1 implements Comparator {
    public final long $now$inlined;

    public LaunchHistory$bump$$inlined$sortedBy$1(long now) {
        this.$now$inlined = now;
    }

    @Override
    public final int compare(Object entry, Object entry2) {
        Usage usage = (Usage) ((Map.Entry) entry).getValue();
        Usage usage2 = (Usage) ((Map.Entry) entry2).getValue();
        // Smallest weight sorts first; any entry whose value is not a Usage throws
        // ClassCastException.
        return ResultKt.compareValues(Double.valueOf(usage.weightAt(this.$now$inlined)), Double.valueOf(usage2.weightAt(this.$now$inlined)));
    }
}
