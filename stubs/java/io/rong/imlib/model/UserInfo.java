/* Stand-in for the Rong IM library's user model (no registry serves it). */
package io.rong.imlib.model;

public class UserInfo {
}
