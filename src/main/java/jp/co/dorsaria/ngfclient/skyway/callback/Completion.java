/*
 * Single-argument callback that receives one value of type T.
 */
package jp.co.dorsaria.ngfclient.skyway.callback;

@FunctionalInterface
public interface Completion<T> {
    void accept(T t);
}
