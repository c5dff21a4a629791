/*
 * Receives the outcome of an asynchronous operation, either a result or an error.
 */
package com.sylania.temptraq.connect.patch;

public interface ResultCallback<E> {
    void onSuccess(E result);
    void onFailure(Throwable error);
}
