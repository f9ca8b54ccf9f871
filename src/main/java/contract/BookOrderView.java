package contract;

import android.content.Context;

/**
 * The booking order screen as its presenter drives it: the booking kind and its dates, the order's
 * details, the paid order (T), and failures while saving (0) or paying (1).
 */
public interface BookOrderView<T> {
    void showPayType(int type, String... params);

    void showOrderInfo(String... args);

    void onSuccess(T order);

    void onFail(int messageArgId);

    void onError(int arg);

    Context getContext();
}
