/*
 * Marker interface with no methods; implementing it adds no behavior.
 */
package ralvitor.core.model;

public interface IPost {}
