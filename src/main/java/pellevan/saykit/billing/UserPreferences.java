/*
 * Mutable holder of per-user flags and identifiers, with plain getters and setters and no
 * validation. The boolean fields start false. The id strings and the language start null until
 * something sets them.
 */
package pellevan.saykit.billing;

public final class UserPreferences {
   private boolean consetWasGranted;
   private String idfv;
   private boolean isPremium;
   private boolean isSmartUser;
   /**
    * Boxed Integer, so the field can hold null, which it does until setOverriddenSystemLanguage is
    * called.
    */
   private Integer overriddenSystemLanguage;
   private String playerId;
   private boolean rateAppPopupWasShowed;

   public final boolean getConsetWasGranted() {
      return this.consetWasGranted;
   }

   public final String getIdfv() {
      return this.idfv;
   }

   public final Integer getOverriddenSystemLanguage() {
      return this.overriddenSystemLanguage;
   }

   public final String getPlayerId() {
      return this.playerId;
   }

   public final boolean getRateAppPopupWasShowed() {
      return this.rateAppPopupWasShowed;
   }

   public final boolean isPremium() {
      return this.isPremium;
   }

   public final boolean isSmartUser() {
      return this.isSmartUser;
   }

   /**
    * Stores the value exactly as given. There is no check and no notification of the change, so
    * readers see it only when they call the getter again.
    */
   public final void setConsetWasGranted(boolean consetWasGranted) {
      this.consetWasGranted = consetWasGranted;
   }

   public final void setIdfv(String idfv) {
      this.idfv = idfv;
   }

   public final void setOverriddenSystemLanguage(Integer overriddenSystemLanguage) {
      this.overriddenSystemLanguage = overriddenSystemLanguage;
   }

   /**
    * A null player id is accepted and stored the same as any other value.
    */
   public final void setPlayerId(String playerId) {
      this.playerId = playerId;
   }

   public final void setPremium(boolean isPremium) {
      this.isPremium = isPremium;
   }

   public final void setRateAppPopupWasShowed(boolean rateAppPopupWasShowed) {
      this.rateAppPopupWasShowed = rateAppPopupWasShowed;
   }

   public final void setSmartUser(boolean isSmartUser) {
      this.isSmartUser = isSmartUser;
   }
}
