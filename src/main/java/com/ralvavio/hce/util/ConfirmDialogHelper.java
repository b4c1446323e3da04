/*
 * Asks the user to confirm deleting a gift card or a loyalty card, and starts the matching delete
 * task when they confirm. Each public entry point stores its card in a static field and passes a
 * flag down. The positive button uses that flag to choose the field and task when it is clicked.
 * The card is read at click time, so a second call before the click replaces the target for that
 * card type. The negative button only dismisses.
 */
package com.ralvavio.hce.util;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.ralvavio.hce.R;
import com.ralvavio.hce.async_tasks.DeleteGiftCard;
import com.ralvavio.hce.async_tasks.DeleteLoyaltyCard;
import com.ralvavio.hce.communication.model.AppGiftCard;
import com.ralvavio.hce.communication.model.AppLoyaltyCard;

public class ConfirmDialogHelper {
    /**
     * Set by showDialogForGiftCards and read only when the delete button is pressed. It is never
     * cleared afterwards.
     */
    private static AppGiftCard choosenGiftCard;
    private static AppLoyaltyCard choosenLoyaltyCard;

    public static void showDialogForGiftCards(final AppGiftCard choosenCard) {
        choosenGiftCard = choosenCard;
        String cardName = choosenCard.getName();

        showDialog(true, cardName);
    }

    public static void showDialogForLoyaltyCards(final AppLoyaltyCard choosenCard) {
        choosenLoyaltyCard = choosenCard;
        // A loyalty card's display name comes from its card type, not from the card itself.
        String cardName = choosenCard.getLoyaltyCardType().getName();

        showDialog(false, cardName);
    }

    private static void showDialog(final boolean isGiftCardScreen, final String cardName) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(Manager.getActivity());
        builder.setCancelable(true);

        setMessage(builder, cardName);

        setPositiveButton(builder, isGiftCardScreen);

        setNegativeButton(builder);

        final AlertDialog alertDialogToShow = builder.create();
        setOnDismissListener(alertDialogToShow, builder);

        alertDialogToShow.show();
    }

    private static void setMessage(AlertDialog.Builder builder, String cardName) {
        // The card name fills the format argument of the confirmation string.
        String message = Manager.getText(R.string.qr_code_confirm_delete_card, cardName);
        builder.setMessage(message);
    }

    private static void setOnDismissListener(final AlertDialog alertDialogToShow, final AlertDialog.Builder builder) {
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (UserUtil.getOpenAlerts().contains(alertDialogToShow)) {
                    UserUtil.getOpenAlerts().remove(alertDialogToShow);
                }
            }
        });
    }

    private static void setNegativeButton(final AlertDialog.Builder builder) {
        builder.setNegativeButton(Manager.getText(R.string.qr_code_confirm_delete_negative_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    private static void setPositiveButton(final AlertDialog.Builder builder, final boolean isGiftCardScreen) {
        builder.setPositiveButton(Manager.getText(R.string.qr_code_confirm_delete_positive_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The flag fixed when the dialog was built chooses the task. Each task gets
                // whatever card the static field holds at the moment of the click.
                if (isGiftCardScreen) {
                    new DeleteGiftCard(choosenGiftCard).execute();
                } else {
                    new DeleteLoyaltyCard(choosenLoyaltyCard).execute();
                }

                // execute() only queues the task, so the dialog closes without waiting for the
                // delete to finish.
                dialog.dismiss();
            }
        });
    }
}
