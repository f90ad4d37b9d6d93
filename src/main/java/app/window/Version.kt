package app.window

import java.math.BigInteger

/** A major.minor.patch version; bigInteger orders versions as one number. */
class Version(val major: Int, val minor: Int, val patch: Int) {
    @JvmField
    val bigInteger: Lazy<BigInteger> = lazy {
        BigInteger.valueOf(major.toLong()).shiftLeft(32).or(BigInteger.valueOf(minor.toLong()))
            .shiftLeft(32).or(BigInteger.valueOf(patch.toLong()))
    }

    companion object {
        /** The lowest sidecar version the fallback backend uses. */
        @JvmField
        val VERSION_0_1 = Version(0, 1, 0)
    }
}
