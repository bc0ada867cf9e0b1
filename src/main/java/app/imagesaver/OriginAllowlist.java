/*
 * Holds the lazily built injected script and computes origin patterns for the current site.
 * allowedOrigins takes the site origin from AppLinks.currentUri and adds a wildcard-subdomain form
 * of it. It then appends the custom base origin from AppSettings when one is set.
 */
package app.imagesaver;

import android.content.SharedPreferences;
import android.net.Uri;

import app.config.AppLinks;
import app.config.AppSettings;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class OriginAllowlist {
   /**
    * One-argument LazyKt.lazy runs LinkHookScript.invoke under synchronization on first access,
    * then returns the cached string on later reads.
    */
   public static final Lazy injectedScript = LazyKt.lazy(LinkHookScript.INSTANCE);

   // Site origin, its subdomains and the optional custom base
   public static final Set allowedOrigins() {
      Uri baseUri = AppLinks.baseUri;
      Uri currentUri = AppLinks.currentUri;
      String scheme = currentUri.getScheme();
      if(scheme == null) {
         scheme = "https";
      }

      String host = currentUri.getHost();
      // Without a host no specific origin can be formed, so the set holds only "*".
      if(host == null) {
         Set any = Collections.singleton("*");
         Intrinsics.checkNotNullExpressionValue(any, "singleton(...)");
         return any;
      } else {
         String port;
         if(currentUri.getPort() != -1) {
            port = ":" + currentUri.getPort();
         } else {
            port = "";
         }

         Set siteOrigins = SetsKt.setOf(new String[]{scheme + "://" + host + port, scheme + "://*." + host + port});
         SharedPreferences prefs = AppSettings.prefs;
         Uri customBaseUri = AppSettings.url;
         String customOrigin;
         if(customBaseUri != null) {
            // The custom base is reduced to its origin, as an origin rule holds no path.
            customOrigin = customBaseUri.getScheme() + "://" + customBaseUri.getHost()
                  + (customBaseUri.getPort() != -1 ? ":" + customBaseUri.getPort() : "");
         } else {
            customOrigin = null;
         }

         Collection extraOrigins;
         if(customOrigin != null) {
            extraOrigins = CollectionsKt.listOf(customOrigin);
         } else {
            extraOrigins = CollectionsKt.emptyList();
         }

         int extraSize = extraOrigins.size();
         int capacity = MapsKt.mapCapacity(siteOrigins.size() + extraSize);
         // The LinkedHashSet keeps site origins first and silently drops a custom origin equal to
         // one of them.
         Set origins = (Set)(new LinkedHashSet(capacity));
         origins.addAll(siteOrigins);
         CollectionsKt.toCollection(extraOrigins, origins);
         return origins;
      }
   }
}
