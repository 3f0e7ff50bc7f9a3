/*
 * Marker interface with no members; implementing it adds no methods.
 */
package net.zalvavik.android.lib.util.commons;

public interface BaseType {
}
