package app.units

import android.content.Context
import android.util.TypedValue

object UnitConverter {
    /**
     * 【核心功能】
     * 将 SP（Scale-independent Pixels）单位转换为 PX（像素）单位。
     * 该方法利用当前设备的显示指标（Display Metrics）进行计算，使文字或图形的
     * 尺寸在不同密度的屏幕上保持视觉一致。
     *
     * @param context Android 上下文环境，用于获取屏幕参数。
     * @param spValue 需要转换的原始尺寸值（SP 单位）。
     * @return 转换后的像素值（PX 单位），类型为 Float 以保留小数精度。
     */
    @JvmStatic
    fun spToPx(context: Context, spValue: Float): Float {
        // Scales by the font-size-aware density, so 14sp becomes 42px when the scaled density is 3
        // and changes with the user's font scale.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            spValue,
            context.resources.displayMetrics
        )
    }
}
