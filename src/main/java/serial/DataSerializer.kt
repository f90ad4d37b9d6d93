package serial

import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream
import work.Data

object DataSerializer {
    /** The entry count, then each key and its value, written with Java serialization. */
    @JvmStatic
    fun toBytes(data: Data): ByteArray {
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { out ->
            out.writeInt(data.values.size)
            for ((key, value) in data.values) {
                out.writeUTF(key)
                out.writeObject(value)
            }
        }
        return bytes.toByteArray()
    }
}
