package host;

import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the app store. There is no store to pay on a desktop: a purchase is cancelled and
 * a restore finds nothing, unless a test has marked the offer owned with markOwned.
 */
public class DesktopStore implements PurchaseManager {

    private PurchaseObserver observer;
    private final List<String> owned = new ArrayList<String>();

    /**
     * For tests only: the store then reports the offer as bought.
     */
    public void markOwned(String identifier) {
        owned.add(identifier);
    }

    private Transaction transaction(String identifier) {
        Transaction transaction = new Transaction();
        transaction.setIdentifier(identifier);
        transaction.setStoreName(storeName());
        transaction.setOrderId("desktop-" + identifier);
        transaction.setPurchaseTime(new Date());
        return transaction;
    }

    @Override
    public String storeName() {
        return "DesktopStore";
    }

    @Override
    public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
        this.observer = observer;
        observer.handleInstall();
    }

    @Override
    public boolean installed() {
        return observer != null;
    }

    @Override
    public void dispose() {
        observer = null;
    }

    @Override
    public void purchase(String identifier) {
        if (owned.contains(identifier)) {
            observer.handlePurchase(transaction(identifier));
        } else {
            observer.handlePurchaseCanceled();
        }
    }

    @Override
    public void purchaseRestore() {
        Transaction[] transactions = new Transaction[owned.size()];
        for (int i = 0; i < transactions.length; i++) {
            transactions[i] = transaction(owned.get(i));
        }
        observer.handleRestore(transactions);
    }

    @Override
    public Information getInformation(String identifier) {
        return Information.UNAVAILABLE;
    }
}
