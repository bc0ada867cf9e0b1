/*
 * Builds the JavaScript text that OriginAllowlist.injectedScript holds lazily. invoke first
 * renders a setup block that adds classes to the document root and publishes window.__KQHome with
 * platform, version and capability list. It then strips that block's common indentation in the
 * manner of Kotlin's trimIndent, dropping blank first and last lines. Finally it appends a link
 * hook that forwards same-origin link clicks to the KQHomeNative bridge as pushPage messages.
 */
package app.imagesaver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import app.config.AppLinks;

import text.DelimitedRangesSequence;
import text.DelimiterMatcher;

import kotlin.Lazy;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

public final class LinkHookScript extends Lambda implements Function0 {
   /**
    * This is the shared instance handed to LazyKt.lazy; arity 0 matches Function0.invoke taking no
    * arguments.
    */
   public static final LinkHookScript INSTANCE = new LinkHookScript(0);

   public LinkHookScript(int arity) {
      super(arity);
   }

   // Builds the page setup script with its common indentation trimmed, followed by the link hook
   @Override
   public final Object invoke() {
      Lazy lazyScript = OriginAllowlist.injectedScript;
      StringBuilder header = new StringBuilder();
      header.append("\n        (function () {\n          document.documentElement.classList.add('kq-app', 'kq-android');\n          window.__KQHome = {\n            platform: 'android',\n            version: ");
      String version = AppLinks.version;
      // JSONObject.quote adds double quotes and escapes the version, so it lands in the script as
      // a valid JS string literal even if it contains quotes or backslashes.
      header.append(JSONObject.quote(version));
      header.append(",\n            capabilities: ['saveImageDataUrl', 'practiceRecordingV1', 'recordingCameraV1', 'recordingScreenFallbackV1', 'debugWebViewV1']\n          };\n        })();\n        ");
      String script = header.toString();
      Intrinsics.checkNotNullParameter(script, "<this>");
      List separators = Arrays.asList(new String[]{"\r\n", "\n", "\r"});
      Intrinsics.checkNotNullExpressionValue(separators, "asList(...)");
      int index = 0;
      // Each range the sequence yields is turned into a substring, so lines holds the script's
      // pieces in order.
      Iterator ranges = (new DelimitedRangesSequence(script, 0, 0, new DelimiterMatcher(separators, false))).iterator();
      List lines;
      // With no ranges, lines is an empty list; with exactly one range, it is a single-element
      // list.
      if(!ranges.hasNext()) {
         lines = CollectionsKt.emptyList();
      } else {
         IntRange range = (IntRange)ranges.next();
         Intrinsics.checkNotNullParameter(range, "it");
         String firstLine = script.subSequence(range.getFirst(), range.getLast() + 1).toString();
         if(ranges.hasNext()) {
            ArrayList collected = new ArrayList();
            collected.add(firstLine);

            while(ranges.hasNext()) {
               IntRange nextRange = (IntRange)ranges.next();
               Intrinsics.checkNotNullParameter(nextRange, "it");
               String line = script.subSequence(nextRange.getFirst(), nextRange.getLast() + 1).toString();
               collected.add(line);
            }

            lines = collected;
         } else {
            lines = CollectionsKt.listOf(firstLine);
         }
      }

      // Blank lines are kept out of the indent measurement, so a whitespace-only line cannot pull
      // the minimum down.
      ArrayList nonBlankLines = new ArrayList();
      Iterator lineIterator = lines.iterator();

      while(lineIterator.hasNext()) {
         Object line = lineIterator.next();
         if(!StringsKt.isBlank((String)line)) {
            nonBlankLines.add(line);
         }
      }

      ArrayList indents = new ArrayList(CollectionsKt.collectionSizeOrDefault(nonBlankLines, 10));

      for(Object item : nonBlankLines) {
         String line = (String)item;
         int length = line.length();
         int indent = 0;

         // Counts leading characters that are whitespace or Unicode space separators. A line made
         // only of such characters gets its full length as its indent.
         while(true) {
            if(indent >= length) {
               indent = -1;
               break;
            }

            char ch = line.charAt(indent);
            if(!Character.isWhitespace(ch) && !Character.isSpaceChar(ch)) {
               break;
            }

            ++indent;
         }

         if(indent == -1) {
            indent = line.length();
         }

         indents.add(Integer.valueOf(indent));
      }

      Iterator indentIterator = indents.iterator();
      Comparable smallest;
      // If there are no non-blank lines, smallest stays null and minIndent falls back to 0. The
      // header lines start with 8, 10 or 12 spaces, so minIndent is 8.
      if(!indentIterator.hasNext()) {
         smallest = null;
      } else {
         smallest = (Comparable)indentIterator.next();

         while(indentIterator.hasNext()) {
            Comparable candidate = (Comparable)indentIterator.next();
            if(smallest.compareTo(candidate) > 0) {
               smallest = candidate;
            }
         }
      }

      Integer smallestIndent = (Integer)smallest;
      int minIndent;
      if(smallestIndent != null) {
         minIndent = smallestIndent;
      } else {
         minIndent = 0;
      }

      int capacity = script.length();
      lines.size();
      int lastIndex = CollectionsKt.getLastIndex(lines);
      ArrayList trimmedLines = new ArrayList();

      for(Object item : lines) {
         int nextIndex = index + 1;
         // Catches the running index wrapping negative past Integer.MAX_VALUE.
         if(index < 0) {
            CollectionsKt.throwIndexOverflow();
            throw null;
         }

         String line = (String)item;
         String trimmed;
         // The first and last lines are dropped only when blank. Here the leading newline leaves
         // the first line empty and the trailing spaces leave the last line blank, so the result
         // starts with "(function () {" and ends with "})();". Every other line keeps its place.
         if(index != 0 && index != lastIndex || !StringsKt.isBlank(line)) {
            Intrinsics.checkNotNullParameter(line, "<this>");
            if(minIndent < 0) {
               String message = "Requested character count " + minIndent + " is less than zero.";
               throw new IllegalArgumentException(message.toString());
            }

            // A line shorter than minIndent becomes empty instead of throwing. An 8-space cut
            // turns "          document..." into "  document...".
            int dropCount = line.length();
            if(minIndent <= dropCount) {
               dropCount = minIndent;
            }

            trimmed = line.substring(dropCount);
            Intrinsics.checkNotNullExpressionValue(trimmed, "substring(...)");
         } else {
            trimmed = null;
         }

         if(trimmed != null) {
            trimmedLines.add(trimmed);
         }

         index = nextIndex;
      }

      StringBuilder builder = new StringBuilder(capacity);
      // A limit of -1 turns off truncation, so the "..." marker never appears.
      CollectionsKt.joinTo(trimmedLines, builder, "\n", "", "", -1, "...", null);
      String setupScript = builder.toString();
      Intrinsics.checkNotNullExpressionValue(setupScript, "toString(...)");
      Lazy lazyScriptAgain = OriginAllowlist.injectedScript;
      // The hook sets window.__kqLinkHooked, so running it again in the same page adds no second
      // listener. It listens in the capture phase and skips prevented clicks, non-primary buttons,
      // non-_self targets, download links, non-http(s) URLs, cross-origin URLs, and links whose
      // path and query equal the current ones (so "#section" links load normally). preventDefault
      // is called only when the bridge exists and the message was posted.
      return setupScript.concat("\n(function () {\n  if (window.__kqLinkHooked) return;\n  window.__kqLinkHooked = true;\n\n  function send(path) {\n    var msg = { id: null, action: 'pushPage', payload: path };\n    if (window.KQHomeNative && window.KQHomeNative.postMessage) {\n      window.KQHomeNative.postMessage(JSON.stringify(msg));\n      return true;\n    }\n    return false;\n  }\n\n  document.addEventListener('click', function (e) {\n    if (e.defaultPrevented || e.button !== 0) return;\n    var el = e.target;\n    var a = el && el.closest ? el.closest('a[href]') : null;\n    if (!a) return;\n    if (a.target && a.target !== '_self') return;\n    if (a.hasAttribute('download')) return;\n\n    var url;\n    try { url = new URL(a.href, location.href); } catch (err) { return; }\n    if (url.protocol !== 'http:' && url.protocol !== 'https:') return;\n    if (url.origin !== location.origin) return;   // 外链走原生的 openExternal\n    if (url.pathname === location.pathname && url.search === location.search) return;\n\n    if (send(url.pathname + url.search)) {\n      e.preventDefault();\n      e.stopPropagation();\n    }\n  }, true);\n})();");
   }
}
