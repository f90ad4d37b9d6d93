package y1

import java.math.BigInteger

/** A major.minor.patch version; e orders versions as one number. */
class h_2(val major: Int, val minor: Int, val patch: Int) {
    @JvmField
    val e: Lazy<BigInteger> = lazy {
        BigInteger.valueOf(major.toLong()).shiftLeft(32).or(BigInteger.valueOf(minor.toLong()))
            .shiftLeft(32).or(BigInteger.valueOf(patch.toLong()))
    }

    companion object {
        /** The lowest sidecar version the fallback backend uses. */
        @JvmField
        val f = h_2(0, 1, 0)
    }
}
