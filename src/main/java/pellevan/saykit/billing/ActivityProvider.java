/*
 * Marks a type that can return an Activity on top of whatever ActivityState requires.
 */
package pellevan.saykit.billing;

import android.app.Activity;

public interface ActivityProvider extends ActivityState {
   Activity getActivity();
}
