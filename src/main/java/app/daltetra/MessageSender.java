/*
 * Contract for sending a title, content and dh, with a teardown hook.
 */
package app.daltetra;

public interface MessageSender {
    void send(String title, String content, String dh);

    void onDestroy();
}
