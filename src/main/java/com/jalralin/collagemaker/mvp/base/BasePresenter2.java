package com.jalralin.collagemaker.mvp.base;

/**
 * Base of the activities' presenters.
 */
public abstract class BasePresenter2 {
}
