package com.adventnet.sym.adsm.asa.http;

/**
 * An exception thrown when {@link HttpClient#send} is called. The reason for failure including the original root cause can be found in
 * the exception {@linkplain HttpSendException#getMessage message}.
 * See {@linkplain HttpSendException#getCause() cause's} stack trace for more detailed error description.
 * @see HttpClient#send
 */
public class HttpSendException extends Exception {

    /**
     * Constructs a new exception with the root {@code cause} and detailed message.
     * See {@link Exception#Exception(String, Throwable)}
     * @param msg the detail message.
     * @param throwable the root exception that caused this exception to be thrown.
     */
    public HttpSendException(String msg, Throwable throwable) {
        // Both clients wrap IOException here. The message embeds the request's toString, which is
        // the method, endpoint and query parameters.
        super(msg, throwable);
    }

}
