/*
 * A result callback that also hears when a lookup finds nothing.
 */
package com.sylania.temptraq.connect.patch;

public interface NotFoundAwareCallback<E> extends ResultCallback<E> {
    void onNotFound(String message);
}
