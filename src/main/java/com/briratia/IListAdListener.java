package com.briratia;

/**
 * An IAdListener that is told which ad was clicked or shown; the views pass null when there is one
 * ad only.
 */
public interface IListAdListener extends IAdListener {
    void onAdClicked(Ad ad);

    void onAdShowed(Ad ad);
}
