/*
 * Receives push messages: the notification callback is empty, and the helper reads a Bundle value
 * as a String, returning the default when the value is missing or empty.
 */
import android.os.Bundle;

import com.ixrorio.hsp.push.TCPushIntentService;

public class TestIntentService extends TCPushIntentService {  
	  
    /** 
     * 푸시를 받았을 경우 호출 
     */
    @Override  
    protected void onNotification(Bundle message) {  
    }  
  
    /** 
     * Bundle에서 값을 문자열로 꺼내고, 없거나 비어 있으면 기본값을 돌려준다.
     */
    private static String getString(String key, String defaultValue, Object extras) {
		String value = defaultValue;
		// Extras must be a Bundle, and the value under the key must be a String or null, or these
		// casts throw ClassCastException.
		Bundle bundle = (Bundle) extras;
		Object extra = bundle.get(key);
		if(!isStringEmpty((String) extra)) {
			value = (String) extra;
		}
		
		return value;
	}

  
    private static boolean isStringEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
