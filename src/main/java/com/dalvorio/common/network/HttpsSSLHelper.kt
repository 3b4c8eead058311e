/*
 * Builds a TLS socket factory from optional certificate streams and an optional BKS key file. It
 * returns the factory together with the X509 trust manager it uses, since the factory alone does
 * not expose that manager.
 */
package com.dalvorio.common.network

import java.io.InputStream
import java.security.KeyStore
import java.security.cert.CertificateFactory
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * SSL set-up for OkHttp clients: trusts the given certificates (the system's when none are given) and presents the
 * client key of the given BKS file when there is one.
 */
object HttpsSSLHelper {

    class SSLParams(@JvmField val sSLSocketFactory: SSLSocketFactory, @JvmField val trustManager: X509TrustManager)

    @JvmStatic
    fun getSslSocketFactory(certificates: Array<InputStream>?, bksFile: InputStream?, password: String?): SSLParams {
        var trustStore: KeyStore? = null
        if (certificates != null) {
            // load(null) creates an empty in-memory store. Each certificate goes in under its
            // index as alias ("0", "1" and so on), and each stream is closed once it has been
            // read.
            trustStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null) }
            val factory = CertificateFactory.getInstance("X.509")
            certificates.forEachIndexed { index, input -> input.use { trustStore.setCertificateEntry(index.toString(), factory.generateCertificate(it)) } }
        }
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        /**
         * A null store here means the platform's default trusted certificates are used.
         */
        trustManagerFactory.init(trustStore)
        val trustManager = trustManagerFactory.trustManagers.first { it is X509TrustManager } as X509TrustManager
        /**
         * The one password unlocks both the BKS file and its key. With no file, keyManagers stays
         * null and SSLContext falls back to its default.
         */
        val keyManagers = bksFile?.use {
            val keyStore = KeyStore.getInstance("BKS").apply { load(it, password?.toCharArray()) }
            KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, password?.toCharArray()) }.keyManagers
        }
        val sslContext = SSLContext.getInstance("TLS")
        sslContext.init(keyManagers, arrayOf(trustManager), null)
        return SSLParams(sslContext.socketFactory, trustManager)
    }
}
