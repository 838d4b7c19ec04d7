/*
 * Bundles unrelated helpers behind one class whose classId decides a few instance behaviours. The
 * companion holds a nullable DEFAULT instance and several stateless helpers: a sign-symmetric
 * piecewise-linear lookup, two typeface builders and a tint filter. Each instance outlines as a
 * full rectangle, reads package signatures and serves as a ProfileInstaller diagnostics callback
 * that logs unless classId is 21.
 */
package androidx.collection.internal

import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.os.Build
import android.util.Base64
import android.util.Log

import androidx.annotation.RequiresApi
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.BlendModeColorFilter
import androidx.compose.ui.graphics.BlendModeColorFilterHelper
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.toPorterDuffMode
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.PlatformResolveInterceptor
import androidx.compose.ui.text.font.getAndroidTypefaceStyle
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.profileinstaller.ProfileInstaller.DiagnosticsCallback

import com.galmeto.sysreadout.data.Backup
import com.galmeto.sysreadout.data.Backup.InvalidBackup
import com.galmeto.sysreadout.data.Crt
import com.galmeto.sysreadout.data.Presets
import com.galmeto.sysreadout.data.StyleElement
import com.galmeto.sysreadout.data.TextCase
import com.galmeto.sysreadout.data.TextSpec
import com.galmeto.sysreadout.data.Theme

import java.io.Serializable
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.LinkedHashSet

import org.json.JSONObject

import kotlin.math.abs
import kotlin.math.sign

/**
 * Backup and theme JSON readers, color helpers, the rectangle shape and the
 * profile-installer callbacks; the instance behaviour is selected by [classId].
 */
