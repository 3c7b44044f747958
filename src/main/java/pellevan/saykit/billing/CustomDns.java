/*
 * OkHttp Dns subtype adding no methods; implementers provide the standard lookup method.
 */
package pellevan.saykit.billing;

import okhttp3.Dns;

public interface CustomDns extends Dns {
}
