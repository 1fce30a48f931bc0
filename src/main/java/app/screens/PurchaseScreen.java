/*
 * Shows an offer for the single product held in productId, with buy and restore buttons wired to
 * the game's gdx-pay purchase manager. initIap runs at the end of the constructor and installs the
 * manager with purchaseObserver. The observer turns store events into true or false and posts them
 * through Gdx.app.postRunnable to purchaseCallback or restoreCallback on the render thread. Either
 * callback grants super-user status through GameSettings on success and always adds a message
 * popup to the stage. When getGame().purchases is null, buying reports failure at once, while
 * restoring only logs.
 */
package app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.AppConfig;
import app.effects.Animations;
import app.CrosswordGame;
import app.settings.GameSettings;

public class PurchaseScreen extends BaseScreen {

    private final String     logTag = "iap";
    private Table offerTable;
    /**
     * One identifier serves for offer registration, the purchase request and matching transactions
     * in handlePurchase and handleRestore.
     */
    private String productId ="pro";

    public PurchaseScreen(CrosswordGame game) {
        super(game);
        // Background colour
        setClearColor(AppConfig.labelSkin.getColor("blue-dark"));

        // Create top och bottom table
        Table bg = new Table();
        bg.setFillParent(true);
        stage.addActor(bg);
        Table headtable = new Table();
        headtable.setBackground(AppConfig.labelSkin.getDrawable("pixel-blue-middle"));
        bg.add(headtable).expandX().fillX().top().height(100).row();

        // Header table
        ImageButton backbutton = new ImageButton(AppConfig.labelSkin.get("navi-left", ImageButton.ImageButtonStyle.class));
        headtable.add(backbutton).size(75, 80).expandX().left().pad(10);
        backbutton.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                goBack();
            }
        });

        Table middletable = new Table();
        bg.add(middletable).expand().fill();

        offerTable = new Table();
        offerTable.pad(12);
        Label label = new Label("Unlock All Now", AppConfig.labelSkin.get("orange", Label.LabelStyle.class));
        Label label2 = new Label("1 No AD annoying anymore.\n2 Unlimited clue tips. No star limit anymore\n3 Support developing", AppConfig.labelSkin.get("white", Label.LabelStyle.class));
        label2.setWrap(true);
        offerTable.add(label).expandX().center().row();
        offerTable.add(label2).pad(20).top().expandX().fillX().row();
        middletable.add(offerTable).expandX().fillX().row();

        TextButton buybutton = new TextButton("Buy", AppConfig.labelSkin.get("orange", TextButton.TextButtonStyle.class));
        buybutton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                startPurchase(productId);
            }
        });
        middletable.add(buybutton).size(250,80).pad(0, 12, 12, 12).row();
        Label label3 = new Label("If you have already a super user but just changed your phone, try restore.", AppConfig.labelSkin.get("white", Label.LabelStyle.class));
        label3.setWrap(true);
        TextButton restorebutton = new TextButton("Restore", AppConfig.labelSkin.get("orange", TextButton.TextButtonStyle.class));
        restorebutton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                restorePurchases();
            }
        });
        middletable.add(label3).top().expandX().fillX().pad(32).row();
        middletable.add(restorebutton).size(250,80).pad(0, 12, 30, 12).row();
        // bottom filler
        middletable.add().expand().fill();
        // Field initializers such as purchaseObserver and both callbacks run right after
        // super(game) and before this body, so they already exist when install is called here.
        initIap();

    }
    /**
     * Buys only when the manager exists and reports itself installed. Otherwise a failure is
     * posted, so the user still gets the failure popup. The parameter shadows the field, and the
     * buy button passes the field's value.
     */
    private void startPurchase(String productId) {
        if (getGame().purchases != null && getGame().purchases.installed()) {
            getGame().purchases.purchase(productId);
            Gdx.app.log(logTag, "PurchaseSystem.purchase");
        } else {
            Gdx.app.log(logTag, "requestPurchase failed:isnull?"+( getGame().purchases == null));
            if (purchaseCallback != null) {
                Gdx.app.postRunnable(new Runnable() { @Override public void run() { purchaseCallback.onResult(false); } });
            }
        }
    }
    /**
     * A missing manager produces only a log entry and no popup here; the installed state is not
     * checked before requesting a restore.
     */
    private void restorePurchases() {
        if (getGame().purchases != null) {
            getGame().purchases.purchaseRestore();
        } else {
            Gdx.app.log(logTag, "gdx-pay: requestPurchaseRestore(): purchaseManager == null");
        }
    }
    /**
     * Runs on the render thread through postRunnable, where the stage may be changed. On success
     * the super-user flag is stored before the message is shown.
     */
    RestoreCallback     restoreCallback= new RestoreCallback() {
        @Override public void onResult(boolean restored) {
            String     msg    = "The purchase restore failed. Please try later.";
            if (restored) {
                GameSettings.getInstance().setSuperUser (true);
                msg = "You have successfully restored the SUPER USER purchase. You are now a super user of this APP.";
            }
            Table     popup    = Animations.createMessage(msg);
            stage.addActor(popup);
        }
    };
    /**
     * Same pattern as restoreCallback, with purchase wording in the messages.
     */
    PurchaseCallback purchaseCallback = new PurchaseCallback() {
        @Override public void onResult(boolean isPurchased) {
            String    msg    = "The purchase failed. Please try later.";
            if (isPurchased){
                GameSettings.getInstance().setSuperUser (true);
                msg = "You have successfully completed the SUPER USER purchase. You are now a super user of this APP.";
            }
            Table     popup    = Animations.createMessage(msg);
            stage.addActor(popup);

        }
    };
    public interface PurchaseCallback {
        /** Will be called after a purchase complete with success or failure.
         * @param isPurchased is true for a successfull purchase, false on error*/
        void onResult(boolean isPurchased);
    }
    public interface RestoreCallback {
        /** Will be called after a purchase restore with success or failure.
         * @param wasRestored is true if the purchase was found among the restored transactions.*/
        void onResult(boolean wasRestored);
    }
    PurchaseObserver purchaseObserver = new PurchaseObserver() {
        @Override
        public void handleInstall () {
            Gdx.app.log(logTag, "handleInstall");
            // getGame().purchases is non-null here, since install is only reached with a manager
            // present. A null or UNAVAILABLE result means the store gave no data for the product,
            // and that case is only logged.
            Information information = getGame().purchases.getInformation(productId);
            if (information == null || information.equals(Information.UNAVAILABLE)) {
                Gdx.app.log(logTag, productId + " UNAVAILABLE");
            } else {
                Gdx.app.log(logTag, information.getLocalName() + " " + information.getLocalPricing ());
            }
        }
        @Override
        public void handleInstallError (Throwable e) {
            Gdx.app.log(logTag, "handleInstallError");
        }
        @Override
        public void handlePurchase (final Transaction transaction) {
            Gdx.app.log(logTag, "handlePurchase:" + transaction.isPurchased());
            Gdx.app.log(logTag, "succeed order=" + transaction.getOrderId() +
                    "id:" + transaction.getIdentifier() + "date:" +
                    transaction.getPurchaseTime());
            if (purchaseCallback != null) {
                // Computed before posting. Success needs both a purchased state and a matching
                // identifier, so a transaction for any other product is reported as a failure.
                final boolean granted = transaction.isPurchased()
                        && productId.equals(transaction.getIdentifier());
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        transaction.getIdentifier();
                        PurchaseScreen.this.purchaseCallback.onResult(granted);
                    }
                });
            }
        }
        @Override
        public void handlePurchaseError (Throwable e) {
            // Any purchase error is reported to the user as a failed purchase; a null message just
            // appears as "null" in the log.
            Gdx.app.log(logTag, "handlePurchaseError" + e.getMessage());
            if (purchaseCallback != null) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        PurchaseScreen.this.purchaseCallback.onResult(false);
                    }
                });
            }
        }
        @Override
        public void handlePurchaseCanceled () {
            Gdx.app.log(logTag, "handlePurchaseCanceled");
            if (purchaseCallback != null) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        PurchaseScreen.this.purchaseCallback.onResult(false);
                    }
                });
            }
        }

        @Override
        public void handleRestore (final Transaction[] transactions) {
            Gdx.app.log("iap: ", "handleRestore");
            if (restoreCallback != null) {
                if (transactions.length == 0) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            PurchaseScreen.this.restoreCallback.onResult(false);
                        }
                    });
                    return;
                }
                for (int i = 0; i < transactions.length; i++) {
                    if (productId.equals(transactions[i].getIdentifier()) && transactions[i].isPurchased()){
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                PurchaseScreen.this.restoreCallback.onResult(true);
                            }
                        });
                        return;
                    }
                }
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        PurchaseScreen.this.restoreCallback.onResult(false);
                    }
                });

            }
        }
        @Override
        public void handleRestoreError (Throwable e) {
            // Restore errors are reported as an unsuccessful restore, so the user still gets a
            // popup.
            if (restoreCallback != null) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        PurchaseScreen.this.restoreCallback.onResult(false);
                    }
                });
            }
            Gdx.app.log(logTag, "handleRestoreError");
        }
    };

    public void initIap () {
        Gdx.app.log(logTag, "initializeIAP");
        if(getGame().purchases == null){
            Gdx.app.log(logTag, "purchaseManager == null");
            return;
        }
        PurchaseManagerConfig purchaseManagerConfig = new PurchaseManagerConfig();

        // Registers the store parameter the Android Google store needs before install.
        purchaseManagerConfig.addStoreParam(PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE,
                "YOUR_GOOGLE_PLAY_LICENSE_KEY");

        // GOOGLE PLAY :
        purchaseManagerConfig.addOffer (new Offer().setType (OfferType.ENTITLEMENT).setIdentifier(productId));
        // The third argument asks the manager to fetch product information during install, which
        // handleInstall then logs.
        getGame().purchases.install(purchaseObserver, purchaseManagerConfig, true);
        Gdx.app.log(logTag, "gdx-pay: installed manager: " + getGame().purchases.storeName());
    };


}
