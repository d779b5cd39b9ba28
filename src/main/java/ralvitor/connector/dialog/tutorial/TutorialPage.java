/*
 * Holds the drawable, title string and message string resource IDs of one tutorial page;
 * Serializable so it can travel in a fragment's arguments Bundle.
 */
package ralvitor.connector.dialog.tutorial;

import java.io.Serializable;

public class TutorialPage implements Serializable {
	private int imgResId;
	private int titleResId;
	private int msgResId;

	public TutorialPage(int imgId, int titleId, int msgId) {
		imgResId = imgId;
		titleResId = titleId;
		msgResId = msgId;
	}

	public int getImg() {
		return imgResId;
	}

	public int getTitle() {
		return titleResId;
	}

	public int getMsg() {
		return msgResId;
	}
}
