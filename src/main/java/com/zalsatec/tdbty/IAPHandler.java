/*
 * Shows the String carried in msg.obj of an INIT_FINISH message as a short toast, on the main
 * looper whatever thread posts it. Other message codes are dropped.
 */
package com.zalsatec.tdbty;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

public class IAPHandler extends Handler {

	public static final int INIT_FINISH = 10000;
	private Context context;

	public IAPHandler(Context context) {
		super(Looper.getMainLooper());
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case INIT_FINISH:
			Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
}
