/* Stand-in for the payment SDK (not served by any registry): events of the wallet's remote management (registration, cards, payments, PINs). */
package com.sylatix.mcbp.listeners;

public interface MdesCmsDedicatedWalletEventListener {
    boolean onRegistrationCompleted();

    boolean onRegistrationFailure(int retriesRemaining, int errorCode);

    boolean onCardAdded(String tokenUniqueReference);

    boolean onCardAddedFailure(String tokenUniqueReference, int retriesRemaining, int errorCode);

    boolean onPaymentTokensReceived(String tokenUniqueReference, int creditsReceived);

    boolean onPaymentTokensReceivedFailure(String tokenUniqueReference, int retriesRemaining, int errorCode);

    boolean onCardPinChanged(String tokenUniqueReference, MdesCmsDedicatedPinChangeResult result, int pinTriesRemaining);

    boolean onCardPinChangedFailure(String tokenUniqueReference, int retriesRemaining, int errorCode);

    boolean onCardPinReset(String tokenUniqueReference);

    boolean onCardPinResetFailure(String tokenUniqueReference, int retriesRemaining, int errorCode);

    boolean onWalletPinChange(MdesCmsDedicatedPinChangeResult result, int pinTriesRemaining);

    boolean onWalletPinChangeFailure(int retriesRemaining, int errorCode);

    boolean onWalletPinReset();

    boolean onWalletPinResetFailure(int retriesRemaining, int errorCode);

    boolean onCardDelete(String tokenUniqueReference);

    boolean onCardDeleteFailure(String tokenUniqueReference, int retriesRemaining, int errorCode);

    boolean onTaskStatusReceived(MdesCmsDedicatedTaskStatus taskStatus);

    boolean onTaskStatusReceivedFailure(int retriesRemaining, int errorCode);

    boolean onSystemHealthCompleted();

    boolean onSystemHealthFailure(int errorCode);
}
