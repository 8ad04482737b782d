/*
 * Carries a numeric error code together with the message and title shown in the app's error
 * dialogs. Every constructor hands its code and optional message to init, which takes the message
 * from a fixed table by code when none is given. getTitle maps codes to titles the same way, and
 * getMessage appends the wrapped cause's localized message.
 */
package com.zaldano.android.app;

import cn.com.melmerio.anr.R;

/**
 * <code>AppException</code> decorates some default exceptions like this
 */
public class AppException extends Exception{

	private static final long serialVersionUID = 1936526908821998539L;

	private String msg = "";
	private int code = 100;

	/**
	 * Set only by the three-argument constructor and read only by getMessage.
	 */
	Throwable orgE;
	
	public AppException(int pCode) {
		super();
		init(pCode,null);
	}

	public AppException(int pCode, String pMsg){
		super();
		init(pCode,pMsg);
	}

	public AppException(int pCode, String pMsg,Throwable pE){
		super();
		orgE = pE;
		init(pCode,pMsg);
	}

	public AppException(String pMsg) {
		super();
		// Uses the default code 100 with the given message.
		init(100,pMsg);
	}

	private void init(int pCode, String pMsg){
		code = pCode;

		// A null message takes the code's table text; an empty string is kept as given.
		if(pMsg == null){
			this.msg = getMessageFromResource();
		}else{
			this.msg = pMsg;
		}
	}

	/**
	 * Codes 104 and 110 read string resources through App.getAppContext, so the Application must
	 * already exist; a code missing from the switch yields "".
	 */
	private String getMessageFromResource(){
      String ret = "";
      
        switch(code){
                case 115:
                    ret = "無資料";
                    break;
                case 113:
                    ret = "已過期";
                    break;
                case 114:
                    ret = "重複";
                    break;
                case 111:
                    ret = "參數錯誤";
                    break;
                case 112:
                    ret = "需權限";
                    break;    
                case 100:
                    ret = "錯誤";
                    break;
                case 101:
                    ret = "資料錯誤";
                    break;
                case 104:
                	ret = App.getAppContext().getResources().getString(R.string.error_network);
                	break;
                case 110:
                	ret = App.getAppContext().getResources().getString(R.string.error_login);
                	break;
       		case 105:
       			ret = "伺服器錯誤";
       			break;
            }
       return ret;
	}

	public String getMessage() {
		String ret = msg;
		// Example: msg "X" with a cause whose localized message is "timeout" gives "X \ntimeout".
		if(orgE != null ) ret += " \n" + orgE.getLocalizedMessage();
		return ret ;
	}

	/**
	 * Any code not listed here returns an empty title.
	 */
	public String getTitle() {
        String ret = "";
        switch(code){
            case 115:
                ret = "無資料";
                break;
            case 113:
                ret = "已過期";
                break;
            case 114:
                ret = "重複";
                break;
            case 111:
                ret = "參數錯誤";
                break;
            case 112:
                ret = "需權限";
                break;                    
            case 100:
                ret = "錯誤";
                break;
            case 101:
                ret = "資料錯誤";
                break;
            case 104:
            	ret = "網路錯誤";
            	break;
            case 110:
            	ret = "登入失敗";
            	break;
        }
		return ret;
	}

	public int getCode(){
		return code;
	}
	/**
	 * Unlike getMessage, this leaves out the cause text, and the dialog builders use it.
	 */
	public String getAppMessage() {
		return msg;
	}
}
