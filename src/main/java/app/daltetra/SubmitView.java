/*
 * Callbacks the presenter uses to toggle loading, show string-resource toasts and call finish2.
 */
package app.daltetra;

public interface SubmitView {
    void setLoading(boolean isLoading);

    void showToast(int resId);

    void finish2();
}