open class Lock(
    val classId: Int,
) : Shape, PlatformResolveInterceptor, DiagnosticsCallback {

    companion object {
        /**
         * JvmField exposes this as a plain static field; it starts null and nothing here assigns
         * it.
         */
        @JvmField
        var DEFAULT: Lock? = null


        /**
         * Looks up abs(value) in keys, which must be sorted ascending for binarySearch, and
         * interpolates linearly between neighbours before restoring the sign. For example, keys
         * [1,2], values [10,20] and value -1.5 miss at insertion point 1, so the weight is 0.5,
         * the result is 15 and -15 is returned.
         */
        @JvmStatic
        fun lookupAndInterpolate(value: Float, keys: FloatArray, values: FloatArray): Float {
            val keysSize = keys.size
            val absValue = abs(value)
            val valueSign = sign(value)
            var index = keys.binarySearch(absValue)
            if (index >= 0) {
                return valueSign * values[index]
            }
            // A miss from binarySearch is -(insertionPoint + 1); this recovers the insertion
            // point.
            index = -(index + 1)
            // Past the last key, the result extrapolates along the line from the origin through
            // the last point, using the signed value directly. Keys [1,2], values [10,20] and
            // value 4 give 20/2*4 = 40; a last key of zero returns 0 instead of dividing by zero.
            if (index - 1 >= keysSize - 1) {
                val lastKey = keys[keysSize - 1]
                if (lastKey == 0f) {
                    return 0f
                }
                return values[keysSize - 1] / lastKey * value
            }

            val lowerBound: Float
            val upperBound: Float
            val lowerX: Float
            val upperX: Float
            // Below the first key, interpolation runs from (0,0) to the first point.
            if (index - 1 == -1) {
                lowerX = 0f
                upperX = keys[0]
                lowerBound = 0f
                upperBound = values[0]
            } else {
                lowerX = keys[index - 1]
                upperX = keys[index]
                lowerBound = values[index - 1]
                upperBound = values[index]
            }
            val distance = upperX - lowerX
            // Equal neighbouring keys give weight 0, so the lower value is returned.
            val weight = if (distance == 0f) {
                0f
            } else {
                (absValue - lowerX) / (upperX - lowerX)
            }
            val result = lowerBound + (upperBound - lowerBound) * weight.coerceIn(0f..1f)
            return valueSign * result
        }

        @JvmStatic
        fun createAndroidTypefaceUsingTypefaceStyle(
            familyName: String?,
            weight: FontWeight,
            style: FontStyle,
        ): Typeface {
            // Normal weight, normal style and no family name short-circuit to the platform
            // default.
            if (style == FontStyle.Normal && weight == FontWeight.Normal && (familyName == null || familyName.isEmpty())) {
                return Typeface.DEFAULT
            }

            // Weight and style fold into one of the platform's coarse style constants, so
            // intermediate weights are not kept exactly.
            val typefaceStyle = getAndroidTypefaceStyle(weight, style)

            return if (!familyName.isNullOrEmpty()) {
                Typeface.create(familyName, typefaceStyle)
            } else {
                Typeface.defaultFromStyle(typefaceStyle)
            }
        }

        /**
         * From API 28, Typeface.create takes the numeric weight and an italic flag, so any weight
         * value survives.
         */
        @RequiresApi(28)
        @JvmStatic
        fun createAndroidTypefaceApi28(
            familyName: String?,
            weight: FontWeight,
            style: FontStyle,
        ): Typeface {
            if (style == FontStyle.Normal && weight == FontWeight.Normal && (familyName == null || familyName.isEmpty())) {
                return Typeface.DEFAULT
            }

            // Only a null family name falls back to Typeface.DEFAULT here; an empty name is passed
            // to Typeface.create.
            val baseTypeface = if (familyName != null) {
                Typeface.create(familyName, 0)
            } else {
                Typeface.DEFAULT
            }

            val isItalic = style == FontStyle.Italic
            return Typeface.create(baseTypeface, weight.weight, isItalic)
        }

        /** A source-in tint of [color]. */
        @JvmStatic
        fun tint(color: Color): BlendModeColorFilter =
            BlendModeColorFilter(
                color,
                BlendMode.SrcIn,
                if (Build.VERSION.SDK_INT >= 29) {
                    // API 29 added BlendMode-based platform filters; older devices get a
                    // PorterDuffColorFilter built from the ARGB int and the matching PorterDuff
                    // mode.
                    BlendModeColorFilterHelper.BlendModeColorFilter(color, BlendMode.SrcIn)
                } else {
                    PorterDuffColorFilter(color.toArgb(), BlendMode.SrcIn.toPorterDuffMode())
                },
            )

    }

    /**
     * The outline covers the whole size from the origin; layout direction and density have no
     * effect.
     */
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density,
    ): Outline = Outline.Rectangle(Rect(Offset.Zero, size))

    /**
     * Throws NameNotFoundException when the package is not installed, and the returned array may
     * be null.
     */
    @Suppress("DEPRECATION")
    @Throws(PackageManager.NameNotFoundException::class)
    fun getSigningSignatures(manager: PackageManager, packageName: String): Array<Signature>? =
        manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures

    /**
     * Returns false for every input.
     */
    fun isPrecomputedText(text: CharSequence) = false

    private fun onDiagnosticReceivedNoop() {
    }

    private fun onResultReceivedNoop(resultCode: Int, data: Serializable?) {
    }

    /**
     * classId 21 silences diagnostics; every other id logs at debug level.
     */
    override fun onDiagnosticReceived() {
        when (classId) {
            21 -> {}
            else -> Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
        }
    }

    override fun onResultReceived(resultCode: Int, data: Serializable?) {
        when (classId) {
            21 -> {}
            else -> {
                // Maps result codes to their names; unlisted codes, including 9, log an empty
                // string.
                val diagnosticCode =
                    when (resultCode) {
                        1 -> "RESULT_INSTALL_SUCCESS"
                        2 -> "RESULT_ALREADY_INSTALLED"
                        3 -> "RESULT_UNSUPPORTED_ART_VERSION"
                        4 -> "RESULT_NOT_WRITABLE"
                        5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
                        6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
                        7 -> "RESULT_IO_EXCEPTION"
                        8 -> "RESULT_PARSE_EXCEPTION"
                        10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
                        11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
                        else -> ""
                    }
                // the three failure results carry the exception as their data
                if (resultCode != 6 && resultCode != 7 && resultCode != 8) {
                    Log.d("ProfileInstaller", diagnosticCode)
                } else {
                    // Codes 6, 7 and 8 log at error level, with data passed as the attached
                    // throwable.
                    Log.e("ProfileInstaller", diagnosticCode, data as Throwable?)
                }
            }
        }
    }

    /**
     * classId 3 reports itself as RectangleShape, matching the rectangular outline; other ids keep
     * the default Object string.
     */
    override fun toString(): String =
        when (classId) {
            3 -> "RectangleShape"
            else -> super.toString()
        }
}
