/*
 * A Cocos2d-x activity that loads the native "game" library and exposes itself to native code
 * through the static activity field. Native code calls the inAppBilling_* methods, which record
 * itemNum and post a message to mHandler. The handler shows one of four purchase dialogs on the
 * main thread. The chosen row is turned into a pay code and passed to purchase.order with
 * IAPListener, which later calls the native buy*Success methods. onCreate must run before any of
 * this, because it builds the dialogs, the listener and the Purchase instance.
 */
package com.zalsatec.tdbty;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import mm.purchasesdk.Purchase;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MainActivity extends Cocos2dxActivity{
	 static {
         // Runs when the class loads, so the native methods declared below are bound before
         // anything can call them.
         System.loadLibrary("game");
}

	 /**
	  * Index of the highlighted row in the open choice dialog. It is reset to 0 before each show
	  * to match the initial checked item passed to setSingleChoiceItems.
	  */
	 private int select;
	 /**
	  * Item count supplied by the native caller; IAPListener adds the purchased amount to it for
	  * its toast text.
	  */
	 public  static  int itemNum;
	 /**
	  * Keeps a second dialog from opening while one is visible. It is set true just before show
	  * and cleared by every dialog's onDismiss.
	  */
	 private  boolean builderIsShowing;
	    //支付计费点的代码
	public static final String payCode_1magnetic = "30000917791801";
	public static final String payCode_4magnetic = "30000917791802";
	public static final String payCode_7magnetic = "30000917791803";
	public static final String payCode_13magnetic = "30000917791804";
	
	public static final String payCode_2shadow = "30000917791805";
	public static final String payCode_5shadow = "30000917791806";
	public static final String payCode_9shadow = "30000917791807";
	public static final String payCode_15shadow = "30000917791808";
	
	public static final String payCode_1skip = "30000917791809";
	public static final String payCode_3skip = "30000917791810";
	public static final String payCode_6skip = "30000917791811";
	public static final String payCode_10skip = "30000917791812";
	
	public static final String payCode_unlockAll = "30000917791813";//解锁所有章节
	
	    private static final String APPID ="YOUR_APP_ID";
	    private static final String APPKEY = "YOUR_APP_KEY";
	  
	    
	   /**
	    * Typed as Object so cppCall can hand it to native code; it is null until onCreate assigns
	    * it.
	    */
	   public static  Object activity;
	  
	    private IAPListener mListener;
	    /**
	     * Created in onCreate; every order call in the dialogs goes through this shared instance.
	     */
	    public static Purchase purchase;
	    private ProgressDialog mProgressDialog;
	    private AlertDialog.Builder magneticBuilder;
	    private AlertDialog.Builder shadowBuilder;
	    private AlertDialog.Builder skipBuilder;
	    private AlertDialog.Builder unlockAllBuilder;
	    public static int buyIndex;
	    
		/**
		 * A Handler built with no arguments binds to the Looper of the constructing thread, here
		 * the main thread. This lets inAppBilling_* be called from the game thread while the
		 * dialogs still open on the UI thread.
		 */
		Handler mHandler = new Handler()
	    {
	    	public void handleMessage(Message msg)
	    	{
	    		switch(msg.what)
	    		{
	    		
	    		// Message codes: 0 already bought, 1 magnet choices, 2 shadow choices, 3 skip
	    		// choices, 4 unlock-all confirmation.
	    		case 0:
	    			Toast.makeText(MainActivity.this, "您已经购买过此商品", Toast.LENGTH_LONG).show();
	    			break;
	    		case 1:
	    			// When a dialog is already showing, the request is dropped rather than queued.
	    			if(!builderIsShowing)
	    			{
	    				builderIsShowing = true;
	    				select = 0;
	    			    magneticBuilder.show();	
	    			}			    			
	    			break;
	    		case 2:
	    			if(!builderIsShowing)
	    			{
	    				builderIsShowing = true;
	    				select = 0;
	    		      	shadowBuilder.show();
	    			}
	    		case 3:
	    			if(!builderIsShowing)
	    			{
	    				builderIsShowing = true;
	    				select = 0;
	    		      	skipBuilder.show();
	    			}		
	    		case 4:
	    			if(!builderIsShowing)
	    			{
	    				builderIsShowing = true;
	    				select = 0;
	    		      	unlockAllBuilder.show();
	    			}		
	    		default:
	    				break;		    
	    		}    	         
	    	}
	    };
		
		
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Assigned first so that cppCall and IAPListener's toasts have a live activity as soon as
        // creation proceeds.
        activity = this;
       
        magneticBuilder = new AlertDialog.Builder(this);
        magneticBuilder.setIcon(R.drawable.icon);
        magneticBuilder.setTitle("请您选择购买的套餐");
        final String[]  magneticSet = {
        		"2元      增加1个磁铁",
    			"6元      增加4个磁铁", 
    			"10元    增加7个磁铁", 
    			"16元    增加13个磁铁" 
    	};
        // Tapping a row only records its index; the purchase starts when the positive button is
        // pressed.
        magneticBuilder.setSingleChoiceItems(magneticSet,0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which)
            {
            	select = which;
            }
        }); 	
        magneticBuilder.setPositiveButton("购  买", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which)
            {

                                   // payCode stays empty when select is outside 0..3, and in that
                                   // case no order is placed.
                                   String payCode = "";
                                // For example, picking the third row sets select to 2 and orders
                                // payCode_7magnetic, which IAPListener later turns into
                                // buyMagneticSuccess(7).
                                if(select == 0)
                                {
                                	payCode = payCode_1magnetic;
                                }
                                else if(select == 1)
                                {
                                	payCode = payCode_4magnetic;
                                }
                                else if(select == 2)
                                {
                                	payCode = payCode_7magnetic;
                                }
                                else if(select == 3)
                                {
                                	payCode = payCode_13magnetic;
                                }
                                if(!payCode.equals(""))
                                {
                                	try {
    				        		// The outcome arrives later through mListener.onBillingFinish;
    				        		// an exception thrown here is only printed.
    				        		purchase.order(MainActivity.this, payCode, mListener);
    				        	} catch (Exception e) {
    				        		e.printStackTrace();
    				        	}
                                }
                              
            }
        });
        // A null listener just closes the dialog, and the close still reaches onDismiss below.
        magneticBuilder.setNegativeButton("取  消", null);
        magneticBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
                // Clearing the flag on every dismissal, whether by buy, cancel or back, lets the
                // next request open a dialog.
                builderIsShowing = false;
			}
		});
        
        
        // Same structure as the magnet dialog, with rows mapped to the 2, 5, 9 and 15 shadow pay
        // codes.
        shadowBuilder = new AlertDialog.Builder(this);
        shadowBuilder.setIcon(R.drawable.icon);
        shadowBuilder.setTitle("请您选择购买的套餐");
        final String[]  shadowSet = {
        		"4元      增加2个影子",
    			"8元      增加5个影子", 
    			"12元    增加9个影子", 
    			"18元    增加15个影子" 
    	};
        shadowBuilder.setSingleChoiceItems(shadowSet,0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which)
            {
            	select = which;
            }
        }); 	
        shadowBuilder.setPositiveButton("购  买", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which)
            {

                                   String payCode = "";
                                if(select == 0)
                                {
                                	payCode = payCode_2shadow;
                                }
                                else if(select == 1)
                                {
                                	payCode = payCode_5shadow;
                                }
                                else if(select == 2)
                                {
                                	payCode = payCode_9shadow;
                                }
                                else if(select == 3)
                                {
                                	payCode = payCode_15shadow;
                                }
                                if(!payCode.equals(""))
                                {
                                	try {
    				        		purchase.order(MainActivity.this, payCode, mListener);
    				        	} catch (Exception e) {
    				        		e.printStackTrace();
    				        	}
                                }                                                                   
            }
        });
        shadowBuilder.setNegativeButton("取  消", null);
        shadowBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
                builderIsShowing = false;
			}
		});
        
        // Same structure again, with rows mapped to the 1, 3, 6 and 10 skip pay codes.
        skipBuilder = new AlertDialog.Builder(this);
        skipBuilder.setIcon(R.drawable.icon);
        skipBuilder.setTitle("请您选择购买的套餐");
        final String[]  skipSet = {
        		"5元      增加1个电池",
    			"9元      增加3个电池", 
    			"15元    增加6个电池", 
    			"20元    增加10个电池" 
    	};
        skipBuilder.setSingleChoiceItems(skipSet,0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which)
            {
            	select = which;
            }
        }); 	
        skipBuilder.setPositiveButton("购  买", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which)
            {

                                   String payCode = "";
                                if(select == 0)
                                {
                                	payCode = payCode_1skip;
                                }
                                else if(select == 1)
                                {
                                	payCode = payCode_3skip;
                                }
                                else if(select == 2)
                                {
                                	payCode = payCode_6skip;
                                }
                                else if(select == 3)
                                {
                                	payCode = payCode_10skip;
                                }
                                if(!payCode.equals(""))
                                {
                                	try {
    				        		purchase.order(MainActivity.this, payCode, mListener);
    				        	} catch (Exception e) {
    				        		e.printStackTrace();
    				        	}
                                }
            }
        });
        skipBuilder.setNegativeButton("取  消", null);
        skipBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
                builderIsShowing = false;
			}
		});
        
        // A plain confirmation with no choice list, so select plays no part and the single
        // unlock-all pay code is always ordered.
        unlockAllBuilder = new AlertDialog.Builder(this);
        unlockAllBuilder.setIcon(R.drawable.icon);
        unlockAllBuilder.setMessage("是否确认支付20元购买钥匙开启所有锁定章节?");
        unlockAllBuilder.setNegativeButton("取消", null);
        unlockAllBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
                try {
		    	purchase.order(MainActivity.this, payCode_unlockAll, mListener);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
			}
		});
        unlockAllBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
                builderIsShowing = false;
			}
		});
        

                
        // The listener is built before init because init reports completion through onInitFinish
        // on it. setAppInfo and init are wrapped separately, so init is still attempted if
        // setAppInfo throws.
        IAPHandler iapHandler = new IAPHandler(this);
        mListener = new IAPListener(this, iapHandler);
        purchase =  Purchase.getInstance();
        try {
    		purchase.setAppInfo(APPID, APPKEY);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
        try {
    		purchase.init(MainActivity.this, mListener);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

  
    }
    
    /**
     * Entry point for native code to obtain the activity; it returns null if called before
     * onCreate.
     */
    public static Object cppCall(){
    	return activity;
    }    
    
    
    
    /**
     * Implemented in the native library; IAPListener calls these after a successful order with the
     * number of items bought.
     */
    public static native void buyMagneticSuccess(int itemNum);
    public static native void buyShadowSuccess(int itemNum);
    public static native void buySkipSuccess(int itemNum);
    public static native void buyChapterSuccess();

    /**
     * Callable from any thread; it stores num for later toast text and lets mHandler open the
     * dialog on the main thread.
     */
    public void inAppBilling_Magnetic(int num)
    {
    	itemNum = num;
    	Message msg = mHandler.obtainMessage();
    	msg.what = 1;
    	mHandler.sendMessage(msg);
    }
    
    public void inAppBilling_Shadow(int num)
    {
    	itemNum = num;
    	Message msg = mHandler.obtainMessage();
    	msg.what = 2;
    	mHandler.sendMessage(msg);
    }
    public void inAppBilling_Skip(int num)
    {
    	itemNum = num;
    	Message msg = mHandler.obtainMessage();
    	msg.what = 3;
    	mHandler.sendMessage(msg);
    }  
    
    
    /**
     * Reassigned on every unlock-all request.
     */
    SharedPreferences sp;
    public void inAppBilling_UnlockAll()
    {
    	Message msg = mHandler.obtainMessage();
    	sp = getSharedPreferences("update", MODE_PRIVATE);
	 
    	// An empty value (the default when the key is absent) means the unlock was never bought,
    	// so the confirmation opens. Any stored value, written by IAPListener after a successful
    	// unlock, shows the already-bought toast instead.
    	if (sp.getString("key", "").equals("")) {
    	msg.what = 4;
    	mHandler.sendMessage(msg);
    	}else{
    	msg.what = 0;
    	mHandler.sendMessage(msg);
    	}
    }    
    
    
}
