/*
 * Callback contract for purchase outcomes: a new purchase, an error, or a restore result saying
 * whether it was bought.
 */
package toilet.samruston.com.toilet.utils;

public interface PurchaseHandler {

    void newPurchase();

    void error();

    void restored(boolean hasBeenPurchased);

}
