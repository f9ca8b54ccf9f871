package app.booking.view;

import android.content.Context;

/**
 * The booking form that BookOrderPresenter drives; T is the paid order it is handed.
 */
public interface BookOrderView<T> {

    Context getContext();

    /**
     * type 1: a tee time booking; type 2: a discount activity. params: title, then for type 2 the
     * first and last bookable dates.
     */
    void showPayType(int type, String... params);

    /**
     * args: course, date, quantity, unit price, discount, voucher id.
     */
    void showOrderInfo(String... args);

    void onSuccess(T order);

    void onFail(int messageArgId);

    void onError(int arg);
}
