// Stand-in for the billing SDK: no billing service behind it. init answers at once, and every order
// answers unpaid, with a code that is none of the listener's success codes, and grants nothing.
package mm.purchasesdk;

import android.content.Context;

public class Purchase {
	private static final String INIT_OK = "100";
	private static final String NOT_PAID = "401";

	private static Purchase instance;

	protected Purchase() {
	}

	public static Purchase getInstance() {
		if (instance == null) {
			instance = new Purchase();
		}
		return instance;
	}

	public void setAppInfo(String appId, String appKey) {
	}

	public void init(Context context, OnPurchaseListener listener) {
		listener.onInitFinish(INIT_OK);
	}

	public void order(Context context, String payCode, OnPurchaseListener listener) {
		listener.onBillingFinish(NOT_PAID, null);
	}

	public static String getReason(String code) {
		if (INIT_OK.equals(code)) {
			return "计费替身已就绪";
		}
		if (NOT_PAID.equals(code)) {
			return "未付费，计费替身不收款";
		}
		return "未知结果 " + code;
	}
}
