/*
 * Stand-in for the Cockroach crash guard, which the registry does not serve: an exception that
 * reaches the top of a thread goes to the installed handler instead of ending the process.
 */
package com.wanjian.cockroach;

public final class Cockroach {

    public interface ExceptionHandler {
        void handlerException(Thread thread, Throwable throwable);
    }

    public static void install(ExceptionHandler handler) {
        Thread.setDefaultUncaughtExceptionHandler(handler::handlerException);
    }
}
