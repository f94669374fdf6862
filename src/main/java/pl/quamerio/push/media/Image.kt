/*
 * Downloads an image over HTTP(S) and decodes it into a Bitmap, returning null for non-HTTP URLs,
 * undecodable data, or logged I/O failures.
 */
package pl.quamerio.push.media

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import pl.quamerio.push.Logger

fun getIcon(url: String): Bitmap? {
    return try {
        (URL(url).openConnection() as? HttpURLConnection)?.run {
            doInput = true
            connect()
            BitmapFactory.decodeStream(inputStream)
        }
    } catch (ex: IOException) {
        Logger.stackTrace(ex)
        null
    }
}
