/*
 * Receives the reply to the remove request. Only a result whose string form is "SUC" removes the
 * match row and then caches the shortened match list through the fragment; anything else leaves
 * the list unchanged.
 */
package app.adapter;

import app.callback2.LoadingOverListener;

public class DeleteResultCallback implements LoadingOverListener {

    public final DeleteOptionListener optionListener;

    public DeleteResultCallback(DeleteOptionListener deleteOptionListener) {
        this.optionListener = deleteOptionListener;
    }

    @Override
    public void loadingOver(Object result) {
        if (result != null && "SUC".equals(result.toString())) {
            optionListener.outer.adapter.removeMatch(optionListener.outer.position);
            // Runs after removeMatch so the cache gets the list without the deleted match.
            optionListener.outer.adapter.fragment.cacheMatches(optionListener.outer.adapter.matches);
        }
    }
}
