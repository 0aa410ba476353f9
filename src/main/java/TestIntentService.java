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
    private static String getString(String privateKey, String defaultValue, Object extend) {
		String retKey = defaultValue;
		Bundle bundle = (Bundle) extend;
		Object key = bundle.get(privateKey);
		if(!isStringEmpty((String) key)) {
			retKey = (String) key;
		}
		
		return retKey;
	}

  
    private static boolean isStringEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
