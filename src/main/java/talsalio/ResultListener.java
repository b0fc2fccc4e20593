/*
 * Single-method callback that hands one string response to its implementer.
 */
package talsalio;

public interface ResultListener {
    void onResult(String response);
}
