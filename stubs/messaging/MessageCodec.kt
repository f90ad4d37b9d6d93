// Stand-in for Flutter's MessageCodec. The messenger stand-in carries values as they are, so
// encoding and decoding leave them unchanged.
package messaging

interface MessageCodec {
    fun encodeMessage(message: Any?): Any? = message

    fun decodeMessage(message: Any?): Any? = message
}
