/*
 * Builds the main dispatcher once, at load time, from an async Handler on the main looper, and
 * leaves it null if that fails. createHandler uses the static createAsync through reflection on
 * API 28 and above, and the hidden three-argument constructor below that. It falls back to a plain
 * Handler when async is false or that constructor is missing.
 */
package mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

import androidx.annotation.VisibleForTesting

import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException

import kotlin.jvm.JvmField

/**
 * Any Throwable, including reflection errors, makes main null instead of failing initialization.
 */
@JvmField
internal val main: HandlerDispatcher? = try {
    HandlerContext(createHandler(Looper.getMainLooper(), true))
} catch (t: Throwable) {
    null
}

@Volatile
private var choreographer: Choreographer? = null


@VisibleForTesting
@Suppress("SameParameterValue", "BlockingMethodInNonBlockingContext")
@Throws(
    IllegalAccessException::class,
    InstantiationException::class,
    NoSuchMethodException::class,
    InvocationTargetException::class
)
internal fun createHandler(looper: Looper, async: Boolean): Handler {
    if (async) {
        // createAsync is static, so it is invoked with a null receiver.
        if (Build.VERSION.SDK_INT >= 28) {
            val method = Handler::class.java.getDeclaredMethod(
                "createAsync", Looper::class.java
            )
            return (method.invoke(null, looper) as Handler)
        }
        // Below 28 the async Handler is created through the hidden constructor
        val constructor: Constructor<Handler> = try {
            Handler::class.java.getDeclaredConstructor(
                Looper::class.java,
                Handler.Callback::class.java,
                Boolean::class.javaPrimitiveType
            )
        } catch (e: NoSuchMethodException) { // Hidden constructor absent. Fall back to Handler(Looper)
            return Handler(looper)
        }
        // Passes a null callback and true for the async flag.
        return constructor.newInstance(looper, null, true)
    }
    return Handler(looper)
}
