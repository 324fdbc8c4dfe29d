/*
 * The age step: selectAmount records a chosen value, and accept writes it as the user's age before
 * moving on.
 */
package lifecycle;

import app.consent.ConsentManager;

/**
 * The age picker: the selected age is kept on accept; declining (back) returns to the list.
 */
public class DialogStep extends Step {

    /**
     * Holds -1 until selectAmount runs; accept stores whatever value is held.
     */
    private int amount = -1;

    @Override
    public int getId() {
        return 3;
    }

    public DialogStep selectAmount(int amount) {
        this.amount = amount;
        return this;
    }

    @Override
    public void accept() {
        ConsentManager.getInstance().getConsentInfo().setAge(amount);
        super.accept();
    }

    @Override
    public void decline() {
        goBack();
    }
}
