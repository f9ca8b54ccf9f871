package mvp;

/**
 * MVP presenter base: the screen attaches itself as the view on create and detaches on destroy,
 * so getView() is null once the screen is gone.
 */
public abstract class AbstractMvpPresenter<V> {

    private V mView;

    public void attachView(V view) {
        this.mView = view;
    }

    public void dettachView() {
        this.mView = null;
    }

    public V getView() {
        return mView;
    }
}
