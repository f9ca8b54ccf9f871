/*
 * A coroutine exception handler that, only on API 26 and 27, reflects
 * Thread.getUncaughtExceptionPreHandler and passes the exception to the handler it returns. On
 * other versions this handler ignores the exception. The method lookup is memoized in _preHandler,
 * which starts out holding this to mean it has not been looked up yet.
 */
package mainthread

import android.os.Build

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Modifier

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

internal class UncaughtHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    /**
     * Once the lookup has run, null means the method is unavailable, and that result is cached so
     * the lookup is not retried.
     */
    @Volatile
    private var _preHandler: Any? = this

    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        val sdk = Build.VERSION.SDK_INT
        if (sdk in 26..27) {
            // 仅在 26-27 版本上把异常交给 Thread 的 UncaughtExceptionPreHandler 处理
            val preHandler = getPreHandler()
            val result = preHandler?.invoke(null) as? Thread.UncaughtExceptionHandler
            result?.uncaughtException(Thread.currentThread(), exception)
        }
    }


    fun getPreHandler(): Method? {
        var result = _preHandler
        if (result !== this) {
            return result as Method?
        }

        result = try {
            val method = Thread::class.java.getDeclaredMethod("getUncaughtExceptionPreHandler")
            // A method that is not both public and static counts as absent, because
            // handleException calls invoke(null) on it.
            if (Modifier.isPublic(method.modifiers) && Modifier.isStatic(method.modifiers)) method else null
        } catch (t: Throwable) {
            null
        }

        _preHandler = result
        return result
    }
}
