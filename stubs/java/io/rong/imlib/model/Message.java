/* Stand-in for the Rong IM library's message model (no registry serves it). */
package io.rong.imlib.model;

public class Message {
}
