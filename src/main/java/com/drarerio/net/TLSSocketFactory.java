/*
 * Wraps the platform's default TLS socket factory so that each socket it creates gets a chosen set
 * of SSL/TLS protocols and, optionally, extra cipher suites. The static initTLSProtocols helpers
 * build a factory from a bit-flag value and install it on an HttpsURLConnection;
 * SimpleRestConnection calls them for each HTTPS request before the connection is used. Every
 * createSocket override delegates to the inner factory and passes the new socket through
 * enableTLSOnSocket. That method reads the protocol flags fixed at construction and the cipher
 * list, which can be changed later. A flag value of 0 makes the static helpers return no factory,
 * so the connection keeps its own socket factory.
 */
package com.drarerio.net;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.TreeSet;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSLSocketFactory that enables TLS protocols on the created sockets according to the protocol flags.
 * Check ConnectionConfiguration.EnabledTLSProtocolFlags.
 * 
 */
public class TLSSocketFactory extends SSLSocketFactory {
    private static final String LOG_TAG = TLSSocketFactory.class.getSimpleName();

    /**
     * Comes from a "TLS" SSLContext initialised with the default key managers, trust managers and
     * random source; all socket creation is delegated to it.
     */
    private final SSLSocketFactory mInternalSSLSocketFactory;
    /**
     * Bit flags: 1 is SSLv3, 2 is TLSv1, 4 is TLSv1.1 and 8 is TLSv1.2; 0 means keep the socket's
     * protocols and add TLSv1.1 and TLSv1.2.
     */
    private final int mEnabledProtocolFlags;
    /**
     * Extra cipher suites merged into each socket's enabled suites; null adds none. The field is
     * not final, so setEnabledCipherSuites affects only sockets created after the call.
     */
    private String[] mEnabledCipherSuites;

    public TLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        this(0, null);
    }

    public TLSSocketFactory(int enableTLSv1_1_v1_2) throws KeyManagementException, NoSuchAlgorithmException {
        this(enableTLSv1_1_v1_2, null);
    }

    public TLSSocketFactory(int enableTLSv1_1_v1_2, String[] cipherSuites) throws KeyManagementException, NoSuchAlgorithmException {
        // Use the generic "TLS" context; the wanted protocols are enabled on each created socket.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, null, null);

        mInternalSSLSocketFactory = context.getSocketFactory();
        mEnabledProtocolFlags = enableTLSv1_1_v1_2;
        mEnabledCipherSuites = cipherSuites;
    }

    public static void initTLSProtocols(HttpsURLConnection conn) {
        initTLSProtocols(conn, 0);
    }

    public static void initTLSProtocols(HttpsURLConnection conn, int enableTLSv1_1_v1_2) {
        TLSSocketFactory factory = instantiateTLSSocketFactory(enableTLSv1_1_v1_2);
        if (factory != null) {
            conn.setSSLSocketFactory(factory);
        }
    }

    public static TLSSocketFactory instantiateTLSSocketFactory() {
        return instantiateTLSSocketFactory(0);
    }

    public static TLSSocketFactory instantiateTLSSocketFactory(int enableTLSv1_1_v1_2) {
        TLSSocketFactory factory = null;
        // With flags of 0 no factory is built and null is returned, so initTLSProtocols leaves the
        // connection untouched. Key management or algorithm failures are logged and also give null
        // instead of being thrown.
        if (enableTLSv1_1_v1_2 != 0) {
            try {
                factory = new TLSSocketFactory(enableTLSv1_1_v1_2);
            } catch (KeyManagementException e) {
                Log.e(LOG_TAG, "Problem with key management.", e);
            } catch (NoSuchAlgorithmException e) {
                Log.e(LOG_TAG, "Un-support algorithm.", e);
            }
        }
        return factory;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return mInternalSSLSocketFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return mInternalSSLSocketFactory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTLSOnSocket(mInternalSSLSocketFactory.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLSOnSocket(mInternalSSLSocketFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLSOnSocket(mInternalSSLSocketFactory.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLSOnSocket(mInternalSSLSocketFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLSOnSocket(mInternalSSLSocketFactory.createSocket(address, port, localAddress, localPort));
    }

    public void setEnabledCipherSuites(String[] cipherSuites) {
        mEnabledCipherSuites = cipherSuites;
    }

    private Socket enableTLSOnSocket(Socket socket) {
        // Sockets that are not SSLSocket instances are returned unchanged.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;

            String[] enabledProtocols = null;
            // Depends on the protocol flags to set the enabled protocols.
            if (mEnabledProtocolFlags == 0) {
                enabledProtocols = sslSocket.getEnabledProtocols();
                if (enabledProtocols == null || enabledProtocols.length == 0) {
                    enabledProtocols = new String[] { "TLSv1.1", "TLSv1.2" };
                } else {
                    TreeSet<String> newSet = new TreeSet<String>(Arrays.asList(enabledProtocols));
                    newSet.add("TLSv1.1");
                    newSet.add("TLSv1.2");
                    enabledProtocols = new String[newSet.size()];
                    newSet.toArray(enabledProtocols);
                }
            } else {
                TreeSet<String> newSet = new TreeSet<String>();
                // Example: flags 12 (4 | 8) enable exactly TLSv1.1 and TLSv1.2 and disable any
                // other protocol the socket had.
                if ((mEnabledProtocolFlags & 1) > 0)
                    newSet.add("SSLv3");
                if ((mEnabledProtocolFlags & 2) > 0)
                    newSet.add("TLSv1");
                if ((mEnabledProtocolFlags & 4) > 0)
                    newSet.add("TLSv1.1");
                if ((mEnabledProtocolFlags & 8) > 0)
                    newSet.add("TLSv1.2");

                // Flags with none of the four low bits set, such as 16, give an empty set, so the
                // socket's own protocols are set back unchanged.
                if (newSet.size() > 0) {
                    enabledProtocols = new String[newSet.size()];
                    newSet.toArray(enabledProtocols);
                } else {
                    enabledProtocols = sslSocket.getEnabledProtocols();
                }
            }

            // Set the enabled TLS protocols.
            sslSocket.setEnabledProtocols(enabledProtocols);
            // Protocols are set before cipher suites; the merge keeps the socket's own suites and
            // adds the configured extras.
            sslSocket.setEnabledCipherSuites(mergeCipherSuites(sslSocket.getEnabledCipherSuites(), mEnabledCipherSuites));
        }
        return socket;
    }

    /**
     * Returns the sorted, duplicate-free union when both arrays are given, otherwise whichever one
     * is non-null, or null when both are null.
     */
    private String[] mergeCipherSuites(String[] cipherSuites1, String[] cipherSuites2) {
        String[] mergedCipherSuites = null;
        if (cipherSuites1 == null && cipherSuites2 == null) {
            mergedCipherSuites = null;
        } else if (cipherSuites1 != null && cipherSuites2 != null) {
            TreeSet<String> newSet = new TreeSet<String>();
            newSet.addAll(Arrays.asList(cipherSuites1));
            newSet.addAll(Arrays.asList(cipherSuites2));

            mergedCipherSuites = new String[newSet.size()];
            newSet.toArray(mergedCipherSuites);
        } else if (cipherSuites1 != null) {
            mergedCipherSuites = cipherSuites1;
        } else {
            mergedCipherSuites = cipherSuites2;
        }
        return mergedCipherSuites;
    }

}
