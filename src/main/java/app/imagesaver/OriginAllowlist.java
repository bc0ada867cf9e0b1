package app.imagesaver;

import android.content.SharedPreferences;
import android.net.Uri;

import app.config.AppLinks;
import app.config.AppSettings;

import g2.r_2;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class OriginAllowlist {
   public static final f2.e_2 injectedScript = new f2.e_2(LinkHookScript.INSTANCE);

   // Site origin, its subdomains and the optional custom base
   public static final Set allowedOrigins() {
      Uri baseUri = AppLinks.baseUri;
      Uri currentUri = AppLinks.currentUri;
      String scheme = currentUri.getScheme();
      // A missing scheme is treated as https.
      if(scheme == null) {
         scheme = "https";
      }

      String host = currentUri.getHost();
      // Without a host, a single "*" entry allows every origin.
      if(host == null) {
         Set any = Collections.singleton("*");
         o2.d.d(any, "singleton(...)");
         return any;
      } else {
         String port;
         if(currentUri.getPort() != -1) {
            port = A.h.e(":", currentUri.getPort());
         } else {
            port = "";
         }

         Set siteOrigins = z2.a_2.G0(new String[]{scheme + "://" + host + port, scheme + "://*." + host + port});
         SharedPreferences prefs = AppSettings.prefs;
         Uri customBaseUri = AppSettings.customBaseUri;
         String customOrigin;
         if(customBaseUri != null) {
            // The custom base is added as its whole URI string, not reduced to scheme and host.
            customOrigin = customBaseUri.toString();
         } else {
            customOrigin = null;
         }

         Collection extraOrigins;
         if(customOrigin != null) {
            extraOrigins = D.k_2.Z(customOrigin);
         } else {
            extraOrigins = g2.o_2.a;
         }

         int extraSize = extraOrigins.size();
         int capacity = r_2.O(siteOrigins.size() + extraSize);
         // Insertion order is kept: site origin, then subdomain wildcard, then custom base. A
         // custom base equal to a site origin collapses into one entry.
         Set origins = (Set)(new LinkedHashSet(capacity));
         origins.addAll(siteOrigins);
         g2.m_2.q0(extraOrigins, origins);
         return origins;
      }
   }
}
