/*
 * Packs many small one-argument functions into one Function1 class, where each instance's classId
 * selects the branch that invoke runs. The captured object is the single value each branch closes
 * over, and it is cast to whatever type that branch needs. The branches are unrelated: one draws
 * content, some build text labels for Bluetooth, satellite, probe and cell-signal readouts, some
 * do side effects on a shell service, permit, float state or long ref, and the rest return
 * preference copies with one field replaced. Callers must pair classId with a captured object and
 * an argument of the matching types.
 */
package dev.chrisbanes.haze;

import android.bluetooth.BluetoothDevice;
import android.location.GnssStatus;
import android.os.Build;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthWcdma;

import androidx.compose.runtime.ParcelableSnapshotMutableFloatState;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.node.LayoutNodeDrawScope;

import com.galmeto.sysreadout.data.Crt;
import com.galmeto.sysreadout.data.EntryStyle;
import com.galmeto.sysreadout.data.LauncherPrefs;
import com.galmeto.sysreadout.data.LockMode;
import com.galmeto.sysreadout.data.LogLayout;
import com.galmeto.sysreadout.data.MonitorPrefs;
import com.galmeto.sysreadout.data.ProcSort;
import com.galmeto.sysreadout.data.TextCase;
import com.galmeto.sysreadout.data.TextSpec;
import com.galmeto.sysreadout.data.Theme;
import com.galmeto.sysreadout.data.VAlign;
import com.galmeto.sysreadout.log.Access;
import com.galmeto.sysreadout.log.BtWatch;
import com.galmeto.sysreadout.log.LocationWatch;
import com.galmeto.sysreadout.log.LogEngine;
import com.galmeto.sysreadout.log.ProbeCatalog;
import com.galmeto.sysreadout.log.ProbeInfo;
import com.galmeto.sysreadout.log.ProbeReader;
import com.galmeto.sysreadout.monitor.IShellService;
import com.galmeto.sysreadout.monitor.ShizukuBridge;
import com.galmeto.sysreadout.monitor.ShizukuState;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class HazeNodeLambda0 implements Function1 {
    /**
     * Values 0 to 14 pick their own case, and any other value falls through to the default
     * LockMode branch.
     */
    public final int classId;
    /**
     * A mismatch between this object and the branch chosen by classId shows up only when invoke
     * runs, as a ClassCastException.
     */
    public final Object captured;

    public HazeNodeLambda0(int classId, Object captured) {
        this.classId = classId;
        this.captured = captured;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.classId) {
            case 0:
                // The recording scope is only null-checked; drawing goes to the captured
                // LayoutNodeDrawScope, so its content lands in whatever layer is being recorded.
                DrawScope record = (DrawScope) obj;
                Intrinsics.checkNotNullParameter(record, "$this$record");
                ((LayoutNodeDrawScope) this.captured).drawContent();
                return Unit.INSTANCE;
            case 1:
                BluetoothDevice device = (BluetoothDevice) obj;
                // The label falls back from alias (API 30 and up only) to name to address, so a
                // device with no alias or name shows its address.
                String alias = Build.VERSION.SDK_INT >= 30 ? device.getAlias() : null;
                if (alias == null) {
                    alias = device.getName();
                    if (alias == null) {
                        alias = device.getAddress();
                    }
                }
                BtWatch watch = (BtWatch) this.captured;
                Integer level;
                try {
                    // Hidden API, looked up reflectively
                    level = (Integer) device.getClass().getMethod("getBatteryLevel").invoke(device);
                } catch (Throwable e) {
                    level = null;
                }
                // Levels outside 0 to 100, such as -1, count as unknown, and the watcher's map
                // keyed by address is used instead, which may also give null.
                if (level == null || level.intValue() < 0 || level.intValue() > 100) {
                    level = (Integer) watch.levels.get(device.getAddress());
                }
                // For example, a level of 80 gives "Buds 80%", while a null level gives just
                // "Buds".
                return alias + (level != null ? " " + level.intValue() + "%" : "");
            case 2:
                Map.Entry entry = (Map.Entry) obj;
                Intrinsics.checkNotNullParameter(entry, "<destruct>");
                int key = ((Number) entry.getKey()).intValue();
                List list = (List) entry.getValue();
                // A constellation key missing from SYSTEMS is shown as "?".
                String str = (String) LocationWatch.SYSTEMS.get(key);
                if (str == null) {
                    str = "?";
                }
                boolean isEmpty = list.isEmpty();
                int i = 0;
                if (!isEmpty) {
                    GnssStatus status = (GnssStatus) this.captured;
                    Iterator iterator = list.iterator();
                    int i2 = 0;
                    while (iterator.hasNext()) {
                        // Counts the satellite ids in this group that the captured status reports
                        // as used in the fix, and throws if the count overflows. For example, ids
                        // [3, 7, 9] with 7 and 9 used give "name 2/3".
                        if (status.usedInFix(((Number) iterator.next()).intValue()) && (i2 = i2 + 1) < 0) {
                            CollectionsKt.throwCountOverflow();
                        }
                    }
                    i = i2;
                }
                return str + " " + i + "/" + list.size();
            case 3:
                String str2 = (String) obj;
                Intrinsics.checkNotNullParameter(str2, "id");
                LogEngine logEngine = (LogEngine) this.captured;
                // A value from the external map wins over every access check below.
                String external = (String) logEngine.external.get(str2);
                if (external != null) {
                    return external;
                }
                ProbeInfo info = (ProbeInfo) ProbeCatalog.byId.get(str2);
                Access needs = info != null ? info.needs : null;
                // Without a catalog entry or a needs value the mapping is -1, and only mappings 1
                // and 2 give text; all other cases return null.
                int mapping = needs == null ? -1 : LogEngine.WhenMappings.$EnumSwitchMapping$0[needs.ordinal()];
                if (mapping == 1) {
                    return logEngine.usage.hasAccess() ? "…" : "needs usage access";
                }
                if (mapping != 2) {
                    return null;
                }
                ShizukuBridge shizuku = logEngine.shizuku;
                // Shows the placeholder only when a service is bound and the state is READY;
                // otherwise the result is null.
                return shizuku.service == null || shizuku._state.getValue() != ShizukuState.READY ? null : "…";
            case 4:
                CellSignalStrength strength = (CellSignalStrength) obj;
                // Checks subtypes in the order NR, LTE, WCDMA, GSM, and falls back to the generic
                // dBm value for any other subtype. WCDMA adds ecno only on API 30 and up.
                return strength instanceof CellSignalStrengthNr ? "NR rsrp " + ProbeReader.Companion._access$v(((CellSignalStrengthNr) strength).getSsRsrp()) + " rsrq " + ProbeReader.Companion._access$v(((CellSignalStrengthNr) strength).getSsRsrq()) + " sinr " + ProbeReader.Companion._access$v(((CellSignalStrengthNr) strength).getSsSinr()) : strength instanceof CellSignalStrengthLte ? "LTE rsrp " + ProbeReader.Companion._access$v(((CellSignalStrengthLte) strength).getRsrp()) + " rsrq " + ProbeReader.Companion._access$v(((CellSignalStrengthLte) strength).getRsrq()) + " snr " + ProbeReader.Companion._access$v(((CellSignalStrengthLte) strength).getRssnr()) : strength instanceof CellSignalStrengthWcdma ? "WCDMA rscp " + ProbeReader.Companion._access$v(((CellSignalStrengthWcdma) strength).getDbm()) + (Build.VERSION.SDK_INT >= 30 ? " ecno " + ProbeReader.Companion._access$v(((CellSignalStrengthWcdma) strength).getEcNo()) : "") : strength instanceof CellSignalStrengthGsm ? "GSM rssi " + ProbeReader.Companion._access$v(((CellSignalStrengthGsm) strength).getDbm()) : ProbeReader.Companion._access$v(strength.getDbm()) + "dBm";
            case 5:
                IShellService service = (IShellService) obj;
                Intrinsics.checkNotNullParameter(service, "it");
                // Joins the captured lines with newlines and no length limit, and returns whatever
                // resolve gives for that text.
                return service.resolve(CollectionsKt.joinToString((List) this.captured, "\n", "", "", -1, "...", null));
            case 6:
                Throwable th = (Throwable) obj;
                ((ShizukuBridge) this.captured).permits.release();
                return Unit.INSTANCE;
            case 7:
                // Keeps the remainder modulo 100000 and divides by 1000, so 123456 becomes 23456
                // and then 23.456, and the value restarts below 100.
                Float valueOf = Float.valueOf((((Long) obj).longValue() % 100000) / 1000.0f);
                ((ParcelableSnapshotMutableFloatState) this.captured).setFloatValue(((Number) valueOf).floatValue());
                return Unit.INSTANCE;
            case 8:
                Offset offset = (Offset) obj;
                ((Ref.LongRef) this.captured).element = 0L;
                return Unit.INSTANCE;
            case 9:
                Theme theme = (Theme) obj;
                Intrinsics.checkNotNullParameter(theme, "it");
                // The new crt is the captured function applied to the current crt, and every other
                // theme field is kept.
                return Theme.copy$default(theme, 0L, 0L, 0L, null, null, null, null, null, null, null,
                        (Crt) ((Function1) this.captured).invoke(theme.crt), 1023);
            case 10:
                TextSpec textSpec = (TextSpec) obj;
                Intrinsics.checkNotNullParameter(textSpec, "it");
                // Returns a copy of the spec with only its text case replaced by the captured one.
                return TextSpec.copy$default(textSpec, null, 0.0f, false, 0.0f, (TextCase) this.captured, 0L, 47);
            case 11:
                LauncherPrefs launcherPrefs = (LauncherPrefs) obj;
                Intrinsics.checkNotNullParameter(launcherPrefs, "it");
                // Returns a copy of the prefs with only the log layout replaced by the captured
                // one.
                return LauncherPrefs.copy$default(launcherPrefs, null, null, null, false, false, false, null, null, null,
                        null, null, false, false, false, null, 0, false, false, false, null, null, null,
                        (LogLayout) this.captured, false, 12582911);
            case 12:
                MonitorPrefs monitorPrefs = (MonitorPrefs) obj;
                Intrinsics.checkNotNullParameter(monitorPrefs, "it");
                // Returns a copy of the monitor prefs with only the process sort replaced by the
                // captured one.
                return MonitorPrefs.copy$default(monitorPrefs, false, false, false, (ProcSort) this.captured, 0, false,
                        false, 0, false, false, 0, false, 0, false, 0, false, false, false, false, false, false, false,
                        0, false, 0, false, false, false, false, false, false, 0, -9);
            case 13:
                LauncherPrefs launcherPrefs2 = (LauncherPrefs) obj;
                Intrinsics.checkNotNullParameter(launcherPrefs2, "it");
                // Returns a copy of the prefs with only the vertical alignment replaced by the
                // captured one.
                return LauncherPrefs.copy$default(launcherPrefs2, null, null, null, false, false, false, null, null,
                        (VAlign) this.captured, null, null, false, false, false, null, 0, false, false, false, null,
                        null, null, null, false, 16776959);
            case 14:
                LauncherPrefs launcherPrefs3 = (LauncherPrefs) obj;
                Intrinsics.checkNotNullParameter(launcherPrefs3, "it");
                // Returns a copy of the prefs with only the entry style replaced by the captured
                // one.
                return LauncherPrefs.copy$default(launcherPrefs3, null, null, null, false, false, false,
                        (EntryStyle) this.captured, null, null, null, null, false, false, false, null, 0, false, false,
                        false, null, null, null, null, false, 16777151);
            default:
                // Handles every classId not matched above, replacing only the lock mode with the
                // captured one.
                LauncherPrefs launcherPrefs4 = (LauncherPrefs) obj;
                Intrinsics.checkNotNullParameter(launcherPrefs4, "it");
                return LauncherPrefs.copy$default(launcherPrefs4, null, null, null, false, false, false, null, null,
                        null, null, null, false, false, false, null, 0, false, false, false, null, null,
                        (LockMode) this.captured, null, false, 14680063);
        }
    }
}
