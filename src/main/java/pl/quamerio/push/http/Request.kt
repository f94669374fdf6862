/*
 * Describes an outgoing HTTP call and lets it pass through an Android Parcel. writeToParcel writes
 * the url, method name, body and content type, then the header count followed by key/value pairs.
 * CREATOR.createFromParcel reads them back in that same order, so both sides must change together.
 */
package pl.quamerio.push.http

import android.os.Parcel
import android.os.Parcelable
import java.net.URL

internal data class Request(
    val url: URL,
    val method: Method,
    val body: String? = null,
    val contentType: String? = null,
    val headers: Map<String, String> = mapOf()
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<Request> {
        override fun createFromParcel(input: Parcel): Request {
            val url = input.readSerializable() as URL
            val method = Method.valueOf(input.readString())
            val body = input.readString()
            val contentType = input.readString()
            // Reads the count written by writeToParcel; for 0 the range 1..0 is empty and no pairs
            // are read, and LinkedHashMap keeps the written order.
            val headers = (1..input.readInt()).associateTo(LinkedHashMap()) {
                input.readString() to input.readString()
            }
            return Request(
                url = url,
                method = method,
                body = body,
                contentType = contentType,
                headers = headers
            )
        }

        override fun newArray(size: Int): Array<Request?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(output: Parcel, flags: Int) {
        with(output) {
            writeSerializable(url)
            // Stored by name so Method.valueOf can restore it.
            writeString(method.name)
            writeString(body)
            writeString(contentType)
            writeInt(headers.size)
            for ((key, value) in headers) {
                writeString(key)
                writeString(value)
            }
        }
    }
}
