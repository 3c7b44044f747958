/*
 * Lists the config, logger, analytics and session objects that one component obtains from its
 * container.
 */
package pellevan.saykit.billing;

public interface AppComponent {
   RemoteConfigProvider getConfig();

   LoggerProvider getLogger();

   Analytics getAnalytics();

   SessionManager getSession();
}
