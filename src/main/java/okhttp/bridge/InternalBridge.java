/*
 * Declares abstract hooks for internal HTTP client objects: reading a response builder's code,
 * applying a connection spec to an SSL socket, adding header lines or pairs leniently, and
 * getting, storing, idling, routing and deduplicating pooled connections.
 */
package okhttp.bridge;

import java.net.Socket;

import javax.net.ssl.SSLSocket;

import ob.f_2;

import okhttp3.b0_2;
import okhttp3.i_2;
import okhttp3.j_2;
import okhttp3.r_2;
import okhttp3.z_2;

/**
 * Hooks for operations on internal HTTP client types.
 */
public abstract class InternalBridge {

    /**
     * Stays null until a subclass object is assigned, so it must be set before any hook is called.
     */
    public static InternalBridge instance;

    public abstract int responseCode(z_2.a_2 responseBuilder);

    public abstract void applyConnectionSpec(j_2 connectionSpec,
                                             SSLSocket sslSocket, boolean isFallback);

    public abstract void addLenientLine(r_2.a_2 builder, String line);

    public abstract void addLenientPair(r_2.a_2 builder, String name, String value);

    public abstract ob.c_2 getConnection(
            i_2 pool, okhttp3.a_2 address, f_2 streamAllocation, b0_2 route);

    public abstract void putConnection(i_2 pool, ob.c_2 connection);

    public abstract boolean connectionBecameIdle(i_2 pool, ob.c_2 connection);

    public abstract ob.d_2 routeDatabase(i_2 connectionPool);

    public abstract boolean equalsNonHost(okhttp3.a_2 a, okhttp3.a_2 b);

    public abstract Socket deduplicate(
            i_2 pool, okhttp3.a_2 address, f_2 streamAllocation);

}
