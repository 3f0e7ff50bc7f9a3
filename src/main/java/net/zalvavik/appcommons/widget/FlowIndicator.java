package net.zalvavik.appcommons.widget;

/**
 * Bound to one ViewFlow through setViewFlow; also receives its view-switch events, and scroll
 * offsets through onScrolled.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

    /**
     * Set the current ViewFlow. This method is used to bind the FlowIndicator
     * with the ViewFlow.
     *
     * @param view
     */
    public void setViewFlow(ViewFlow view);

    /**
     * Informs the FlowIndicator on scrolling events. You have to call this from
     * your implementation of {@link View#onScrollChanged(int, int, int, int)},
     * when using your own implementation of FlowIndicator.
     *
     * @param h
     * @param v
     * @param oldh
     * @param oldv
     */
    public void onScrolled(int h, int v, int oldh, int oldv);

}
