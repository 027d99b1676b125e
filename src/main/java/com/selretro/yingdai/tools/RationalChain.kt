/*
 * Steps through denied permissions, letting an optional rational callback handle each one needing
 * a rationale; result gets true once all are passed, or false on cancel.
 */
package com.selretro.yingdai.tools

class RationalChain(
        internal val denies: Iterator<String>,
        internal val fragment: PermissionFragment,
        internal val rational: ((String, RationalChain) -> Boolean)?,
        internal val result: (Boolean) -> Unit
) {
    fun process() {
        if (!denies.hasNext()) {
            noticeAccept(true)
            return
        }

        val next = denies.next()
        val chain = RationalChain(denies, fragment, rational, result)
        if (!fragment.shouldShowRequestPermissionRationale(next)) {
            chain.process()
        } else {
            // A true return pauses the walk; the callback must later call process or cancel on
            // chain, which shares the same iterator.
            if (rational?.invoke(next, chain) != true) {
                chain.process()
            } // else we wait for callback in process result
        }
    }

    fun cancel() {
        noticeAccept(false)
    }

    /**
     * 通知结果;
     */
    internal fun noticeAccept(accept: Boolean) {
        result(accept)
    }
}
