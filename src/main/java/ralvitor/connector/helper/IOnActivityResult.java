/*
 * Lets an activity pass its activity results on to a helper.
 */
package ralvitor.connector.helper;

import android.content.Intent;

public interface IOnActivityResult {
  void onActivityResult(int requestCode, int resultCode, Intent data);
}
