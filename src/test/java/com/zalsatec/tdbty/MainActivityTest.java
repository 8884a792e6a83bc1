/*
 * Checks MainActivity's shops end to end under Robolectric. ShadowGame replaces the native
 * buy*Success calls with a list of grants, and PaidPurchase, put into the static
 * MainActivity.purchase, answers every order as paid. Each test launches a fresh activity, opens a
 * shop dialog, picks an item and presses a button. It drains the main looper before it reads the
 * grants, the latest toast, the last printed line or the stored preference.
 */
package com.zalsatec.tdbty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.IntConsumer;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowGame.class)
public class MainActivityTest {

	// The native game's side of the buy*Success calls: records what the game is given.
	@Implements(MainActivity.class)
	public static class ShadowGame extends ShadowActivity {
		/**
		 * Static because the shadowed methods are static, so it outlives each test; start() clears
		 * it, leaving only this test's grants in call order.
		 */
		static final List<String> granted = new ArrayList<>();

		@Implementation
		protected static void buyMagneticSuccess(int itemNum) {
			// Records name plus count, so buyMagneticSuccess(4) adds "磁铁4", the form shopGrants
			// compares against.
			granted.add("磁铁" + itemNum);
		}

		@Implementation
		protected static void buyShadowSuccess(int itemNum) {
			granted.add("影子" + itemNum);
		}

		@Implementation
		protected static void buySkipSuccess(int itemNum) {
			granted.add("电池" + itemNum);
		}

		@Implementation
		protected static void buyChapterSuccess() {
			granted.add("章节");
		}
	}

	// The billing SDK answering paid, as only a test may: each order comes back with its pay code.
	static class PaidPurchase extends Purchase {
		/**
		 * ordered keeps pay codes in call order. answer holds extra fields copied into every
		 * result, and Paycode always overrides any same key there.
		 */
		final List<String> ordered = new ArrayList<>();
		final HashMap<String, String> answer = new HashMap<>();

		@Override
		public void order(Context context, String payCode, OnPurchaseListener listener) {
			ordered.add(payCode);
			// A copy, so putting Paycode never changes answer, and fields a test changes later
			// only affect later orders.
			HashMap<String, String> result = new HashMap<>(answer);
			result.put("Paycode", payCode);
			// The tests expect the listener to count this code as paid, since shopGrants sees a
			// grant after each order.
			listener.onBillingFinish("1030000", result);
		}
	}

	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	/**
	 * Taken when the test object is built, before start() swaps System.out, so restoreOut can put
	 * it back even after a failed test.
	 */
	private final PrintStream stdout = System.out;
	private final PaidPurchase paid = new PaidPurchase();
	private Intent launch;
	private MainActivity activity;

	@Before
	public void start() {
		ShadowGame.granted.clear();
		Context app = RuntimeEnvironment.getApplication();
		launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		idle();
		// Swapped only after launch, so lines printed during setup never reach lastPrinted;
		// autoflush makes each println visible at once.
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
	}

