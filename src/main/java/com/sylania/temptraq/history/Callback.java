/*
 * Single no-argument action that callers run through execute().
 */
package com.sylania.temptraq.history;

public interface Callback {
    public void execute();
}
