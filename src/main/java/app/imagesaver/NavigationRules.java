/*
 * Classifies a URI and recognizes practice paths. decide lowercases the scheme and returns
 * AllowedDecision for non-http(s) schemes, missing hosts, and hosts outside the allowed set. For
 * allowed hosts it tests the normalized path against blockedRules in list order. It returns a
 * BlockedDecision with the first matching reason, or NoopDecision when no rule matches.
 * isPracticePath tests a path against practicePatterns.
 */
package app.imagesaver;

import android.content.SharedPreferences;
import android.net.Uri;

import app.config.AppLinks;
import app.config.AppSettings;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

public abstract class NavigationRules {
   /**
    * Each pattern is tested with containsMatchIn, so the ^ anchors it at the start and patterns
    * without $ also match longer paths. For example, "/tools/gate-game/level1" hits the gate-game
    * rule, while "/administrator" misses "^/admin(/|$)". The second element of each pair is the
    * reason passed to BlockedDecision.
    */
   public static final List blockedRules = CollectionsKt.listOf(new Pair[]{new Pair(new Regex("^/admin(/|$)"), "管理后台"), new Pair(new Regex("^/score/create$"), "P0 不支持创建曲谱"), new Pair(new Regex("^/score/[^/]+/edit$"), "P0 不支持编辑曲谱"), new Pair(new Regex("^/practice/[^/]+/magic-harmonica"), "P0 不支持麦克风功能"), new Pair(new Regex("^/practice/[^/]+/rhythm-master"), "P0 不支持麦克风功能"), new Pair(new Regex("^/tools/gate-game"), "P0 不支持麦克风功能"), new Pair(new Regex("^/tools/magic-harmonica"), "P0 不支持麦克风功能")});
   /**
    * The pattern requires the trailing slash, so "/practice" by itself is not a practice path.
    */
   public static final List practicePatterns = CollectionsKt.listOf(new Regex("^/practice/"));

   public static final UrlDecision decide(Uri uri) {
      boolean isWeb;
      label41: {
         String scheme = uri.getScheme();
         if(scheme != null) {
            // Locale.ROOT keeps lowercasing independent of the device language, so "HTTPS" still
            // counts as a web scheme.
            scheme = scheme.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(scheme, "toLowerCase(...)");
         } else {
            scheme = null;
         }

         if(!Intrinsics.areEqual(scheme, "https")) {
            boolean isHttp = Intrinsics.areEqual(scheme, "http");
            isWeb = false;
            if(!isHttp) {
               break label41;
            }
         }

         isWeb = true;
      }

      AllowedDecision external = AllowedDecision.INSTANCE;
      if(!isWeb) {
         return (UrlDecision)external;
      } else {
         String host = uri.getHost();
         if(host == null) {
            return (UrlDecision)external;
         } else {
            SharedPreferences prefs = AppSettings.prefs;
            Uri customBaseUri = AppSettings.url;
            boolean matchesCustomBase = false;
            // sameOrigin is called only when a custom base is set. A URI at that origin passes the
            // host check even when its host is unrelated to the site host.
            if(customBaseUri != null && AppSettings.sameOrigin(uri, customBaseUri)) {
               matchesCustomBase = true;
            }

            Uri baseUri = AppLinks.baseUri;
            String currentHost = AppLinks.currentUri.getHost();
            String siteHost = currentHost;
            if(currentHost == null) {
               // "webapp.example" is used as the site host when AppLinks.currentUri has no host.
               siteHost = "webapp.example";
            }

            // Anything outside the site, its subdomains and the custom base opens externally
            if(!host.equals(siteHost)) {
               currentHost = AppLinks.currentUri.getHost();
               siteHost = currentHost;
               if(currentHost == null) {
                  siteHost = "webapp.example";
               }

               // The leading dot makes "cdn.webapp.example" count as a subdomain, while
               // "otherwebapp.example" does not.
               String suffix = ".".concat(siteHost);
               Intrinsics.checkNotNullParameter(suffix, "suffix");
               boolean isSubdomain = host.endsWith(suffix);
               if(!isSubdomain && !matchesCustomBase) {
                  return (UrlDecision)external;
               }
            }

            String path = uri.getPath();
            if(path == null) {
               path = "";
            }

            if(path.length() == 0) {
               path = "/";
            }

            Iterator iterator = blockedRules.iterator();

            Object found;
            while(true) {
               if(!iterator.hasNext()) {
                  found = null;
                  break;
               }

               found = iterator.next();
               if(((Regex)((Pair)found).getFirst()).containsMatchIn(path)) {
                  break;
               }
            }

            Pair rule = (Pair)found;
            // When several rules could match, list order decides which reason is reported.
            return rule != null?(UrlDecision)(new BlockedDecision((String)rule.getSecond())):(UrlDecision)NoopDecision.INSTANCE;
         }
      }
   }

   /**
    * Normalizes a null or empty path to "/", the same way decide does, then returns true as soon
    * as any pattern is found in the path.
    */
   public static final boolean isPracticePath(Uri url) {
      Intrinsics.checkNotNullParameter(url, "url");
      String rawPath = url.getPath();
      String path = rawPath;
      if(rawPath == null) {
         path = "";
      }

      if(path.length() == 0) {
         path = "/";
      }

      List patterns = practicePatterns;
      boolean isCollection = patterns instanceof Collection;
      boolean matched = false;
      // An empty pattern collection returns false without iterating.
      if(isCollection && patterns.isEmpty()) {
         return false;
      } else {
         Iterator iterator = patterns.iterator();

         while(true) {
            if(iterator.hasNext()) {
               if(!((Regex)iterator.next()).containsMatchIn(path)) {
                  continue;
               }

               matched = true;
               break;
            }

            break;
         }

         return matched;
      }
   }
}
