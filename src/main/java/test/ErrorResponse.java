/*
 * Empty class in the test package; it declares no fields or methods.
 */
package test;

public class ErrorResponse {
}
