/*
 * Declares no methods, so implementing it adds nothing to a type.
 */
package app.callback;

public interface Marker {
}
