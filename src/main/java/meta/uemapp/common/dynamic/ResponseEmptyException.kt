/*
 * Exception with no message or cause, used to signal an empty response.
 */
package meta.uemapp.common.dynamic

class ResponseEmptyException : Exception()
