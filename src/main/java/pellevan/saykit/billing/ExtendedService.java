/*
 * Extends BannerEvent without adding any members of its own.
 */
package pellevan.saykit.billing;

public interface ExtendedService extends BannerEvent {}
