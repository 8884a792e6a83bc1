/*
 * Launches the app from its launcher intent under Robolectric and prints what a user would see. It
 * prints the first toast, then, if a shop is named, that shop's dialog title or message, its
 * items, the picked item and the toast after confirming. Each read follows a drain of the main
 * looper, because dialogs and toasts only appear once posted work runs. Nothing is asserted.
 */
package com.zalsatec.tdbty;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// Plays Android's part, and with -Dshop the game's: mvn -q test -Dtest=Launch [-Dshop=magnetic|shadow|skip|unlockAll -Dcount=N -Dchoice=K]
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Work queued during setup, such as the init toast, only runs when the looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());

		String shop = System.getProperty("shop");
		if (shop == null) {
			return;
		}
		// Only the three counted shops take count, and it defaults to 0; unlockAll ignores it.
		int count = Integer.getInteger("count", 0);
		switch (shop) {
		case "magnetic":
			activity.inAppBilling_Magnetic(count);
			break;
		case "shadow":
			activity.inAppBilling_Shadow(count);
			break;
		case "skip":
			activity.inAppBilling_Skip(count);
			break;
		case "unlockAll":
			activity.inAppBilling_UnlockAll();
			break;
		default:
			throw new IllegalArgumentException("-Dshop=magnetic|shadow|skip|unlockAll");
		}
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog shown = shadowOf(dialog);
		System.out.println("Dialog: " + (TextUtils.isEmpty(shown.getTitle()) ? shown.getMessage() : shown.getTitle()));
		// Only item dialogs have a list view; the unlockAll confirm dialog, which carries a
		// message, goes straight to its positive button.
		if (dialog.getListView() != null) {
			CharSequence[] items = shown.getItems();
			for (int i = 0; i < items.length; i++) {
				System.out.println("  " + i + ": " + items[i]);
			}
			// choice must be below items.length, or items[choice] throws after the click.
			int choice = Integer.getInteger("choice", 0);
			shown.clickOnItem(choice);
			System.out.println("Picked: " + items[choice]);
		}
		// Pressing the positive button places the order, and with the stub SDK it comes back
		// unpaid.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
	}
}
