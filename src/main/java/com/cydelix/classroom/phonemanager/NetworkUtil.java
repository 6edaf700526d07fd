/*
 * Classifies the device's active connection into small integer codes. getCurrentNetStatus tells
 * Wi-Fi, proxied mobile and mobile generation apart by subtype. getCurrentNetType groups only
 * mobile subtypes into carrier-style groups, then folds those groups into SINGLE or BOTH.
 * getCurrentNetState and isWifiNetwork are yes/no views over getCurrentNetStatus, and each call
 * queries ConnectivityManager afresh and keeps no state.
 */
package com.cydelix.classroom.phonemanager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class NetworkUtil {

    public static final int NETWORKTYPE_INVALID  = 0;
    public static final int NETWORKTYPE_2G       = 2;
    public static final int NETWORKTYPE_3G       = 3;
    public static final int NETWORKTYPE_4G       = 4;
    public static final int NETWORKTYPE_WAP      = 1;
    /**
     * BOTH shares the value 2 with NETWORKTYPE_2G and SINGLE shares 1 with NETWORKTYPE_WAP, so a
     * result can only be read against the method that produced it.
     */
    public static final int NETWORKTYPE_BOTH     = 2;
    public static final int NETWORKTYPE_SINGLE   = 1;
    
    /**
     * Wi-Fi is a result of getCurrentNetStatus only; the values 6 to 8 are groups used inside
     * getCurrentNetType and are never returned, because its final switch folds each into SINGLE or
     * BOTH.
     */
    public static final int NETWORKTYPE_WIFI         = 5;
    public static final int NETWORKTYPE_UNICOM_3G    = 6;
    public static final int NETWORKTYPE_MOBILE_3G    = 7;
    public static final int NETWORKTYPE_TELCOM_3G    = 8;

    /**
     * Returns 0 when there is no connectivity service, no active network or no connection, and
     * also for connected types other than Wi-Fi and mobile.
     */
    public static int getCurrentNetStatus(Context ctx) {
        int nNetWorkType = NETWORKTYPE_INVALID;
        ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return nNetWorkType;
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            	nNetWorkType = NETWORKTYPE_WIFI;
            }
            else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // A non-empty default proxy host marks the mobile link as WAP before the subtype
                // is looked at, so a proxied LTE link reports 1, not 4.
                String proxyHost = Proxy.getDefaultHost();
                if (!TextUtils.isEmpty(proxyHost))
                    nNetWorkType = NETWORKTYPE_WAP;
                else {
                	// Any subtype not listed, including 0, gives INVALID even while connected.
                	int mt = networkInfo.getSubtype();
                	// Example: on mobile with no proxy, subtype HSPAP falls in the middle group
                	// and returns 3, while LTE returns 4.
                	switch (mt) {
            		case TelephonyManager.NETWORK_TYPE_CDMA:
            		case TelephonyManager.NETWORK_TYPE_IDEN:
            		case TelephonyManager.NETWORK_TYPE_1xRTT:
            		case TelephonyManager.NETWORK_TYPE_GPRS:
            		case TelephonyManager.NETWORK_TYPE_EDGE:
                    {
            			nNetWorkType = NETWORKTYPE_2G;
            			break;
            		}
            			
            		case TelephonyManager.NETWORK_TYPE_UMTS:
            		case TelephonyManager.NETWORK_TYPE_HSDPA:
            		case TelephonyManager.NETWORK_TYPE_EVDO_A:
            		case TelephonyManager.NETWORK_TYPE_EVDO_0:
            		case TelephonyManager.NETWORK_TYPE_HSUPA:
            		case TelephonyManager.NETWORK_TYPE_HSPA:
            		case TelephonyManager.NETWORK_TYPE_EHRPD:
            		case TelephonyManager.NETWORK_TYPE_HSPAP:
            		case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    {
            			nNetWorkType = NETWORKTYPE_3G;
            			break;
            		}
            			
            		case TelephonyManager.NETWORK_TYPE_LTE:
            		{
            			nNetWorkType = NETWORKTYPE_4G;
            			break;
            		}
            		
            		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            		default:
            			nNetWorkType = NETWORKTYPE_INVALID;
            			break;
            			
            			
            		}
                }
            }
        }
        return nNetWorkType;
    }

    /**
     * Returns INVALID (0) for anything but a connected mobile network, Wi-Fi included, and
     * otherwise SINGLE (1) or BOTH (2); unlike getCurrentNetStatus it does not look at the proxy.
     */
    public static int getCurrentNetType(Context ctx) {
    	int nNetWorkType = NETWORKTYPE_INVALID;
        ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return nNetWorkType;
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        
        if ((networkInfo != null) && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            	int mt = networkInfo.getSubtype();
            	// An unlisted subtype, UNKNOWN included, falls to MOBILE_3G here and so ends as
            	// SINGLE, not INVALID as in getCurrentNetStatus.
            	switch (mt) {
            		case TelephonyManager.NETWORK_TYPE_CDMA:
            		case TelephonyManager.NETWORK_TYPE_GPRS:
                	case TelephonyManager.NETWORK_TYPE_IDEN:
                	case TelephonyManager.NETWORK_TYPE_1xRTT:
            		case TelephonyManager.NETWORK_TYPE_EDGE:
                    {
            			nNetWorkType = NETWORKTYPE_2G;
            			break;
            		}
            			
            		case TelephonyManager.NETWORK_TYPE_LTE:
            		{
            			nNetWorkType = NETWORKTYPE_4G;
            			break;
            		}
            			
            		// UMTS/HSPA-family subtypes form one group and EVDO/EHRPD subtypes another;
            		// only the first group joins LTE as BOTH.
            		case TelephonyManager.NETWORK_TYPE_UMTS:
            		case TelephonyManager.NETWORK_TYPE_HSDPA:
            		case TelephonyManager.NETWORK_TYPE_HSUPA:
            		case TelephonyManager.NETWORK_TYPE_HSPA:
            		case TelephonyManager.NETWORK_TYPE_HSPAP:
            		{
            			nNetWorkType = NETWORKTYPE_UNICOM_3G;
            			break;
            		}
            		case TelephonyManager.NETWORK_TYPE_EVDO_A:
            		case TelephonyManager.NETWORK_TYPE_EVDO_0:
            		case TelephonyManager.NETWORK_TYPE_EHRPD:
            		case TelephonyManager.NETWORK_TYPE_EVDO_B:
            		{
            			nNetWorkType = NETWORKTYPE_TELCOM_3G;
            			break;
            		}
            		
            		default:
            			nNetWorkType = NETWORKTYPE_MOBILE_3G;
            			break;
            		}
                }       
        }
        
        // Example: HSPAP becomes UNICOM_3G (6) and then BOTH (2), EVDO_A becomes TELCOM_3G (8) and
        // then SINGLE (1), and INVALID matches no case and stays 0.
        switch (nNetWorkType) {
			case NETWORKTYPE_UNICOM_3G:
			case NETWORKTYPE_4G:
				nNetWorkType = NETWORKTYPE_BOTH;
				break;
			case NETWORKTYPE_2G:
			case NETWORKTYPE_MOBILE_3G:
			case NETWORKTYPE_TELCOM_3G:
				nNetWorkType = NETWORKTYPE_SINGLE;
				break;
		}
        return nNetWorkType;
    }

    /**
     * True for any code but INVALID, so a connected mobile link with an unlisted subtype counts as
     * false.
     */
    public static boolean getCurrentNetState(Context ctx) {
        return getCurrentNetStatus(ctx) != NETWORKTYPE_INVALID;
    }
    
    
    public static boolean isWifiNetwork(Context context) {
    	// Goes through the full status check, so a Wi-Fi network that is not connected gives
    	// false.
    	int netStatus = getCurrentNetStatus(context);
    	return netStatus == NETWORKTYPE_WIFI;
    }
}
