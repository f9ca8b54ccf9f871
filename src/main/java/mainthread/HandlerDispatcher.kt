/*
 * Declares the sealed internal base for main-thread coroutine dispatchers that also support
 * delays.
 */
package mainthread

import kotlinx.coroutines.Delay
import kotlinx.coroutines.MainCoroutineDispatcher

internal sealed class HandlerDispatcher : MainCoroutineDispatcher(), Delay