	@After
	public void restoreOut() {
		System.setOut(stdout);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String lastPrinted() {
		// split drops trailing empty strings, so output ending in a newline still yields its last
		// line; with nothing printed this returns "".
		String[] lines = printed.toString(StandardCharsets.UTF_8).split("\n");
		return lines[lines.length - 1];
	}

	private IAPListener listener() throws Exception {
		// Reads the private listener so tests can call its callbacks directly with codes and null
		// maps that neither SDK class here sends.
		Field field = MainActivity.class.getDeclaredField("mListener");
		field.setAccessible(true);
		return (IAPListener) field.get(activity);
	}

	private AlertDialog open(Runnable shop) {
		shop.run();
		idle();
		// When the shop call shows nothing, this still returns the dialog shown earlier, which
		// oneShopDialogAtATime relies on.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/**
	 * count is the amount the player already holds and choice the package row; the dialog must
	 * close on the positive button.
	 */
	private void buy(IntConsumer shop, int count, int choice) {
		AlertDialog dialog = open(() -> shop.accept(count));
		assertTrue(dialog.isShowing());
		shadowOf(dialog).clickOnItem(choice);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
	}

	private void shopGrants(IntConsumer shop, String item, int[] counts, String... payCodes) {
		MainActivity.purchase = paid;
		for (int choice = 0; choice < counts.length; choice++) {
			// Always holds 3, so choice 1 in the magnetic shop orders payCode_4magnetic, grants
			// "磁铁4" and toasts "购买成功，磁铁数量7个", since 3 + 4 = 7.
			buy(shop, 3, choice);
			assertEquals(payCodes[choice], paid.ordered.get(choice));
			assertEquals(item + counts[choice], ShadowGame.granted.get(choice));
			assertEquals("购买成功，" + item + "数量" + (3 + counts[choice]) + "个", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void startShowsInitResultAndHandsActivityToGame() {
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		assertTrue(ShadowToast.getTextOfLatestToast().matches("初始化结果：.+"));
		// The static accessor must hand back this very activity instance.
		assertSame(activity, MainActivity.cppCall());
	}

	@Test
	public void magneticShopGrantsEachPackage() {
		shopGrants(activity::inAppBilling_Magnetic, "磁铁", new int[] {1, 4, 7, 13}, MainActivity.payCode_1magnetic,
				MainActivity.payCode_4magnetic, MainActivity.payCode_7magnetic, MainActivity.payCode_13magnetic);
	}

	@Test
	public void shadowShopGrantsEachPackage() {
		shopGrants(activity::inAppBilling_Shadow, "影子", new int[] {2, 5, 9, 15}, MainActivity.payCode_2shadow,
				MainActivity.payCode_5shadow, MainActivity.payCode_9shadow, MainActivity.payCode_15shadow);
	}

	@Test
	public void skipShopGrantsEachPackage() {
		shopGrants(activity::inAppBilling_Skip, "电池", new int[] {1, 3, 6, 10}, MainActivity.payCode_1skip,
				MainActivity.payCode_3skip, MainActivity.payCode_6skip, MainActivity.payCode_10skip);
	}

	@Test
	public void unpaidOrderGrantsNothing() {
		String initToast = ShadowToast.getTextOfLatestToast();
		buy(activity::inAppBilling_Magnetic, 3, 2);
		// The unpaid answer still prints a result line, but without the success text.
		assertTrue(lastPrinted().matches("订购结果：.+") && !lastPrinted().contains("订购成功"));
		press(open(activity::inAppBilling_UnlockAll), DialogInterface.BUTTON_POSITIVE);
		assertTrue(ShadowGame.granted.isEmpty());
		// assertSame shows that no toast came after the init toast.
		assertSame(initToast, ShadowToast.getTextOfLatestToast());
		// Nothing is stored under update/key, so the unlockAll confirm still opens.
		assertFalse(activity.getSharedPreferences("update", Context.MODE_PRIVATE).contains("key"));
		assertTrue(open(activity::inAppBilling_UnlockAll).isShowing());
	}

	@Test
	public void oneShopDialogAtATime() {
		AlertDialog magnetic = open(() -> activity.inAppBilling_Magnetic(0));
		for (Runnable shop : Arrays.<Runnable>asList(() -> activity.inAppBilling_Magnetic(0),
				() -> activity.inAppBilling_Shadow(0), () -> activity.inAppBilling_Skip(0), activity::inAppBilling_UnlockAll)) {
			// While one shop dialog shows, no shop call, unlockAll included, shows another.
			assertSame(magnetic, open(shop));
		}
		// Closing with the negative button frees the way for the next shop dialog.
		press(magnetic, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(magnetic.isShowing());
		AlertDialog shadow = open(() -> activity.inAppBilling_Shadow(0));
		assertNotSame(magnetic, shadow);
		assertTrue(shadow.isShowing());
		assertEquals("4元      增加2个影子", shadowOf(shadow).getItems()[0]);
	}

	@Test
	public void unlockAllOnceBought() {
		MainActivity.purchase = paid;
		AlertDialog confirm = open(activity::inAppBilling_UnlockAll);
		assertTrue(shadowOf(confirm).getMessage().toString().contains("20元"));
		press(confirm, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(MainActivity.payCode_unlockAll), paid.ordered);
		// The purchase is stored as "666" under key in the update preferences, and this makes a
		// second call refuse.
		assertEquals("666", activity.getSharedPreferences("update", Context.MODE_PRIVATE).getString("key", null));
		assertEquals(Arrays.asList("章节"), ShadowGame.granted);
		assertEquals("购买成功", ShadowToast.getTextOfLatestToast());

		// No dialog is shown the second time, only a toast, so the latest dialog is still the
		// closed confirm.
		assertSame(confirm, open(activity::inAppBilling_UnlockAll));
		assertFalse(confirm.isShowing());
		assertEquals("您已经购买过此商品", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void billingResultListsFilledFieldsOrReason() throws Exception {
		MainActivity.purchase = paid;
		// Empty and blank LeftDay or OrderId are left out of the line, and filled ones go before
		// Paycode in a fixed order.
		paid.answer.put("LeftDay", "");
		paid.answer.put("OrderId", "  ");
		paid.answer.put("TradeID", "T1");
		paid.answer.put("OrderType", "1");
		buy(activity::inAppBilling_Magnetic, 0, 0);
		assertEquals("订购结果：订购成功,Paycode:" + MainActivity.payCode_1magnetic + ",tradeID:T1,ORDERTYPE:1", lastPrinted());

		paid.answer.put("LeftDay", "30");
		paid.answer.put("OrderId", "O1");
		buy(activity::inAppBilling_Magnetic, 0, 0);
		assertEquals("订购结果：订购成功,剩余时间 ： 30,OrderID ： O1,Paycode:" + MainActivity.payCode_1magnetic
				+ ",tradeID:T1,ORDERTYPE:1", lastPrinted());

		// With a null map these codes print the success text alone.
		for (String success : new String[] {"1020000", "1090003"}) {
			listener().onBillingFinish(success, null);
			assertEquals("订购结果：订购成功", lastPrinted());
		}
		listener().onBillingFinish("1030001", null);
		// Failure codes print the SDK's reason text after the prefix.
		assertEquals("订购结果：" + Purchase.getReason("1030001"), lastPrinted());
		// Only the two buy() calls grant anything; direct listener calls never reach the game.
		assertEquals(2, ShadowGame.granted.size());
	}

	@Test
	public void queryAndUnsubscribeResults() throws Exception {
		HashMap<String, String> bought = new HashMap<>();
		// As in billing, a blank LeftDay is omitted from the query line.
		bought.put("LeftDay", " ");
		bought.put("OrderId", "O1");
		bought.put("Paycode", MainActivity.payCode_unlockAll);
		listener().onQueryFinish("1050000", bought);
		assertEquals("查询成功,该商品已购买,OrderID ： O1,Paycode:" + MainActivity.payCode_unlockAll, lastPrinted());
		listener().onQueryFinish("1050001", null);
		assertEquals("查询结果：" + Purchase.getReason("1050001"), lastPrinted());
		listener().onUnsubscribeFinish("1060000");
		assertEquals("退订结果：" + Purchase.getReason("1060000"), lastPrinted());
	}
}
