/*
 * Singleton HostnameVerifier that hands every check to the JDK's process-wide default HTTPS
 * hostname verifier.
 */
package pl.evtario.pizzahut.di

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

internal object DefaultHostnameVerifier : HostnameVerifier {
    override fun verify(hostname: String, session: SSLSession): Boolean {
        // The default is fetched on each call, so later changes via setDefaultHostnameVerifier
        // apply here.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
    }

}
