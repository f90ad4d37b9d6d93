/*
 * Two-argument function reference that casts both arguments to String and returns
 * ExceptionFactory.create(p1, p2). Every value of kind takes the same path, so kind never changes
 * the result, and a non-String argument throws ClassCastException.
 */
package work.bridge

import kotlin.jvm.internal.FunctionReferenceImpl
import signin.ExceptionFactory

public class PairInvoker(arity: Int, receiver: Any?, owner: Class<*>?, name: String?, signature: String?, flags: Int, public val kind: Int) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                p1 as String
                p2 as String
                return ExceptionFactory.create(p1, p2)
            }

            1 -> {
                p1 as String
                p2 as String
                return ExceptionFactory.create(p1, p2)
            }

            else -> {
                p1 as String
                p2 as String
                return ExceptionFactory.create(p1, p2)
            }
        }
    }
}
