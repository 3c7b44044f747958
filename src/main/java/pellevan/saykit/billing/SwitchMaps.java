/*
 * Builds a static int table, sized by the number of PaymentMethod values, that puts case numbers 1
 * and 2 at positions 0 and 1.
 */
package pellevan.saykit.billing;

public abstract class SwitchMaps {
   public static final int[] $SwitchMap$pellevan$saykit$billing$PaymentMethod;

   static {
      // Each write is wrapped in a catch for NoSuchFieldError, so a missing constant leaves that
      // slot at zero instead of failing class initialization.
      int[] methodOrdinals = new int[PaymentMethod.allValues().length];
      try {
         methodOrdinals[0] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         PaymentMethod platform = PaymentMethod.Platform;
         methodOrdinals[1] = 2;
      } catch (NoSuchFieldError e) {}
      int[] providerOrdinals = new int[PaymentProvider.allValues().length];
      try {
         providerOrdinals[PaymentProvider.Platform.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         providerOrdinals[PaymentProvider.SayPay.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      $SwitchMap$pellevan$saykit$billing$PaymentMethod = methodOrdinals;
   }
}
