/*
 * Contract for checking and submitting input, with result callbacks and teardown.
 */
package app.daltetra;

public interface SubmitPresenter {
    void submit(String title, String content, String dh);

    void onFailure();

    void onDestroy();

    void onSuccess();
}
