/*
 * Receives the billing SDK's callbacks after MainActivity passes this listener to Purchase.init
 * and Purchase.order. Init completion is forwarded as a text message to IAPHandler. A successful
 * billing result is matched against MainActivity's pay code constants; the matching native grant
 * method is called and a toast reports the new item count. Query and unsubscribe results are only
 * printed. The class reads static state owned by MainActivity: the activity reference, itemNum and
 * the pay code constants.
 */
package com.zalsatec.tdbty;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPListener implements OnPurchaseListener {

		/**
		 * The constructor casts the given Context to MainActivity, so only a MainActivity may be
		 * passed in; any other Context throws ClassCastException.
		 */
		private MainActivity context = null;
		private final String TAG = "IAPListener";
		/**
		 * Target for the INIT_FINISH message sent from onInitFinish.
		 */
		private IAPHandler iapHandler;

		public IAPListener(Context context, IAPHandler iapHandler) {
			this.context = (MainActivity) context;
			this.iapHandler = iapHandler;
		}
		@Override
		public void onAfterApply() {
		}

		@Override
		public void onAfterDownload() {
		}

		@Override
		public void onBeforeApply() {

		}

		@Override
		public void onBeforeDownload() {
		}

		@Override
		public void onInitFinish(String code) {
			Log.d(TAG, "Init finish, status code = " + code);
			// The message carries the result text in obj, and sendToTarget delivers it to
			// iapHandler's own handleMessage.
			Message message = iapHandler.obtainMessage(IAPHandler.INIT_FINISH);
			String result = "初始化结果：" + Purchase.getReason(code);
			message.obj = result;
			message.sendToTarget();
		}


		/**
		 * Builds a summary string for the log and, on success, grants the purchased items through
		 * MainActivity's native methods.
		 */
		@Override
		public void onBillingFinish(String code, HashMap orderInfo) {
			Log.d(TAG, "billing finish, status code = " + code);
			String result = "订购结果：订购成功";
			iapHandler.obtainMessage(10001);
			// paycode stays null when orderInfo is null or has no "Paycode" entry, and then no
			// item is granted even on a success code.
			String paycode = null;
			// Any of these three status codes is handled as a completed order. A null code is not
			// equal to any of them, so it goes to the else branch.
			if ("1030000".equalsIgnoreCase(code)
					|| "1020000".equalsIgnoreCase(code)
					|| "1090003".equalsIgnoreCase(code)
					) {
				System.out.println("成功啦");
				// Each optional field is appended only when it is non-blank. For example, a
				// LeftDay of "3" adds ",剩余时间 ： 3", while "  " adds nothing.
				if (orderInfo != null) {
					System.out.println("arg1 != null");
					String leftday = (String) orderInfo.get("LeftDay");
					if (leftday != null && leftday.trim().length() != 0) {
						result += ",剩余时间 ： " + leftday;
					}
					String orderID = (String) orderInfo.get("OrderId");
					System.out.println("orderID============="+orderID);
					if (orderID != null && orderID.trim().length() != 0) {
						result += ",OrderID ： " + orderID;
					}
					paycode = (String) orderInfo.get("Paycode");
					if (paycode != null && paycode.trim().length() != 0) {
						result += ",Paycode:" + paycode;
					}
					String tradeID = (String) orderInfo.get("TradeID");
					if (tradeID != null && tradeID.trim().length() != 0) {
						result += ",tradeID:" + tradeID;
					}
					String ordertype = (String)orderInfo.get("OrderType");
					if (ordertype != null && ordertype.trim().length() != 0) {
						result += ",ORDERTYPE:" + ordertype;
					}
				}
				//根据计费代码发放道具或其他付费后逻辑。
				if (paycode != null) {
					if(paycode.equals(MainActivity.payCode_1magnetic))
					{
						MainActivity.buyMagneticSuccess(1);
						Toast.makeText((MainActivity)MainActivity.activity, "购买成功，磁铁数量" + (MainActivity.itemNum + 1) + "个", Toast.LENGTH_SHORT).show();
					}else if(paycode.equals(MainActivity.payCode_4magnetic)){
						MainActivity.buyMagneticSuccess(4);
						Toast.makeText((MainActivity)MainActivity.activity, "购买成功，磁铁数量" + (MainActivity.itemNum + 4) + "个", Toast.LENGTH_SHORT).show();
					}else if(paycode.equals(MainActivity.payCode_7magnetic)){
						MainActivity.buyMagneticSuccess(7);
						Toast.makeText((MainActivity)MainActivity.activity, "购买成功，磁铁数量" + (MainActivity.itemNum + 7) + "个", Toast.LENGTH_SHORT).show();
					}else if(paycode.equals(MainActivity.payCode_13magnetic)){
						MainActivity.buyMagneticSuccess(13);
						Toast.makeText((MainActivity)MainActivity.activity, "购买成功，磁铁数量" + (MainActivity.itemNum + 13) + "个", Toast.LENGTH_SHORT).show();

					}else if(paycode.equals(MainActivity.payCode_2shadow)){
						MainActivity.buyShadowSuccess(2);
						Toast.makeText((MainActivity)MainActivity.activity, "购买成功，影子数量" + (MainActivity.itemNum + 2) + "个", Toast.LENGTH_SHORT).show();
					}else if(paycode.equals(MainActivity.payCode_5shadow)){
						MainActivity.buyShadowSuccess(5);
						Toast.makeText((MainActivity)MainActivity.activity, "购买成功，影子数量" + (MainActivity.itemNum + 5) + "个", Toast.LENGTH_SHORT).show();
					}else if(paycode.equals(MainActivity.payCode_9shadow)){
						MainActivity.buyShadowSuccess(9);
						Toast.makeText((MainActivity)MainActivity.activity, "购买成功，影子数量" + (MainActivity.itemNum + 9) + "个", Toast.LENGTH_SHORT).show();
					}else if(paycode.equals(MainActivity.payCode_15shadow)){
						MainActivity.buyShadowSuccess(15);
						Toast.makeText((MainActivity)MainActivity.activity, "购买成功，影子数量" + (MainActivity.itemNum + 15) + "个", Toast.LENGTH_SHORT).show();

					}else if(paycode.equals(MainActivity.payCode_1skip)){
						MainActivity.buySkipSuccess(1);
						Toast.makeText((MainActivity)MainActivity.activity, "购买成功，电池数量" + (MainActivity.itemNum + 1) + "个", Toast.LENGTH_SHORT).show();
					}else if(paycode.equals(MainActivity.payCode_3skip)){
						MainActivity.buySkipSuccess(3);
						Toast.makeText((MainActivity)MainActivity.activity, "购买成功，电池数量" + (MainActivity.itemNum + 3) + "个", Toast.LENGTH_SHORT).show();
					}else if(paycode.equals(MainActivity.payCode_6skip)){
						MainActivity.buySkipSuccess(6);
						Toast.makeText((MainActivity)MainActivity.activity, "购买成功，电池数量" + (MainActivity.itemNum + 6) + "个", Toast.LENGTH_SHORT).show();
					}else if(paycode.equals(MainActivity.payCode_10skip)){
						MainActivity.buySkipSuccess(10);
						Toast.makeText((MainActivity)MainActivity.activity, "购买成功，电池数量" + (MainActivity.itemNum + 10) + "个", Toast.LENGTH_SHORT).show();

					}else if(paycode.equals(MainActivity.payCode_unlockAll)){
						// Stores a non-empty value under "key" in the "update" preferences. From
						// then on, MainActivity.inAppBilling_UnlockAll shows the already-bought
						// toast instead of the purchase dialog. commit writes synchronously before
						// the chapters are unlocked.
						SharedPreferences sp = ((MainActivity) MainActivity.activity).getSharedPreferences("update", MainActivity.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("key", "666");
						editor.commit();
						MainActivity.buyChapterSuccess();
						Toast.makeText((MainActivity)MainActivity.activity, "购买成功", Toast.LENGTH_SHORT).show();
					}
				}
			}
			else {
				// For every other status code, the summary is replaced by the SDK's reason text
				// and nothing is granted.
				result = "订购结果：" + Purchase.getReason(code);
			}
			System.out.println(result);
		}                  
		/**
		 * Only code "1050000" counts as an existing purchase; any other code yields the reason
		 * text. The result is printed and never acted on.
		 */
		@Override
		public void onQueryFinish(String code, HashMap orderInfo) {
			Log.d(TAG, "license finish, status code = " + code);
			String result = "查询成功,该商品已购买";
			iapHandler.obtainMessage(10002);
			if (code.compareTo("1050000") != 0) {
				result = "查询结果：" + Purchase.getReason(code);
			} else {
				String leftday = (String) orderInfo.get("LeftDay");
				if (leftday != null && leftday.trim().length() != 0) {
					result += ",剩余时间 ： " + leftday;
				}
				String orderID = (String) orderInfo.get("OrderId");
				if (orderID != null && orderID.trim().length() != 0) {
					result += ",OrderID ： " + orderID;
				}
				String paycode = (String) orderInfo.get("Paycode");
				if (paycode != null && paycode.trim().length() != 0) {
					result += ",Paycode:" + paycode;
				}
			}
			System.out.println(result);
		}

		/**
		 * Unsubscribe results are only printed; no game state changes.
		 */
		@Override
		public void onUnsubscribeFinish(String code) {
			String result = "退订结果：" + Purchase.getReason(code);
			System.out.println(result);
		}
	}
