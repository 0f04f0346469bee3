package com.fensatec.notifier;

/**
 * Share outcome callback; exactly one method is expected per share attempt.
 */
public interface FNShareNotifier {
    void onFail();

    void onCancel();

    void onSuccess();
}
