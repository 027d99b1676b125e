/*
 * Callback a privacy dialog fires after the user agrees and it is saved.
 */
package com.branevia.components.dialog;

public interface PrivacyPolicyDialogObserver {
    /** 同意 */
    void onAgree();
}
