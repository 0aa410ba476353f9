package belsavia.zenviren.com.fp_push;

import android.os.Bundle;
import android.widget.Toast;

import com.ixrorio.hsp.HSPMessage;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Map;

public class MainActivity extends UnityPlayerActivity {

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
	}

	/**
	 * No listener is registered until this runs; onCreate does not call it.
	 */
	public void InitAddPush() {
		HSPMessage.addPushNotificationReceiveListener(new HSPMessage.HSPReceivePushNotificationListener() {
			@Override
			public void onPushNotificationReceive(Map<String, Object> pushData) {
				// "content" is shown as a string resource id, or as the text itself; a push without it shows nothing
				Object content = pushData.get("content");
				if (content instanceof Integer) {
					Toast.makeText(MainActivity.this, (Integer) content, Toast.LENGTH_SHORT).show();
				} else if (content != null) {
					Toast.makeText(MainActivity.this, content.toString(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

}
