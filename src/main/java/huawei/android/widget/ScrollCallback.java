/*
 * Declares a public interface with no methods, so implementing it requires nothing.
 */
package huawei.android.widget;

public interface ScrollCallback {
}
