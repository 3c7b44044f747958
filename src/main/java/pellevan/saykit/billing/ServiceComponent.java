/*
 * Lists the store client, event factory, logger, config and network client that one component
 * obtains.
 */
package pellevan.saykit.billing;

public interface ServiceComponent {
   StoreClient getStore();

   EventFactory getBridge();

   LoggerProvider getLogger();

   ConfigProvider2 getResources();

   NetworkClient getNetwork();
}
