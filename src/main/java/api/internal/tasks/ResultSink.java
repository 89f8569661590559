/*
 * Declares no methods, so implementing it only tags a type.
 */
package api.internal.tasks;

public interface ResultSink {
}
