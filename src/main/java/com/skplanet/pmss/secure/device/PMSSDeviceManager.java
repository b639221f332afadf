package com.skplanet.pmss.secure.device;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * PMSSDeviceManager <br>
 * Provides the device's phone number (MDN) and SIM serial number (ICCID).<br>
 * 단말의 전화번호(MDN)와 스마트카드번호(ICCID)를 제공하는 클래스이다.
 */
public class PMSSDeviceManager {
	private static Context sContext;
	private static PMSSDeviceManager sDeviceMgr;
	

	private PMSSDeviceManager(){
		
	}
	
	/**
	 * Get Secure PMSSDeviceManager instance.<br>
	 * 보안된 PMSSDeviceManager의 인스턴스를 얻는다.
	 * @param context
	 * @return PMSSDeviceManager instance
	 */
	public static PMSSDeviceManager getInstance(Context context){
		// The context is replaced on every call; only the first call creates the instance. The
		// application context is kept so that no activity is held.
		sContext = context.getApplicationContext();
		if(sDeviceMgr == null){
			sDeviceMgr = new PMSSDeviceManager();
		}
		return sDeviceMgr;
	}
	
	/**
	 * secure MDN.<br>
	 * 보안된 MDN을 얻는다.
	 * @return MDN code 휴대폰번호
	 */
	public String getSecureMDN(){
		// Always read from the telephony framework, matching getSecureMDNLevel returning
		// FROM_FRAMEWORK.
		return getFrameworkMDN();
	}
	
	/**
	 * Gets the secure ICCID. <br>
	 * 보안된 ICCID를 얻는다.
	 * @return ICCID code 스마트카드번호
	 */
	public String getSecureICCID(){
		return getFrameworkICCID();
	}
	
	/**
	 * getting the security level of the MDN.<br>
	 * MDN의 보안 단계를 얻는다.
	 * @return MDN's security level MDN 단계<br>PMSSDeviceManager.FROM_SMARTCARD = 스마트카드, FROM_FRAMEWORK = 일반
	 */
	public int getSecureMDNLevel(){
		// It is Framework.
		return PMSSDeviceManager.FROM_FRAMEWORK;
	}
	
	/**
	 * getting the security level of the ICCID.<br>
	 * ICCID의 보안 단계를 얻는다.
	 * @return ICCID's security level ICCID 단계<br>PMSSDeviceManager.FROM_SMARTCARD = 스마트카드, FROM_FRAMEWORK = 일반
	 */
	public int getSecureICCIDLevel(){
		// It is Framework.
		return PMSSDeviceManager.FROM_FRAMEWORK;
	}
	
	/**
	 * getting getFrameworkMDN.<br>
	 * 일반 전화번호 얻기
	 * @return phone number 전화번호
	 */
	private String getFrameworkMDN(){
		// sContext is always set here, because getInstance is the only way to obtain an instance.
		// Reading the number needs the phone-state permission. The result may be null or empty
		// when the SIM has no line number.
		TelephonyManager phoneMgr = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
		
		return phoneMgr.getLine1Number();
	}
	
	/**
	 * getting getFrameworkICCID.<br>
	 * 일반 스마트카드번호 얻기
	 * @return SmartCard number 스마트카드번호
	 */
	private String getFrameworkICCID(){
		TelephonyManager phoneMgr = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
		
		return phoneMgr.getSimSerialNumber();
		
	}
	
	/**
	 * Level codes for getSecureMDNLevel and getSecureICCIDLevel; this class only ever returns
	 * FROM_FRAMEWORK.
	 */
	public static final int FROM_SMARTCARD = 1;
	public static final int FROM_FRAMEWORK = 0;
	
}
