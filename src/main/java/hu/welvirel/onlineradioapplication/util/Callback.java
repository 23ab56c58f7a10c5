/*
 * One-method listener handed a single value, such as the dialog's chosen radio id.
 */
package hu.welvirel.onlineradioapplication.util;

public interface Callback<T> {
    void handle(T t);
}
