/*
 * Turns an ad event into a log description and a short event name by testing its concrete type in
 * turn. Success events are described from their ad. Clicks hold the ad directly, and the others
 * reach it through their info field. Failure events are described by their error's describe text.
 * Both methods throw NoWhenBranchMatchedException for any event type that is not listed, so a new
 * event subtype has to be added to both chains.
 */
package pellevan.saykit.billing;

import kotlin.NoWhenBranchMatchedException;

public abstract class AdEventUtil {
  /**
   * The first matching instanceof test wins, so a class that matched two tests would get the
   * earlier branch's description.
   */
  public static final String describeEvent(final AdEvent2 event) {
    if (event instanceof ClickEvent) {
      return Ad.describe(((ClickEvent) event).ad).toString();
    } else if (event instanceof DisplayedEvent) {
      return Ad.describe(((DisplayedEvent) event).info.ad).toString();
    } else if (event instanceof HiddenEvent) {
      return Ad.describe(((HiddenEvent) event).info.ad).toString();
    } else if (event instanceof LoadedEvent) {
      return Ad.describe(((LoadedEvent) event).info.ad).toString();
    } else if (event instanceof RevenueEvent) {
      return Ad.describe(((RevenueEvent) event).info.ad).toString();
    } else if (event instanceof RewardedReceivedEvent) {
      return Ad.describe(((RewardedReceivedEvent) event).info.ad).toString();
    } else if (event instanceof LoadFailedEvent) {
      return ((LoadFailedEvent) event).error.describe();
    } else if (event instanceof LoadFailed) {
      return ((LoadFailed) event).error.describe();
    } else if (event instanceof DisplayFailedEvent) {
      return ((DisplayFailedEvent) event).error.describe();
    } else if (event instanceof ReloadEvent) {
      return Ad.describe(((ReloadEvent) event).info.ad).toString();
    } else {
      // LoadFailedWithAdEvent is described by its error, not its ad, even though eventName gives
      // it the reload-specific name reload_failed.
      if (event instanceof LoadFailedWithAdEvent) {
        return ((LoadFailedWithAdEvent) event).error.describe();
      } else {
        throw new NoWhenBranchMatchedException();
      }
    }
  }

  /**
   * Display failures map to "failed" while load failures map to "error", so the two stay
   * distinguishable by name.
   */
  public static final String eventName(final AdEvent2 event) {
    if (event instanceof ClickEvent) {
      return "click";
    } else if (event instanceof DisplayFailedEvent) {
      return "failed";
    } else if (event instanceof DisplayedEvent) {
      return "imp";
    } else if (event instanceof HiddenEvent) {
      return "close";
    } else if (event instanceof LoadedEvent) {
      return "loaded";
    } else if (event instanceof RevenueEvent) {
      return "revenue";
    } else if (event instanceof RewardedReceivedEvent) {
      return "received";
    } else if (!(event instanceof LoadFailedEvent) && !(event instanceof LoadFailed)) {
      if (event instanceof ReloadEvent) {
        return "reloaded";
      } else {
        if (event instanceof LoadFailedWithAdEvent) {
          return "reload_failed";
        } else {
          throw new NoWhenBranchMatchedException();
        }
      }
    } else {
      return "error";
    }
  }
}
