package com.jalralin.collagemaker.mvp.view;

/**
 * The home screen, as MainPresenter sees it.
 */
public interface MainView {
}
