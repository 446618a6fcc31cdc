package com.welravia.SmsHelper.model;

/**
 * Notified when a model changes.
 */
public interface IModelChangedObserver{
    /**
     * Receives the changed model and the notifier's dataChanged flag.
     */
    void onModelChanged(Model model, boolean dataChanged);
}
